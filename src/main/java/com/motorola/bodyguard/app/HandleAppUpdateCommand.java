/*
 * Runs preference upkeep after install or update: moves an old stored emergency number into the
 * current keys, on the first run schedules a broadcast for one day later and records the time, and
 * always stores the current version code.
 */
package com.motorola.bodyguard.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.motorola.bodyguard.R;
import com.motorola.bodyguard.util.Log;

public class HandleAppUpdateCommand implements ICommandInterface {
    private static final String LOGTAG =
            HandleAppUpdateCommand.class.getSimpleName();

    @Override
    public void execute(Context c) {
        SharedPreferences pref = PreferenceManager.
                                    getDefaultSharedPreferences(c);
        SharedPreferences.Editor ed = pref.edit();
        boolean firstUpgrade = false;
        // The version key is written only at the end of execute, so its absence means this command
        // has not run before.
        if (!pref.contains(c.getResources().getString(R.string.app_version)))
            firstUpgrade = true;

        //restore saved emergency number
        String emergencyNum = pref.getString(
            "emergency_authorities_number", "");
        if (!TextUtils.isEmpty(emergencyNum)) {
            Log.v(LOGTAG, "restoring the saved emergency number");
            ed.putString(c.getString(R.string.emergency_contact_service_key),
                         emergencyNum);
            ed.putBoolean(c.getString(R.string.emergency_type_is_service), true);
            // The old key is removed after copying, so the move happens only once.
            ed.remove("emergency_authorities_number");
            ed.apply();
        }

        if (firstUpgrade) {
            AlarmManager am = (AlarmManager)
                c.getSystemService(Context.ALARM_SERVICE);
            Intent i = new Intent(c.getResources().getString(
                                    R.string.advert_pending_intent));
            i.setPackage(c.getPackageName());
            // FLAG_ONE_SHOT lets the PendingIntent be sent once. RTC, not a wakeup type, fires
            // 86400000 ms (24*60*60*1000) from now, or when the device next wakes after that.
            PendingIntent pIntent = PendingIntent.getBroadcast(c, 0, i,
                    PendingIntent.FLAG_ONE_SHOT);
            // one day later
            am.set(AlarmManager.RTC, System.currentTimeMillis() +
                86400000L, pIntent);
            ed.putLong(c.getResources().getString(R.string.app_update_time),
                       System.currentTimeMillis());
            ed.apply();

            Log.v(LOGTAG, "App had it's first update");
        }

        int appVersion = 0;
        PackageManager pm = c.getApplicationContext().getPackageManager();
        try {
            // If the package lookup fails, 0 is stored, which still marks the first run as done.
            appVersion = pm.getPackageInfo(c.getPackageName(), 0).versionCode;
        } catch(PackageManager.NameNotFoundException e) {
        }
        ed.putInt(c.getResources().getString(R.string.app_version), appVersion);
        ed.apply();
    }
}
