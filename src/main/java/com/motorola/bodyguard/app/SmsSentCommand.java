/*
 * Handles the result of an outgoing SMS and refreshes the mode notification. execute maps the
 * result code fixed at construction to a status message and stores it in the default shared
 * preferences under a key read from a string resource. It then sends a local Utils.UPDATE_UI
 * broadcast so listeners refresh, and calls updateNotification. updateNotification reposts the
 * ongoing notification under Utils.PANIC_MODE_NOTIFICATION_ID, with text and a Cancel action
 * chosen from the app's current mode. The preference write and broadcast happen even when the mode
 * matches none of the three handled cases.
 */
package com.motorola.bodyguard.app;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsManager;

import com.motorola.bodyguard.R;
import com.motorola.bodyguard.util.Log;
import com.motorola.bodyguard.util.Utils;

public class SmsSentCommand implements ICommandInterface {
    private static final String LOGTAG = SmsSentCommand.class.getSimpleName();
    /**
     * Activity.RESULT_OK on success, otherwise one of the SmsManager RESULT_ERROR values handled
     * below.
     */
    private int mResultCode;

    public SmsSentCommand(int result_code) {
        mResultCode = result_code;
    }

    @Override
    public void execute(Context context) {
        Log.v(LOGTAG, "execute command");
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = pref.edit();

        String notificationMessage = null;

        // A code not listed here leaves notificationMessage null, and that null is what gets
        // passed as the footer value.
        switch (mResultCode) {
            case Activity.RESULT_OK:
                Log.v(LOGTAG,"SMS sent intent received.");
                // On success the footer shows the emergency-mode description with the current time
                // filled in by String.format.
                notificationMessage = String.format(context.getString(R.string.str_emergency_mode_description),
                        Utils.getTimeString());
                break;

            // Generic and null-PDU failures share one message; radio-off and no-service share
            // another.
            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                Log.e(LOGTAG,"Sending SMS failed : GENERIC_FAILURE");
                notificationMessage = context.getString(R.string.sms_error_notif_generic);
                break;

            case SmsManager.RESULT_ERROR_RADIO_OFF:
                Log.e(LOGTAG,"Sending SMS failed : RADIO_OFF");
                notificationMessage = context.getString(R.string.sms_error_notif_no_service);
                break;

            case SmsManager.RESULT_ERROR_NULL_PDU:
                Log.e(LOGTAG,"Sending SMS failed : NULL_PDU");
                notificationMessage = context.getString(R.string.sms_error_notif_generic);
                break;

            case SmsManager.RESULT_ERROR_NO_SERVICE:
                Log.e(LOGTAG,"Sending SMS failed : NO_SERVICE");
                notificationMessage = context.getString(R.string.sms_error_notif_no_service);
                break;
        }

        // apply() updates the in-memory values at once and saves to disk in the background, so
        // listeners woken by UPDATE_UI read the new text.
        ed.putString(context.getString(R.string.status_bar_footer_text), notificationMessage);
        ed.apply();
        LocalBroadcastManager.getInstance(context).sendBroadcast(
                new Intent(Utils.UPDATE_UI));

        // update notif
        updateNotification(context);

    }

    /**
     * Reposting under the same notification id replaces the mode notification already shown
     * instead of adding a second one.
     */
    private void updateNotification(Context context) {
        PendingIntent deactivatePendingIntent;
        Intent screenIntent = new Intent(context, DashboardActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a running DashboardActivity rather than stacking
        // another copy on top of it.
        screenIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(DashboardActivity.class);
        stackBuilder.addNextIntent(screenIntent);

        // FLAG_CANCEL_CURRENT drops any earlier pending intent with request code 0 for this
        // intent, so only this one fires.
        PendingIntent screenPendingIntent = stackBuilder.getPendingIntent(
                0, PendingIntent.FLAG_CANCEL_CURRENT);

        BodyguardApp.AppMode mode = ((BodyguardApp) (context.getApplicationContext())).getMode();

        Notification.Builder nb = new Notification.Builder(context);

        nb.setPriority(Notification.PRIORITY_HIGH)
                .setContentTitle(context.getString(R.string.in_panic_mode_notification_title))
                .setSmallIcon(R.drawable.ic_notification_bodyguard)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.ic_notification_bodyguard))
                .setOngoing(true)
                .setShowWhen(true);

        Intent deactivateIntent;
        String bigText;
        // Each handled mode pairs an exit broadcast action with its body text; any other mode
        // returns here and the notification is not reposted.
        switch (mode) {
            case MEET_ME_MODE: {
                deactivateIntent = new Intent(Utils.MEET_CALL_ME_EXIT_INTENT);
                bigText = context.getString(R.string.meet_me_mode_notification_text);
                break;
            }
            case PANIC_MODE:
                deactivateIntent = new Intent(Utils.EXIT_PANIC_MODE_INTENT);
                bigText = context.getString(R.string.in_panic_mode_notification_text);
                break;
            case FOLLOW_ME_MODE:
                deactivateIntent = new Intent(Utils.FOLLOW_ME_EXIT_INTENT);
                bigText = context.getString(R.string.follow_me_mode_notification_text);
                break;
            default:
                return;
        }
        // Setting the package limits delivery of the exit broadcast to this app's own receivers.
        deactivateIntent.setPackage(context.getPackageName());
        // Request code 0 is shared with the activity pending intent above, but broadcast and
        // activity pending intents are kept apart, so neither cancels the other.
        deactivatePendingIntent =
                PendingIntent.getBroadcast(context, 0, deactivateIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        nb.addAction(R.drawable.ic_remove,
                context.getString(android.R.string.cancel), deactivatePendingIntent);

        // BigTextStyle shows the mode text when expanded; the content intent is attached to the
        // built notification afterward.
        Notification notification = new Notification.BigTextStyle(nb).bigText(bigText).build();
        notification.contentIntent = screenPendingIntent;

        NotificationManager nm = (NotificationManager) context.
                getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(Utils.PANIC_MODE_NOTIFICATION_ID, notification);
    }
}
