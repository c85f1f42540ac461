/*
 * Static helpers shared across the app: broadcast action names and notification ids that tie
 * senders and receivers together, a routine that resets the app, image decoding and copying into
 * the private files dir, location lookup that mixes last known fixes with a blocking single GPS
 * request, reverse-geocoded address text and map URLs, network checks and small view helpers.
 * getRawLocation and sortAddressesByDistance both build on getLastKnownLocation, and
 * getLocationString uses hasDataConnectivity to choose between geocoding and a URL fallback.
 * Profile images reach the files dir through getLocalCopyUri or saveImageLocally, and
 * clearApplicationData later empties that directory. clearApplicationData and
 * sortAddressesByDistance must run off the main thread.
 */
package com.motorola.bodyguard.util;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.motorola.bodyguard.R;
import com.motorola.bodyguard.app.AlertContact;
import com.motorola.bodyguard.app.BodyguardApp;
import com.motorola.bodyguard.app.BodyguardApp.AppMode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Holds no state of its own apart from the log tag, so every method is static and can be called
 * from any component that has a Context.
 */
public class Utils {

    private static final String LOGTAG = Utils.class.getSimpleName();

    public static final String PHYSEC_KEYCHORD_CODE = "key_chord_type";
    public static final String ENTER_PANIC_MODE_INTENT = "com.motorola.bodyguard.ENTER_ALERT_MODE";
    public static final String EXIT_PANIC_MODE_INTENT = "com.motorola.bodyguard.EXIT_ALERT_MODE";
    public static final String FOLLOW_ME_EXIT_INTENT =
            "com.motorola.bodyguard.EXIT_FOLLOW_ME_MODE";
    public static final String MEET_CALL_ME_EXIT_INTENT =
            "com.motorola.bodyguard.EXIT_MEET_CALL_ME_MODE";
    public static final String UPDATE_UI = "com.motorola.bodyguard.UPDATE_UI";
    /**
     * clearApplicationData cancels the follow-me alarm by rebuilding a PendingIntent from this
     * action, so renaming it leaves alarms scheduled under the old name uncancelled.
     */
    public static final String FOLLOW_ME_LOC_UPDATE_INTENT =
            "com.motorola.bodyguard.FOLLOW_ME_UPDATE_LOCATION";
    public static final String GEOFENCE_ACTION_STRING = "com.motorola.bodyguard.GEOFENCE_ACTION";
    public static final String GEOFENCE_SMS_ACTION_STRING =
            "com.motorola.bodyguard.SEND_GEOFENCE_SMS";
    public static final String ALERT_SMS_SENT_ACTION =
            "com.motorola.bodyguard.ALERT_SMS_SENT_ACTION";
    /**
     * Also rebuilt in clearApplicationData to cancel the pending alert alarm, so it must match the
     * action used when that alarm is scheduled.
     */
    public static final String ALERT_CONTACTS_INTENT = "com.motorola.bodyguard.ALERT_CONTACTS";
    /**
     * This is the platform's own shutdown broadcast action, kept here beside the app's actions
     * rather than being defined by the app.
     */
    public static final String PHONE_SHUTDOWN_INTENT = "android.intent.action.ACTION_SHUTDOWN";

    public static final int DEFAULT_ALERT_FREQ = 5;

    /**
     * NotificationManager matches notifications by id, so the three ids must stay distinct;
     * clearApplicationData cancels all three.
     */
    public static final int ADVERT_NOTIF_ID = 1;
    public static final int PANIC_MODE_NOTIFICATION_ID = 2;
    public static final int AUTOMATIC_ALERTS_NOTIFICATION_ID = 3;

    public static final String SMS_SENT_RESULT_EXTRA = "SMS_SENT_RESULT_CODE";

    /* Return code for startActivityForResult */
    public static final int GEOFENCE_CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

    public static final int VIBRATE_DURATION = 200;

    public static final String CONTACT_DELIMITER = "%";
    /**
     * Has no scheme; getMapsUrl and getLocationString append "latitude,longitude", so 41.5 and
     * -87.25 give a URL ending in "q=41.5,-87.25".
     */
    public static final String GOOG_MAP_BASE_URL = "maps.google.com/maps?q=";
    /**
     * Measured in seconds, because getRawLocation awaits it with TimeUnit.SECONDS.
     */
    private static final int LOCATION_UPDATE_TIMEOUT_DURATION = 10;

    /**
     * Resets the app to a first-run state: preferences, notifications, mode, stored contacts and
     * places, pending alarms and every file in the files dir. It must be called off the main
     * thread, because assertNotInMainThread throws on it.
     */
    public static void clearApplicationData(Context context) {
        Utils.assertNotInMainThread();

        Log.w(LOGTAG, "Clearing all application data");
        // commit writes synchronously, so the emptied preferences are on disk before the rest of
        // the reset runs; that blocking is acceptable only because this runs off the main thread.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        Editor ed = pref.edit();
        ed.clear();
        ed.commit();

        NotificationManager nm =
                (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(Utils.PANIC_MODE_NOTIFICATION_ID);
        nm.cancel(AUTOMATIC_ALERTS_NOTIFICATION_ID);
        nm.cancel(ADVERT_NOTIF_ID);

        // The cast needs the application object to be a BodyguardApp; any other Application class
        // throws ClassCastException here.
        BodyguardApp app = (BodyguardApp)context.getApplicationContext();
        app.setMode(AppMode.SAFE_MODE);
        app.getDataManager().clearAlertContacts();
        app.getDataManager().clearPlaces();

        // AlarmManager.cancel matches a PendingIntent by its Intent action, package and request
        // code. The action, package and the 0 below must stay the same as where these alarms are
        // scheduled, or the alarms survive the reset.
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(ALERT_CONTACTS_INTENT);
        i.setPackage(context.getPackageName());
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_ONE_SHOT);
        Intent follow_me_intent = new Intent(FOLLOW_ME_LOC_UPDATE_INTENT);
        follow_me_intent.setPackage(context.getPackageName());
        PendingIntent pfollowIntent = PendingIntent.getBroadcast(context,
                0,
                follow_me_intent,
                PendingIntent.FLAG_ONE_SHOT);
        am.cancel(pfollowIntent);
        am.cancel(pIntent);

        // we need to also delete the saved profile pictures for contacts
        File dir = context.getFilesDir();
        if (dir != null && dir.exists()) {
            String[] files = dir.list();
            // Deletes only the direct entries of the files dir. File.delete fails on a non-empty
            // subdirectory, and each result is only logged, so the reset carries on past any file
            // it could not remove.
            for (String file : files) {
                File f = new File(dir, file);
                if (f != null) {
                    boolean res = f.delete();
                    Log.v(LOGTAG, "Deleted " + f.getAbsolutePath() + "? " + res);
                }

            }
        }
    }

    /**
     * Returns null when photoUri is null or the stream cannot be opened. A positive
     * requiredSizeInDp makes two passes: first a bounds-only decode, then a decode with a
     * power-of-two inSampleSize. Example: a 2000x1500 image and a required size of 100 px halve to
     * 1000x750, 500x375 and 250x187, then stop because 187/2 is under 100, so scale is 8 and the
     * smaller side stays at or above the required size.
     */
    public static Bitmap decodeUri(Context c, Uri photoUri, float requiredSizeInDp) {
        InputStream photoInputStream = null;
        Bitmap b = null;

        if (photoUri != null) {
            try {
                photoInputStream = c.getContentResolver().openInputStream(photoUri);
                if (0 < requiredSizeInDp) {
                    BitmapFactory.Options o = new BitmapFactory.Options();
                    o.inJustDecodeBounds = true;

                    float requiredSize = convertDpToPixel(requiredSizeInDp, c);
                    BitmapFactory.decodeStream(photoInputStream, null, o);
                    // The bounds pass consumes the stream, so it is closed and a fresh one is
                    // opened below for the real decode. Setting it to null keeps the finally block
                    // from closing it a second time.
                    photoInputStream.close();
                    photoInputStream = null;
                    int scale = 1;
                    int tmpWidth = o.outWidth;
                    int tmpHeight = o.outHeight;
                    while (true) {
                        if (tmpWidth / 2 < requiredSize || tmpHeight / 2 < requiredSize) {
                            break;
                        }
                        tmpWidth /= 2;
                        tmpHeight /= 2;
                        scale *= 2;
                    }

                    BitmapFactory.Options o1 = new BitmapFactory.Options();
                    o1.inSampleSize = scale;
                    Log.v(LOGTAG, "Scaling image at " + photoUri + " to 1/" + scale);

                    photoInputStream = c.getContentResolver().openInputStream(photoUri);
                    b = BitmapFactory.decodeStream(photoInputStream, null, o1);
                } else {
                    // A size of zero or less skips scaling and decodes the image at full
                    // resolution.
                    b = BitmapFactory.decodeStream(photoInputStream, null, null);
                }

            } catch (IOException e) {
                Log.i(LOGTAG, "Failed to open pic at " + photoUri.toString());
            } finally {
                if (photoInputStream != null) {
                    try {
                        photoInputStream.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        return b;
    }

    /**
     * Writes the bitmap as JPEG at quality 100 into the app's private files dir, replacing any
     * earlier file with that name. It does nothing for a null bitmap or an empty name, and
     * failures are only logged, so the caller cannot tell whether the file was saved.
     */
    public static void saveImageLocally(Context c, Bitmap fullBmp, String fileName) {
        if (fullBmp != null && !TextUtils.isEmpty(fileName)) {
            try {
                c.deleteFile(fileName);
                FileOutputStream fos = c.openFileOutput(fileName, Context.MODE_PRIVATE);
                fullBmp.compress(CompressFormat.JPEG, 100, fos);
                fos.close();
            } catch (FileNotFoundException e) {
                Log.e(LOGTAG, "Failed to save profile pic" + Log.getStackTraceString(e));
            } catch (IOException e) {
                Log.e(LOGTAG, "Failed to save profile pic" + Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Scales by the screen's physical horizontal dpi (xdpi) over 160, not by the logical density.
     * Example: with an xdpi of 320 the factor is 2, so 32 dp becomes 64 px.
     */
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT);
        return px;
    }

    /**
     * The exact inverse of convertDpToPixel with the same xdpi factor, so 64 px at an xdpi of 320
     * maps back to 32 dp.
     */
    public static float convertPixelToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT);
        return dp;
    }

    /**
     * Swallows only ActivityNotFoundException, when no app handles the intent; other exceptions
     * such as SecurityException still reach the caller.
     */
    public static void startActivityFailSafe(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignore) {
            Log.w(LOGTAG, "Failed to launch activity " + ignore.getStackTrace());
        }
    }

    /* Convenience function to create a local file copy of whatever we get from content resolver.
     */
    public static String getLocalCopyUri(Context context, String photoUri) {
        if (TextUtils.isEmpty(photoUri)) {
            return null;
        }

        // String already stored in a file. Safe to have it in photoUri
        Uri origUri = Uri.parse(photoUri);
        // The test is a plain string-prefix match, so a URI already inside the app's files dir is
        // returned as is instead of being copied a second time.
        if (photoUri.startsWith("file:///data/data/com.motorola.bodyguard/files/")) {
            return photoUri;
        }

        // No catching this!
        ContentResolver cr = context.getContentResolver();
        InputStream is = null;
        OutputStream os = null;
        try {
            is = cr.openInputStream(origUri);
            String newFileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
            File opFile = new File(context.getFilesDir(), newFileName);
            os = new FileOutputStream(opFile);
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, which ends the loop; every chunk is written with
            // its actual length, so a short final read adds no stray bytes.
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
            return Uri.fromFile(new File(context.getFilesDir(), newFileName)).toString();
        } catch (FileNotFoundException e) {
            Log.e(LOGTAG, "Failed to read image file - " + e.getStackTrace());
        } catch (IOException e) {
            Log.e(LOGTAG, "Failed to read image file - " + e.getStackTrace());
        } finally {
            try {
                if (null != is) {
                    is.close();
                }
                if (null != os) {
                    os.close();
                }
            } catch (IOException e) {
                // Nothing doing. Oops
            }
        }

        return null;
    }

    /**
     * Delete file specified by a local file URI string
     * @param uri
     * @return true if successful and false if unsuccessful
     */
    public static boolean deleteFile(String uri) {
        boolean res = false;

        if (!TextUtils.isEmpty(uri)) {
            Uri localUri = Uri.parse(uri);
            File f = new File(localUri.getPath());
            if (f != null && f.exists()) {
                res = f.delete();
            }
        }

        return res;
    }

    /**
     * Compares the current thread with the main looper's thread. AssertionError is an Error, so
     * catch (Exception) blocks in callers do not catch it.
     */
    public static void assertNotInMainThread() {
        Thread currThread = Thread.currentThread();
        if (currThread == Looper.getMainLooper().getThread()) {
            throw new AssertionError();
        }
    }

    /**
     * This method will return the last available location across multiple location providers
     * @param context
     * @return lastKnownLoc - null if no location is available
     */
    public static Location getLastKnownLocation(Context context) {
        Location lastKnownLoc = null;
        if (isLocationServiceEnabled(context)) {
            LocationManager locMgr = (LocationManager)context
                    .getSystemService(Context.LOCATION_SERVICE);
            List<String> locProvs = locMgr.getAllProviders();
            for (String p : locProvs) {
                Location locCand = locMgr.getLastKnownLocation(p);

                // A null from an earlier provider is replaced by the next candidate, so the first
                // non-null fix is always taken before timestamps are compared.
                if (lastKnownLoc == null) {
                    lastKnownLoc = locCand;
                } else if (locCand != null && locCand.getTime() > lastKnownLoc.getTime()) {
                    lastKnownLoc = locCand;
                }
            }
        }
        return lastKnownLoc;
    }

    /**
     * Requests a single GPS location update, turning GPS on for the duration if it was off,
     * and waits up to LOCATION_UPDATE_TIMEOUT_DURATION seconds for it. If no update arrives
     * in time, the last known location is used instead.
     * 
     * The listener runs on the main looper, so do not call this from the main thread.
     * 
     * @param context
     * @return Location object with best available location (could be the last known location). Null
     *         if location services are disabled
     */
    public static Location getRawLocation(Context context) {
        Location res = null;

        if (isLocationServiceEnabled(context)) {
            final LocationManager lm = (LocationManager)context
                    .getSystemService(Context.LOCATION_SERVICE);
            // Records whether GPS was switched on here, so it is switched off again only in that
            // case and a user's own setting is left alone.
            boolean wasGpsDisabled = false;
            if (!isGPSEnabled(context)) {
                wasGpsDisabled = true;
                turnOnGPS(context);
            }

            final CountDownLatch doneSignal = new CountDownLatch(1);
            // res starts as an empty GPS Location. If the wait times out and there is no last
            // known fix, the caller gets a location at 0,0, which getMapsUrl treats as no fix.
            res = new Location(LocationManager.GPS_PROVIDER);
            Log.v(LOGTAG, "Requesting a location update");
            // The listener can capture only final variables, so it copies the fix into this object
            // with set() rather than replacing res. The latch countDown makes that write visible
            // to the waiting thread.
            final Location target = res;
            final LocationListener listener = new LocationListener() {

                @Override
                public void onLocationChanged(Location location) {
                    target.set(location);
                    doneSignal.countDown();
                }

                @Override
                public void onStatusChanged(String s, int i, Bundle b) {
                }

                @Override
                public void onProviderEnabled(String s) {
                }

                @Override
                public void onProviderDisabled(String s) {
                }
            };

            // The callback is delivered on the main looper. Called from the main thread, the await
            // below would block that looper, the callback could not run, and the method would
            // always fall back after the timeout.
            lm.requestSingleUpdate(LocationManager.GPS_PROVIDER, listener, Looper.getMainLooper());
            // Wait for a bit
            try {
                boolean result = doneSignal.await(LOCATION_UPDATE_TIMEOUT_DURATION,
                        TimeUnit.SECONDS);
                if (result) {
                    Log.v(LOGTAG, "Received new location");
                } else {
                    Log.v(LOGTAG, "Did not receive new location update in "
                            + LOCATION_UPDATE_TIMEOUT_DURATION
                            + " secs. Using last known location");
                    // Cancels the pending single request so the listener cannot fire later and
                    // overwrite the result after the method has returned.
                    lm.removeUpdates(listener);

                    Location lastLoc = getLastKnownLocation(context);
                    if (lastLoc != null) {
                        res.set(lastLoc);
                    }
                }
            } catch (InterruptedException e) {
                Log.v(LOGTAG, "Interrupted exception - " + e.getStackTrace());
            }

            if (wasGpsDisabled) {
                turnOffGPS(context);
            }
        }
        return res;
    }

    /**
     * getBestProvider with enabledOnly set to true returns null when no provider is enabled. The
     * passive provider does not count, because it only relays fixes that other apps request.
     */
    public static boolean isLocationServiceEnabled(Context context) {
        LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

        String provider = lm.getBestProvider(new Criteria(), true);
        Log.v(LOGTAG, "Provider is " + provider);
        return !TextUtils.isEmpty(provider) && !LocationManager.PASSIVE_PROVIDER.equals(provider);
    }

    // Find out if GPS is enabled
    public static boolean isGPSEnabled(Context context) {
        LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        Log.v(LOGTAG, "GPS On? - " + lm.isProviderEnabled(LocationManager.GPS_PROVIDER));
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    // Turn GPS on programmatically
    public static void turnOnGPS(Context context) {
        try {
            Log.d(LOGTAG, "GPS turning on");
            Settings.Secure.setLocationProviderEnabled(context.getContentResolver(),
                    LocationManager.GPS_PROVIDER, true);
        } catch (SecurityException e) {
            Log.e(LOGTAG, "Couldn't change GPS setting because of security exception");
        }
    }

    // Turn GPS off programmatically
    public static void turnOffGPS(Context context) {
        try {
            Log.d(LOGTAG, "GPS turning off");
            Settings.Secure.setLocationProviderEnabled(context.getContentResolver(),
                    LocationManager.GPS_PROVIDER, false);
        } catch (SecurityException e) {
            Log.e(LOGTAG, "Couldn't change GPS setting because of security exception");
        }
    }

    /**
     * The pattern has a leading space and a 12-hour clock, so 3:05 in the afternoon gives " 3:05
     * PM".
     */
    public static String getTimeString() {
        return "" + DateFormat.format(" h:mm a", System.currentTimeMillis());
    }

    /**
     * Returns null for a null context or location. With connectivity the first reverse-geocoded
     * address becomes text; without it, or when geocoding throws, the result is a map URL if
     * fallbackUrl is set and null otherwise. A geocode that finds no address returns an empty
     * string, not null and not the URL.
     */
    public static String getLocationString(Context c, Location l, boolean fallbackUrl) {
        StringBuilder sb = new StringBuilder();
        if (c != null && l != null) {
            if (hasDataConnectivity(c)) {
                Geocoder geoCoder = new Geocoder(c, Locale.getDefault());
                try {
                    // getFromLocation runs synchronously over the network, so this call blocks the
                    // calling thread while geocoding.
                    List<Address> addresses = geoCoder.getFromLocation(l.getLatitude(),
                            l.getLongitude(), 1);
                    if (addresses.size() > 0) {
                        Address address = addresses.get(0);
                        if (!TextUtils.isEmpty(address.getFeatureName())) {
                            // Builds feature, thoroughfare, then sublocality or locality. Example:
                            // "12", "Main St" and a locality of "Springfield" with no sublocality
                            // give "12 Main St Springfield".
                            sb.append(address.getFeatureName()).append(" ");
                        }
                        if (!TextUtils.isEmpty(address.getThoroughfare())) {
                            sb.append(address.getThoroughfare()).append(" ");
                        }

                        // Can have the following and have them ARE useful!
                        if (!TextUtils.isEmpty(address.getSubLocality())) {
                            sb.append(address.getSubLocality());
                        } else if (!TextUtils.isEmpty(address.getLocality())) {
                            sb.append(address.getLocality());
                        }
                    }
                } catch (IOException e) {
                    Log.v(LOGTAG, "Failed to reverse geocode - " + e.getMessage());
                    if (fallbackUrl) {
                        sb.append(GOOG_MAP_BASE_URL).append(l.getLatitude())
                                .append(",").append(l.getLongitude());
                    } else {
                        return null;
                    }
                }
            } else if (fallbackUrl) {
                sb.append(GOOG_MAP_BASE_URL).append(l.getLatitude()).append(",")
                        .append(l.getLongitude());
            } else {
                return null;
            }
            return sb.toString();
        }

        return null;
    }

    /**
     * Exactly 0,0 counts as no fix, which catches the empty Location that getRawLocation can
     * return; any other coordinates give the URL.
     */
    public static String getMapsUrl(Context c, Location l) {
        if (l != null && (l.getLatitude() != 0 || l.getLongitude() != 0)) {
            return GOOG_MAP_BASE_URL + l.getLatitude() + "," + l.getLongitude();
        }

        return null;
    }

    /**
     * Looks only at the active network, so a connected but inactive network does not count.
     */
    public static boolean hasDataConnectivity(Context context) {
        ConnectivityManager connManager = (ConnectivityManager)context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Renders a one-line, 32 dp tall chip with the contact's name padded by spaces and the avatar
     * drawn on its left. It measures and lays out the TextView by hand, since it is never attached
     * to a window, then returns a copy of its drawing cache as a BitmapDrawable typed as Object.
     */
    public static Object createBitmapView(Context c, AlertContact ac) {
        TextView tv = new TextView(c);
        tv.setMaxLines(1);
        int height = (int)convertDpToPixel(32, c);
        tv.setHeight(height);
        tv.setText(" " + ac.getName() + " ");
        tv.setTextColor(c.getResources().getColor(R.color.bodyguard_gray_dark));
        tv.setBackgroundResource(R.color.bodyguard_gray_light);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setGravity(Gravity.CENTER);
        // setCompoundDrawables draws nothing unless the drawable has bounds, which
        // convertURItoDrawable sets before returning.
        tv.setCompoundDrawables(convertURItoDrawable(c, ac.getPhotoUri()), null, null, null);

        // An UNSPECIFIED width lets the name and avatar decide how wide the chip is.
        int spec = android.view.View.MeasureSpec.makeMeasureSpec(0,
                android.view.View.MeasureSpec.UNSPECIFIED);
        tv.measure(spec, height);
        // Without this layout call getWidth and getHeight stay 0, and Bitmap.createBitmap throws
        // for a zero size.
        tv.layout(0, 0, tv.getMeasuredWidth(), tv.getMeasuredHeight());

        Bitmap b = Bitmap.createBitmap(tv.getWidth(), tv.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        canvas.translate(-tv.getScrollX(), -tv.getScrollY());
        tv.draw(canvas);
        tv.setDrawingCacheEnabled(true);
        Bitmap cacheBmp = tv.getDrawingCache();
        // The mutable copy stays usable after destroyDrawingCache below releases the cache bitmap.
        Bitmap viewBmp = cacheBmp.copy(Bitmap.Config.ARGB_8888, true);
        tv.destroyDrawingCache();
        return new BitmapDrawable(c.getResources(), viewBmp);
    }

    /**
     * Convert a Uri in String form to a drawable.  If no Uri is provided, or if the provided Uri is
     * invalid then a default placeholder will be returned.
     * 
     * @param context Context to get resources from
     * @param uriString Uri in String form to convert to a drawable
     * 
     * @return Drawable decoded from the Uri string.
     */
    private static Drawable convertURItoDrawable(Context context, String uriString) {
        Drawable drawable = context.getResources().getDrawable(R.drawable.ic_avatar_list);

        // Try/catch since user generated uris won't always be valid
        try {
            InputStream stream = context.getContentResolver()
                    .openInputStream(Uri.parse(uriString));
            // createFromStream returns null for data it cannot decode, in which case the
            // placeholder avatar is kept.
            Drawable decoded = Drawable.createFromStream(stream, uriString);
            stream.close();
            if (decoded != null) {
                drawable = decoded;
            }
        } catch (Exception e) {
            Log.e(LOGTAG, e.getMessage());
        }

        // To fit the contact list
        int bound = (int)convertDpToPixel(32, context);
        drawable.setBounds(0, 0, bound, bound);
        return drawable;
    }

    /**
     * Method to walk through a ViewGroup and disable/enable views
     * 
     * @param viewGroup the viewgroup to update
     * @param enabled whether to enable or disable all elements
     */
    public static void enableDisableViewGroup(ViewGroup viewGroup, boolean enabled) {
        // Walks the tree depth first and sets every descendant to the given state; the root
        // viewGroup itself is left unchanged.
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = viewGroup.getChildAt(i);
            view.setEnabled(enabled);

            if (view instanceof ViewGroup) {
                enableDisableViewGroup((ViewGroup)view, enabled);
            }
        }
    }

    /**
     * Produces the same text as the geocoding branch of getLocationString, for callers that
     * already hold an Address.
     */
    public static String getLocationStringFromAddress(Address address) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(address.getFeatureName()))
            sb.append(address.getFeatureName()).append(" ");
        if (!TextUtils.isEmpty(address.getThoroughfare()))
            sb.append(address.getThoroughfare()).append(" ");
        if (!TextUtils.isEmpty(address.getSubLocality()))
            sb.append(address.getSubLocality());
        else if (!TextUtils.isEmpty(address.getLocality()))
            sb.append(address.getLocality());

        return sb.toString();
    }

    /**
     * Each present part except the country is followed by ", ". Example: locality "Springfield"
     * and country "USA" give "Springfield, USA"; with no country the result ends in ", ".
     */
    public static String getAddressLine2(Address address) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(address.getSubLocality()))
            sb.append(address.getSubLocality()).append(", ");
        if (!TextUtils.isEmpty(address.getLocality()))
            sb.append(address.getLocality()).append(", ");
        if (!TextUtils.isEmpty(address.getCountryName()))
            sb.append(address.getCountryName());

        return sb.toString();
    }

    /**
     * Each present part is followed by a space, so any non-empty result ends with one; with both
     * parts empty it returns "".
     */
    public static String getAddressLine1(Address address) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(address.getFeatureName()))
            sb.append(address.getFeatureName()).append(" ");
        if (!TextUtils.isEmpty(address.getThoroughfare()))
            sb.append(address.getThoroughfare()).append(" ");

        return sb.toString();
    }

    /**
     * Method for validating a phone number.
     * 
     * @param phone the phone number
     * @return boolean true if number is valid, false otherwise
     */
    public static boolean isValidPhoneNumber(String phone) {
        // Uses the platform's loose PHONE pattern and requires it to match the whole string, not
        // just part of it.
        return !TextUtils.isEmpty(phone) && Patterns.PHONE.matcher(phone).matches();
    }

    /**
     * Method to check whether the device is in roaming mode or not.
     * 
     * @param c
     * @return true if roaming, false otherwise.
     */
    public static boolean isRoaming(Context c) {
        // Only the active network is checked; with no active network the device is reported as not
        // roaming.
        ConnectivityManager cm = (ConnectivityManager)c
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return (ni != null && ni.isRoaming());
    }

    /**
     * Sorts the given list in place, nearest first from the last known location, and returns that
     * same list. It must run off the main thread because the assert throws there.
     */
    public static List<Address> sortAddressesByDistance(Context c, List<Address> resultsList) {
        assertNotInMainThread();

        class LocationComparator implements Comparator<Address> {
            private Location mCurrLoc;

            public LocationComparator(Context c) {
                // The location is read once per sort, so every comparison uses the same origin.
                // Without a last known location all addresses compare equal and keep their order.
                mCurrLoc = getLastKnownLocation(c);
            }

            @Override
            public int compare(Address address1, Address address2) {
                if (mCurrLoc == null) {
                    return 0;
                }
                float[] result1 = new float[1];
                Location.distanceBetween(mCurrLoc.getLatitude(), mCurrLoc.getLongitude(),
                        address1.getLatitude(), address1.getLongitude(), result1);

                float[] result2 = new float[1];
                Location.distanceBetween(mCurrLoc.getLatitude(), mCurrLoc.getLongitude(),
                        address2.getLatitude(), address2.getLongitude(), result2);

                // Orders by ascending distance: addresses 300 m and 1200 m away compare as -1, so
                // the 300 m address sorts first.
                return (result1[0] < result2[0]) ? -1 : ((result1[0] == result2[0]) ? 0 : 1);
            }
        };
        Collections.sort(resultsList, new LocationComparator(c));
        return resultsList;
    }

}
