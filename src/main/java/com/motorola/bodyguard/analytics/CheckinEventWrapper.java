/*
 * Builds one check-in event in two parts and sends it. setHeader fills the tag, segment, version
 * and timestamp columns, and setValue appends pairs to mData. publish then copies mData into the
 * data column and inserts the whole row into the events provider, so setHeader and setValue must
 * come before it. isInitialized only checks that this provider can be reached.
 */
package com.motorola.bodyguard.analytics;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.motorola.bodyguard.app.BodyguardApp;

/**
 * One check-in event: a header and key=value pairs, published to the device's check-in log
 * through its content provider.
 */
public class CheckinEventWrapper {
    private static final Uri EVENTS_URI = Uri.parse("content://com.motorola.checkin/events");

    private final ContentValues mValues = new ContentValues();
    /**
     * Pairs pile up in call order, so setValue("a", 1) then setValue("b", null) gives
     * "a=1;b=null;".
     */
    private final StringBuilder mData = new StringBuilder();

    /**
     * @return whether the device has the check-in log to publish to
     */
    public static boolean isInitialized() {
        Context context = BodyguardApp.getContext();
        if (context == null) {
            return false;
        }
        ContentProviderClient client = context.getContentResolver()
                .acquireContentProviderClient(EVENTS_URI);
        if (client == null) {
            return false;
        }
        // The client is released at once, because only its existence is needed here.
        client.release();
        return true;
    }

    public boolean setHeader(String tag, String segment, String version, long timestamp) {
        // A null tag or segment leaves mValues untouched and returns false, but version may be
        // null.
        if (tag == null || segment == null) {
            return false;
        }
        mValues.put("tag", tag);
        mValues.put("segment", segment);
        mValues.put("version", version);
        mValues.put("timestamp", timestamp);
        return true;
    }

    public void setValue(String key, Object value) {
        mData.append(key).append('=').append(value).append(';');
    }

    public Uri publish(ContentResolver resolver) {
        // mData is never cleared, so a second publish sends every pair set so far again.
        mValues.put("data", mData.toString());
        return resolver.insert(EVENTS_URI, mValues);
    }
}
