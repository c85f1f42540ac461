/*
 * Reads the device owner's profile contact on a background looper: the display name, the primary
 * phone number and the photo. If a name is found, the name and phone are written to default shared
 * preferences, and the photo is decoded and saved to a local file. A null cursor or an empty name
 * is reported as failure to the host setup activity on its UI thread. A successful save is
 * reported the same way. Both setup actions are empty, because the outcome travels through
 * updateProfileSearchResult.
 */
package com.motorola.bodyguard.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.motorola.bodyguard.R;
import com.motorola.bodyguard.app.SetupActivity;
import com.motorola.bodyguard.util.BackgroundLooper;
import com.motorola.bodyguard.util.Log;
import com.motorola.bodyguard.util.Utils;

public class SetupProfileCheckerFragment extends SetupFragment {
    private static final String LOGTAG = SetupProfileCheckerFragment.class.getSimpleName();

    /**
     * Column indexes into PROJECTION; each must equal the position of its column there.
     */
    final int DISPLAY_NAME = 1;
    final int PHONE_NUMBER = 0;
    final int IS_PRIMARY_PHONE_NUMBER = 2;
    final int PHOTO = 3;
    final int MIME_TYPE = 4;

    /**
     * Column order here defines the indexes above, and one projection serves all three row kinds.
     */
    static final String[] PROJECTION = {
        Phone.NUMBER,
        StructuredName.DISPLAY_NAME,
        Phone.IS_PRIMARY,
        ContactsContract.PhoneLookup.PHOTO_URI,
        ContactsContract.Contacts.Data.MIMETYPE
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.v(LOGTAG, "onCreateView+");

        View rootView = inflater.inflate(R.layout.fragment_setup_profile_checker, container, false);

        // The contacts query and the file work run off the main thread on the shared background
        // looper.
        Handler backgroundHandler = new Handler(BackgroundLooper.getInstance());

        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                // If the fragment is detached by the time the task runs, nothing happens and no
                // result is reported.
                Activity activity = getActivity();
                if (activity != null) {
                    Resources res = activity.getResources();
                    Context context = activity.getApplicationContext();
                    ContentResolver cr = activity.getContentResolver();

                    // Queries the profile's data rows, limited to the name, phone and photo MIME
                    // types and sorted so primary rows come first.
                    Cursor cursor = cr.query(Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI,
                            ContactsContract.Contacts.Data.CONTENT_DIRECTORY),
                            PROJECTION,
                            Data.MIMETYPE + "=? OR " + Data.MIMETYPE + "=? OR " + Data.MIMETYPE + "=?",
                            new String[] { StructuredName.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE, Photo.CONTENT_ITEM_TYPE },
                            Phone.IS_PRIMARY + " DESC");

                    // A null cursor is reported as a failed search.
                    if (cursor == null) {
                        Log.v(LOGTAG, "Cannot query user profile info");
                        final SetupActivity hostActivity = (SetupActivity) getActivity();
                        if (hostActivity != null) {
                            hostActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hostActivity.updateProfileSearchResult(false);
                                }
                            });
                        }

                        return;
                    }

                    String name = null;
                    String phone = null;
                    Uri picUri = null;

                    // Each row carries one kind of data, chosen by its MIME type; a later row of
                    // the same kind overwrites an earlier value.
                    while (cursor.moveToNext()) {
                        String mimeType = cursor.getString(MIME_TYPE);

                        if (mimeType.equals(StructuredName.CONTENT_ITEM_TYPE)) {
                            name = cursor.getString(DISPLAY_NAME);
                            Log.v(LOGTAG, "Username - " + name);

                        } else if (mimeType.equals(Phone.CONTENT_ITEM_TYPE)) {
                            String phoneNum = cursor.getString(PHONE_NUMBER);
                            int primary = cursor.getInt(IS_PRIMARY_PHONE_NUMBER);

                            // Only a primary number is kept. If the profile's numbers are all
                            // non-primary, phone stays null and null is saved.
                            if (primary > 0) {
                                phone = phoneNum;
                                Log.v(LOGTAG, "Phone number - " + phone);
                            }

                        } else if (mimeType.equals(Photo.CONTENT_ITEM_TYPE)) {
                            String profilePic = cursor.getString(PHOTO);
                            if (!TextUtils.isEmpty(profilePic)) {
                                picUri = Uri.parse(profilePic);
                            }
                        }
                    }
                    cursor.close();

                    // A missing or empty name counts as failure even when a phone or photo was
                    // found, and nothing is saved.
                    if (TextUtils.isEmpty(name)) {
                        final SetupActivity hostActivity = (SetupActivity) getActivity();
                        if (hostActivity != null) {
                            hostActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hostActivity.updateProfileSearchResult(false);
                                }
                            });
                        }

                    } else {
                        Log.v(LOGTAG, "Saving user info");
                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

                        SharedPreferences.Editor ed = pref.edit();
                        ed.putString(res.getString(R.string.profile_name), name);
                        ed.putString(res.getString(R.string.profile_phone), phone);
                        // apply() updates the in-memory preferences at once and writes to disk in
                        // the background.
                        ed.apply();

                        String fileName = res.getString(R.string.profile_pic_file);

                        Bitmap fullBmp = Utils.decodeUri(context, picUri, 0.0f);
                        Utils.saveImageLocally(context, fullBmp, fileName);

                        // getActivity is read again because the fragment may have been detached
                        // during the query and the file work.
                        final SetupActivity hostActivity = (SetupActivity) getActivity();
                        if (hostActivity != null) {
                            hostActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hostActivity.updateProfileSearchResult(true);
                                }
                            });
                        }
                    }
                }
            }
        });

        return rootView;
    }

    @Override
    public void onPositiveAction() {
    }

    @Override
    public void onNegativeAction() {
    }
}
