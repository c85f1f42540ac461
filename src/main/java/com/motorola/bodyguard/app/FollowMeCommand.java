/*
 * Runs one step of follow-me mode: texts the chosen recipients a message with the phone's location
 * and schedules an alarm for the next step. The start step (isUpdate false) also records the start
 * time, sends an analytics event, posts an ongoing high-priority notification and vibrates; an
 * update step only resends the location and reschedules. Nothing runs while the app is in panic
 * mode, and execute asserts it is off the main thread.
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
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.location.Location;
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

public class FollowMeCommand implements ICommandInterface {
    private static final String LOGTAG = FollowMeCommand.class.getSimpleName();

    /**
     * Selects the start step or an update step, and also changes how updateContacts builds the
     * text.
     */
    private final boolean isUpdate;
    /**
     * Starts as the caller's text; updateContacts appends location lines and a footer to it.
     */
    private String mMessage;

    public FollowMeCommand(String message, boolean justUpdate) {

        mMessage = message;
        isUpdate = justUpdate;
    }

    @Override
    public void execute(Context c) {
        boolean inPanicMode = ((BodyguardApp)c.getApplicationContext()).
                                    isInPanicMode();
        if (inPanicMode) {
            Log.v(LOGTAG, "app in panic mode");
            return;
        }

        Utils.assertNotInMainThread();

        SharedPreferences pref =
                PreferenceManager.getDefaultSharedPreferences(c);
        Resources res = c.getResources();
        // Recipients are one string joined by Utils.CONTACT_DELIMITER; an empty preference splits
        // into a single empty string, which the send loop skips.
        String numbers = pref.getString(res.getString(R.string.action_recipients),
                                         "");
        String[] nums= numbers.split(Utils.CONTACT_DELIMITER);

        long time_stamp = System.currentTimeMillis();

        BodyguardApp app = ((BodyguardApp)c.getApplicationContext());
        app.setMode(BodyguardApp.AppMode.FOLLOW_ME_MODE);

        SharedPreferences.Editor ed = pref.edit();
        // An update keeps the mode's start time; only the start records it.
        if (!isUpdate) {
            ed.putLong(c.getString(R.string.action_mode_start_time), time_stamp);
        }
        // The UPDATE_UI broadcast comes after apply, so receivers reading preferences already see
        // the new footer and start time in memory.
        ed.putString("status_bar_footer", String.format(c.getString(
                         R.string.time_label), Utils.getTimeString()));
        ed.apply();

        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(c);
        Intent intent = new Intent(Utils.UPDATE_UI);
        manager.sendBroadcast(intent);

        if (!isUpdate) {
            AnalyticsManager aManager = new AnalyticsManager(c);
            aManager.setActionModeStartTime(AnalyticsManager.ACTION_CATEGORY,
                    app.getMode().name(), time_stamp);
            aManager.sendEvent(AnalyticsManager.ACTION_CATEGORY,
                               "ACTION_START",
                               app.getMode().name(), "" + time_stamp);
        }

        // Both branches send the SMS and reschedule; only the start branch shows the notification
        // and vibrates first.
        if (isUpdate) {
            updateContacts(c, nums);
            setNextAlarm(c);
        } else {
            //Create and send a notification
            Intent screenIntent = new Intent(c, DashboardActivity.class);
            screenIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                  Intent.FLAG_ACTIVITY_SINGLE_TOP);
            TaskStackBuilder stackBuilder =
                    TaskStackBuilder.create(c);

            stackBuilder.addParentStack(DashboardActivity.class);
            stackBuilder.addNextIntent(screenIntent);

            // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same request code, so
            // the notification carries the new one.
            PendingIntent screenPendingIntent =
                    stackBuilder.getPendingIntent(0,
                                       PendingIntent.FLAG_CANCEL_CURRENT);

            // The cancel action broadcasts FOLLOW_ME_EXIT_INTENT limited to this package, so only
            // this app's receivers get it.
            Intent cancelIntent = new Intent(Utils.FOLLOW_ME_EXIT_INTENT);
            cancelIntent.setPackage(c.getPackageName());
            PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(c,
                  0, cancelIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            Notification followNotification =
            new Notification.BigTextStyle(
                new Notification.Builder(c)
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentTitle(c.getString(R.string.in_panic_mode_notification_title))
                .setSmallIcon(R.drawable.ic_notification_bodyguard)
                .setLargeIcon(BitmapFactory.decodeResource(c.getResources(),
                                R.drawable.ic_notification_bodyguard))
                .setOngoing(true)
                .addAction(R.drawable.ic_remove,
                            c.getString(android.R.string.cancel),
                            cancelPendingIntent))
            .bigText(c.getString(R.string.follow_me_mode_notification_text))
            .build();

            followNotification.contentIntent = screenPendingIntent;
            // Added to the flags the builder set, so the one from setOngoing stays.
            // FLAG_INSISTENT repeats the sound until the notification is cancelled or the
            // notification window is opened.
            followNotification.flags |=
                Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_INSISTENT |
                    Notification.FLAG_NO_CLEAR;

            NotificationManager nm =
                    (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(Utils.PANIC_MODE_NOTIFICATION_ID, followNotification);
            Vibrator v = (Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(Utils.VIBRATE_DURATION);

            updateContacts(c, nums);
            setNextAlarm(c);
        }
    }

    /**
     * At start, the address (if non-empty) and the maps link (or a failure text if the link is
     * empty) go on separate lines, and no link is added when there is no location. On update, a
     * space, the address (a single space if null) and a newline plus link or failure text are
     * added. Example: update, no location, null address gives message + two spaces + newline +
     * failure text, then newline + footer.
     */
    private void updateContacts(Context c, String[] numbers) {
        Location loc = Utils.getRawLocation(c);
        String address = Utils.getLocationString(c.getApplicationContext(), loc, false);
        if (address != null) {
            if (!isUpdate && !TextUtils.isEmpty(address))
                mMessage += "\n" + address;
        } else {
            address = " ";
        }

        String map_url = null;
        if (loc != null) {
            map_url = Utils.getMapsUrl(c, loc);
            if (!isUpdate) {
                if (TextUtils.isEmpty(map_url)) {
                    map_url = c.getString(R.string.failed_to_get_address);
                }
                mMessage += "\n" + map_url;
            }
        } else {
            map_url = c.getString(R.string.failed_to_get_address);
        }

        if (isUpdate) {
            mMessage += " " + address + "\n" + map_url;
        }

        mMessage += "\n" + c.getString(R.string.sms_from_motorola_alert);

        SmsManager smsManager = SmsManager.getDefault();
        Log.v(LOGTAG, "Sending SMS. Content - " + mMessage + " len - " +
                      mMessage.length());
        // divideMessage splits text longer than one SMS into parts, and one sent PendingIntent per
        // part is built, as sendMultipartTextMessage expects, each broadcasting
        // ALERT_SMS_SENT_ACTION.
        ArrayList<String> smsParts = smsManager.divideMessage(mMessage);
        ArrayList<PendingIntent> pendingIntents = new ArrayList<PendingIntent>(smsParts.size());
        for (int i = 0; i < smsParts.size(); i++)
            pendingIntents.add(PendingIntent.getBroadcast(c, 0,
                    new Intent(Utils.ALERT_SMS_SENT_ACTION), 0));
        for (String number : numbers) {
            if (!TextUtils.isEmpty(number))
                smsManager.sendMultipartTextMessage(number, null, smsParts, pendingIntents, null);
        }
        Log.v(LOGTAG, "SMSs sent to " + numbers.length + " contacts");
    }

    /**
     * Replaces any pending location-update alarm with one firing after the follow_me_freq
     * preference in minutes; the default 5 gives 5*60*1000 = 300000 ms. Cancelling with an equal
     * PendingIntent first leaves only one alarm pending, and RTC_WAKEUP with setExact wakes the
     * device at that time.
     */
    private void setNextAlarm(Context context) {
        Intent i = new Intent(Utils.FOLLOW_ME_LOC_UPDATE_INTENT);
        i.setPackage(context.getPackageName());

        PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, i,
            PendingIntent.FLAG_ONE_SHOT);

        AlarmManager am = (AlarmManager)
                context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pIntent);

        SharedPreferences pref =
                PreferenceManager.getDefaultSharedPreferences(context);
        int freq = pref.getInt(context.getResources().getString(
                                R.string.follow_me_freq), 5);

        //Set an alarm
        am.setExact(AlarmManager.RTC_WAKEUP,
            System.currentTimeMillis() + freq*60*1000, pIntent);
    }
}
