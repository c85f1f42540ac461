/*
 * Leaves panic mode, and does nothing when the app is not in panic mode. It records analytics,
 * stops the alarm and switches to safe mode. It then cancels both the repeating alert and
 * follow-me alarms, removes the notification, vibrates, clears the start time, tells the UI to
 * refresh and texts every alert contact an exit or shutdown notice. It must run off the main
 * thread.
 */
package com.motorola.bodyguard.app;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsManager;

import com.motorola.bodyguard.R;
import com.motorola.bodyguard.analytics.AnalyticsManager;
import com.motorola.bodyguard.util.Log;
import com.motorola.bodyguard.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class CancelAlertsCommand implements ICommandInterface {

    private final static String LOGTAG = CancelAlertsCommand.class
            .getSimpleName();

    /**
     * Chooses the shutdown text over the exit text for the final SMS.
     */
    private boolean mShuttingDown;

    public CancelAlertsCommand(boolean isShuttingDown) {
        mShuttingDown = isShuttingDown;
    }

    @Override
    public void execute(Context c) {
        Utils.assertNotInMainThread();

        BodyguardApp app = (BodyguardApp) c.getApplicationContext();

        // Acting only in panic mode makes repeated calls harmless, since the first call sets safe
        // mode.
        if (app.isInPanicMode()) {

            // Stop analytics
            AnalyticsManager analyticsManager = new AnalyticsManager(c);
            long timeNow = System.currentTimeMillis();
            analyticsManager.setActionModeEndTime(AnalyticsManager.ACTION_CATEGORY, app.getMode().name(),
                    timeNow);
            analyticsManager.sendEvent(AnalyticsManager.ACTION_CATEGORY, "ACTION_STOP",
                    app.getMode().name(), "" + timeNow);

            app.stopAlarm();
            // A follow-up runnable already running in BodyguardService rechecks panic mode, so one
            // that checks after this point neither sends nor reschedules.
            app.setMode(BodyguardApp.AppMode.SAFE_MODE);

            Log.v(LOGTAG, "Cancelling pending alarms");

            AlarmManager am = (AlarmManager) c
                    .getSystemService(Context.ALARM_SERVICE);
            // Both PendingIntents are rebuilt with the same action, package, request code 0 and
            // flag used when scheduling, so cancel matches them.
            Intent i = new Intent(Utils.ALERT_CONTACTS_INTENT);
            // set secure package
            i.setPackage(c.getPackageName());
            PendingIntent pIntent = PendingIntent.getBroadcast(c, 0, i,
                    PendingIntent.FLAG_ONE_SHOT);
            Intent followMeIntent = new Intent(
                    Utils.FOLLOW_ME_LOC_UPDATE_INTENT);

            followMeIntent.setPackage(c.getPackageName());
            PendingIntent pfollowIntent = PendingIntent.getBroadcast(c, 0,
                    followMeIntent, PendingIntent.FLAG_ONE_SHOT);
            am.cancel(pfollowIntent);
            am.cancel(pIntent);

            // notification
            NotificationManager nm = (NotificationManager) c
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(Utils.PANIC_MODE_NOTIFICATION_ID);
            // vibrate
            Vibrator v = (Vibrator) c.getSystemService(c.VIBRATOR_SERVICE);
            v.vibrate(Utils.VIBRATE_DURATION);

            // remove start time from shared preferences
            SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(c);
            SharedPreferences.Editor ed = pref.edit();
            ed.remove(c.getString(R.string.action_mode_start_time));
            ed.apply();

            // tell the UI to refresh itself
            Intent intent = new Intent();
            intent.setAction(Utils.UPDATE_UI);
            // A local broadcast reaches only receivers inside this app's process.
            LocalBroadcastManager.getInstance(c).sendBroadcast(intent);

            // Contacts are notified last, after all state has been reset.
            updateContacts(c);
        }
    }

    /**
     * Sends the exit or shutdown notice, plus the sign-off line, to each alert contact without
     * send callbacks. A null or empty list only logs a warning.
     */
    private void updateContacts(Context context) {
        BodyguardApp app = (BodyguardApp) context.getApplicationContext();
        DataManager dm = app.getDataManager();

        List<AlertContact> contacts = dm.getAlertContacts();
        if (contacts == null || contacts.size() == 0) {
            Log.w(LOGTAG, "Alert contacts count = 0");

            return;
        }

        String alertMsgBody = null;

        Resources res = context.getResources();

        if (mShuttingDown) {
            alertMsgBody = res.getString(R.string.panic_sms_shutdown_message);

        } else {
            alertMsgBody = res.getString(R.string.panic_sms_exit_message);
        }

        alertMsgBody += "\n" + context.getString(R.string.sms_from_motorola_alert);

        SmsManager smsManager = SmsManager.getDefault();
        for (AlertContact c : contacts) {
            // If the length of message body is more than 160 then it
            // needs to be divided before sending.
            ArrayList<String> smsParts = smsManager.divideMessage(alertMsgBody);
            smsManager.sendMultipartTextMessage(c.getNumber(),
                    null, smsParts, null, null);
        }
        Log.v(LOGTAG, "Sending SMS. Content - " + alertMsgBody);
        Log.v(LOGTAG, "SMSs sent to " + contacts.size() + " contacts");
    }
}
