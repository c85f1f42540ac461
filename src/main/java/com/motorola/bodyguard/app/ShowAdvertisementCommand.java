/*
 * Posts a dismissible welcome notification that opens DashboardActivity when tapped. execute
 * builds the dashboard intent, wraps it through TaskStackBuilder into a PendingIntent and builds
 * the notification. It then attaches that intent and posts under Utils.ADVERT_NOTIF_ID, so a
 * repeat call replaces the shown notification instead of adding another.
 */
package com.motorola.bodyguard.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;

import com.motorola.bodyguard.R;
import com.motorola.bodyguard.util.Log;
import com.motorola.bodyguard.util.Utils;

/**
 * This command displays an advertise notification that opens the dashboard
 */
public class ShowAdvertisementCommand implements ICommandInterface {
    private static final String LOGTAG = ShowAdvertisementCommand.class.getSimpleName();

    @Override
    public void execute(Context context) {
        Log.v(LOGTAG, "Showing advertisement to user");

        Intent screenIntent = new Intent(context, DashboardActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adding the declared parents before the dashboard intent puts them under it on the back
        // stack, so Back from the dashboard returns to them rather than leaving the app.
        stackBuilder.addParentStack(DashboardActivity.class);
        stackBuilder.addNextIntent(screenIntent);

        // Request code 1, this notification's id, keeps this pending intent apart from the mode
        // notification's (code 0, an equal intent). FLAG_CANCEL_CURRENT drops an earlier welcome's,
        // so only the newest one fires.
        PendingIntent screenPendingIntent = stackBuilder.getPendingIntent(
                1, PendingIntent.FLAG_CANCEL_CURRENT);

        Notification notification = new Notification.Builder(context)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setContentTitle(context.getString(R.string.notif_welcome_message_title))
                .setContentText(context.getString(R.string.notif_welcome_message_text))
                .setSmallIcon(R.drawable.ic_notification_bodyguard)
                .setOngoing(false)
                .setAutoCancel(true)
                .build();

        // The ticker repeats the body text and is set on the built object, since the builder chain
        // above does not set it.
        notification.tickerText = context.getString(R.string.notif_welcome_message_text);

        // With setAutoCancel(true) the notification is removed once the user taps it and this
        // intent fires.
        notification.contentIntent = screenPendingIntent;

        NotificationManager nm = (NotificationManager) context.
                getSystemService(Context.NOTIFICATION_SERVICE);

        nm.notify(Utils.ADVERT_NOTIF_ID, notification);
    }
}
