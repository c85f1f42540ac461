package com.motorola.bodyguard.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.telephony.SmsManager;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.motorola.bodyguard.R;
import com.motorola.bodyguard.ui.DashboardFragment;
import com.motorola.bodyguard.ui.InPanicModeFragment;
import com.motorola.bodyguard.util.BackgroundLooper;
import com.motorola.bodyguard.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/** The "In danger" tile, panic mode and the SMS sent result, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class PanicTest {
    private static final String CONTACT = "5550001";
    /**
     * Matches the fix that drain plays (51.5, -0.12), so every emergency text must carry this
     * link.
     */
    private static final String MAP_LINK = "maps.google.com/maps?q=51.5,-0.12";

    private BodyguardApp mApp;
    private SharedPreferences mPref;
    private LocationManager mLocation;
    private ShadowAlarmManager mAlarms;
    private DashboardActivity mActivity;
    /**
     * Kept so countdownGoesOnAcrossRotation can recreate the same activity.
     */
    private ActivityController<DashboardActivity> mController;
    /**
     * One-shot: drain clears it before running it, so it fires at the first fix only.
     */
    private Runnable mBeforeFix;
    /**
     * Written by worker threads' uncaught-exception handler and rethrown at the end of drain.
     * Without it, a failure on a worker would be lost.
     */
    private Throwable mFailure;

    @Before
    public void setUp() {
        mApp = (BodyguardApp) RuntimeEnvironment.getApplication();
        mPref = PreferenceManager.getDefaultSharedPreferences(mApp);
        mPref.edit().putBoolean(mApp.getString(R.string.app_setup_complete), true).commit();
        mLocation = mApp.getSystemService(LocationManager.class);
        mAlarms = shadowOf(mApp.getSystemService(AlarmManager.class));
        // ShadowMediaPlayer plays only sources it was told about.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + mApp.getPackageName() + "/" + R.raw.panic_3_15sec), new ShadowMediaPlayer.MediaInfo());
    }

    @Test
    public void dangerTileTextsContactsThenRepeats() throws Exception {
        // Automated actions is set to 1 here, while autoCallThenPanicScreenAlarmAndCall uses 0.
        // The frequency is set to 10.
        mPref.edit().putInt(mApp.getString(R.string.settings_automated_actions), 1)
                .putInt(mApp.getString(R.string.emergency_message_frequency), 10).commit();
        enterPanic();
        assertTrue(mApp.isInPanicMode());
        assertTrue(mApp.isAlarmOn());
        assertTrue(screen() instanceof InPanicModeFragment);
        DrawerLayout drawer = (DrawerLayout) mActivity.findViewById(R.id.drawer_layout);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START));
        // The panic notification carries FLAG_NO_CLEAR.
        assertEquals(Notification.FLAG_NO_CLEAR, notification().flags & Notification.FLAG_NO_CLEAR);

        // The first alarm's intent is marked first_message=true, and its text starts with the
        // emergency line and ends with the link and footer.
        assertTrue(fireNextAlarm().getBooleanExtra("first_message", false));
        assertEquals(CONTACT, lastSms().getDestinationAddress());
        String first = text();
        assertTrue(first.startsWith(mApp.getString(R.string.sms_emergency_mode) + "\n"));
        assertTrue(first.endsWith("\n" + MAP_LINK + "\n" + mApp.getString(R.string.sms_from_motorola_alert)));
        ShadowAlarmManager.ScheduledAlarm next = mAlarms.peekNextScheduledAlarm();
        // The repeat is due 10 × 60 × 1000 = 600000 ms from now, within 2000 ms, so the frequency
        // setting is read as minutes.
        assertEquals(System.currentTimeMillis() + 10 * 60 * 1000, next.triggerAtTime, 2000);

        assertFalse(fireNextAlarm().getBooleanExtra("first_message", true));
        assertTrue(text().startsWith(mApp.getString(R.string.sms_i_am_at) + " "));
        assertTrue(text().contains("\n" + MAP_LINK + "\n"));
        // fireNextAlarm removes the alarm it fires, so exactly one pending alarm means the repeat
        // rescheduled itself once.
        assertEquals(1, mAlarms.getScheduledAlarms().size());
    }

    @Test
    public void cancelStopsTheCountdown() throws Exception {
        startDashboard();
        mActivity.findViewById(R.id.danger).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) mActivity.getFragmentManager()
                .findFragmentByTag("ActionDialogFragment");
        dialog.getDialog().findViewById(R.id.textViewCancelPanic).performClick();
        // Ten seconds is longer than the whole countdown, so any surviving tick would have entered
        // panic mode by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        drain();
        assertFalse(mApp.isInPanicMode());
        assertTrue(mAlarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void imOkLeavesPanicAndTextsExit() throws Exception {
        enterPanic();
        fireNextAlarm();
        mActivity.findViewById(R.id.bottom_status_view).performClick();
        // In panic mode the status bar tap shows the stop button; it must be visible before it is
        // clicked.
        View ok = mActivity.findViewById(R.id.button_stop);
        assertEquals(View.VISIBLE, ok.getVisibility());
        ok.performClick();
        drain();
        assertFalse(mApp.isInPanicMode());
        assertTrue(mAlarms.getScheduledAlarms().isEmpty());
        assertNull(notification());
        assertEquals(mApp.getString(R.string.panic_sms_exit_message) + "\n"
                + mApp.getString(R.string.sms_from_motorola_alert), text());
        assertTrue(screen() instanceof DashboardFragment);
        String end = "";
        for (ShadowLog.LogItem hit : ShadowLog.getLogsForTag("Tracker")) {
            // Keeps the last hit containing "Duration - ". If none is logged, end stays empty and
            // the parse below fails the test.
            end = hit.msg.contains("Duration - ") ? hit.msg : end;
            // The start's timing hit carries no duration yet, never the start timestamp.
            assertFalse(hit.msg, hit.msg.matches(".*&utt=\\d{13}.*"));
        }
        // The duration's utt value must be below 60,000 ms, which is well beyond the test's few
        // seconds.
        assertTrue(end, Long.parseLong(end.replaceAll(".*&utt=(\\d+).*", "$1")) < 60_000);
        DrawerLayout drawer = (DrawerLayout) mActivity.findViewById(R.id.drawer_layout);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.START));
    }

    @Test
    public void panicScreenSavedThenOverRestoresTheDashboard() throws Exception {
        enterPanic();
        Bundle saved = new Bundle();
        mActivity.onSaveInstanceState(saved);
        // Panic mode ends between saving and restoring, so the restored activity must show the
        // dashboard rather than re-add the saved panic screen.
        mApp.setMode(BodyguardApp.AppMode.SAFE_MODE);
        mActivity = Robolectric.buildActivity(DashboardActivity.class).setup(saved).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen() instanceof DashboardFragment);
    }

    @Test
    public void smsSentResultShowsInFooter() throws Exception {
        enterPanic();
        fireNextAlarm();
        TextView footer = (TextView) mActivity.findViewById(R.id.time_stamp);
        // The first part's sent intent is fired with RESULT_OK, as the radio would report.
        lastSms().getSentIntents().get(0).send(Activity.RESULT_OK);
        drain();
        // "Alert sent at" and the time of the result.
        String sent = String.format(mApp.getString(R.string.str_emergency_mode_description), "");
        assertTrue(footer.getText().toString().startsWith(sent + " "));
        // The command's own notification replaces the insistent one of panic start.
        assertEquals(0, notification().flags & Notification.FLAG_INSISTENT);

        // A later error result replaces the footer with the no-service message.
        lastSms().getSentIntents().get(0).send(SmsManager.RESULT_ERROR_NO_SERVICE);
        drain();
        assertEquals(mApp.getString(R.string.sms_error_notif_no_service), footer.getText().toString());
    }

    @Test
    public void noAlertContactsNothingSent() throws Exception {
        enterPanic();
        // Contacts are removed after panic starts, so the alarm fires with nobody to text and must
        // not reschedule.
        mApp.getDataManager().clearAlertContacts();
        fireNextAlarm();
        assertNull(lastSms());
        assertTrue(mAlarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void leavingPanicWhileSendingStopsRepeat() throws Exception {
        enterPanic();
        final Notification notification = notification();
        // The notification's Cancel is pressed while the service waits for a location fix.
        mBeforeFix = () -> {
            try {
                notification.actions[0].actionIntent.send();
                shadowOf(Looper.getMainLooper()).idle();
                runServices();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        };
        fireNextAlarm();
        assertFalse(mApp.isInPanicMode());
        // The last SMS is the exit text, so no emergency text went out after the fix; no alarm is
        // left either.
        assertEquals(mApp.getString(R.string.panic_sms_exit_message) + "\n"
                + mApp.getString(R.string.sms_from_motorola_alert), text());
        assertTrue(mAlarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void shutdownTextsOnlyInPanicMode() throws Exception {
        startDashboard();
        mApp.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        drain();
        // In safe mode a shutdown broadcast sends nothing.
        assertNull(lastSms());

        enterPanic();
        mApp.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        drain();
        assertFalse(mApp.isInPanicMode());
        assertEquals(mApp.getString(R.string.panic_sms_shutdown_message) + "\n"
                + mApp.getString(R.string.sms_from_motorola_alert), text());
    }

    @Test
    public void autoCallThenPanicScreenAlarmAndCall() throws Exception {
        // With automated actions 0 and an emergency number set, the dialog shows its auto-call row
        // and the countdown ends in a call.
        mPref.edit().putInt(mApp.getString(R.string.settings_automated_actions), 0)
                .putString(mApp.getString(R.string.emergency_contact_number_key), "5550199").commit();
        startDashboard();
        mActivity.findViewById(R.id.danger).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, mActivity.getFragmentManager().findFragmentByTag("ActionDialogFragment")
                .getView().findViewById(R.id.layout_auto_call).getVisibility());
        finishCountdown();
        Intent call = shadowOf(mApp).getNextStartedActivity();
        // The call is started from the application context with a privileged call action and a
        // tel: URI of the configured number.
        assertEquals("android.intent.action.CALL_PRIVILEGED", call.getAction());
        assertEquals("tel:5550199", call.getDataString());

        mActivity.findViewById(R.id.alarm_action).performClick();
        // The alarm button turns the alarm on. The call button turns it off and starts a call to
        // the same number from the activity.
        assertTrue(mApp.isAlarmOn());
        mActivity.findViewById(R.id.call_action).performClick();
        assertFalse(mApp.isAlarmOn());
        assertEquals("tel:5550199", shadowOf(mActivity).getNextStartedActivity().getDataString());
    }

    @Test
    public void dashboardBarHiddenUntilThePanicScreenShows() throws Exception {
        startDashboard();
        // As the countdown's command ends: the mode, then the broadcast, which reaches the
        // dashboard before the panic screen's commit replaces it.
        mApp.setMode(BodyguardApp.AppMode.PANIC_MODE);
        LocalBroadcastManager.getInstance(mApp).sendBroadcastSync(new Intent(Utils.UPDATE_UI));
        assertTrue(screen() instanceof DashboardFragment);
        // A tap on the dashboard's bar has no panic mode state to show.
        assertEquals(View.GONE, mActivity.findViewById(R.id.bottom_status_view).getVisibility());
    }

    /** The screen turned mid-count: the count goes on there, and the old dialog's ticks stop. */
    @Test
    public void countdownGoesOnAcrossRotation() throws Exception {
        startDashboard();
        mActivity.findViewById(R.id.danger).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Recreation builds a new activity instance, so mActivity is refreshed from the
        // controller.
        mController.recreate();
        mActivity = mController.get();
        // 3 more seconds end it, where a count started again would need 6.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        drain();
        assertTrue(mApp.isInPanicMode());
        assertTrue(screen() instanceof InPanicModeFragment);
    }

    /** The dashboard from the launcher, with one alert contact. */
    private void startDashboard() throws Exception {
        // Drained before and after adding the contact, so pending data work settles before the
        // dashboard reads its contacts.
        drain();
        mApp.getDataManager().addAlertContact(new AlertContact("Ann", CONTACT, null, false));
        drain();
        mController = Robolectric.buildActivity(DashboardActivity.class).setup();
        mActivity = mController.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void enterPanic() throws Exception {
        startDashboard();
        mActivity.findViewById(R.id.danger).performClick();
        finishCountdown();
    }

    private void finishCountdown() throws Exception {
        // Seven seconds of main-looper time is enough to end the countdown, and drain then runs
        // the panic commands it starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        drain();
    }

    /** Sends the next alarm's broadcast, lets it run and returns its intent. */
    private Intent fireNextAlarm() throws Exception {
        // getNextScheduledAlarm removes the alarm from the shadow's list, unlike
        // peekNextScheduledAlarm, so scheduled counts reflect only new alarms.
        ShadowAlarmManager.ScheduledAlarm alarm = mAlarms.getNextScheduledAlarm();
        alarm.operation.send();
        drain();
        // The saved intent is returned so tests can read extras such as first_message.
        return shadowOf(alarm.operation).getSavedIntent();
    }

    /** Runs the main looper, the services UpdateReceiver started and the background looper. */
    private void drain() throws Exception {
        // Repeats until no service start is pending, because running services can start further
        // ones.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            runServices();
            // While Utils.getRawLocation waits for a GPS fix there, one is sent from here.
            Thread background = worker(() -> shadowOf(BackgroundLooper.getInstance()).idle());
            while (background.isAlive()) {
                // A waiting listener means the background is blocked on a fix. The hook runs
                // first, then the fix at MAP_LINK's coordinates is played.
                if (!shadowOf(mLocation).getLocationUpdateListeners().isEmpty()) {
                    Runnable before = mBeforeFix;
                    mBeforeFix = null;
                    if (before != null) {
                        before.run();
                    }
                    Location fix = new Location(LocationManager.GPS_PROVIDER);
                    fix.setLatitude(51.5);
                    fix.setLongitude(-0.12);
                    shadowOf(mLocation).simulateLocation(fix);
                }
                shadowOf(Looper.getMainLooper()).idle();
                // Joins in 10 ms slices so main-looper callbacks keep running while the worker is
                // alive. Without them, work that the worker waits on would never run.
                background.join(10);
            }
            shadowOf(Looper.getMainLooper()).idle();
        } while (shadowOf(mApp).peekNextStartedService() != null);
        if (mFailure != null) {
            throw new AssertionError(mFailure);
        }
    }

    /** Each started BodyguardService intent is handled on a worker thread, as IntentService does. */
    private void runServices() throws InterruptedException {
        Intent intent;
        while ((intent = shadowOf(mApp).getNextStartedService()) != null) {
            final Intent work = intent;
            final BodyguardService service =
                    Robolectric.buildIntentService(BodyguardService.class, work).create().get();
            // Joined at once, so each intent finishes before the next one is taken, in start
            // order.
            worker(() -> service.onHandleIntent(work)).join();
        }
    }

    private Thread worker(Runnable work) {
        Thread thread = new Thread(work);
        thread.setUncaughtExceptionHandler((t, e) -> mFailure = e);
        thread.start();
        return thread;
    }

    private ShadowSmsManager.TextMultipartParams lastSms() {
        return shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
    }

    private String text() {
        // The multipart parts are joined with nothing between them, giving the full text; this
        // fails with a null pointer if nothing was sent.
        return String.join("", lastSms().getParts());
    }

    private Notification notification() {
        // The notification with id 2, as checked by the panic tests; null once it is cancelled.
        return shadowOf(mApp.getSystemService(NotificationManager.class)).getNotification(2);
    }

    private android.app.Fragment screen() {
        // Whatever fragment currently fills the activity's main container.
        return mActivity.getFragmentManager().findFragmentById(R.id.fragment);
    }
}
