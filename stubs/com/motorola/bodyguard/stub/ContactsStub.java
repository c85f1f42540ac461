/*
 * Stand-in for the device's contacts provider (ContactsContract, authority "com.android.contacts").
 * It keeps the phone rows inserted at Phone.CONTENT_URI and the owner's profile data rows inserted
 * at Profile.CONTENT_URI/data, and answers the queries the app makes of them: phone rows
 * (data/phones), one phone row by id (data/phones/<id>, or data/<id> as a contact picker returns),
 * phone rows whose name or number matches a typed text (data/phones/filter/<text>) and the profile
 * data rows. Selections of the forms "col!=0", "col>3", "col=?" joined by AND or OR, an order of
 * one column ASC or DESC and the "limit" query parameter are applied.
 * A run or test registers it with Robolectric.setupContentProvider(ContactsStub.class,
 * "com.android.contacts") and inserts its own rows.
 */
package com.motorola.bodyguard.stub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactsStub extends ContentProvider {
    private static final int PHONES = 1;
    private static final int PHONE_ID = 2;
    private static final int PHONES_FILTER = 3;
    private static final int DATA_ID = 4;
    private static final int PROFILE_DATA = 5;

    private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        sMatcher.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        sMatcher.addURI(ContactsContract.AUTHORITY, "data/phones/#", PHONE_ID);
        sMatcher.addURI(ContactsContract.AUTHORITY, "data/phones/filter/*", PHONES_FILTER);
        sMatcher.addURI(ContactsContract.AUTHORITY, "data/#", DATA_ID);
        sMatcher.addURI(ContactsContract.AUTHORITY, "profile/data", PROFILE_DATA);
    }

    /** One comparison of a selection: column, operator, literal or "?". */
    private static final Pattern TERM = Pattern.compile("(\\w+)\\s*(!=|=|>|<)\\s*(\\S+)");

    private final List<ContentValues> mPhones = new ArrayList<ContentValues>();
    private final List<ContentValues> mProfile = new ArrayList<ContentValues>();
    private long mNextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * A phone row gets its _id, the phone mimetype and, unless given, has_phone_number (from its
     * number), starred 0 and times_contacted 0. A profile row gets its _id.
     */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        long id = mNextId++;
        row.put(ContactsContract.Data._ID, id);

        switch (sMatcher.match(uri)) {
        case PHONES:
            row.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            if (!row.containsKey(Phone.HAS_PHONE_NUMBER)) {
                row.put(Phone.HAS_PHONE_NUMBER, TextUtils.isEmpty(row.getAsString(Phone.NUMBER)) ? 0 : 1);
            }
            if (!row.containsKey(Phone.STARRED)) {
                row.put(Phone.STARRED, 0);
            }
            if (!row.containsKey(Phone.TIMES_CONTACTED)) {
                row.put(Phone.TIMES_CONTACTED, 0);
            }
            mPhones.add(row);
            return ContentUris.withAppendedId(Phone.CONTENT_URI, id);
        case PROFILE_DATA:
            mProfile.add(row);
            return ContentUris.withAppendedId(uri, id);
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        List<ContentValues> rows = new ArrayList<ContentValues>();

        switch (sMatcher.match(uri)) {
        case PHONES:
            rows.addAll(mPhones);
            break;
        case PHONE_ID:
        case DATA_ID:
            long id = ContentUris.parseId(uri);
            for (ContentValues row : mPhones) {
                if (row.getAsLong(ContactsContract.Data._ID) == id) {
                    rows.add(row);
                }
            }
            break;
        case PHONES_FILTER:
            String filter = uri.getLastPathSegment().toLowerCase();
            for (ContentValues row : mPhones) {
                String name = row.getAsString(Phone.DISPLAY_NAME);
                String number = row.getAsString(Phone.NUMBER);
                if ((name != null && (" " + name.toLowerCase()).contains(" " + filter))
                        || (number != null && number.contains(filter))) {
                    rows.add(row);
                }
            }
            break;
        case PROFILE_DATA:
            rows.addAll(mProfile);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        List<ContentValues> selected = new ArrayList<ContentValues>();
        for (ContentValues row : rows) {
            if (matches(row, selection, selectionArgs)) {
                selected.add(row);
            }
        }

        if (!TextUtils.isEmpty(sortOrder)) {
            String[] order = sortOrder.trim().split("\\s+");
            final String column = order[0];
            final boolean descending = order.length > 1 && order[1].equalsIgnoreCase("DESC");
            Collections.sort(selected, new Comparator<ContentValues>() {
                @Override
                public int compare(ContentValues a, ContentValues b) {
                    int c = compareValues(a.get(column), b.get(column));
                    return descending ? -c : c;
                }
            });
        }

        String limit = uri.getQueryParameter(ContactsContract.LIMIT_PARAM_KEY);
        if (limit != null && Integer.parseInt(limit) < selected.size()) {
            selected = selected.subList(0, Integer.parseInt(limit));
        }

        if (projection == null) {
            Set<String> columns = new LinkedHashSet<String>();
            for (ContentValues row : selected) {
                columns.addAll(row.keySet());
            }
            projection = columns.toArray(new String[columns.size()]);
        }

        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : selected) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        switch (sMatcher.match(uri)) {
        case PHONES:
        case PHONES_FILTER:
            return Phone.CONTENT_TYPE;
        case PHONE_ID:
        case DATA_ID:
            return Phone.CONTENT_ITEM_TYPE;
        case PROFILE_DATA:
            return ContactsContract.Data.CONTENT_TYPE;
        default:
            return null;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The app never updates contacts");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The app never deletes contacts");
    }

    /**
     * Evaluates a selection of comparisons joined by AND, with alternatives joined by OR (AND
     * binds tighter). A "?" takes the next argument.
     */
    private static boolean matches(ContentValues row, String selection, String[] args) {
        if (TextUtils.isEmpty(selection)) {
            return true;
        }
        int nextArg = 0;
        for (String alternative : selection.split(" OR ")) {
            boolean all = true;
            for (String term : alternative.split(" AND ")) {
                Matcher m = TERM.matcher(term.trim());
                if (!m.matches()) {
                    throw new IllegalArgumentException("Unsupported selection " + selection);
                }
                String value = m.group(3).equals("?") ? args[nextArg++] : m.group(3);
                int c = compareValues(row.get(m.group(1)), value);
                String op = m.group(2);
                all &= op.equals("=") ? c == 0 : op.equals("!=") ? c != 0 : op.equals(">") ? c > 0 : c < 0;
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    /** Compares as numbers when both are numbers, otherwise as strings; null comes first. */
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        String sa = a.toString();
        String sb = b.toString();
        try {
            return Double.compare(Double.parseDouble(sa), Double.parseDouble(sb));
        } catch (NumberFormatException e) {
            return sa.compareTo(sb);
        }
    }
}
