/*
 * Stand-in for Google Analytics' com.google.android.gms.analytics.Tracker: logs each hit's fields,
 * with the tracker's property id (&tid), with android.util.Log in place of sending them to the
 * analytics server.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private static final String LOGTAG = "Tracker";

    private final String mTrackingId;
    private boolean mAutoActivityTracking;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    /**
     * Kept only: the stand-in sends no screen hits of its own.
     */
    public void enableAutoActivityTracking(boolean enabled) {
        mAutoActivityTracking = enabled;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(params);
        hit.put("&tid", mTrackingId);
        Log.i(LOGTAG, "Hit " + hit);
    }
}
