/*
 * Screen for adding a new place or editing a stored one on a map: the host passes an id and an
 * optional Place JSON, the view is built from them, and a background thread then finds the
 * starting position. A draggable marker, a translucent circle for the place's radius and an
 * address field with suggestions all feed one shared mPlace. Map taps, drags and suggestion picks
 * rebuild mPlace and swap the action bar to Cancel/Done. Done returns mPlace as JSON in the
 * activity result, and delete returns the place id. The enable/disable menu dims and locks the
 * whole view.
 */
package com.motorola.bodyguard.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.motorola.bodyguard.R;
import com.motorola.bodyguard.app.LocationPickerActivity;
import com.motorola.bodyguard.app.Place;
import com.motorola.bodyguard.app.PlaceType;
import com.motorola.bodyguard.util.BackgroundLooper;
import com.motorola.bodyguard.util.Log;
import com.motorola.bodyguard.util.Utils;

public class LocationPickerFragment extends Fragment {
    private static final String LOGTAG = LocationPickerFragment.class
            .getSimpleName();

    /**
     * Camera zoom used both for the first view and after a suggestion is picked.
     */
    private static final float MAPS_ZOOM_VALUE = 16;
    /**
     * Stroke width of the radius circle's white outline, passed to CircleOptions.strokeWidth.
     */
    private static final int MAP_BOUNDARY_THICKNESS = 4;

    private View mRootView;
    /**
     * Null for a new place until the background step or a map or suggestion action builds one; it
     * is parsed from JSON when the place is pre-configured.
     */
    private Place mPlace;
    /**
     * Circle showing the place radius around the marker; it is created together with the marker,
     * either in the initial UI step or lazily in updatePinAtPoint.
     */
    private Circle mSafeZone;
    private Marker mMapMarker;
    private int mId;
    /**
     * True when a Place JSON was supplied, meaning an existing place is being edited rather than
     * added.
     */
    private boolean mPreConfigured;
    /**
     * Type used for new places and for the marker icon and circle radius; the spinner replaces it,
     * and a pre-configured place overwrites it with its stored type.
     */
    private PlaceType mPlaceType = PlaceType.HOME;
    private GoogleMap mGoogMap;
    private AutoCompleteTextView mAddress;
    private PlacesSuggestionsAdapter mSuggestionsAdapter;
    /**
     * Fills the address field from the picked suggestion, hides the keyboard and then moves the
     * pin and camera to the suggestion's coordinates.
     */
    private final AdapterView.OnItemClickListener mSuggestionClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            Log.v(LOGTAG, "Suggestion clicked. Position " + position);

            if (mSuggestionsAdapter == null) {
                return;
            }

            Activity activity = getActivity();
            if (activity == null) {
                return;
            }

            // The position is used as an index into the adapter's current suggestion list, so the
            // list must still match what was shown when the click happened.
            Address addr = mSuggestionsAdapter.getSuggestionList()
                    .get(position);
            mAddress.setText(Utils.getLocationStringFromAddress(addr));

            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            View currentFocus = activity.getCurrentFocus();
            if (currentFocus != null) {
                imm.hideSoftInputFromWindow(currentFocus.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }

            LatLng latLng = new LatLng(addr.getLatitude(), addr.getLongitude());
            // With no map (Play services missing) there is no pin to move.
            if (mGoogMap != null) {
                updatePinAtPoint(latLng);
            }
            // zoomToPin checks the map itself, so the camera step runs safely even when no pin was
            // moved.
            zoomToPin(latLng);
        }
    };
    /**
     * Work posted here runs on the shared background looper's thread, not on the UI thread, so
     * results must be handed back with runOnUiThread.
     */
    private final Handler mBkgHandler = new Handler(
            BackgroundLooper.getInstance());
    /**
     * Set only by disablePlace, so isDirty reports whether the enabled flag was toggled during
     * this session.
     */
    private boolean mIsDirty = false;

    /**
     * Factory that stores the place id and the optional Place JSON as arguments; onCreateView
     * reads them back and treats a null string as a new place.
     */
    public static LocationPickerFragment getInstance(int id, String placeStr) {
        LocationPickerFragment locPickFrag = new LocationPickerFragment();
        Bundle arg = new Bundle();

        // id of the place being picked
        arg.putInt("id", id);

        // Place JSON for a pre-configured place, null for a new one
        arg.putString("place", placeStr);
        locPickFrag.setArguments(arg);

        return locPickFrag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.v(LOGTAG, "onCreateView()+");

        mRootView = inflater.inflate(R.layout.fragment_location_picker,
                container, false);

        Bundle bundle = getArguments();
        // Missing id falls back to -1.
        mId = bundle.getInt("id", -1);

        final String placeStr = bundle.getString("place", null);
        mPreConfigured = (placeStr != null);

        // Only pre-configured places get the options menu (delete and enable/disable) and the
        // dimmed look when the stored place is disabled.
        if (mPreConfigured) {

            // Create place object from place string
            Gson gson = new Gson();
            mPlace = gson.fromJson(placeStr, Place.class);

            getActivity().getActionBar().setTitle(mPlace.getType().getNameResId());
            setHasOptionsMenu(true);
            updateUIForEnableDisable();
        } else {
            // If new location add is requested, disable/enable option is not
            // needed
            // and update title
            getActivity().getActionBar().setTitle(R.string.place_list_add);
        }

        Spinner locSpinner = (Spinner) mRootView.findViewById(R.id.spinner);
        LocationSpinnerAdapter spinnerAdapter = new LocationSpinnerAdapter(
                getActivity(),
                android.R.layout.simple_spinner_item,
                PlaceType.values());
        spinnerAdapter.setDropDownViewResource(R.layout.location_spinner_item);
        locSpinner.setAdapter(spinnerAdapter);
        // The first onItemSelected event is ignored.
        locSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // The first onItemSelected is taken as the spinner's initial selection, which also
            // follows setSelection for a pre-configured place, so it must not count as a user
            // change.
            int selectCount = 0;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                if (selectCount == 0) {
                    ++selectCount;
                } else if (position < PlaceType.values().length && mPlace != null) {
                    mPlaceType = PlaceType.values()[position];
                    Log.v(LOGTAG,
                            "Changed location type to " + mPlaceType);

                    // Update marker only if present.
                    if (mMapMarker != null && mMapMarker.isVisible()) {
                        mMapMarker.setIcon(BitmapDescriptorFactory
                                .fromBitmap(getMapMarkerBitmap()));
                        mSafeZone.setRadius(mPlaceType.getRadius());

                        getActivity().getActionBar().setTitle(
                                mPlaceType.getNameResId());
                        mPlace.setType(mPlaceType);

                        // Switching the action bar to Cancel/Done lets the type change be saved.
                        updateActionbar();
                    }
                } else {
                    Log.e(LOGTAG, "Unknown location type");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Address field with place suggestions
        mAddress = (AutoCompleteTextView) mRootView.findViewById(R.id.address);
        mSuggestionsAdapter = new PlacesSuggestionsAdapter(getActivity());
        mAddress.setAdapter(mSuggestionsAdapter);
        mAddress.setOnItemClickListener(mSuggestionClickListener);
        // Returning false from onCreateActionMode stops the text-selection action bar from
        // starting, so no cut/copy/paste menu appears on the address field.
        mAddress.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });

        if (mPreConfigured) {
            // Update spinner selection
            mPlaceType = mPlace.getType();
            // The spinner rows follow PlaceType.values() order, so the ordinal is the matching
            // row.
            locSpinner.setSelection(mPlaceType.ordinal());
        }

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must run before the background post, because the UI-thread step reads mGoogMap and
        // returns early when it is null.
        initMap();

        final Resources res = getActivity().getResources();

        // Resolve the initial location in the background thread
        mBkgHandler.post(new Runnable() {

            @Override
            public void run() {
                final Activity activity = getActivity();
                // The fragment may be detached by the time the background thread runs.
                if (activity == null) {
                    return;
                }

                // If location is pre-configured, set its position and
                // target
                // otherwise we will use the same of last known location
                final LatLng pinPoint;
                final String pinLocStr;

                // A new place starts at the device's last known location and its address string; a
                // stored place starts at its saved coordinates and address.
                if (!mPreConfigured) {
                    Location lastKnownLocation = Utils
                            .getLastKnownLocation(activity
                                    .getApplicationContext());
                    pinLocStr = Utils.getLocationString(
                            activity.getApplicationContext(), lastKnownLocation, false);

                    if (lastKnownLocation == null) {
                        // With no last known location the pin falls back to latitude 0, longitude
                        // 0.
                        pinPoint = new LatLng(0, 0);
                    } else {
                        pinPoint = new LatLng(
                                lastKnownLocation.getLatitude(),
                                lastKnownLocation.getLongitude());
                    }
                } else {
                    pinPoint = new LatLng(mPlace.getLat(), mPlace.getLng());
                    pinLocStr = mPlace.getAddress();
                }

                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Without Play services there is no map, and no marker, circle or mPlace
                        // is created here.
                        if (mGoogMap == null) {
                            return;
                        }

                        // Reset map before adding
                        // marker and circle
                        mGoogMap.clear();
                        // target map at this zoom value
                        mGoogMap.animateCamera(CameraUpdateFactory
                                .newLatLngZoom(pinPoint, MAPS_ZOOM_VALUE));

                        // Get bitmap for custom marker
                        Bitmap markerBitmap = getMapMarkerBitmap();

                        // A null bitmap means the activity was gone, and then nothing is added and
                        // mPlace stays unset.
                        if (markerBitmap != null) {
                            mMapMarker = mGoogMap.addMarker(new MarkerOptions()
                                    .position(pinPoint)
                                    .icon(BitmapDescriptorFactory.fromBitmap(markerBitmap)));

                            mMapMarker.setDraggable(true);

                            mSafeZone = mGoogMap
                                    .addCircle(new CircleOptions()
                                            .center(pinPoint)
                                            .radius(mPlaceType.getRadius())
                                            .fillColor(
                                                    getResources()
                                                            .getColor(
                                                                    R.color.bodyguard_orange_transparent))
                                                    .strokeWidth(
                                                            MAP_BOUNDARY_THICKNESS)
                                                    .strokeColor(
                                                            Color.WHITE));

                            // An empty address result shows the failure text, but the empty string
                            // itself still goes into a new Place below.
                            if (TextUtils.isEmpty(pinLocStr)) {
                                mAddress.setText(res.getString(R.string.failed_to_get_address));
                            } else {
                                mAddress.setText(pinLocStr);
                            }

                            // A stored place keeps its saved radius instead of the type default
                            // used when the circle was created.
                            if (mPreConfigured) {
                                // For pre-configured places,
                                // assign radius from stored data
                                mSafeZone.setRadius(mPlace.getRadius());
                            } else {
                                // For a new place this is the first time mPlace exists, so save
                                // becomes possible straight away with the last known position.
                                mPlace = new Place(mId, pinLocStr,
                                        mPlaceType, pinPoint.latitude,
                                        pinPoint.longitude);
                                // Enable save button for new places
                                // only
                                updateActionbar();
                            }
                        }
                    }
                });
            }
        });
    }

    private void initMap() {
        // getMap returns null when the Maps service can't be used, and the rest of the fragment
        // checks for that before touching the map.
        mGoogMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();

        if (mGoogMap == null) {
            Log.w(LOGTAG,
                    "Map null. Play services not available or outdated!");
        } else {
            // Shows the device's own location on the map alongside the place marker.
            mGoogMap.setMyLocationEnabled(true);
            mGoogMap
                    .setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {

                        @Override
                        public void onMarkerDragStart(Marker marker) {
                            // hide the circle while the marker is dragged
                            mSafeZone.setVisible(false);
                        }

                        @Override
                        public void onMarkerDragEnd(Marker marker) {
                            // After a drag the circle is re-centred and shown, the field gets the
                            // reverse-geocoded address, and a new Place keeps the current id, type
                            // and enabled flag.
                            mMapMarker = marker;

                            LatLng latLng = marker.getPosition();
                            mSafeZone.setCenter(latLng);
                            mSafeZone.setVisible(true);

                            String res = getStreetAddress(marker.getPosition());

                            if (TextUtils.isEmpty(res)) {
                                mAddress.setText(getResources().getString(
                                        R.string.failed_to_get_address));
                            } else {
                                mAddress.setText(res);
                            }

                            // Replaces mPlace with a fresh Place built from id, address, type, the
                            // new position and the enabled flag.
                            mPlace =
                                    new Place(mId, res, mPlaceType,
                                            latLng.latitude, latLng.longitude, mPlace.isEnabled());

                            updateActionbar();
                        }

                        @Override
                        public void onMarkerDrag(Marker marker) {
                        }
                    });

            // A tap anywhere on the map moves the pin there.
            mGoogMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

                @Override
                public void onMapClick(LatLng point) {
                    updatePinAtPoint(point);
                }
            });
        }
    }

    /**
     * Builds the marker bitmap by laying out an ImageView off screen, with the marker background
     * behind the current type's icon, and copying its drawing cache; returns null if the fragment
     * is detached.
     */
    private Bitmap getMapMarkerBitmap() {
        Bitmap markerBitmap = null;

        final Activity activity = getActivity();
        if (activity == null) {
            return markerBitmap;
        }

        ImageView markerImgView = new ImageView(activity);
        markerImgView.setBackgroundResource(R.drawable.bg_map_marker);
        markerImgView.setImageResource(mPlaceType.getIconResId());

        markerImgView.setDrawingCacheEnabled(true);
        // UNSPECIFIED measure specs let the view take its natural size, which the layout call then
        // applies so the drawing cache has non-zero bounds.
        markerImgView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        markerImgView.layout(0, 0, markerImgView.getMeasuredWidth(),
                markerImgView.getMeasuredHeight());
        markerImgView.buildDrawingCache(true);

        int shift = getResources().getDimensionPixelOffset(R.dimen.map_icon_upshift);
        markerImgView.setPadding(0, shift, 0, 0);

        // Copying the cache lets the bitmap survive the cache being disabled on the next line.
        markerBitmap = Bitmap.createBitmap(markerImgView.getDrawingCache());
        markerImgView.setDrawingCacheEnabled(false);

        return markerBitmap;
    }

    /**
     * Reverse-geocodes a map point by wrapping it in a Location (the provider name only labels it)
     * and handing it to Utils; callers treat an empty result as a failed lookup.
     */
    private String getStreetAddress(LatLng latLng) {
        // wrap latitude and longitude in a location object
        Location location = new Location(
                LocationManager.PASSIVE_PROVIDER);
        location.setLatitude(latLng.latitude);
        location.setLongitude(latLng.longitude);

        return Utils.getLocationString(getActivity().getApplicationContext(), location, false);
    }

    /**
     * Replaces the action bar with a freshly inflated Cancel/Done view and turns off the options
     * menu, so once an edit starts the screen can only be saved or abandoned; it runs again on
     * every edit and does nothing when the activity or action bar is missing.
     */
    private void updateActionbar() {
        final Activity activity = getActivity();
        if (activity != null) {
            ActionBar actionBar = activity.getActionBar();
            if (actionBar != null) {
                LayoutInflater inflater = (LayoutInflater) activity
                        .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                View customView = inflater.inflate(
                        R.layout.places_action_bar_cust, null);

                setHasOptionsMenu(false);

                actionBar.setCustomView(customView, new ActionBar.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                        Gravity.CENTER_VERTICAL));
                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

                Button cancel = (Button) customView.findViewById(R.id.cancel);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If user cancels location add, set activity result
                        // cancelled.
                        activity.setResult(Activity.RESULT_CANCELED);
                        activity.finish();
                    }
                });

                Button save = (Button) customView.findViewById(R.id.done);
                // Done stamps mPlace with the current time and returns it as JSON under PLACE_JSON
                // with RESULT_OK.
                save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // setting the current time stamp to created at
                        // indicate, when place has been added/modified
                        mPlace.setCreatedAt(System.currentTimeMillis());

                        Gson gson = new Gson();
                        String newPlaceStr = gson.toJson(mPlace);
                        activity.setResult(Activity.RESULT_OK,
                                new Intent().putExtra(
                                                LocationPickerActivity.PLACE_JSON,
                                                newPlaceStr));
                        activity.finish();
                    }
                });
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.places_options, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Labels the single toggle item from the current state: an enabled place offers Disable, a
     * disabled one offers Enable.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.disable);
        if (mPlace.isEnabled()) {
            item.setTitle(R.string.action_disable);
        } else {
            item.setTitle(R.string.action_enable);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
        case R.id.delete:
            deletePlace();
            break;
        case R.id.disable:
            disablePlace();
            break;
        default:
            break;
        }
        // Both handled items still fall through to the superclass, and its return value is passed
        // on.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Flips the enabled flag, marks the fragment dirty and dims or restores the view; the
     * information dialog appears only when the place has just become disabled.
     */
    private void disablePlace() {
        mIsDirty = true;
        Log.v(LOGTAG, "Place enabled/disabled");
        mPlace.setIsEnabled(!mPlace.isEnabled());
        updateUIForEnableDisable();

        // Show a dialog with disable information only
        // if disable option is selected
        if (!mPlace.isEnabled()) {
            PlaceDisableDialog placeDisableDialog = new PlaceDisableDialog();
            placeDisableDialog.show(getFragmentManager(), "PlaceDisable");
        }
    }

    /**
     * Dims the whole root view and disables its children when the place is disabled, and restores
     * them when it is enabled.
     */
    private void updateUIForEnableDisable() {
        // sets the view into disabled state
        // sets the alpha to 0.7 making it semi transparent
        AlphaAnimation alpha = new AlphaAnimation(0.7F, 0.7F);
        alpha.setDuration(0); // Make animation instant
        alpha.setFillAfter(true); // Tell it to persist after the animation
                                  // ends

        if (mPlace.isEnabled()) {
            // If we are returning from disabled to enabled state
            Utils.enableDisableViewGroup((ViewGroup) mRootView, true);
            // Clearing the animation removes the held 70% alpha; invalidate redraws at full
            // opacity.
            mRootView.setAnimation(null);
            alpha.cancel();
            mRootView.invalidate();
        } else {
            Utils.enableDisableViewGroup((ViewGroup) mRootView, false);
            mRootView.startAnimation(alpha);
        }
    }

    // If user is deleting an already configured location
    private void deletePlace() {
        Log.v(LOGTAG, "Place delete option selected");
        PlaceDeleteDialog placeDeleteDailog = new PlaceDeleteDialog();
        placeDeleteDailog.setTargetFragment(this, 1);
        placeDeleteDailog.show(getFragmentManager(), "PlaceDelete");
    }

    // Confirm deletion of place
    public void deletePlaceConfirmed() {
        Log.v(LOGTAG, "Place delete confirmed!");
        LocationPickerActivity activity = (LocationPickerActivity) getActivity();
        if (activity != null) {
            // The host must be a LocationPickerActivity.
            activity.setResult(LocationPickerActivity.LOC_DELETED,
                    new Intent().putExtra(LocationPickerActivity.LOC_ID,
                            activity.getPlaceId()));
            activity.finish();
        }
    }

    /**
     * Lets the host know whether the enabled flag was toggled.
     */
    public boolean isDirty() {
        return mIsDirty;
    }

    public Place getPlace() {
        return mPlace;
    }

    /**
     * Moves the pin and circle to a point, creating either if it is missing, refreshes the icon
     * for the current type, looks up the address and rebuilds mPlace there; the enabled flag is
     * kept, and a place built for the first time is enabled.
     */
    private void updatePinAtPoint(LatLng point) {
        if (mMapMarker == null) {
            mMapMarker = mGoogMap.addMarker(new MarkerOptions()
                    .position(point)
                    .icon(BitmapDescriptorFactory.fromBitmap(getMapMarkerBitmap())));
        }

        mMapMarker.setPosition(point);
        mMapMarker.setIcon(BitmapDescriptorFactory.fromBitmap(getMapMarkerBitmap()));

        // A newly created circle gets the type's default radius; an existing one keeps its current
        // radius and only moves.
        if (mSafeZone == null) {
            mSafeZone = mGoogMap
                    .addCircle(new CircleOptions()
                            .center(point)
                            .radius(mPlaceType.getRadius())
                            .fillColor(getResources().getColor(R.color.bodyguard_orange_transparent))
                            .strokeWidth(MAP_BOUNDARY_THICKNESS)
                            .strokeColor(Color.WHITE));
        }
        mSafeZone.setCenter(point);

        mMapMarker.setDraggable(true);

        String res = getStreetAddress(point);
        if (TextUtils.isEmpty(res)) {
            mAddress.setText(getResources().getString(R.string.failed_to_get_address));
        } else {
            mAddress.setText(res);
        }

        // Example: tapping at 10.0, 20.0 on a disabled place gives a Place at 10.0, 20.0 that is
        // still disabled, with the looked-up address.
        mPlace =
                new Place(mId, res,
                        mPlaceType,
                        point.latitude, point.longitude, mPlace == null || mPlace.isEnabled());

        updateActionbar();
    }

    /**
     * Does nothing without a map, so it can be called whatever state the Play services are in.
     */
    private void zoomToPin(LatLng point) {
        if (mGoogMap != null) {
            mGoogMap.animateCamera(CameraUpdateFactory
                    .newLatLngZoom(point, MAPS_ZOOM_VALUE));
        }
    }
}
