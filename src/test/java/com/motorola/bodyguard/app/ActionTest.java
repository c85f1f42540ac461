/*
 * Drives the dashboard's Follow me and Meet me tiles end to end under Robolectric, checking the
 * app mode, notifications, alarms and the last multipart SMS after each step. Work is split
 * between the main looper and BackgroundLooper, so the helpers idle both in turns. answerGps waits
 * for a location request from the background before it plays a fix, and runStartedService hands a
 * started BodyguardService intent to the background looper. A follow-me update needs fireAlarm,
 * then runStartedService, then answerGps, in that order, because each step feeds the next.
 */
package com.motorola.bodyguard.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DialogFragment;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;

import com.motorola.bodyguard.R;
import com.motorola.bodyguard.app.BodyguardApp.AppMode;
import com.motorola.bodyguard.stub.ContactsStub;
import com.motorola.bodyguard.ui.PeopleFragment;
import com.motorola.bodyguard.ui.RecipientEditor;
import com.motorola.bodyguard.util.BackgroundLooper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Locale;

/**
 * Follow me and Meet me from the dashboard's tiles: the dialog, the texts, the follow-me updates
 * and the ways out.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionTest {

    /**
     * Shared by every test. setUp fills app, locations and alarms; activity stays null until
     * start() builds the dashboard.
     */
    private BodyguardApp app;
    private ShadowLocationManager locations;
    private ShadowAlarmManager alarms;
    private DashboardActivity activity;

    @Before
    public void setUp() {
        // Each setup-complete flag, GPS state and fix is written before any activity exists, so
        // the dashboard reads them on its first start.
        app = (BodyguardApp) RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.app_setup_complete), true).commit();
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
        locations = shadowOf(app.getSystemService(LocationManager.class));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Initial fix at (45.5, -73.5). The assertions use the later fixes from answerGps (45.6
        // and 45.7), so a link with 45.5 would mean that a stale fix was sent.
        locations.simulateLocation(fix(45.5, -73.5));
    }

    /**
     * The contact is stored and drained before the activity is built, so the dashboard sees it
     * from the start. tileWithoutContactsSaysSo passes false to get the no-contact path.
     */
    private void start(boolean withContact) {
        if (withContact) {
            app.getDataManager().addAlertContact(new AlertContact("Ann", "5550001", null, false));
        }
        drain();
        activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        drain();
    }

    private static Location fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    /**
     * Three rounds of background-then-main idling. Work that one looper posts to the other during
     * a round runs in the next round, so chains up to that depth settle.
     */
    private void drain() {
        for (int i = 0; i < 3; i++) {
            shadowOf(BackgroundLooper.getInstance()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Answers the GPS request that Utils.getRawLocation makes from the background thread. */
    private void answerGps(Location l) throws InterruptedException {
        // Polls up to 500 times at 10 ms (about 5 s) until a location listener is registered, so
        // the fix is not played before anyone listens. If none registers by then, the fix is
        // played anyway and the assertions catch the miss.
        for (int i = 0; i < 500 && locations.getLocationUpdateListeners().isEmpty(); i++) {
            Thread.sleep(10);
        }
        locations.simulateLocation(l);
        // Listener callbacks land on the main looper. They are idled first, then drain runs any
        // background work they start.
        shadowOf(Looper.getMainLooper()).idle();
        drain();
    }

    private View openTile(int tile) {
        activity.findViewById(tile).performClick();
        drain();
        // The tile's dialog is found by its fragment tag, and its decor view is returned so
        // callers can search the dialog's own views.
        DialogFragment f = (DialogFragment) activity.getFragmentManager().findFragmentByTag("ActionDialogFragment");
        return f.getDialog().getWindow().getDecorView();
    }

    private void startFollowMe() throws InterruptedException {
        openTile(R.id.follow_me).findViewById(R.id.send).performClick();
        answerGps(fix(45.6, -73.6));
    }

    /**
     * Types into a suggestion box. Robolectric runs a Filter on the calling thread: the filtering
     * runs on the background thread here, as on the platform's filter thread (the places adapter
     * sorts off the main thread).
     */
    private void type(AutoCompleteTextView box, String typed) {
        Filter filter = ((Filterable) box.getAdapter()).getFilter();
        // The filter is posted to the background looper and drained, so results are published
        // before the text changes.
        new Handler(BackgroundLooper.getInstance()).post(() -> filter.filter(typed));
        drain();
        // The typed text is appended with filtering turned off (second argument false). Without
        // that, the box would start a second filter on the main thread.
        box.setText(new SpannableStringBuilder(box.getText()).append(typed), false);
        box.setSelection(box.length());
    }

    /** Takes the first suggestion from the box's drop-down. */
    private void takeFirst(AutoCompleteTextView box) {
        box.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        // Selecting row 0 before performCompletion makes the completion take that item and replace
        // the box's text with it.
        box.setListSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        box.performCompletion();
        drain();
    }

    /** Fires the follow-me alarm, which is due in five minutes. */
    private void fireAlarm() {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The due time must be 5 × 60 × 1000 = 300000 ms ahead of now, within 1000 ms either way.
        assertEquals(5 * 60 * 1000, alarm.triggerAtTime - System.currentTimeMillis(), 1000);
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the service UpdateReceiver started, off the main thread as an IntentService does. */
    private void runStartedService() {
        // This only posts the work and does not run it. Callers follow with answerGps or drain so
        // the service's background work actually executes.
        final Intent intent = shadowOf(app).getNextStartedService();
        final BodyguardService service = Robolectric.buildIntentService(BodyguardService.class, intent).create().get();
        new Handler(BackgroundLooper.getInstance()).post(() -> service.onHandleIntent(intent));
    }

    private void assertSms(String number, String text) {
        ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals(number, sms.getDestinationAddress());
        // The sent text is the body, a newline, then the footer string, with the parts joined with
        // nothing between them.
        assertEquals(text + "\n" + app.getString(R.string.sms_from_motorola_alert), TextUtils.join("", sms.getParts()));
    }

    @Test
    public void followMeTextsLocationThenEachUpdate() throws Exception {
        start(true);
        View send = openTile(R.id.follow_me).findViewById(R.id.send);
        assertTrue(send.isEnabled());
        send.performClick();
        answerGps(fix(45.6, -73.6));

        assertEquals(AppMode.FOLLOW_ME_MODE, app.getMode());
        // The notification with id 2 must exist once Follow me starts.
        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2));
        // The link carries the coordinates answered by the GPS (45.6, -73.6), not the initial fix
        // from setUp.
        assertSms("5550001", app.getString(R.string.sms_follow_me) + "\nmaps.google.com/maps?q=45.6,-73.6");

        fireAlarm();
        runStartedService();
        answerGps(fix(45.7, -73.7));
        // The update text has a space before its newline, and its link carries the second fix,
        // 45.7,-73.7.
        assertSms("5550001", app.getString(R.string.sms_i_am_at) + " \nmaps.google.com/maps?q=45.7,-73.7");
        // After the update a new alarm is scheduled, so updates repeat.
        assertNotNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void meetMeTextsPickedPlaceToTypedContact() {
        // The stub provider is registered under the contacts authority so inserts and suggestion
        // queries both go to it; Bob exists only there.
        Robolectric.setupContentProvider(ContactsStub.class, "com.android.contacts");
        ContentValues bob = new ContentValues();
        bob.put(Phone.DISPLAY_NAME, "Bob");
        bob.put(Phone.NUMBER, "5550002");
        app.getContentResolver().insert(Phone.CONTENT_URI, bob);
        start(true);
        View dialog = openTile(R.id.meet_me);
        AutoCompleteTextView to = (AutoCompleteTextView) dialog.findViewById(R.id.editTextRecipients);
        type(to, "Bo");
        takeFirst(to);

        AutoCompleteTextView place = (AutoCompleteTextView) dialog.findViewById(R.id.editTextMeetLoc);
        // The geocoder is read from the adapter's private mGeocoder field so its shadow can be
        // told what to return.
        Geocoder geocoder = ReflectionHelpers.getField(place.getAdapter(), "mGeocoder");
        shadowOf(geocoder).setFromLocation(Collections.singletonList(cafe()));
        // The box is cleared so the typed "Main" is the whole query and the whole text.
        place.setText("");
        type(place, "Main");
        // Picking sets the box's text, which Robolectric filters again on the main thread, where
        // the adapter's distance sort may not run: that second lookup finds nothing.
        shadowOf(geocoder).setFromLocation(Collections.emptyList());
        takeFirst(place);
        dialog.findViewById(R.id.send).performClick();
        drain();

        assertEquals(AppMode.MEET_ME_MODE, app.getMode());
        // The address line is feature name, thoroughfare and locality joined by spaces ("12",
        // "Main St", "Springfield"). The link uses the cafe's coordinates, 45.52,-73.57, not the
        // phone's fix.
        assertSms("5550002", app.getString(R.string.sms_meet_me) + "\n12 Main St Springfield"
                + "\nmaps.google.com/maps?q=45.52,-73.57");
    }

    @Test
    public void placePickedBeforeTheLocationLookupEndsStaysTheMeetPoint() throws Exception {
        start(true);
        // No cached fix: the dialog's own lookup of where the phone is waits for the GPS.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        locations.setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, null);
        activity.findViewById(R.id.meet_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment f = (DialogFragment) activity.getFragmentManager().findFragmentByTag("ActionDialogFragment");
        View dialog = f.getDialog().getWindow().getDecorView();

        AutoCompleteTextView place = (AutoCompleteTextView) dialog.findViewById(R.id.editTextMeetLoc);
        Geocoder geocoder = ReflectionHelpers.getField(place.getAdapter(), "mGeocoder");
        shadowOf(geocoder).setFromLocation(Collections.singletonList(cafe()));
        // With no fix the adapter does not sort, so the filtering may run here.
        ((Filterable) place.getAdapter()).getFilter().filter("Main");
        place.setText("Main", false);
        shadowOf(geocoder).setFromLocation(Collections.emptyList());
        place.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        place.setListSelection(0);
        place.performCompletion();
        shadowOf(Looper.getMainLooper()).idle();
        // The phone's fix (45.6, -73.6) arrives only after the place is picked. The expected SMS
        // still links the cafe, so a late fix must not overwrite the picked place.
        answerGps(fix(45.6, -73.6));
        dialog.findViewById(R.id.send).performClick();
        drain();

        assertSms("5550001", app.getString(R.string.sms_meet_me) + "\n12 Main St Springfield"
                + "\nmaps.google.com/maps?q=45.52,-73.57");
    }

    @Test
    public void pickingAContactWithoutNumberKeepsTheChips() {
        Robolectric.setupContentProvider(ContactsStub.class, "com.android.contacts");
        ContentValues carl = new ContentValues();
        carl.put(Phone.DISPLAY_NAME, "Carl");
        // Carl has a phone-number flag but no NUMBER value, so picking him yields no number.
        carl.put(Phone.HAS_PHONE_NUMBER, 1);
        app.getContentResolver().insert(Phone.CONTENT_URI, carl);
        start(true);
        RecipientEditor to = (RecipientEditor) openTile(R.id.meet_me).findViewById(R.id.editTextRecipients);
        type(to, "Ca");
        takeFirst(to);

        // The dialog opens with the alert contact Ann as a chip. Picking the numberless Carl must
        // leave that text and the one contact unchanged.
        assertEquals("Ann ", to.getText().toString());
        assertEquals(1, to.getContacts().size());
    }

    @Test
    public void recipientsSetToNullTakeTyping() {
        start(true);
        View dialog = openTile(R.id.meet_me);
        RecipientEditor to = (RecipientEditor) dialog.findViewById(R.id.editTextRecipients);
        // With the contacts list null, the plain typed "A" is not a contact, and Send stays
        // disabled.
        to.setContacts(null);
        to.setText("A");

        assertFalse(dialog.findViewById(R.id.send).isEnabled());
    }

    @Test
    public void statusBarCancelsFollowMe() throws Exception {
        start(true);
        startFollowMe();
        // Tapping the status bar reveals button_stop, which is clicked next.
        activity.findViewById(R.id.bottom_status_view).performClick();
        activity.findViewById(R.id.button_stop).performClick();
        drain();

        assertEquals(AppMode.SAFE_MODE, app.getMode());
        // Cancelling removes the follow-me alarm and texts the cancel message to the contact.
        assertNull(alarms.peekNextScheduledAlarm());
        assertSms("5550001", app.getString(R.string.sms_cancel_follow_me));
    }

    @Test
    public void notificationCancelsMeetMe() throws Exception {
        start(true);
        openTile(R.id.meet_me).findViewById(R.id.send).performClick();
        drain();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Sends the first action of notification 2 as if tapped. Its broadcast starts the service,
        // which runStartedService then hands to the background.
        shadowOf(nm).getNotification(2).actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        runStartedService();
        drain();

        assertEquals(AppMode.SAFE_MODE, app.getMode());
        assertNull(shadowOf(nm).getNotification(2));
        assertSms("5550001", app.getString(R.string.sms_cancel_meet_me));
    }

    @Test
    public void tileWithoutContactsSaysSo() {
        start(false);
        activity.findViewById(R.id.follow_me).performClick();
        // The toast is checked before idling because it is raised during the click itself. The
        // switch to PeopleFragment is committed only after the main looper runs.
        assertEquals(app.getString(R.string.contacts_not_cofigured_message), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragment) instanceof PeopleFragment);
    }

    @Test
    public void followMeUpdateInPanicModeSendsNothing() throws Exception {
        start(true);
        startFollowMe();
        // The mode the In danger countdown leaves the app in.
        app.setMode(AppMode.PANIC_MODE);
        // The last SMS is cleared so that a null afterwards proves the update sent nothing.
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
        fireAlarm();
        runStartedService();
        drain();

        assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());
        // In panic mode the update neither texts nor reschedules, and the mode stays PANIC_MODE.
        assertNull(alarms.peekNextScheduledAlarm());
        assertEquals(AppMode.PANIC_MODE, app.getMode());
    }

    /** The place suggestion the meet-me tests pick. */
    private static Address cafe() {
        // Fields the address line is built from, plus coordinates that differ from every fix the
        // tests play.
        Address cafe = new Address(Locale.US);
        cafe.setFeatureName("12");
        cafe.setThoroughfare("Main St");
        cafe.setLocality("Springfield");
        cafe.setLatitude(45.52);
        cafe.setLongitude(-73.57);
        return cafe;
    }
}
