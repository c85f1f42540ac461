/*
 * Lists the user's saved places during setup and lets the user add, edit or delete them through a
 * location picker activity. The list is loaded from the app's data manager when the view is built.
 * Each picker result is applied to the in-memory list, the data manager and the geofence requester
 * together, keeping all three in step. The result handler enables Next while at least one place
 * exists and disables it when the last one is deleted; a negative action enables it
 * unconditionally.
 */
package com.motorola.bodyguard.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.motorola.bodyguard.R;
import com.motorola.bodyguard.app.BodyguardApp;
import com.motorola.bodyguard.app.DataManager;
import com.motorola.bodyguard.app.GeoFenceRequester;
import com.motorola.bodyguard.app.LocationPickerActivity;
import com.motorola.bodyguard.app.Place;
import com.motorola.bodyguard.app.PlacesSetupActivity;
import com.motorola.bodyguard.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SetupPlacesFragment extends SetupFragment {
    private static final String LOGTAG = SetupPlacesFragment.class.getSimpleName();

    /**
     * Request code for the picker; onActivityResult throws for any other code.
     */
    private static final int LOCATION_PICKER_REQUEST = 1;

    /**
     * Backing list shared with the adapter; every change is followed by notifyDataSetChanged.
     */
    private List<Place> mPlaces = new ArrayList<Place>();
    private PlacesAdapter mPlacesAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.v(LOGTAG, "onCreateView+");

        View rootView = inflater.inflate(R.layout.fragment_places_setup,
                container, false);
        PlacesSetupActivity hostActivity = (PlacesSetupActivity) getActivity();
        hostActivity.enablePositiveAction(false);

        ListView placesList = (ListView) rootView.findViewById(R.id.list);

        mPlacesAdapter = new PlacesAdapter(hostActivity, mPlaces);
        placesList.setAdapter(mPlacesAdapter);
        placesList.setOnItemClickListener(mClickListener);

        BodyguardApp app = (BodyguardApp) hostActivity.getApplicationContext();
        DataManager dm = app.getDataManager();

        // Cleared first: a view made again for this same fragment would list every place twice.
        mPlaces.clear();
        List<Place> list = dm.getPlaceList();
        if ((list != null) && (list.size() > 0)) {
            Log.v(LOGTAG, "Found " + list.size() + " places in json");
            mPlaces.addAll(list);
        }

        // With no stored places, Next stays disabled from the earlier call.
        if (mPlaces.size() > 0) {
            mPlacesAdapter.notifyDataSetChanged();
            hostActivity.enablePositiveAction(true);
        }

        return rootView;
    }

    @Override
    public void onPositiveAction() {
    }

    /**
     * Enables Next even when the list is empty.
     */
    @Override
    public void onNegativeAction() {
        PlacesSetupActivity hostActivity = (PlacesSetupActivity) getActivity();
        hostActivity.enablePositiveAction(true);
    }

    private AdapterView.OnItemClickListener mClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent locationPickerIntent = new Intent(getActivity(), LocationPickerActivity.class);

            // A position inside mPlaces opens that place for editing and passes it as JSON with
            // its id. Any position at or past the end starts a new place.
            if (position < mPlaces.size()) {
                Place place = mPlaces.get(position);
                String placeStr = new Gson().toJson(place);

                locationPickerIntent.putExtra(LocationPickerActivity.EXISTING_LOC, true);
                locationPickerIntent.putExtra(LocationPickerActivity.LOC_ID, place.getId());
                locationPickerIntent.putExtra(LocationPickerActivity.PLACE_JSON, placeStr);

            } else {
                long now = System.currentTimeMillis();
                // A new place's id is the current time in whole seconds, narrowed to int; for
                // example, now = 7,500 ms gives id 7.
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
            case LOCATION_PICKER_REQUEST:
                // RESULT_OK carries the place as JSON, and matching its id against mPlaces decides
                // between replacing and adding.
                if (resultCode == Activity.RESULT_OK) {
                    String placeStr = intent.getStringExtra(LocationPickerActivity.PLACE_JSON);
                    Place place = new Gson().fromJson(placeStr, Place.class);

                    Place existingPlace = null;
                    for (Place temp : mPlaces) {
                        if (temp.getId() == place.getId()) {
                            existingPlace = temp;
                            break;
                        }
                    }

                    // An edit is applied as a remove and then an add, so the edited place moves to
                    // the end of the list. Its geofence is updated rather than added again.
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
                    if (mPlaces.size() > 0) {
                        ((PlacesSetupActivity) getActivity()).enablePositiveAction(true);
                    }

                } else if (resultCode == LocationPickerActivity.LOC_DELETED) {
                    // A delete result carries only the id; -1 means the extra was missing.
                    int id = intent.getIntExtra(LocationPickerActivity.LOC_ID, -1);
                    if (id != -1) {
                        Place existingPlace = null;
                        for (Place temp : mPlaces) {
                            if (temp.getId() == id) {
                                existingPlace = temp;
                                break;
                            }
                        }

                        if (existingPlace != null) {
                            mPlaces.remove(existingPlace);
                            dm.removePlace(existingPlace);
                            mPlacesAdapter.notifyDataSetChanged();

                            removeGeoFence(existingPlace);
                        }

                        // Next is disabled once the last place is gone.
                        if (mPlaces.size() == 0) {
                            ((PlacesSetupActivity) getActivity()).enablePositiveAction(false);
                        }
                    } else {
                        Log.e(LOGTAG, "Unknown place deleted! Ignoring");
                    }
                }
                break;

            default:
                // Only the picker request is expected here.
                throw new IllegalArgumentException("Unknown request code");
        }
    }

    /**
     * Each geofence helper builds a new requester bound to the current activity and passes it the
     * place converted to a geofence.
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
