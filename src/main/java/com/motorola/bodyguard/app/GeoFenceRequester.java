package com.motorola.bodyguard.app;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationStatusCodes;
import com.motorola.bodyguard.util.Log;
import com.motorola.bodyguard.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds, updates or removes geofences through a LocationClient that connects for each request and
 * disconnects when the result arrives. Only one request runs at a time; a request made meanwhile
 * is dropped, not queued.
 */
public class GeoFenceRequester implements
    LocationClient.OnAddGeofencesResultListener,
    LocationClient.OnRemoveGeofencesResultListener,
    GooglePlayServicesClient.ConnectionCallbacks,
    GooglePlayServicesClient.OnConnectionFailedListener {
    private static final String LOGTAG = GeoFenceRequester.class.getSimpleName();

    // Defines the allowable request types.
    private enum RequestType { ADD, UPDATE, REMOVE }

    // Holds the location client
    private LocationClient mLocationClient;
    // Stores the PendingIntent used to request geofence monitoring
    private PendingIntent mGeofencePendingIntent;

    private boolean mInProgress;

    private final Context mContext;
    private RequestType mReqType;
    private Geofence mGeofence;
    private ArrayList<Geofence> mGeofences = null;

    public GeoFenceRequester(Context activityContext) {
        // Save the context
        mContext = activityContext;

        // No PendingIntent or location client yet
        mGeofencePendingIntent = null;
        mLocationClient = null;

        // Initialize the in progress flag
        mInProgress = false;
    }

    /**
     * Single-fence and list requests share these fields. Whichever one is used, the other is
     * cleared, so onConnected knows which to send.
     */
    public void addGeoFence(Geofence geofence) {
        if (!mInProgress) {
            mReqType = RequestType.ADD;
            mGeofence = geofence;
            mGeofences = null;
            mInProgress = true;
            getLocationClient().connect();
        } else {
            Log.w(LOGTAG,
                "Received a new add request when processing previous. Dropping!");
        }
    }


    public void addGeoFences(ArrayList<Geofence> geofences) {
       if (!mInProgress) {
           mReqType = RequestType.ADD;
           mGeofence = null;
           mGeofences = geofences;
           mInProgress = true;
           getLocationClient().connect();
       } else {
           Log.w(LOGTAG,
               "Received a new add request when processing previous. Dropping!");
       }
    }


    public void updateGeoFence(Geofence geofence) {
        if (!mInProgress) {
            mReqType = RequestType.UPDATE;
            mGeofence = geofence;
            mGeofences = null;
            mInProgress = true;
            getLocationClient().connect();
        } else {
            Log.w(LOGTAG,
                    "Received a new update request when processing previous. Dropping!");
        }
    }


    public void removeGeoFence(Geofence geofence) {
        if (!mInProgress) {
            mReqType = RequestType.REMOVE;
            mGeofence = geofence;
            mGeofences = null;
            mInProgress  = true;
            getLocationClient().connect();
        } else {
            Log.w(LOGTAG,
                "Received a new remove request when processing previous. Dropping!");
        }
    }


    public void updateGeoFences(ArrayList<Geofence> geofences) {
        if (!mInProgress) {
            mReqType = RequestType.UPDATE;
            mGeofence = null;
            mGeofences = geofences;
            mInProgress = true;
            getLocationClient().connect();
        } else {
            Log.w(LOGTAG,
                "Received a new remove request when processing previous. Dropping!");
        }
    }

    /**
     * Created lazily and dropped in onDisconnected, so each request after a disconnect gets a new
     * client.
     */
    private GooglePlayServicesClient getLocationClient() {
       if (mLocationClient == null) {
           mLocationClient = new LocationClient(mContext, this, this);
       }

       return mLocationClient;
    }


    @Override
    public void onConnected(Bundle bundle) {
        // Create a PendingIntent that Location Services uses
        // to send Intents back to the app
        mGeofencePendingIntent = createRequestPendingIntent();

        // A single fence is wrapped in a one-element list because addGeofences takes a list.
        if (mReqType.equals(RequestType.ADD)) {
            List<Geofence> fences = mGeofences;

            if(fences == null) {
                fences = new ArrayList<Geofence>(1);
                fences.add(mGeofence);
            }

            mLocationClient.addGeofences(fences,
                mGeofencePendingIntent, this);
        } else if (mReqType.equals(RequestType.UPDATE)) {
            // Ids come from the list when one was given, otherwise from the single fence.
            List<String> fences = new ArrayList<String>();

            if (mGeofences == null) {
                fences.add(mGeofence.getRequestId());
            } else {
                for (Geofence f : mGeofences) {
                    fences.add(f.getRequestId());
                }
            }
            /*
             * An update first removes the geofences by their ids; they are
             * added again once the removal result arrives.
             */
            mLocationClient.removeGeofences(
                fences, this);

        } else if (mReqType.equals(RequestType.REMOVE)) {
            // Remove works on the single fence only; mGeofences is not used here.
            List<String> fences = new ArrayList<String>(1);
            fences.add(mGeofence.getRequestId());

            /*
             * Remove the geofence by creating a List of geofences to
             * remove and sending it to Location Services. The List
             * contains the id of geofence
             * we want to remove (mGeofence).
             */
            mLocationClient.removeGeofences(
                fences, this);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.v(LOGTAG, "Location client connection failed.");
        // Cleared so the next request is not dropped. The resolution casts mContext to Activity,
        // so it must be an Activity whenever the error has a resolution. The result comes back to
        // that activity with request code 9000.
        mInProgress = false;

        if (connectionResult.hasResolution()) {
            try {
                Log.v(LOGTAG, "Resolving error using google play services request.");
                connectionResult.startResolutionForResult(
                        (Activity)mContext, Utils.GEOFENCE_CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e) {
               // Log the error
               Log.e(LOGTAG, "Error connecting to location client - " + e.getStackTrace());
            }
        }
    }

    @Override
    public void onDisconnected() {
        mInProgress = false;
        // Nulled so getLocationClient builds a new client for the next connect.
        mLocationClient = null;
    }

    @Override
    public void onAddGeofencesResult(int statusCode, String[] geofenceRequestIds ) {
        if (statusCode == LocationStatusCodes.SUCCESS) {
            Log.d(LOGTAG, "Successfully added the geofence(s)");
        } else {
            Log.e(LOGTAG, "Adding geofence failed");
        }

        // Disconnects after success and failure alike; the fences are not retried.
        mInProgress = false;
        getLocationClient().disconnect();
    }

    @Override
    public void onRemoveGeofencesByPendingIntentResult(int statusCode,
        PendingIntent pendingIntent) {
    }

    @Override
    public void onRemoveGeofencesByRequestIdsResult(int statusCode,
            String[] geofenceRequestIds) {
        /*
         * For an update request the geofences are added again after the
         * removal, whatever its result.
         */
        if (statusCode == LocationStatusCodes.SUCCESS) {
            Log.v(LOGTAG, "Successfully removed the geofence(s)");
        } else {
            // If removing the geofences failed
            Log.e(LOGTAG, "Failed to remove the geofence(s)");
        }

        // mInProgress stays true during the re-add and is cleared in onAddGeofencesResult.
        if (mReqType == RequestType.UPDATE) {
            List<Geofence> fences = mGeofences;

            if(mGeofences == null) {
                fences = new ArrayList<Geofence>(1);
                fences.add(mGeofence);
            }

            // Continue update by adding the geofence
            mLocationClient.addGeofences(fences,
                mGeofencePendingIntent, this);
        } else {
            // If this was a remove request.
            mInProgress = false;

            // Disconnect the location client
            getLocationClient().disconnect();
        }
    }


    /**
     * Reuses the intent already held by the requester. Otherwise request code 0 with
     * FLAG_UPDATE_CURRENT returns the same PendingIntent on every call, so earlier registrations
     * keep pointing at it.
     */
    private PendingIntent createRequestPendingIntent() {
        PendingIntent ret = null;

        // If the PendingIntent already exists
        if (null != mGeofencePendingIntent) {

            // Return the existing intent
            ret = mGeofencePendingIntent;

        // If no PendingIntent exists
        } else {

            // Create an Intent pointing to the UpdateReceiver
            Intent intent = new Intent(mContext, UpdateReceiver.class);
            intent.setAction(Utils.GEOFENCE_ACTION_STRING);
            /*
             * Return a broadcast PendingIntent for the UpdateReceiver,
             * created with FLAG_UPDATE_CURRENT so that sending the
             * PendingIntent again updates the original.
             */
            ret = PendingIntent.getBroadcast(mContext,
                                      0,
                                      intent,
                                      PendingIntent.FLAG_UPDATE_CURRENT);
        }

        return ret;
    }
}
