/*
 * Re-arms a one-shot broadcast alarm for a pending advert message, sent only to this package. It
 * does this only when a time is stored under the preference key read from
 * R.string.app_update_time, and it schedules the alarm relative to that time.
 */
package com.motorola.bodyguard.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.motorola.bodyguard.R;
import com.motorola.bodyguard.util.Log;

public class RestoreAlarmsCommand implements ICommandInterface {
    private static final String LOGTAG = RestoreAlarmsCommand.class.getSimpleName();
    private static final long DAY_MS = 86400000L;

    @Override
    public void execute(Context c) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
        // The key's presence alone marks the message as pending, so the -1 default below is not
        // reached.
        boolean welcomePending = pref.contains(c.getResources().getString(R.string.app_update_time));
        if (welcomePending) {
            AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
            Intent i = new Intent(c.getResources().getString(R.string.advert_pending_intent));
            i.setPackage(c.getPackageName());
            // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
            PendingIntent pIntent = PendingIntent.getBroadcast(c, 0,
                    i,
                    PendingIntent.FLAG_ONE_SHOT);
            long now = System.currentTimeMillis();
            long updateTime = pref.getLong(c.getResources().getString(R.string.app_update_time), -1);
            long onBootDiff = (now - updateTime);
            // Example: an update 10 hours ago sets the alarm at the update time plus 24 hours, 14
            // hours from now. An update 30 hours ago is past the day, so the alarm fires 15
            // minutes from now. A stored time equal to or after now sets nothing.
            if (onBootDiff > 0) {
                if (onBootDiff <= DAY_MS) {
                    am.set(AlarmManager.RTC, updateTime + DAY_MS, pIntent);
                    Log.v(LOGTAG, "Restored alarm for advert message");
                } else if (onBootDiff > DAY_MS) {
                    am.set(AlarmManager.RTC, System.currentTimeMillis() + (15 * 60 * 1000), pIntent);
                    Log.v(LOGTAG, "Set alarm for advert 15 mins after boot");
                }
            }

        }
    }
}
