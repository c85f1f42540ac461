/*
 * Tests Places under Robolectric, with the app's package instrumented so its clock follows the
 * looper. It covers setup through PlacesSetupActivity, editing in LocationPickerActivity (type
 * spinner, map tap, address suggestions, disable, delete), and the geofence alerts sent to sharing
 * contacts. Places are made only through the UI: openPlaces clicks drawer row 3, openPicker clicks
 * a list row and builds the editor from the started-for-result intent kept in mPick, and
 * save/deliver return the editor's result to that host. fix plays a location through
 * LocationClient.deliverLocation and runs the service work it triggers. Arrival texts wait for an
 * alarm, reached with later and fireAlarm.
 */
package com.motorola.bodyguard.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.DialogFragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.location.LocationClient;
import com.motorola.bodyguard.R;
import com.motorola.bodyguard.ui.DashboardFragment;
import com.motorola.bodyguard.util.BackgroundLooper;
import com.motorola.bodyguard.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.FutureTask;

/**
 * Places: setup from the drawer's Places screen, the place editor, and the location alerts that
 * the geofences bring to the contacts who share location. The app's classes are instrumented so
 * that their System.currentTimeMillis() follows Robolectric's clock, which the tests move past
 * the two-minute window.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.motorola.bodyguard")
public class PlacesTest {
    /**
     * The cached GPS fix. A new place opens its pin here, so a place saved without moving the pin
     * has exactly these coordinates.
     */
    private static final double LAT = 52.2;
    private static final double LNG = 0.12;
    private static final String NUMBER = "5550001";

    private Application mApp;
    private DataManager mDm;
    /**
     * Set by openPicker and read by deliver to match receiveResult to the request. Each save or
     * deliver therefore needs the openPicker call for that same editor.
     */
    private IntentForResult mPick;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mDm = ((BodyguardApp) mApp).getDataManager();
        pref(R.string.app_setup_complete, true);
        LocationManager lm = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
        // Location is enabled with a last-known GPS fix, so the editor and the distance sort have
        // a current position.
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(LAT, LNG));
        // The spinner tells its listener on layout, as on a device, not on each setSelection.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void tearDown() {
        // Cleared so the spinner setting does not leak into other test classes running in the same
        // JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void placesSetupWithOnePlaceAndOneContact() throws Exception {
        mDm.addAlertContact(new AlertContact("Ann", NUMBER, null, false));
        Activity dash = openPlaces();
        dash.findViewById(R.id.setup).performClick();
        Intent setupIntent = shadowOf(dash).getNextStartedActivity();
        Activity setup = Robolectric.buildActivity(PlacesSetupActivity.class, setupIntent).setup().get();

        Activity picker = openPicker(setup, 0);
        // The reverse lookup of the pin finds nothing here, so the address field shows the failure
        // text.
        assertEquals(mApp.getString(R.string.failed_to_get_address),
                ((TextView) picker.findViewById(R.id.address)).getText().toString());
        ((Spinner) picker.findViewById(R.id.spinner)).setSelection(PlaceType.WORK.ordinal());
        // Idled so the spinner's layout delivers the WORK selection to its listener before saving.
        idle();
        save(setup, picker);

        // Each positive click advances a setup step. The contact list appears after the first
        // click, and the first row's check box turns location sharing on for Ann.
        setup.findViewById(R.id.textViewPositive).performClick();
        idle();
        ListView contacts = (ListView) setup.findViewById(R.id.list);
        contacts.getChildAt(0).findViewById(R.id.check_box).performClick();
        setup.findViewById(R.id.textViewPositive).performClick();
        idle();
        assertTrue(setup.isFinishing());
        // The setup's result code is passed back to the dashboard by hand, as Robolectric does not
        // deliver it.
        shadowOf(dash).receiveResult(setupIntent, shadowOf(setup).getResultCode(), null);
        idle();
        assertTrue(dash.getFragmentManager().findFragmentById(R.id.fragment) instanceof DashboardFragment);

        List<Place> places = mDm.getPlaceList();
        assertEquals(PlaceType.WORK, places.get(0).getType());
        // The place takes the pin's starting point, the cached fix at LAT.
        assertEquals(LAT, places.get(0).getLat(), 1e-9);
        assertTrue(mDm.getAlertContacts().get(0).isLocationShared());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(mApp)
                .getBoolean(mApp.getString(R.string.places_location_sharing), false));
    }

    @Test
    public void arrivalTextsTheContactsAfterTheWindow() throws Exception {
        placesWithOnePlace();
        // Three minutes of clock move the place past the waiting window, so the arrival counts.
        later(3);
        assertTrue(fix(LAT, LNG));
        // Arrival texts wait for the alarm, so no SMS exists yet.
        assertNull(sms().getLastSentMultipartTextMessageParams());

        fireAlarm();
        ShadowSmsManager.TextMultipartParams sent = sms().getLastSentMultipartTextMessageParams();
        assertEquals(NUMBER, sent.getDestinationAddress());
        String text = String.join("", sent.getParts());
        // The place was saved without choosing a type, so the text names the Home category.
        assertTrue(text.startsWith(String.format(mApp.getString(R.string.enter_loc_alert_sms_body),
                mApp.getString(R.string.loc_category_home))));
        assertTrue(text.contains("maps.google.com/maps?q=" + LAT + "," + LNG));
        NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 3 must exist after the alert is sent.
        assertNotNull(shadowOf(nm).getNotification(3));
    }

    @Test
    public void eventIsDroppedOnceSharingIsSwitchedOff() throws Exception {
        Activity dash = placesWithOnePlace();
        // The action bar switch turns sharing off in preferences. The geofence still reports the
        // arrival, but no alarm is scheduled.
        dash.getActionBar().getCustomView().findViewById(R.id.switch_button).performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(mApp)
                .getBoolean(mApp.getString(R.string.places_location_sharing), true));
        later(3);
        assertTrue(fix(LAT, LNG));
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void placeYoungerThanTheWindowIsIgnored() throws Exception {
        placesWithOnePlace();
        // Without the clock advance, the place is too new. The transition is reported, but no
        // alarm follows.
        assertTrue(fix(LAT, LNG));
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void disabledPlaceIsIgnored() throws Exception {
        Activity dash = placesWithOnePlace();
        Activity picker = openPicker(dash, 0);
        shadowOf(picker).clickMenuItem(R.id.disable);
        idle();
        DialogFragment told = (DialogFragment) picker.getFragmentManager().findFragmentByTag("PlaceDisable");
        told.getDialog().findViewById(R.id.ok).performClick();
        // Back after the confirmation finishes the editor, and deliver returns its result so the
        // disabled flag is stored.
        picker.onBackPressed();
        deliver(dash, picker);
        assertFalse(mDm.getPlaceList().get(0).isEnabled());

        later(3);
        assertTrue(fix(LAT, LNG));
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void eventThatFlapsWithinTheWindowIsDropped() throws Exception {
        placesWithOnePlace();
        later(3);
        assertTrue(fix(LAT, LNG));
        // A fix 0.01° north (about 1.1 km) leaves the place again before the alarm. The alarm then
        // runs, but it sends nothing.
        assertTrue(fix(LAT + 0.01, LNG));
        fireAlarm();
        assertNull(sms().getLastSentMultipartTextMessageParams());
    }

    @Test
    public void arrivingStopsFollowMeAtOnce() throws Exception {
        placesWithOnePlace();
        pref(R.string.auto_stop_follow_me, true);
        ((BodyguardApp) mApp).setMode(BodyguardApp.AppMode.FOLLOW_ME_MODE);
        later(3);
        assertTrue(fix(LAT, LNG));
        // With auto-stop on and Follow me running, the arrival texts at once without an alarm,
        // returns to safe mode and leaves no alarm pending.
        assertEquals(NUMBER, sms().getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertEquals(BodyguardApp.AppMode.SAFE_MODE, ((BodyguardApp) mApp).getMode());
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void editingMovesTheGeofence() throws Exception {
        Activity dash = placesWithOnePlace();
        Activity picker = openPicker(dash, 0);
        View map = picker.getFragmentManager().findFragmentById(R.id.map).getView();
        // A tap on the map's right edge, at half height, moves the pin east of LNG.
        tap(map, map.getWidth() - 1, map.getHeight() / 2);
        save(dash, picker);

        Place moved = mDm.getPlaceList().get(0);
        assertTrue(moved.getLng() > LNG);
        // The old point no longer triggers a geofence, while the moved one does, so the geofence
        // followed the edit.
        assertFalse(fix(LAT, LNG));
        assertTrue(fix(moved.getLat(), moved.getLng()));
    }

    @Test
    public void pickedAddressSuggestionBecomesThePlace() throws Exception {
        pref(R.string.places_setup_complete, true);
        Activity dash = openPlaces();
        Activity picker = openPicker(dash, 0);
        Address mill = new Address(Locale.UK);
        mill.setFeatureName("1");
        mill.setThoroughfare("Mill Road");
        mill.setLocality("Cambridge");
        mill.setLatitude(LAT + 0.01);
        mill.setLongitude(LNG);
        AutoCompleteTextView box = (AutoCompleteTextView) picker.findViewById(R.id.address);
        Geocoder geocoder = ReflectionHelpers.getField(box.getAdapter(), "mGeocoder");
        shadowOf(geocoder).setFromLocation(Collections.singletonList(mill));
        // Robolectric filters on the calling thread: the typed text is filtered off the main
        // thread, as on a device, where the adapter's distance sort must run.
        new Handler(BackgroundLooper.getInstance()).post(
                () -> ((Filterable) box.getAdapter()).getFilter().filter("Mill Road"));
        idle();
        box.showDropDown();
        idle();
        // The first suggestion must be the mill, the only address the geocoder returned.
        assertEquals(mill, box.getAdapter().getItem(0));

        // The texts picking writes are filtered again on the main thread: no addresses there.
        shadowOf(geocoder).setFromLocation(Collections.emptyList());
        List<String> texts = new ArrayList<>();
        box.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) { texts.add(s.toString()); }
        });
        box.setListSelection(0);
        box.performCompletion();
        idle();
        // Picking wrote the mill's address string into the box at some point, even though the
        // final text differs.
        assertTrue(texts.contains(Utils.getLocationStringFromAddress(mill)));
        // Then the pin moves there and the street lookup of that point (a Geocoder of its own,
        // which ShadowGeocoder leaves empty) gives the box and the place their address.
        assertEquals(mApp.getString(R.string.failed_to_get_address), box.getText().toString());
        save(dash, picker);

        Place place = mDm.getPlaceList().get(0);
        assertEquals(LAT + 0.01, place.getLat(), 1e-9);
        assertEquals("", place.getAddress());
        assertTrue(fix(LAT + 0.01, LNG));
    }

    /** The setup's places step given a new view, as on return through a back stack: each place once. */
    @Test
    public void placesStepViewMadeAgainListsEachPlaceOnce() {
        placesWithOnePlace();
        Activity setup = Robolectric.buildActivity(PlacesSetupActivity.class).setup().get();
        android.app.Fragment step = setup.getFragmentManager().findFragmentById(R.id.setup_container);
        // Detaching and attaching with commitNow rebuilds the step's view synchronously, as
        // happens on a back-stack return.
        setup.getFragmentManager().beginTransaction().detach(step).commitNow();
        setup.getFragmentManager().beginTransaction().attach(step).commitNow();
        // the place and the "add" row
        assertEquals(2, ((ListView) setup.findViewById(R.id.list)).getAdapter().getCount());
    }

    /** A sharing contact but no place: the dashboard's bar asks for places only, and lists the contact. */
    @Test
    public void dashboardBarWithoutPlacesListsTheContacts() {
        pref(R.string.places_setup_complete, true);
        mDm.addAlertContact(new AlertContact("Ann", NUMBER, null, true));
        idle();
        Activity dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        idle();
        TextView info = (TextView) dash.findViewById(R.id.loc_status_info);
        assertTrue(info.getText().toString().startsWith(mApp.getString(R.string.no_places_info_text)));
        dash.findViewById(R.id.bottom_status_view).performClick();
        assertEquals(View.VISIBLE, dash.findViewById(R.id.text_view_recipients).getVisibility());
        assertEquals(View.VISIBLE, dash.findViewById(R.id.recipients).getVisibility());
    }

    /** Location turned off by the time suggestions are sorted: they keep the geocoder's order. */
    @Test
    public void suggestionsSortWithoutAFix() throws Exception {
        shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        Address far = new Address(Locale.UK);
        far.setLatitude(LAT + 1);
        Address near = new Address(Locale.UK);
        near.setLatitude(LAT);
        // A mutable copy, because the sort reorders the list it is given in place.
        List<Address> found = new ArrayList<>(List.of(far, near));
        // off the main thread, as the suggestions' filter runs it
        FutureTask<List<Address>> sort = new FutureTask<>(() -> Utils.sortAddressesByDistance(mApp, found));
        new Thread(sort).start();
        // get waits for the worker and rethrows any exception from the sort.
        sort.get();
        assertEquals(List.of(far, near), found);
    }

    @Test
    public void deletingRemovesThePlaceAndItsGeofence() throws Exception {
        Activity dash = placesWithOnePlace();
        Activity picker = openPicker(dash, 0);
        shadowOf(picker).clickMenuItem(R.id.delete);
        idle();
        DialogFragment asked = (DialogFragment) picker.getFragmentManager().findFragmentByTag("PlaceDelete");
        asked.getDialog().findViewById(R.id.ok).performClick();
        deliver(dash, picker);

        assertEquals(0, mDm.getPlaceList().size());
        // Only the "add" row remains in the dashboard's place list.
        assertEquals(1, ((ListView) dash.findViewById(R.id.list)).getAdapter().getCount());
        assertFalse(fix(LAT, LNG));
    }

    /**
     * Places set up, one location-sharing contact, and one Home place at (LAT, LNG) added from
     * the Places screen. Returns the dashboard showing that screen.
     */
    private Activity placesWithOnePlace() {
        pref(R.string.places_setup_complete, true);
        pref(R.string.places_location_sharing, true);
        mDm.addAlertContact(new AlertContact("Ann", NUMBER, null, true));
        Activity dash = openPlaces();
        // Saved straight away with the spinner untouched, so the place is Home at (LAT, LNG).
        save(dash, openPicker(dash, 0));
        assertEquals(1, mDm.getPlaceList().size());
        return dash;
    }

    /** Starts the app and picks Places in the drawer. */
    private Activity openPlaces() {
        // Idled first so the contact and preference writes settle before the dashboard reads them.
        idle();
        Activity dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // Row 3 of the drawer opens the Places screen.
        clickRow(dash.findViewById(R.id.left_drawer), 3);
        return dash;
    }

    /** Taps a row of the host's place list and opens the place editor it starts. */
    private Activity openPicker(Activity host, int row) {
        clickRow(host.findViewById(R.id.list), row);
        mPick = shadowOf(host).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(LocationPickerActivity.class, mPick.intent)
                .setup().get();
        idle();
        return picker;
    }

    private void save(Activity host, Activity picker) {
        picker.getActionBar().getCustomView().findViewById(R.id.done).performClick();
        deliver(host, picker);
    }

    /** Hands the editor's result back to the fragment that started it. */
    private void deliver(Activity host, Activity picker) {
        // The editor must have finished itself, or its result code and intent are not final.
        assertTrue(picker.isFinishing());
        shadowOf(host).receiveResult(mPick.intent, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        idle();
    }

    /**
     * Plays a location fix to the registered geofences and runs the service work it starts.
     * Returns whether a geofence sent its transition.
     */
    private boolean fix(double lat, double lng) throws InterruptedException {
        // The returned boolean is true only when the fix led to at least one service start.
        LocationClient.deliverLocation(mApp, location(lat, lng));
        return runServices();
    }

    /** Fires the two-minute alarm once it is due. */
    private void fireAlarm() throws Exception {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        // Advances the looper clock by the gap to the trigger time, so the app's instrumented
        // clock reads the due time. For example, an alarm due 120000 ms ahead is idled for 120 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
                alarm.getTriggerAtMs() - System.currentTimeMillis()));
        alarm.operation.send();
        // The alarm's broadcast must start service work, or the test fails here.
        assertTrue(runServices());
    }

    /**
     * Hands each service start that UpdateReceiver made to BodyguardService, whose work runs off
     * the main thread as on a device (the commands assert it).
     */
    private boolean runServices() throws InterruptedException {
        // Idled first so receivers posted on the main looper get to start their services.
        idle();
        boolean ran = false;
        Intent intent;
        while ((intent = shadowOf(mApp).getNextStartedService()) != null) {
            final Intent work = intent;
            final BodyguardService service =
                    Robolectric.buildService(BodyguardService.class, work).create().get();
            // Each intent runs on a new thread and is joined before the next, then the main looper
            // is idled so posted results land.
            Thread worker = new Thread(() -> service.onHandleIntent(work));
            worker.start();
            worker.join();
            idle();
            ran = true;
        }
        return ran;
    }

    private void pref(int key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putBoolean(mApp.getString(key), value).commit();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
    }

    private static ShadowSmsManager sms() {
        return shadowOf(SmsManager.getDefault());
    }

    private static void later(int minutes) {
        // Moves the looper clock, which the instrumented app classes also read as
        // System.currentTimeMillis.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
    }

    private static Location location(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // Stamped with the clock, which moves with later(), so each fix carries the current time.
        l.setTime(System.currentTimeMillis());
        return l;
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point and time make a single tap, then idling lets the map's
        // handlers run.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static void clickRow(View list, int position) {
        idle();
        ListView l = (ListView) list;
        // Uses the child at index position, which matches the row only while the list is not
        // scrolled; the position also stands in as the row id.
        l.performItemClick(l.getChildAt(position), position, position);
        idle();
    }

    /** Drains the background and main loopers until both are quiet. */
    private static void idle() {
        // Three rounds, so work that one looper posts to the other is also run.
        for (int i = 0; i < 3; i++) {
            shadowOf(BackgroundLooper.getInstance()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
