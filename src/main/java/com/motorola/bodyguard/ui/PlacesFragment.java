package com.motorola.bodyguard.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.motorola.bodyguard.R;
import com.motorola.bodyguard.app.BodyguardApp;
import com.motorola.bodyguard.app.DashboardActivity;
import com.motorola.bodyguard.app.DataManager;
import com.motorola.bodyguard.app.GeoFenceRequester;
import com.motorola.bodyguard.app.LocationPickerActivity;
import com.motorola.bodyguard.app.Place;
import com.motorola.bodyguard.app.PlacesSetupActivity;
import com.motorola.bodyguard.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Dashboard "places" screen. Until places setup is complete it shows a welcome page whose button
 * starts PlacesSetupActivity; DashboardActivity handles that result. Afterwards it lists the saved
 * places: tapping one edits it in LocationPickerActivity, the trailing row adds one, and the
 * action bar switch turns location sharing on or off.
 */
public class PlacesFragment extends Fragment {
    private static final String LOGTAG = PlacesFragment.class.getSimpleName();

    /**
     * Started from this fragment, so the result comes back here and not to DashboardActivity.
     */
    private static final int LOCATION_PICKER_REQUEST = 1;

    /**
     * This mirrors DataManager's place list. Every add or remove below is applied to both,
     * together with the matching geofence change.
     */
    private final List<Place> mPlaces = new ArrayList<Place>();
    private PlacesAdapter mPlacesAdapter;
    private Switch mLocSwitch;
    private SharedPreferences mPref;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.v(LOGTAG, "onCreateView+");

        final Activity hostActivity = getActivity();
        mPref = PreferenceManager.getDefaultSharedPreferences(hostActivity.getApplicationContext());

        ActionBar actionBar = hostActivity.getActionBar();
        TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.title);
        title.setText(R.string.places_actionbar_title);
        mLocSwitch = (Switch) actionBar.getCustomView().findViewById(R.id.switch_button);

        boolean setupComplete = mPref.getBoolean(getString(R.string.places_setup_complete), false);
        if (!setupComplete) {
            mLocSwitch.setVisibility(View.INVISIBLE);

            View rootView = inflater.inflate(R.layout.fragment_places_welcome, container, false);
            Button setup = (Button) rootView.findViewById(R.id.setup);
            setup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Started from the activity, which handles PLACES_SETUP_REQUEST.
                    Intent intent = new Intent(hostActivity, PlacesSetupActivity.class);
                    hostActivity.startActivityForResult(intent,
                            DashboardActivity.PLACES_SETUP_REQUEST);
                }
            });
            return rootView;
        }

        // The listener is cleared first, so restoring the checked state writes nothing.
        mLocSwitch.setOnCheckedChangeListener(null);
        mLocSwitch.setChecked(mPref.getBoolean(getString(R.string.places_location_sharing), false));
        mLocSwitch.setOnCheckedChangeListener(mSharingListener);
        mLocSwitch.setVisibility(View.VISIBLE);

        View rootView = inflater.inflate(R.layout.fragment_places, container, false);
        ListView placesList = (ListView) rootView.findViewById(R.id.list);
        mPlacesAdapter = new PlacesAdapter(hostActivity, mPlaces);
        placesList.setAdapter(mPlacesAdapter);
        placesList.setOnItemClickListener(mClickListener);

        BodyguardApp app = (BodyguardApp) hostActivity.getApplicationContext();
        DataManager dm = app.getDataManager();

        // Cleared first so a recreated view does not list each place twice.
        mPlaces.clear();
        List<Place> list = dm.getPlaceList();
        if (list != null) {
            mPlaces.addAll(list);
        }
        mPlacesAdapter.notifyDataSetChanged();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The switch belongs to the activity's action bar and outlives this fragment.
        mLocSwitch.setOnCheckedChangeListener(null);
    }

    /**
     * Writes location sharing. Turning it off also drops the stored location message, as the
     * dashboard's own toggle does, so the dashboard falls back to the on/off text.
     */
    private final CompoundButton.OnCheckedChangeListener mSharingListener =
            new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Log.v(LOGTAG, "Location sharing - " + isChecked);
            SharedPreferences.Editor ed = mPref.edit();
            ed.putBoolean(getString(R.string.places_location_sharing), isChecked);
            if (!isChecked) {
                ed.remove(getString(R.string.location_data_present));
                ed.remove(getString(R.string.location_status_bar_title));
                ed.remove(getString(R.string.location_status_bar_text));
            }
            ed.apply();
        }
    };

    private final AdapterView.OnItemClickListener mClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent locationPickerIntent = new Intent(getActivity(), LocationPickerActivity.class);

            if (position < mPlaces.size()) {
                Place place = mPlaces.get(position);
                String placeStr = new Gson().toJson(place);

                locationPickerIntent.putExtra(LocationPickerActivity.EXISTING_LOC, true);
                locationPickerIntent.putExtra(LocationPickerActivity.LOC_ID, place.getId());
                locationPickerIntent.putExtra(LocationPickerActivity.PLACE_JSON, placeStr);

            } else {
                // A new place's id is the current epoch time in seconds, narrowed to int.
                long now = System.currentTimeMillis();
                int locId = (int) TimeUnit.SECONDS.convert(now, TimeUnit.MILLISECONDS);

                locationPickerIntent.putExtra(LocationPickerActivity.EXISTING_LOC, false);
                locationPickerIntent.putExtra(LocationPickerActivity.LOC_ID, locId);
            }
            startActivityForResult(locationPickerIntent, LOCATION_PICKER_REQUEST);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.v(LOGTAG, "onActivityResult+");

        BodyguardApp app = (BodyguardApp) getActivity().getApplicationContext();
        DataManager dm = app.getDataManager();

        switch (requestCode) {
            // On RESULT_OK the picker returns the place as JSON, matched by id. A matching place
            // is replaced and its geofence updated; otherwise the place is added with a new
            // geofence. Result code 1 means the picker deleted the place named by "loc_id".
            case LOCATION_PICKER_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    String placeStr = intent.getStringExtra(LocationPickerActivity.PLACE_JSON);
                    Place place = new Gson().fromJson(placeStr, Place.class);

                    Place existingPlace = findPlace(place.getId());
                    if (existingPlace != null) {
                        mPlaces.remove(existingPlace);
                        dm.removePlace(existingPlace);

                        mPlaces.add(place);
                        dm.addPlace(place);

                        updateGeoFence(place);

                    } else {
                        mPlaces.add(place);
                        dm.addPlace(place);

                        addGeoFence(place);
                    }
                    mPlacesAdapter.notifyDataSetChanged();

                } else if (resultCode == LocationPickerActivity.LOC_DELETED) {
                    int id = intent.getIntExtra(LocationPickerActivity.LOC_ID, -1);
                    Place existingPlace = findPlace(id);
                    if (existingPlace != null) {
                        mPlaces.remove(existingPlace);
                        dm.removePlace(existingPlace);
                        mPlacesAdapter.notifyDataSetChanged();

                        removeGeoFence(existingPlace);
                    } else {
                        Log.e(LOGTAG, "Unknown place deleted! Ignoring");
                    }
                }
                break;

            default:
                // Only the location picker request is started from this fragment.
                throw new IllegalArgumentException("Unknown request code");
        }
    }

    /**
     * Returns the listed instance with this id, which DataManager.removePlace needs, or null.
     */
    private Place findPlace(int id) {
        for (Place temp : mPlaces) {
            if (temp.getId() == id) {
                return temp;
            }
        }
        return null;
    }

    /**
     * Each geofence helper builds a new GeoFenceRequester, since one handles a single request at
     * a time.
     */
    private void updateGeoFence(Place place) {
        GeoFenceRequester requester = new GeoFenceRequester(getActivity());
        requester.updateGeoFence(place.toGeofence());
    }

    private void addGeoFence(Place place) {
        GeoFenceRequester requester = new GeoFenceRequester(getActivity());
        requester.addGeoFence(place.toGeofence());
    }

    private void removeGeoFence(Place place) {
        GeoFenceRequester requester = new GeoFenceRequester(getActivity());
        requester.removeGeoFence(place.toGeofence());
    }
}
