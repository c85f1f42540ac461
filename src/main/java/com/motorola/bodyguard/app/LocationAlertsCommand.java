/*
 * Turns geofence events into location alerts in two phases that share state through the default
 * SharedPreferences. With sendSMS false it checks the triggering place and stores the SMS body and
 * location text under loc_alert_sms_body and loc_alert_sms_body_2. It also sets in_timeout and
 * schedules an exact alarm broadcast 120 s later. With sendSMS true it reads those stored texts
 * and, unless the flapped flag was raised meanwhile, notifies, vibrates and texts every contact
 * that shares location. A second valid event inside the window only raises flapped, so a geofence
 * that fires repeatedly sends nothing.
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
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsManager;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;
import com.motorola.bodyguard.R;
import com.motorola.bodyguard.analytics.AnalyticsManager;
import com.motorola.bodyguard.util.Log;
import com.motorola.bodyguard.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class LocationAlertsCommand implements ICommandInterface {
    private static final String LOGTAG = LocationAlertsCommand.class.getSimpleName();

    /**
     * The geofence intent from Location Services; only the first phase reads it.
     */
    private final Intent mCallerIntent;

    /**
     * Reloaded from the DataManager on each execute; sendUpdates texts this list, so it must be
     * filled before sendUpdates runs.
     */
    private List<AlertContact> mContacts = new ArrayList<AlertContact>();

    /**
     * 120000 ms (2 min). It serves as the flap window, the minimum age of a place before it can
     * trigger, and the delay before the stored SMS is sent.
     */
    private static final int GEOFENCE_MIN_TIMEOUT = 120 * 1000;

    /**
     * Picks the phase: false handles a fresh geofence event, true sends the texts stored by an
     * earlier event.
     */
    private boolean sendSMS;

    public LocationAlertsCommand(Intent callerIntent, boolean sendSMS) {
        mCallerIntent = callerIntent;
        this.sendSMS = sendSMS;
    }

    @Override
    public void execute(Context c) {
        // The in_timeout and flapped flags are read and written without locking, so every call
        // must stay on the service's worker thread.
        Utils.assertNotInMainThread();
        // add a check for LOC_SHARING enabled
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(c);
        // With sharing off the whole event is dropped: nothing is stored and no alarm is set.
        boolean isLocShared = preferences.getBoolean(c.getString(R.string.places_location_sharing), false);
        if (!isLocShared) {
            Log.v(LOGTAG, "Loc not shared ignore geofence event");
        } else {
            AnalyticsManager analyticsManager = new AnalyticsManager(c);

            SharedPreferences.Editor ed = preferences.edit();

            // Defaults to 0, so the first event ever always passes the window check below.
            final long lastTriggerTime = preferences.getLong(c.getString(R.string.last_geofence_trigger), 0);

            final long timeNow = System.currentTimeMillis();

            // this needs to happen only if the flapping(retriggering) of the geofence is more than the
            // timeout common to both auto alert geofences

            if (timeNow - lastTriggerTime >= GEOFENCE_MIN_TIMEOUT) {
                ed.putBoolean("in_timeout", false);
                ed.remove("flapped");
                ed.apply();
            }

            BodyguardApp app = (BodyguardApp)c.getApplicationContext();

            DataManager dm = app.getDataManager();
            mContacts = dm.getAlertContacts();

            // This runs in both phases; in the second phase it leaves the stored texts in place
            // and sends nothing.
            if (mContacts == null || mContacts.size() == 0) {
                Log.w(LOGTAG, "Ignored geofence event as there are no contacts");
                return;
            }

            if (sendSMS) {
                // This is part 2 of a send attempt: we can send the event now

                boolean flapped = preferences.getBoolean("flapped", false);

                // The window ends here whichever way the stored event is handled.
                ed.putBoolean("in_timeout", false);

                if (flapped) {
                    Log.v(LOGTAG, "Geofence Flapped! Ignoring");
                    // if this event flapped we'll just ignore this SMS ...
                    ed.remove("loc_alert_sms_body");

                    // Both stored texts are removed so a later second phase cannot resend them.
                    ed.remove("loc_alert_sms_body_2");
                    ed.apply();

                    analyticsManager.sendEvent(AnalyticsManager.LOC_CATEGORY,
                            "GEOFENCE_FLAPPING", "Flapping Bug", String.valueOf(timeNow));

                } else {
                    // Marks the location data as delivered, the opposite of the false written when
                    // the event was stored.
                    ed.putBoolean(c.getString(R.string.location_data_present), true);
                    ed.remove("flapped");
                    ed.apply();

                    // Argument order matches sendUpdates: the location text first, then the alert
                    // body, which is also the notification text. A missing key becomes an empty
                    // string.
                    sendUpdates(c, preferences.getString("loc_alert_sms_body_2", ""),
                            preferences.getString("loc_alert_sms_body", ""));
                }

            } else {
                // Uncertain new event

                final List<Place> places = dm.getPlaceList();

                if (places.size() == 0) {
                    Log.e(LOGTAG, "Got geo-fence event when there are no configured places");
                } else if (LocationClient.hasError(mCallerIntent)) {
                    int errorCode = LocationClient.getErrorCode(mCallerIntent);
                    Log.e(LOGTAG, "Location Services error: " + Integer.toString(errorCode));
                } else {
                    int transitionType = LocationClient.getGeofenceTransition(mCallerIntent);
                    List<Geofence> triggerList = LocationClient.getTriggeringGeofences(mCallerIntent);

                    boolean isValid = false;
                    Place triggerPlace = null;

                    // Integer.parseInt relies on request ids being place ids, as Place.toGeofence
                    // builds them; any other id throws NumberFormatException. The loop stops at
                    // the first geofence whose place passes the check below.
                    for (Geofence geofence : triggerList) {
                        String s = geofence.getRequestId();
                        int id = Integer.parseInt(s);

                        for (Place temp : places) {
                            if (temp.getId() == id) {
                                triggerPlace = temp;
                            }
                        }

                        // we ignore places created within the timeout
                        if (triggerPlace != null && triggerPlace.isEnabled()
                                && triggerPlace.getCreatedAt() < System.currentTimeMillis() - GEOFENCE_MIN_TIMEOUT) {
                            isValid = true;
                            break;
                        }
                    }

                    if (isValid) {
                        // The message uses the localized category name, such as Home, not the
                        // address.
                        String name = c.getString(triggerPlace.getType().getNameResId());
                        String msgBody = null;
                        String status_bar_title = "";
                        String status_bar_text = "";

                        ed.putLong(c.getString(R.string.action_mode_start_time), timeNow);
                        // Stamped before the in_timeout check so that a flapping event also pushes
                        // back the window tested at the top of execute.
                        ed.putLong(c.getString(R.string.last_geofence_trigger), timeNow);

                        boolean inTimeOut = preferences.getBoolean("in_timeout", false);
                        if (inTimeOut) {
                            Log.v(LOGTAG, "Event received when inTimeOut");
                            // we don't set any other parameters as we will ignore sending the
                            // SMS and flip the flapped bit
                            ed.putBoolean("flapped", true);
                            // A flapping event stores only the two timestamps and the flag; the
                            // texts from the first event stay pending.
                            ed.apply();
                            return;
                        }

                        // DWELL counts as arriving and EXIT as leaving. Any other transition
                        // leaves msgBody null and both status-bar strings empty, but is still
                        // stored.
                        if (transitionType == Geofence.GEOFENCE_TRANSITION_DWELL) {
                            msgBody = String.format(c.getString(R.string.enter_loc_alert_sms_body),
                                    name);

                            status_bar_title = String.format(
                                    c.getString(R.string.loc_status_message_enter), name, Utils.getTimeString());

                            status_bar_text = String.format(
                                    c.getString(R.string.loc_status_message_short_enter), name);

                            // For analytics, arriving ends the action mode and leaving starts it.
                            analyticsManager.setActionModeEndTime(AnalyticsManager.LOC_CATEGORY,
                                    triggerPlace.getType().name(), timeNow);

                            analyticsManager.sendEvent(AnalyticsManager.LOC_CATEGORY, "ENTER",
                                    triggerPlace.getType().name(), String.valueOf(timeNow));

                        } else if (transitionType == Geofence.GEOFENCE_TRANSITION_EXIT) {
                            msgBody = String.format(c.getString(R.string.exit_loc_alert_sms_body),
                                    name);

                            status_bar_title = String.format(
                                    c.getString(R.string.loc_status_message_leave), name, Utils.getTimeString());

                            status_bar_text = String.format(
                                    c.getString(R.string.loc_status_message_short_leave), name);

                            analyticsManager.setActionModeStartTime(AnalyticsManager.LOC_CATEGORY,
                                    triggerPlace.getType().name(), timeNow);

                            analyticsManager.sendEvent(AnalyticsManager.LOC_CATEGORY, "EXIT",
                                    triggerPlace.getType().name(), String.valueOf(timeNow));
                        }

                        ed.putInt("event_type", transitionType);
                        // Opens the flap window; a valid event seen while this is true only sets
                        // flapped.
                        ed.putBoolean("in_timeout", true);
                        // Stays false until a send sets it true in the second phase or in the
                        // follow-me branch.
                        ed.putBoolean(c.getString(R.string.location_data_present), false);
                        ed.putString("loc_alert_sms_body", msgBody);

                        ed.putString(c.getString(R.string.location_status_bar_title),
                                status_bar_title);

                        ed.putString(c.getString(R.string.location_status_bar_text),
                                status_bar_text);

                        LocalBroadcastManager.getInstance(c)
                                .sendBroadcast(new Intent(Utils.UPDATE_UI));

                        String address = triggerPlace.getAddress();
                        // The location text is the address, a newline, then the map base URL
                        // followed by "lat,lng". For example, lat 12.5 and lng -3.25 end in
                        // "12.5,-3.25".
                        final String smsPart2 = new StringBuilder().append(address).append("\n")
                                .append(Utils.GOOG_MAP_BASE_URL).append(triggerPlace.getLat()).append(",")
                                .append(triggerPlace.getLng()).toString();

                        ed.putString("loc_alert_sms_body_2", smsPart2);

                        // commit writes synchronously, so everything stored above is saved before
                        // the alarm is scheduled or the follow-me branch runs.
                        ed.commit();

                        BodyguardApp.AppMode mode = app.getMode();
                        boolean autoStopFollowMe = preferences.getBoolean(c.getString(R.string.auto_stop_follow_me), false);

                        if (mode == BodyguardApp.AppMode.FOLLOW_ME_MODE) {
                            // Arriving at a place in follow-me mode with auto-stop enabled sends
                            // at once instead of waiting for the alarm. It cancels follow-me first
                            // and returns without setting the delay alarm.
                            if (autoStopFollowMe && transitionType == Geofence.GEOFENCE_TRANSITION_DWELL) {
                                // stop follow me, send I am safe SMS with location and continue.
                                CancelActionsCommand command = new CancelActionsCommand(c
                                        .getString(R.string.sms_cancel_follow_me));
                                command.execute(c);
                                ed.putBoolean(c.getString(R.string.location_data_present), true);
                                ed.apply();
                                sendUpdates(c, smsPart2, msgBody);
                                return;
                            }
                        }

                        Log.v(LOGTAG, "setting delay alarm");
                        // The second phase runs when this alarm's broadcast is handled,
                        // GEOFENCE_MIN_TIMEOUT from now.
                        setDelayAlarm(c);
                    } else {
                        Log.w(LOGTAG, "Ignoring geo-fence event");
                    }
                }
            }
        }
    }

    /**
     * send alerts to all auto alert contacts for location sharing with specified message
     * show status bar updates
     *
     * @param c context
     * @param smsBodyPart2 Location only SMS body
     * @param notifText Notification Text
     */
    private void sendUpdates(Context c, String smsBodyPart2, String notifText) {
        String smsContent = null;

        Intent intent = new Intent();
        intent.setAction(Utils.UPDATE_UI);

        LocalBroadcastManager.getInstance(c).sendBroadcast(intent);

        // The location text plus a fixed footer; each SMS below is notifText, a newline, then
        // this.
        smsContent = smsBodyPart2 + "\n" + c.getString(R.string.sms_from_motorola_alert);

        // create a PendingIntent for notification
        Intent screenIntent = new Intent(c, DashboardActivity.class);
        screenIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(c);
        stackBuilder.addParentStack(DashboardActivity.class);
        stackBuilder.addNextIntent(screenIntent);

        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for the same dashboard intent, so
        // the notification opens with the current extras.
        PendingIntent screenPendingIntent = stackBuilder.getPendingIntent(0,
                PendingIntent.FLAG_CANCEL_CURRENT);

        Notification.Builder builder = new Notification.Builder(c).setPriority(Notification.PRIORITY_HIGH)
                .setContentTitle(c.getString(R.string.auto_alert_notif_text))
                .setSmallIcon(R.drawable.ic_notification_bodyguard);

        Notification notification = new Notification.BigTextStyle(builder).bigText(notifText).build();

        notification.tickerText = c.getString(R.string.auto_alert_notif_text);
        notification.contentIntent = screenPendingIntent;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        NotificationManager notificationManager = (NotificationManager) c
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // A newer location alert replaces the earlier one.
        notificationManager.notify(Utils.AUTOMATIC_ALERTS_NOTIFICATION_ID, notification);

        Vibrator v = (Vibrator)c.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(Utils.VIBRATE_DURATION);

        SmsManager sms = SmsManager.getDefault();

        // Only contacts with location sharing turned on get the text; the notification and
        // vibration happen even when none do.
        for (AlertContact person : mContacts) {
            if (person.isLocationShared()) {
                // divideMessage splits long text into SMS-sized parts sent as one multipart
                // message; no sent or delivery callbacks are requested.
                sms.sendMultipartTextMessage(person.getNumber(), null,
                        sms.divideMessage(notifText + "\n" + smsContent), null, null);
            }
        }
        Log.v(LOGTAG, "SMS content : " + smsContent + " len - " + smsContent.length());
    }

    private void setDelayAlarm(Context context) {
        // Limited to this app's package so only its own receivers get the broadcast.
        final Intent i = new Intent(Utils.GEOFENCE_SMS_ACTION_STRING);
        i.setPackage(context.getPackageName());
        final PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, i,
                PendingIntent.FLAG_ONE_SHOT);
        final AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // cancel removes any pending alarm for an equal intent, so at most one delayed send is
        // scheduled and a new event restarts the 120 s countdown.
        am.cancel(pIntent);
        am.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + GEOFENCE_MIN_TIMEOUT,
                pIntent);
    }
}
