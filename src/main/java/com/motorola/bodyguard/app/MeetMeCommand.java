/*
 * Starts meet-me mode and texts the stored message to the chosen recipients. It sets the app mode
 * and saves the start time and a status-bar footer in the default SharedPreferences. It then
 * refreshes the UI by local broadcast, records analytics and posts an ongoing notification with a
 * cancel action. After vibrating, it cancels any pending follow-me location alarm. Last,
 * updateContacts sends mMessage to each number in the action_recipients preference. execute
 * asserts that it is not on the main thread.
 */
package com.motorola.bodyguard.app;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.motorola.bodyguard.R;
import com.motorola.bodyguard.analytics.AnalyticsManager;
import com.motorola.bodyguard.util.Log;
import com.motorola.bodyguard.util.Utils;

import java.util.ArrayList;

public class MeetMeCommand implements ICommandInterface {
    private static final String LOGTAG = MeetMeCommand.class.getSimpleName();

    /**
     * Sent unchanged to every recipient, split into SMS-sized parts.
     */
    private final String mMessage;

    public MeetMeCommand(String message) {
        mMessage = message;
    }

    @Override
    public void execute(Context c) {
        Utils.assertNotInMainThread();
        BodyguardApp app = (BodyguardApp)c.getApplicationContext();
        // The mode is set first so getMode().name() below reports MEET_ME_MODE to analytics.
        app.setMode(BodyguardApp.AppMode.MEET_ME_MODE);

        long time_stamp = System.currentTimeMillis();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor ed = pref.edit();
        ed.putLong(c.getString(R.string.action_mode_start_time), time_stamp);
        ed.putString("status_bar_footer", String.format(
                c.getString(R.string.time_label), Utils.getTimeString()));
        ed.apply();
        // Update the UI
        LocalBroadcastManager.getInstance(c).sendBroadcast(new Intent(Utils.UPDATE_UI));

        AnalyticsManager analyticsManager = new AnalyticsManager(c);
        analyticsManager.setActionModeStartTime(AnalyticsManager.ACTION_CATEGORY, app.getMode().name(), time_stamp);
        analyticsManager.sendEvent(AnalyticsManager.ACTION_CATEGORY, "ACTION_START", app.getMode().name(), time_stamp+"");

        // Create an intent that launches the Main activity
        Intent screenIntent = new Intent(c, DashboardActivity.class);
        screenIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(c);
        stackBuilder.addParentStack(DashboardActivity.class);
        stackBuilder.addNextIntent(screenIntent);

        PendingIntent screenPendingIntent = stackBuilder.getPendingIntent(0,
                PendingIntent.FLAG_CANCEL_CURRENT);

        // The notification's cancel button broadcasts this action, limited to this package.
        Intent deactivateIntent = new Intent(Utils.MEET_CALL_ME_EXIT_INTENT);
        deactivateIntent.setPackage(c.getPackageName());

        final PendingIntent deactivatePendingIntent = PendingIntent.getBroadcast(c, 0,
                deactivateIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // setOngoing and FLAG_NO_CLEAR below keep the notification until the mode is cancelled.
        Notification notification = new Notification.BigTextStyle(
                new Notification.Builder(c)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setContentTitle(
                                c.getString(R.string.in_panic_mode_notification_title))
                        .setSmallIcon(R.drawable.ic_notification_bodyguard)
                        .setLargeIcon(
                                BitmapFactory.decodeResource(c.getResources(),
                                        R.drawable.ic_notification_bodyguard)).setOngoing(true)
                        .addAction(R.drawable.ic_remove, c.getString(android.R.string.cancel),
                                deactivatePendingIntent)).bigText(

        c.getString(R.string.meet_me_mode_notification_text)).build();

        notification.contentIntent = screenPendingIntent;

        // Added to the flags the builder set, so the one from setOngoing stays. FLAG_NO_CLEAR
        // blocks clear-all, and FLAG_INSISTENT repeats the sound until the notification is
        // acknowledged.
        notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_INSISTENT
                | Notification.FLAG_SHOW_LIGHTS;

        NotificationManager notificationManager = (NotificationManager) c
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Posting under this id replaces any notification already shown with it.
        notificationManager.notify(Utils.PANIC_MODE_NOTIFICATION_ID, notification);

        Vibrator v = (Vibrator)c.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(Utils.VIBRATE_DURATION);

        // Disable next trigger of follow Me update
        AlarmManager am = (AlarmManager)c.getSystemService(Context.ALARM_SERVICE);
        // Built to match the follow-me alarm's intent (same action, package and request code 0) so
        // am.cancel removes that alarm.
        Intent i = new Intent(Utils.FOLLOW_ME_LOC_UPDATE_INTENT);
        i.setPackage(c.getPackageName());
        PendingIntent pIntent = PendingIntent.getBroadcast(c.getApplicationContext(), 0, i,
                PendingIntent.FLAG_ONE_SHOT);
        am.cancel(pIntent);

        // An empty preference splits into one empty string, and empty entries between two
        // delimiters are also kept; updateContacts skips both.
        String numbers[] = pref.getString(c.getString(R.string.action_recipients), "").split(Utils.CONTACT_DELIMITER);

        updateContacts(c, numbers);
    }

    private void updateContacts(Context c, String[] numbers) {
        SmsManager sms = SmsManager.getDefault();
        ArrayList<String> parts = sms.divideMessage(mMessage);

        // One sent-callback per part; each is the same broadcast of ALERT_SMS_SENT_ACTION, fired
        // once per part sent.
        ArrayList<PendingIntent> sentPIList = new ArrayList<PendingIntent>(parts.size());

        for (int i = 0; i < parts.size(); i++) {
            sentPIList.add(PendingIntent.getBroadcast(c, 0, new Intent(
                    Utils.ALERT_SMS_SENT_ACTION), 0));
        }

        for (String number : numbers) {
            if (!TextUtils.isEmpty(number)) {
                sms.sendMultipartTextMessage(number, null, parts, sentPIList, null);
            }
        }

        Log.v(LOGTAG, "SMSs sent to " + numbers.length + " contacts");

        Log.v(LOGTAG, "SMS body - " + mMessage + " len - " + mMessage.length());
    }
}
