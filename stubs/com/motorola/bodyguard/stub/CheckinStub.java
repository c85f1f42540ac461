/*
 * Stand-in for the device's check-in log, the service that analytics.CheckinEventWrapper
 * publishes the app's events to. It keeps the events inserted at content://com.motorola.checkin/events
 * (columns tag, segment, version, timestamp and data, the event's key=value pairs as one text)
 * and answers a query of that URI with them, in the order they came.
 * A run or test registers it with Robolectric.setupContentProvider(CheckinStub.class,
 * "com.motorola.checkin").
 */
package com.motorola.bodyguard.stub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class CheckinStub extends ContentProvider {
    public static final String AUTHORITY = "com.motorola.checkin";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/events");

    private static final String[] COLUMNS = {
        "_id", "tag", "segment", "version", "timestamp", "data"
    };

    private final List<ContentValues> mEvents = new ArrayList<ContentValues>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        checkUri(uri);
        ContentValues row = new ContentValues(values);
        long id = mEvents.size() + 1;
        row.put("_id", id);
        mEvents.add(row);
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    /**
     * Answers every kept event; selections and orders are not taken.
     */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        checkUri(uri);
        if (selection != null || sortOrder != null) {
            throw new IllegalArgumentException("The check-in stand-in answers whole queries only");
        }
        String[] columns = projection == null ? COLUMNS : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : mEvents) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Check-in events are only added");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Check-in events are only added");
    }

    private static void checkUri(Uri uri) {
        if (!CONTENT_URI.equals(uri)) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }
}
