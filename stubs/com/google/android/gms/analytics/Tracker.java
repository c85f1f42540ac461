/*
 * Stand-in for Google Analytics' com.google.android.gms.analytics.Tracker: logs each hit's fields
 * with android.util.Log in place of sending them to the analytics server.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private static final String LOGTAG = "Tracker";

    private boolean mAutoActivityTracking;

    Tracker() {
    }

    /**
     * Kept only: the stand-in sends no screen hits of its own.
     */
    public void enableAutoActivityTracking(boolean enabled) {
        mAutoActivityTracking = enabled;
    }

    public void send(Map<String, String> params) {
        Log.i(LOGTAG, "Hit " + params);
    }
}
