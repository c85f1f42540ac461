package com.motorola.bodyguard.analytics;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.motorola.bodyguard.R;
import com.motorola.bodyguard.util.Utils;

/**
 * A Wrapper class that provides helper methods for logging analytics events to
 * Google Analytics.
 */
public class AnalyticsManager {

    private static final String LOGTAG = AnalyticsManager.class.getSimpleName();
    /**
     * Start time kept between the start and end calls. Only the latest start is held, so
     * overlapping modes share it.
     */
    private static long sActionStartTime;

    /** Analytics Categories **/
    public static final String ACTION_CATEGORY      = "DASHBOARD_ACTION_CATEGORY";
    public static final String LOC_CATEGORY         = "LOC_ACTION_CATEGORY";
    public static final String SETTINGS_CATEGORY    = "SETTINGS_CATEGORY";
    public static final String ANALYTICS_ID         = "UA-00000000-0";
    public static final String SETUP_CATEGORY       = "APP_SETUP";

    public AnalyticsManager(Context context) {
        mContext = context;
        initializeGoogleAnalytics();
    }

    private Tracker mTracker;
    private Context mContext;

    private void initializeGoogleAnalytics() {
        // Tracker settings come from the analytics XML resource. Auto activity tracking sends
        // screen hits without further calls.
        mTracker = GoogleAnalytics.getInstance(mContext).newTracker(R.xml.analytics);
        mTracker.enableAutoActivityTracking(true);
    }

    public void sendScreenView(String screen_name) {
    }
    /**
     * Marks the start time of the Action Mode. This API is used with
     * TimingBuilder
     */
    public void setActionModeStartTime(String mode, String id, long start_time) {
        sActionStartTime = start_time;
        // The start has no duration yet, so its timing value is 0; the label is the current time
        // string.
        mTracker.send(new HitBuilders.TimingBuilder().
                setCategory(mode).
                setValue(0).
                setVariable(id).
                setLabel(Utils.getTimeString()).
                build());
    }

    /**
     * Marks the end time of the action mode. Duration = endTime - startTime
     *
     * Note:
     * API uses - Static variable to cache startTime
     */
    public void setActionModeEndTime(String mode, String id, long endTime) {
        long startTime = sActionStartTime;
        long interval = endTime - startTime;
        Log.v(LOGTAG, "Action Mode Interval: " + interval);

        //Duration in HH:mm:ss for the label
        long seconds = (interval / 1000) % 60;
        // Example: an interval of 3,725,000 ms gives 1h:2m:5s. Hours wrap at 24, so whole days are
        // dropped.
        long minutes = (interval / ( 1000 * 60 ) % 60);
        long hours = (interval / (1000*60*60) % 24);

        mTracker.send(new HitBuilders.TimingBuilder().
                setCategory(ACTION_CATEGORY).
                setValue(interval).
                setVariable(id).
                setLabel("Duration - " + hours + "h" + ":" + minutes + "m" + ":" + seconds + "s").
                build());
    }

    /**
     * Provides sendEvents wrapper which translates to Google Analytics call
     */
    public void sendEvent(String category, String action, String label, String value) {
        // value must parse as a long. A null or non-numeric string throws NumberFormatException
        // and nothing is sent.
        mTracker.send(new HitBuilders.EventBuilder().
                setAction(action).
                setCategory(category).
                setLabel(label).
                setValue(Long.parseLong(value)).
                build());
    }
}
