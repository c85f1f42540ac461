/*
 * Re-registers geofences for every stored place and must run off the main thread. Each place gets
 * a fresh creation time, and the stored list is replaced with the stamped places. The resulting
 * geofences are passed to updateGeoFences when the command was built with delExisting true, and to
 * addGeoFences otherwise.
 */
package com.motorola.bodyguard.app;

import android.content.Context;

import com.google.android.gms.location.Geofence;
import com.motorola.bodyguard.util.Log;
import com.motorola.bodyguard.util.Utils;

import java.util.ArrayList;

public class RestoreGeofencesCommand implements ICommandInterface {
	private static final String LOGTAG = RestoreGeofencesCommand.class.getSimpleName();
	
	private boolean mDelExisting;
	
	public RestoreGeofencesCommand(boolean delExisting) {
		mDelExisting = delExisting;
	}
	
	@Override
	public void execute(Context c) {
		Log.v(LOGTAG, "execute");
		// Must be called off the main thread.
		Utils.assertNotInMainThread();
		
		BodyguardApp app = (BodyguardApp) c.getApplicationContext();
		DataManager dm = app.getDataManager();
		
		final ArrayList<Place> places = (ArrayList<Place>) dm.getPlaceList();
		if (places == null || places.size() == 0) {
			Log.v(LOGTAG, "No places to add geofences");
			return;
		}
		GeoFenceRequester geofenceCreator = new GeoFenceRequester(c);

		// Stamp the places with a creation time one minute ahead of now
		long timeNow = System.currentTimeMillis() + 60000L;
		ArrayList<Geofence> geofences = new ArrayList<Geofence>(places.size());
		for (Place p : places) {
			p.setCreatedAt(timeNow);
			// The time is set before toGeofence, so each geofence is built from the stamped place.
			geofences.add(p.toGeofence());
		}
		// Clearing and then adding back writes the new creation times to storage. Because of the
		// early return on an empty list, this clear only runs when there are places to add back.
		dm.clearPlaces(); 
		dm.addPlaces(places); 
		
		if (mDelExisting)
			geofenceCreator.updateGeoFences(geofences);
		else
			geofenceCreator.addGeoFences(geofences);

	}

}
