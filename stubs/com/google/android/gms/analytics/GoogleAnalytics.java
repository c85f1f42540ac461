/*
 * Stand-in for Google Analytics' com.google.android.gms.analytics.GoogleAnalytics: hands out
 * trackers. There is no analytics server here, so trackers log their hits instead of sending them.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private static GoogleAnalytics sInstance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    /**
     * The tracker's configuration resource only names the server's property, so it is not read.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
