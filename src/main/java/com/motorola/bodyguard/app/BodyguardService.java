/*
 * Dispatches each intent by its action string to a command object, all on the service's worker
 * thread. Package replacement and boot restore saved state and geofences, and the advert action
 * shows an advertisement. Every other action needs at least one alert contact before any branch
 * runs. The repeating alert path posts work to a background looper. That work reads the message
 * frequency into a static field, texts every contact with location details and, while still in
 * panic mode, schedules the next alert broadcast using that frequency, so the chain repeats until
 * panic mode ends.
 */
package com.motorola.bodyguard.app;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.Location;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.motorola.bodyguard.R;
import com.motorola.bodyguard.util.BackgroundLooper;
import com.motorola.bodyguard.util.Log;
import com.motorola.bodyguard.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class BodyguardService extends IntentService {

    private final static String LOGTAG = BodyguardService.class.getSimpleName();

    /**
     * Minutes between repeated alert messages. It is static so setNextAlarm sees the value the
     * background runnable last read from preferences, and it stays zero until that first read.
     */
    private static int mAlertFreq;

    public BodyguardService() {
        // IntentService uses this name for its worker thread.
        super(LOGTAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.v(LOGTAG, "Service started");
        // Without an intent there is no action to dispatch.
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        if (action == null) {
            Log.e(LOGTAG, "No action found");
            return;
        }

        // Package replacement runs the update command before restoring geofences with a true flag,
        // while boot restores alarms and then restores geofences with false.
        if (action.equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
            HandleAppUpdateCommand cmdHandleAppUpdate = new HandleAppUpdateCommand();
            cmdHandleAppUpdate.execute(getApplicationContext());

            RestoreGeofencesCommand cmdRestoreGeofences = new RestoreGeofencesCommand(true);
            cmdRestoreGeofences.execute(getApplicationContext());

            return;
        }

        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            RestoreAlarmsCommand cmdRest = new RestoreAlarmsCommand();
            cmdRest.execute(getApplicationContext());

            RestoreGeofencesCommand cmdRestoreGeofences = new RestoreGeofencesCommand(false);
            cmdRestoreGeofences.execute(getApplicationContext());

            return;
        }

        // The advertisement action is matched against a string resource rather than a constant,
        // and like the two branches above it returns before contacts are checked.
        if (action.equals(getResources().getString(R.string.advert_pending_intent))) {
            ShowAdvertisementCommand cmd = new ShowAdvertisementCommand();
            cmd.execute(getApplicationContext());
            return;
        }
        // anything below the point requires preference read
        final SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(this);
        final Resources res = getResources();
        final BodyguardApp app = (BodyguardApp) getApplicationContext();
        // Panic mode is sampled once here, and the shutdown and the two exit-action branches
        // depend on this snapshot.
        boolean inAlertMode = app.isInPanicMode();

        boolean configured = true;

        // A null or empty contact list means every action below is only logged as an error,
        // including exit, shutdown and geofence actions.
        List<AlertContact> contacts = app.getDataManager().getAlertContacts();
        if (contacts == null || contacts.size() == 0)
            configured = false;

        if (false == configured) {
            // something went wrong.
            Log.e(LOGTAG, "Tried to invoke panic mode contacts not configured");

        } else if (action.equals(Utils.ALERT_CONTACTS_INTENT)) {
            // The work is posted to a shared background looper instead of running on the
            // IntentService thread, so onHandleIntent returns before any SMS is sent; the runnable
            // captures pref, res and intent.
            Handler bkgHandler = new Handler(BackgroundLooper.getInstance());
            bkgHandler.post(new Runnable() {

                @Override
                public void run() {
                    // refresh frequency
                    mAlertFreq = pref.getInt(res.getString(R.string.emergency_message_frequency),
                            Utils.DEFAULT_ALERT_FREQ);
                    // first_message defaults to false, so an intent without the extra sends the
                    // shorter follow-up text.
                    updateContacts(BodyguardService.this,
                            intent.getBooleanExtra("first_message", false));

                    // Panic mode is checked again after sending because it may have been exited
                    // meanwhile, and only then is the next alarm set.
                    boolean inAlertMode = ((BodyguardApp) getApplicationContext()).isInPanicMode();
                    if (inAlertMode) {
                        setNextAlarm(BodyguardService.this);
                    }
                }
            });

        } else if (action.equals(Utils.EXIT_PANIC_MODE_INTENT)) {
            // A false flag marks a normal exit, so contacts receive the exit message rather than
            // the shutdown message.
            CancelAlertsCommand cmd = new CancelAlertsCommand(false);
            cmd.execute(getApplicationContext());

        } else if (action.equals(Utils.ENTER_PANIC_MODE_INTENT)) {
            // do nothing.
            Log.e(LOGTAG, "Key chord detected. Ignoring");

        } else if (action.equals(Intent.ACTION_SHUTDOWN)
                && (inAlertMode)) {

            // Shutdown during panic mode cancels with the shutdown flag, so contacts get the
            // shutdown message; outside panic mode the shutdown action matches no branch and is
            // ignored.
            CancelAlertsCommand cmd = new CancelAlertsCommand(true);
            cmd.execute(getApplicationContext());

        } else if (action.equals(Utils.GEOFENCE_ACTION_STRING)) {

            // The same geofence command handles both geofence actions, with false here and true
            // for the geofence SMS action below.
            LocationAlertsCommand lcmd = new LocationAlertsCommand(intent, false);
            lcmd.execute(getApplicationContext());

        } else if (!inAlertMode && action.equals(Utils.FOLLOW_ME_EXIT_INTENT)) {

            // The follow-me and meet exits only run outside panic mode, each sending its own
            // cancel text to the stored action recipients.
            CancelActionsCommand cmd = new CancelActionsCommand(getString(R.string.sms_cancel_follow_me));
            cmd.execute(getApplicationContext());

        } else if (!inAlertMode && action.equals(Utils.MEET_CALL_ME_EXIT_INTENT)) {

            CancelActionsCommand cmd = new CancelActionsCommand(getString(R.string.sms_cancel_meet_me));
            cmd.execute(getApplicationContext());

        } else if (action.equals(Utils.FOLLOW_ME_LOC_UPDATE_INTENT)) {

            // Each follow-me location update builds its message from the i-am-at string.
            FollowMeCommand cmd = new FollowMeCommand(res.getString(R.string.sms_i_am_at), true);
            cmd.execute(getApplicationContext());
        } else if (action.equals(Utils.ALERT_SMS_SENT_ACTION)) {

            // A missing result extra defaults to 1.
            SmsSentCommand cmd = new SmsSentCommand(intent.getIntExtra(Utils.SMS_SENT_RESULT_EXTRA, 1));

            cmd.execute(getApplicationContext());

        } else if (action.equals(Utils.GEOFENCE_SMS_ACTION_STRING)) {

            LocationAlertsCommand lcmd = new LocationAlertsCommand(intent, true);

            lcmd.execute(getApplicationContext());
        }
    }

    /**
     * Vibrates, builds the alert text and sends it as a multipart SMS to each alert contact. A
     * first message is the stored custom text (or the default emergency text), then the address
     * and map link on their own lines. Later messages are the i-am-at text, a space, the address,
     * a newline and the map link. Every message ends with the sign-off line.
     */
    private void updateContacts(Context context, boolean first_time) {
        BodyguardApp app = (BodyguardApp) context.getApplicationContext();
        DataManager dm = app.getDataManager();

        List<AlertContact> contacts = dm.getAlertContacts();
        if (contacts == null || contacts.size() == 0)
            return;

        Vibrator v = (Vibrator) context
                .getSystemService(Context.VIBRATOR_SERVICE);
        // Vibration happens before the panic-mode recheck, so it fires even when sending is then
        // abandoned.
        v.vibrate(Utils.VIBRATE_DURATION);

        String alertMsgBody;
        Resources res = getResources();
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);

        if (first_time) {
            alertMsgBody = pref.getString(res.getString(R.string.emergency_message_text),
                    res.getString(R.string.sms_emergency_mode));
        } else {
            alertMsgBody = res.getString(R.string.sms_i_am_at);
        }

        // An empty stored text gets the default emergency text appended.
        if (TextUtils.isEmpty(alertMsgBody)) {
            alertMsgBody += context.getString(R.string.sms_emergency_mode);
        }

        // The location may be null, and the branches below then handle the missing map link.
        Location currentLocation = Utils.getRawLocation(context);

        // ensure application is not in safe mode - that would mean that user
        // exited this mode while
        // we were in the process of collecting info.

        boolean inAlertMode = ((BodyguardApp) getApplicationContext()).isInPanicMode();
        // Returning here sends nothing, and the caller's own recheck then leaves no next alarm
        // either.
        if (inAlertMode == false) {
            Log.i(LOGTAG, "User exited alert mode when updating contacts");
            return;
        }
        // get the address string.
        String address = Utils.getLocationString(
                context.getApplicationContext(), currentLocation, false);
        // A null address becomes a single space, so the follow-up format still has a gap between
        // the text and the link.
        if (address != null) {
            if (first_time)
                alertMsgBody = alertMsgBody + "\n" + address;
        } else
            address = " ";

        String map_url;

        // For a first message with a location the text ends with newline, address, newline, map
        // link. A first message without a location gets no link at all, while a follow-up gets the
        // failed-to-get-address string in the link's place.
        if (currentLocation != null) {
            map_url = Utils.getMapsUrl(context, currentLocation);
            if (first_time) {
                alertMsgBody += "\n";
                if (map_url != null) {
                    alertMsgBody += map_url;
                } else
                    alertMsgBody += context
                            .getString(R.string.failed_to_get_address);
            }
        } else {
            map_url = context.getString(R.string.failed_to_get_address);

        }
        if (!first_time) {
            alertMsgBody += " " + address + "\n" + map_url;
        }
        alertMsgBody += "\n" + res.getString(R.string.sms_from_motorola_alert);
        Log.v(LOGTAG, "Sending SMS. Content - " + alertMsgBody);

        SmsManager smsManager = SmsManager.getDefault();
        // The same parts and sent callbacks are reused for every contact.
        ArrayList<String> smsParts = smsManager.divideMessage(alertMsgBody);
        ArrayList<PendingIntent> pendingIntents = new ArrayList<PendingIntent>(smsParts.size());

        for (int i = 0; i < smsParts.size(); i++) {

            // Each part reports its outcome through a broadcast of ALERT_SMS_SENT_ACTION, the
            // action routed to SmsSentCommand above. Because the request code is 0 and the intent
            // is identical, all parts share one PendingIntent.
            pendingIntents.add(i, PendingIntent.getBroadcast(context, 0,
                    new Intent(Utils.ALERT_SMS_SENT_ACTION), 0));
        }

        for (AlertContact c : contacts) {
            // Send the multipart SMS to each contact
            smsManager.sendMultipartTextMessage(c.getNumber(),
                    null, smsParts, pendingIntents, null);
        }
        Log.v(LOGTAG, "SMSs sent to " + contacts.size() + " contacts");
    }

    /**
     * Schedules the next follow-up as an exact wakeup alarm mAlertFreq minutes from now; a
     * frequency of 5 gives now plus 5*60*1000 = 300000 ms. The broadcast carries first_message
     * false, so later runs send the shorter update.
     */
    private void setNextAlarm(Context context) {
        Intent i = new Intent(Utils.ALERT_CONTACTS_INTENT);
        i.putExtra("first_message", false);
        // this is a secure pending intent. make sure
        // to set the package.
        i.setPackage(context.getPackageName());
        PendingIntent pIntent = PendingIntent.getBroadcast(
                context, 0, i, PendingIntent.FLAG_ONE_SHOT);

        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        // Cancelling first drops any alarm for an equal PendingIntent so only one follow-up is
        // pending, and CancelAlertsCommand rebuilds the same intent to cancel it.
        am.cancel(pIntent);
        am.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                + mAlertFreq * 60 * 1000, pIntent);
    }

}
