/*
 * Puts the app into panic mode and starts everything that goes with it. execute records the start
 * time and a footer text in shared preferences and sends analytics timing and event hits. It then
 * runs the automated action chosen in settings, broadcasts a UI refresh inside the app, posts an
 * ongoing high-priority notification with a cancel action, vibrates, and schedules an exact alarm
 * that fires the alert-contacts broadcast. The mode is set before the analytics calls because they
 * label their hits with app.getMode().name(), which by then is PANIC_MODE.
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
import android.net.Uri;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.motorola.bodyguard.R;
import com.motorola.bodyguard.analytics.AnalyticsManager;
import com.motorola.bodyguard.util.Log;
import com.motorola.bodyguard.util.Utils;

public class AlertContactsCommand implements ICommandInterface {
    private static final String LOGTAG = AlertContactsCommand.class.getSimpleName();

    @Override
    public void execute(Context context) {
        // The check runs before any state changes. setMode below writes preferences with a
        // synchronous commit.
        Utils.assertNotInMainThread();

        BodyguardApp app = (BodyguardApp)context.getApplicationContext();
        app.setMode(BodyguardApp.AppMode.PANIC_MODE);

        long time_stamp = System.currentTimeMillis();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = preferences.edit();
        // The start time stored here is the same time_stamp that goes to analytics and becomes the
        // alarm trigger time, so all three agree.
        ed.putLong(context.getString(R.string.action_mode_start_time), time_stamp);
        ed.putString(
                context.getString(R.string.status_bar_footer_text),
                String.format(
                        context.getString(R.string.time_label), Utils.getTimeString()));
        ed.apply();

        AnalyticsManager analyticsManager = new AnalyticsManager(context);
        analyticsManager.setActionModeStartTime(AnalyticsManager.ACTION_CATEGORY,
                app.getMode().name(), time_stamp);

        // sendEvent parses this string back with Long.parseLong, so it must stay a plain decimal
        // count of milliseconds.
        String value = time_stamp + "";
        analyticsManager.sendEvent(AnalyticsManager.ACTION_CATEGORY, "ACTION_START",
                app.getMode().name(), value);

        // Automated action on SOS: 0 calls the emergency number, 1 toggles the alarm
        final int action = preferences.getInt(
                context.getString(R.string.settings_automated_actions), 2);
        // With no stored setting the default value 2 matches neither branch, so no call is made
        // and no alarm sounds.
        if (action == 0) {
            String emergency_num;
            // The service flag picks which stored number to dial. Either key may be missing, and
            // then the number is null.
            if (preferences.getBoolean(
                    context.getString(R.string.emergency_type_is_service), false)) {
                emergency_num = preferences.getString(
                        context.getString(R.string.emergency_contact_service_key), null);
            } else {
                emergency_num = preferences.getString(
                        context.getString(R.string.emergency_contact_number_key), null);
            }

            Intent i = new Intent(Intent.ACTION_DIAL);
            // With a number, a direct call is tried through CALL_PRIVILEGED. Without one, the
            // dialer opens empty so the user can type a number.
            if (!TextUtils.isEmpty(emergency_num)) {
                Intent intentCall = new Intent("android.intent.action.CALL_PRIVILEGED");
                intentCall.setData(Uri.parse("tel:" + emergency_num));
                intentCall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    context.startActivity(intentCall);
                } catch (SecurityException e) {
                    Log.e(LOGTAG, "Permission is not available for CALL_PRIVILEGED");
                    i.setData(Uri.parse("tel:" + emergency_num));
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    context.startActivity(i);
                }
            } else {
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                context.startActivity(i);
            }
        } else if (action == 1) {
            app.toggleAlarm();
        }

        Intent intent = new Intent();
        intent.setAction(Utils.UPDATE_UI);
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        // A local broadcast only reaches receivers registered inside this app's process.
        broadcastManager.sendBroadcast(intent);

        Intent screenIntent = new Intent(context, DashboardActivity.class);
        // CLEAR_TOP together with SINGLE_TOP reuses an existing DashboardActivity instead of
        // stacking a new copy on top.
        screenIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // addParentStack adds the parents declared for DashboardActivity, so pressing Back after
        // opening it from the notification leads to its parent and not out of the app.
        stackBuilder.addParentStack(DashboardActivity.class);
        stackBuilder.addNextIntent(screenIntent);
        PendingIntent screenPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT);

        Intent deactivateIntent = new Intent(Utils.EXIT_PANIC_MODE_INTENT);
        // setPackage limits the broadcast to this app's own receivers.
        deactivateIntent.setPackage(context.getPackageName());
        PendingIntent deactivatePendingIntent = PendingIntent.getBroadcast(context, 0,
                deactivateIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Notification notification = new Notification.BigTextStyle(
                new Notification.Builder(context)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setContentTitle(context.getString(R.string.in_panic_mode_notification_title))
                        .setSmallIcon(R.drawable.ic_notification_bodyguard)
                        .setLargeIcon(BitmapFactory.decodeResource(
                                context.getResources(), R.drawable.ic_notification_bodyguard))
                        .setOngoing(true)
                        .addAction(R.drawable.ic_remove, context.getString(android.R.string.cancel),
                                deactivatePendingIntent))
                .bigText(context.getString(R.string.in_panic_mode_notification_text))
                .build();

        notification.tickerText = context.getString(R.string.in_panic_mode_notification_start_text);
        notification.contentIntent = screenPendingIntent;
        // Added to the flags the builder set, so the one from setOngoing stays.
        // FLAG_INSISTENT repeats the sound until the notification is cancelled.
        notification.flags |= Notification.FLAG_NO_CLEAR
                | Notification.FLAG_INSISTENT
                | Notification.FLAG_SHOW_LIGHTS;
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(Utils.PANIC_MODE_NOTIFICATION_ID, notification);

        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(Utils.VIBRATE_DURATION);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(Utils.ALERT_CONTACTS_INTENT);
        i.setPackage(context.getPackageName());
        i.putExtra("first_message", true);
        // FLAG_UPDATE_CURRENT writes the first_message extra into any matching pending intent that
        // already exists. Extras don't count toward the match, so cancel below still finds the
        // earlier one.
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

        // Cancelling first drops any alert broadcast still scheduled from an earlier run.
        // time_stamp is already in the past by now, so setExact fires the broadcast almost at
        // once.
        am.cancel(pIntent);
        am.setExact(AlarmManager.RTC_WAKEUP, time_stamp, pIntent);
    }
}
