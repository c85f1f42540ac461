/*
 * Builds check-in events from key/value tables and publishes them through CheckinEventWrapper on a
 * background thread. Callers get the shared instance from getInstance and call logClickEvent,
 * which packs category, action and label into a Hashtable and hands it to logEvent under the
 * CLICK_EVENTS segment name. logEvent does nothing unless CheckinEventWrapper reports it is
 * initialized. Otherwise a low-priority thread stamps a header with the MOTO_ALERT tag, version
 * 1.0 and the current time, copies every table entry into the event and publishes it through the
 * context's content resolver.
 */
package com.motorola.bodyguard.analytics;

import android.content.Context;
import android.os.Build;

import com.motorola.bodyguard.util.Log;

import java.util.Hashtable;
import java.util.Iterator;

public class BodyguardCheckIn {
    /**
     * True on any build whose type is not "user", and only then does logEvent log each key and
     * value.
     */
    private static final   boolean DBG                  = !Build.TYPE.equals("user");
    private static final   String  VERSION              = "1.0";
    private static final   String  LOGTAG               = BodyguardCheckIn.class.getSimpleName();
    private static final   String  CHECKIN_TAG_MOTO_ALERT = "MOTO_ALERT";

    public static final    String  TAG_ID_APPSETUP_EVENTS      = "APP_SETUP";
    public static final    String  TAG_ID_CLICK_EVENTS         = "CLICK_EVENTS";

    /** The singleton instance */
    private static BodyguardCheckIn mInstance = null;

    /**
     * Private constructor
     */
    private BodyguardCheckIn() {
    }

    /**
     * Get the instance
     *
     * @return singleton instance of @BodyguardCheckIn
     */
    public static BodyguardCheckIn getInstance() {
        if (mInstance == null) {
            synchronized (BodyguardCheckIn.class) {
                mInstance = new BodyguardCheckIn();
            }
        }
        return mInstance;
    }

    /**
     * Returns at once, and the table and context are read later on the new thread, so a caller
     * must not change the table after passing it in.
     */
    private void logEvent(final Context context, final String segName, final Hashtable<String, Object> table) {
        if (!CheckinEventWrapper.isInitialized()) {
            return;
        }
        Thread logThread = new Thread("logEventThread") {
            @Override
            public void run() {
                CheckinEventWrapper event = new CheckinEventWrapper();
                Long timeStamp = System.currentTimeMillis();
                Iterator<String> iter = table.keySet().iterator();
                // If the header can't be set, nothing is copied or published and the event is
                // dropped without a log line.
                if (event.setHeader(CHECKIN_TAG_MOTO_ALERT, segName, VERSION, timeStamp)) {
                    while (iter.hasNext()) {
                        String key = iter.next().toString();
                        event.setValue(key, table.get(key));
                        if (DBG) {
                            Log.d(LOGTAG, "logEvent key=" + key + " value=" + table.get(key).toString());
                        }
                    }
                    event.publish(context.getContentResolver());
                }
            }
        };
        // Runs at minimum priority so that publishing does not compete with the caller's thread.
        logThread.setPriority(Thread.MIN_PRIORITY);
        logThread.start();
    }

    /**
     * Logs the click events and publishes a check in event
     * @param context       Context for publishing the event
     * @param category      Category of the click
     * @param action        Action of the click
     * @param label         label of the click
     */
    public void logClickEvent(final Context context, final String category, final String action, final String label) {
        Log.d(LOGTAG, "logging setup events");
        Hashtable<String, Object> hash = new Hashtable<String, Object>();
        // Hashtable rejects null values, so a null category, action or label throws
        // NullPointerException here, on the caller's thread, before any thread starts.
        hash.put("category", category);
        hash.put("action",   action);
        hash.put("label",    label);
        logEvent(context, TAG_ID_CLICK_EVENTS, hash);
    }
}
