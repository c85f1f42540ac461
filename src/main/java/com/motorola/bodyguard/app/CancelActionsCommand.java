/*
 * Ends a follow-me or meet action and must run off the main thread. It clears the stored start
 * time and records analytics for the current mode. If the app is not already in safe mode, it also
 * switches to safe mode, refreshes the UI, removes the panic-mode notification, cancels the
 * pending follow-me alarm and texts the caller's message to each stored recipient.
 */
package com.motorola.bodyguard.app;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.motorola.bodyguard.R;
import com.motorola.bodyguard.analytics.AnalyticsManager;
import com.motorola.bodyguard.util.Log;
import com.motorola.bodyguard.util.Utils;

import java.util.ArrayList;

public class CancelActionsCommand implements ICommandInterface {

    private final static String LOGTAG = CancelActionsCommand.class.getSimpleName();

    /**
     * Cancel text supplied by the caller, to which execute appends the sign-off line.
     */
    private String mMessage;

    public CancelActionsCommand(String message) {

        mMessage = message;
    }

    @Override
    public void execute(Context c) {
        // Must be called off the main thread.
        Utils.assertNotInMainThread();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor ed = pref.edit();

        ed.remove(c.getString(R.string.action_mode_start_time));
        ed.apply();

        BodyguardApp app = (BodyguardApp) c.getApplicationContext();

        // Stop Analytic
        AnalyticsManager analyticsManager = new AnalyticsManager(c);
        long timeNow = System.currentTimeMillis();
        // Analytics use the mode before it changes, so the event names the action being ended, and
        // these events are sent even when the app is already in safe mode.
        analyticsManager.setActionModeEndTime(AnalyticsManager.ACTION_CATEGORY, app.getMode().name(),
                timeNow);
        analyticsManager.sendEvent(AnalyticsManager.ACTION_CATEGORY, "ACTION_STOP",
                app.getMode().name(), "" + timeNow);

        // This guard makes a repeated call do nothing beyond the start-time removal and analytics.
        if (app.getMode() != BodyguardApp.AppMode.SAFE_MODE) {
            app.setMode(BodyguardApp.AppMode.SAFE_MODE);
            LocalBroadcastManager.getInstance(c).sendBroadcast(new Intent(Utils.UPDATE_UI));

            // notification
            NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(Utils.PANIC_MODE_NOTIFICATION_ID);

            // get all contacts
            String[] numbers = pref.getString(c.getString(R.string.action_recipients),
                    "").split(Utils.CONTACT_DELIMITER);

            // remove any pending intents
            AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
            Intent i = new Intent(Utils.FOLLOW_ME_LOC_UPDATE_INTENT);
            // The followme intent is a secure pending intent, ensure
            // to set package before issuing the cancel
            // For creating exact matching intent to origin intent.
            i.setPackage(c.getPackageName());
            // The intent must match the scheduled one in action, package and request code for the
            // cancel to remove that alarm.
            PendingIntent pIntent = PendingIntent.getBroadcast(
                    c.getApplicationContext(), 0, i, PendingIntent.FLAG_ONE_SHOT);
            am.cancel(pIntent);

            // Appending changes the field itself, so running the same command object twice adds
            // the sign-off twice.
            mMessage += "\n" + c.getString(R.string.sms_from_motorola_alert);

            SmsManager smsManager = SmsManager.getDefault();
            // Recipients come from one delimited preference string, and empty entries, including
            // the single one produced when nothing is stored, are skipped.
            for (String number : numbers) {
                if (!TextUtils.isEmpty(number)) {

                    // If the length of message body is more than 160 then it
                    // needs to be divided before sending.
                    ArrayList<String> smsParts = smsManager.divideMessage(mMessage);
                    smsManager.sendMultipartTextMessage(number,
                            null, smsParts, null, null);
                }
            }
            // This count includes any skipped empty entries.
            Log.v(LOGTAG, "SMSs sent to " + numbers.length + " contacts");
            Log.v(LOGTAG, "SMS body - " + mMessage + " len - " + mMessage.length());
        }
    }
}
