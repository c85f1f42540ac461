/*
 * Robolectric tests that drive the app's system-triggered paths by broadcasting an intent to the
 * manifest receiver, then running the BodyguardService it starts by hand on a worker thread and
 * draining the background and main loopers. The tests share the default SharedPreferences, the
 * shadow AlarmManager and the app's DataManager. Each test seeds preferences or places,
 * broadcasts, then checks alarms, preferences, notifications, log lines, provider rows or geofence
 * intents. Fences are checked by delivering a location fix through LocationClient and reading the
 * service intent it starts. Dashboard tests mark setup done before building the activity, then
 * join its check-in threads.
 */
package com.motorola.bodyguard.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;
import com.motorola.bodyguard.R;
import com.motorola.bodyguard.stub.CheckinStub;
import com.motorola.bodyguard.util.BackgroundLooper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.List;
import java.util.concurrent.FutureTask;

/**
 * The jobs that start without the user: boot, package update, the advert alarm, the key chord,
 * and the analytics and check-in events of the dashboard's first launch.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemTest {
    /**
     * One day in milliseconds (24 × 3,600,000); the advert alarm is expected one day after the
     * stored update time.
     */
    private static final long DAY = 86400000L;
    /**
     * Action expected on the intent saved in the alarm's PendingIntent.
     */
    private static final String ADVERT = "com.motorola.bodyguard.SHOW_ADVERTISEMENT";

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(mApp);
    /**
     * The shadow records every alarm set or cancelled, so tests can read trigger times and
     * operations after a broadcast.
     */
    private final ShadowAlarmManager mAlarms = shadowOf(mApp.getSystemService(AlarmManager.class));

    @Test
    public void bootRestoresAdvertAlarmAndGeofences() throws Exception {
        addPlace();
        // Ten hours ago (36,000,000 ms), so update time plus a day is still 14 hours ahead and the
        // alarm keeps that exact time.
        long updateTime = System.currentTimeMillis() - 10 * 3600000L;
        mPref.edit().putLong(mApp.getString(R.string.app_update_time), updateTime).commit();

        broadcast(Intent.ACTION_BOOT_COMPLETED);

        ScheduledAlarm alarm = mAlarms.getNextScheduledAlarm();
        // Matching updateTime + DAY rather than now + DAY shows boot restores the original
        // schedule.
        assertEquals(updateTime + DAY, alarm.triggerAtTime);
        assertEquals(ADVERT, shadowOf(alarm.operation).getSavedIntent().getAction());
        assertPlaceFenced();
    }

    @Test
    public void restoredGeofenceHasThePlaceRadius() throws Exception {
        addPlace();
        ((BodyguardApp) mApp).getDataManager().getPlaceList().get(0).setRadius(500);
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        // About 330 m north: outside Home's own 100 m, inside the place's 500 m.
        Location fix = new Location("gps");
        fix.setLatitude(45.003);
        fix.setLongitude(7.0);
        LocationClient.deliverLocation(mApp, fix);
        // The fix only starts a service if a fence reported it, so a started service means the 500
        // m fence is in force.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(mApp).getNextStartedService());
    }

    @Test
    public void updateMigratesNumberSetsAdvertAlarmAndReplacesGeofences() throws Exception {
        addPlace();
        // A legacy key seeded before the update broadcast, to be moved by the migration.
        mPref.edit().putString("emergency_authorities_number", "112").commit();

        broadcast(Intent.ACTION_MY_PACKAGE_REPLACED);

        // The migration copies the number to the new key, marks the contact as a service and drops
        // the old key.
        assertEquals("112", mPref.getString(mApp.getString(R.string.emergency_contact_service_key), null));
        assertTrue(mPref.getBoolean(mApp.getString(R.string.emergency_type_is_service), false));
        assertFalse(mPref.contains("emergency_authorities_number"));
        // The alarm and the stored update time each read the clock, so they may differ by a tick.
        long updateTime = mPref.getLong(mApp.getString(R.string.app_update_time), 0);
        assertEquals(updateTime + DAY, mAlarms.getNextScheduledAlarm().triggerAtTime, 1000);
        assertPlaceFenced();
    }

    @Test
    public void advertAlarmShowsWelcomeThatOpensDashboard() throws Exception {
        // No places are needed: the update path alone schedules the advert alarm.
        broadcast(Intent.ACTION_MY_PACKAGE_REPLACED);

        // Sending the alarm's operation starts the service, which runStartedService then handles
        // like any other start.
        mAlarms.getNextScheduledAlarm().operation.send();
        runStartedService();

        // The welcome notification is looked up under id 1.
        Notification n = shadowOf(mApp.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals(mApp.getString(R.string.notif_welcome_message_title),
                shadowOf(n).getContentTitle().toString());
        // The content PendingIntent may hold a stack of intents; the last one is the screen shown
        // on top, here the dashboard.
        Intent[] opens = shadowOf(n.contentIntent).getSavedIntents();
        assertEquals(DashboardActivity.class.getName(),
                opens[opens.length - 1].getComponent().getClassName());
    }

    @Test
    public void openingDashboardCancelsPendingAdvert() throws Exception {
        broadcast(Intent.ACTION_MY_PACKAGE_REPLACED);

        // Launching the dashboard after an update must undo the pending advert.
        startDashboard();

        assertTrue(mAlarms.getScheduledAlarms().isEmpty());
        // The update time is removed too, so a later boot has nothing to restore.
        assertFalse(mPref.contains(mApp.getString(R.string.app_update_time)));
    }

    @Test
    public void keyChordIsAcceptedAndIgnored() throws Exception {
        ((BodyguardApp) mApp).getDataManager().addAlertContact(new AlertContact("Ann", "5550100", null, true));
        // Lets the add settle, so an alert would have a recipient if the chord were acted on.
        shadowOf(BackgroundLooper.getInstance()).idle();

        broadcast("com.motorola.bodyguard.ENTER_ALERT_MODE");

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("BodyguardService");
        // The service's last log line under its tag is the ignore message.
        assertEquals("Key chord detected. Ignoring", logs.get(logs.size() - 1).msg);
        assertFalse(((BodyguardApp) mApp).isInPanicMode());
        // No SMS, no panic mode and no alarm show that nothing else ran for the chord.
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());
        assertTrue(mAlarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void firstLaunchSendsAnalyticsHits() throws Exception {
        startDashboard();

        StringBuilder hits = new StringBuilder();
        // Tracker log lines are joined, since a hit's fields may be spread over several entries.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) {
            hits.append(item.msg);
        }
        // The joined hits are the failure message, so a miss prints what was sent.
        assertTrue(hits.toString(), hits.toString().contains("&ea=USER_CONSENT_GIVEN"));
        assertTrue(hits.toString().contains("&tid=UA-00000000-0"));
    }

    @Test
    public void firstLaunchChecksInClickEvents() throws Exception {
        // Registers the stub at the check-in authority so the dashboard's inserts land in a
        // readable table.
        Robolectric.setupContentProvider(CheckinStub.class, CheckinStub.AUTHORITY);

        startDashboard();

        Cursor c = mApp.getContentResolver().query(CheckinStub.CONTENT_URI, null, null, null, null);
        // Two rows are expected; only the first is checked field by field.
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("MOTO_ALERT", c.getString(c.getColumnIndex("tag")));
        assertEquals("CLICK_EVENTS", c.getString(c.getColumnIndex("segment")));
        assertTrue(c.getString(c.getColumnIndex("data")).contains("category=APP_SETUP;"));
    }

    @Test
    public void checkinEventsDroppedWithoutProvider() throws Exception {
        startDashboard();

        // With no provider registered, the shadow resolver must record no insert at all.
        assertTrue(shadowOf(mApp.getContentResolver()).getInsertStatements().isEmpty());
    }

    @Test
    public void emptySavedFilesStartWithNoPlacesAndNoPeople() throws Exception {
        new File(mApp.getFilesDir(), mApp.getString(R.string.places_file)).createNewFile();
        new File(mApp.getFilesDir(), mApp.getString(R.string.emergency_contacts_file)).createNewFile();
        // Re-running onCreate makes the app load from the empty files just created; the idle lets
        // loading finish.
        mApp.onCreate();
        shadowOf(BackgroundLooper.getInstance()).idle();
        DataManager dm = ((BodyguardApp) mApp).getDataManager();
        assertTrue(dm.getPlaceList().isEmpty());
        assertTrue(dm.getAlertContacts().isEmpty());
    }

    @Test
    public void restoredAdvertAlarmFollowsTimingRules() throws Exception {
        String key = mApp.getString(R.string.app_update_time);
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        // With no stored update time, boot schedules no advert.
        assertNull(mAlarms.peekNextScheduledAlarm());

        long now = System.currentTimeMillis();
        // An update time one second in the future also schedules nothing.
        mPref.edit().putLong(key, now + 1000).commit();
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertNull(mAlarms.peekNextScheduledAlarm());

        // Thirty hours ago plus a day is six hours past, so the alarm is set 15 to 16 minutes from
        // now (900,000 to 960,000 ms).
        mPref.edit().putLong(key, now - 30 * 3600000L).commit();
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        long delay = mAlarms.getNextScheduledAlarm().triggerAtTime - now;
        assertTrue(delay >= 15 * 60000L && delay < 16 * 60000L);
    }

    @Test
    public void migrationRunsOnlyOnFirstUpdate() throws Exception {
        String numberKey = mApp.getString(R.string.emergency_contact_service_key);
        mPref.edit().putString("emergency_authorities_number", "112").commit();
        broadcast(Intent.ACTION_MY_PACKAGE_REPLACED);
        // getNextScheduledAlarm also removes the alarm from the shadow, so the later peek sees
        // only alarms set by the second broadcast.
        mAlarms.getNextScheduledAlarm();
        // Overwritten so that a second migration would show as the value going back to 112.
        mPref.edit().putString(numberKey, "999").commit();

        broadcast(Intent.ACTION_MY_PACKAGE_REPLACED);

        assertEquals("999", mPref.getString(numberKey, null));
        assertNull(mAlarms.peekNextScheduledAlarm());
    }

    /** Sends a broadcast to the manifest's receiver and runs the service it starts. */
    private void broadcast(String action) throws Exception {
        mApp.sendBroadcast(new Intent(action));
        runStartedService();
    }

    /**
     * Runs the service the receiver started. Robolectric does not run it by itself; the intent is
     * handled on a worker thread, as IntentService does.
     */
    private void runStartedService() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        final Intent intent = shadowOf(mApp).getNextStartedService();
        assertNotNull(intent);
        // Robolectric builds and creates the service; onHandleIntent then runs on a separate
        // thread, as an IntentService would.
        final BodyguardService service =
                Robolectric.buildIntentService(BodyguardService.class, intent).create().get();
        FutureTask<Void> worker = new FutureTask<Void>(() -> service.onHandleIntent(intent), null);
        new Thread(worker).start();
        // get() waits for the worker and rethrows any failure in onHandleIntent as an
        // ExecutionException.
        worker.get();
        // Drains work the handler posted to the background thread, then anything that posts back
        // to the main looper.
        shadowOf(BackgroundLooper.getInstance()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void addPlace() {
        // The first idle lets DataManager's load finish before the add; the second runs the save
        // and fence work the add posts.
        shadowOf(BackgroundLooper.getInstance()).idle();
        ((BodyguardApp) mApp).getDataManager().addPlace(new Place(1, "Home", PlaceType.HOME, 45.0, 7.0));
        shadowOf(BackgroundLooper.getInstance()).idle();
    }

    /** A fix at the place reaches the receiver through the place's fence. */
    private void assertPlaceFenced() {
        Location fix = new Location("gps");
        // A fix exactly at the place, inside any radius the fence has.
        fix.setLatitude(45.0);
        fix.setLongitude(7.0);
        LocationClient.deliverLocation(mApp, fix);
        shadowOf(Looper.getMainLooper()).idle();
        Intent fenced = shadowOf(mApp).getNextStartedService();
        assertEquals(Geofence.GEOFENCE_TRANSITION_DWELL, LocationClient.getGeofenceTransition(fenced));
        // Request id "1" matches the place's id, so the fence belongs to this place.
        assertEquals("1", LocationClient.getTriggeringGeofences(fenced).get(0).getRequestId());
    }

    /** Starts the dashboard once setup is done, and waits for its check-in threads. */
    private void startDashboard() throws Exception {
        // Marks setup as done so the dashboard starts as it does after setup.
        mPref.edit().putBoolean(mApp.getString(R.string.app_setup_complete), true).commit();
        Robolectric.buildActivity(DashboardActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Every live thread named logEventThread is joined so its check-in writes finish before
        // the asserts.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("logEventThread")) {
                t.join();
            }
        }
    }
}
