/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationClient: geofencing
 * without Play services. connect() answers onConnected at once and disconnect() onDisconnected.
 * Added fences are kept with their PendingIntent for the app's process; deliverLocation, the one
 * member the real client lacks, plays a location fix against them and sends the PendingIntent of
 * each fence whose inside/outside state changed, with extras the static getters read back.
 * Results and callbacks are answered synchronously, on the caller's thread.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LocationClient implements GooglePlayServicesClient {
    private static final String LOGTAG = "LocationClient";

    private static final String EXTRA_TRANSITION = "com.google.android.gms.location.stub.TRANSITION";
    private static final String EXTRA_REQUEST_IDS = "com.google.android.gms.location.stub.REQUEST_IDS";
    private static final String EXTRA_ERROR_CODE = "com.google.android.gms.location.stub.ERROR_CODE";

    /** A kept fence, its PendingIntent and whether the last location was inside it. */
    private static class Kept {
        final CircleFence fence;
        final PendingIntent intent;
        boolean inside;

        Kept(CircleFence fence, PendingIntent intent) {
            this.fence = fence;
            this.intent = intent;
        }
    }

    /**
     * The fences of the process, by request id. One Application object stands for one process: a
     * new one (as each Robolectric test makes) starts with no fences.
     */
    private static Context sProcess;
    private static final Map<String, Kept> sFences = new LinkedHashMap<String, Kept>();

    private final Context mContext;
    private final ConnectionCallbacks mCallbacks;

    /**
     * The connection never fails, so the failure listener is not kept.
     */
    public LocationClient(Context context, ConnectionCallbacks callbacks,
            OnConnectionFailedListener failedListener) {
        mContext = context.getApplicationContext();
        mCallbacks = callbacks;
    }

    @Override
    public void connect() {
        mCallbacks.onConnected(null);
    }

    @Override
    public void disconnect() {
        mCallbacks.onDisconnected();
    }

    /**
     * Keeps the fences with the PendingIntent, replacing fences of the same request id. A fence
     * starts outside.
     */
    public void addGeofences(List<Geofence> geofences, PendingIntent pendingIntent,
            OnAddGeofencesResultListener listener) {
        String[] ids = new String[geofences.size()];
        synchronized (LocationClient.class) {
            Map<String, Kept> fences = fencesOf(mContext);
            for (int i = 0; i < ids.length; i++) {
                CircleFence fence = (CircleFence) geofences.get(i);
                ids[i] = fence.requestId;
                fences.put(fence.requestId, new Kept(fence, pendingIntent));
            }
        }
        listener.onAddGeofencesResult(LocationStatusCodes.SUCCESS, ids);
    }

    public void removeGeofences(List<String> geofenceRequestIds,
            OnRemoveGeofencesResultListener listener) {
        synchronized (LocationClient.class) {
            fencesOf(mContext).keySet().removeAll(geofenceRequestIds);
        }
        listener.onRemoveGeofencesByRequestIdsResult(LocationStatusCodes.SUCCESS,
                geofenceRequestIds.toArray(new String[geofenceRequestIds.size()]));
    }

    /**
     * Plays a location fix against the kept fences of the context's process. For each fence whose
     * state changed, it sends the fence's PendingIntent: coming inside is a DWELL when the fence
     * asks for dwells (else an ENTER when it asks for that), going outside is an EXIT when asked.
     */
    public static void deliverLocation(Context context, Location location) {
        List<Kept> changed = new ArrayList<Kept>();
        List<Integer> transitions = new ArrayList<Integer>();

        synchronized (LocationClient.class) {
            for (Kept kept : fencesOf(context).values()) {
                float[] distance = new float[1];
                Location.distanceBetween(kept.fence.latitude, kept.fence.longitude,
                        location.getLatitude(), location.getLongitude(), distance);
                boolean inside = distance[0] <= kept.fence.radius;
                if (inside == kept.inside) {
                    continue;
                }
                kept.inside = inside;

                int types = kept.fence.transitionTypes;
                int transition = 0;
                if (inside && (types & Geofence.GEOFENCE_TRANSITION_DWELL) != 0) {
                    transition = Geofence.GEOFENCE_TRANSITION_DWELL;
                } else if (inside && (types & Geofence.GEOFENCE_TRANSITION_ENTER) != 0) {
                    transition = Geofence.GEOFENCE_TRANSITION_ENTER;
                } else if (!inside && (types & Geofence.GEOFENCE_TRANSITION_EXIT) != 0) {
                    transition = Geofence.GEOFENCE_TRANSITION_EXIT;
                }
                if (transition != 0) {
                    changed.add(kept);
                    transitions.add(transition);
                }
            }
        }

        for (int i = 0; i < changed.size(); i++) {
            ArrayList<String> ids = new ArrayList<String>(1);
            ids.add(changed.get(i).fence.requestId);
            Intent fillIn = new Intent()
                    .putExtra(EXTRA_TRANSITION, transitions.get(i).intValue())
                    .putStringArrayListExtra(EXTRA_REQUEST_IDS, ids);
            try {
                changed.get(i).intent.send(context, 0, fillIn);
            } catch (PendingIntent.CanceledException e) {
                Log.w(LOGTAG, "Geofence PendingIntent cancelled for " + ids);
            }
        }
    }

    public static boolean hasError(Intent intent) {
        return intent.hasExtra(EXTRA_ERROR_CODE);
    }

    public static int getErrorCode(Intent intent) {
        return intent.getIntExtra(EXTRA_ERROR_CODE, -1);
    }

    public static int getGeofenceTransition(Intent intent) {
        return intent.getIntExtra(EXTRA_TRANSITION, -1);
    }

    /**
     * The triggering fences as fences carrying their request id only; null for an intent that
     * did not come from a fence.
     */
    public static List<Geofence> getTriggeringGeofences(Intent intent) {
        ArrayList<String> ids = intent.getStringArrayListExtra(EXTRA_REQUEST_IDS);
        if (ids == null) {
            return null;
        }
        List<Geofence> fences = new ArrayList<Geofence>(ids.size());
        for (String id : ids) {
            fences.add(new Geofence.Builder().setRequestId(id).build());
        }
        return fences;
    }

    /** The kept fences of the context's process; the caller holds the class lock. */
    private static Map<String, Kept> fencesOf(Context context) {
        Context app = context.getApplicationContext();
        if (app != sProcess) {
            sProcess = app;
            sFences.clear();
        }
        return sFences;
    }

    public interface OnAddGeofencesResultListener {
        void onAddGeofencesResult(int statusCode, String[] geofenceRequestIds);
    }

    public interface OnRemoveGeofencesResultListener {
        void onRemoveGeofencesByPendingIntentResult(int statusCode, PendingIntent pendingIntent);

        void onRemoveGeofencesByRequestIdsResult(int statusCode, String[] geofenceRequestIds);
    }
}
