/*
 * Walks the first-run setup wizard against a stubbed contacts provider. setUp registers
 * ContactsStub under the contacts authority and inserts two phone entries, one starred; a test may
 * add profile rows before calling startSetup. startSetup launches DashboardActivity on a fresh
 * install, captures the setup intent it starts and builds SetupActivity from that intent. click
 * presses a wizard view and drain runs both loopers four times. Results are read back from default
 * preferences, the data manager's alert contacts, saved files and the last SMS sent.
 */
package com.motorola.bodyguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import com.motorola.bodyguard.app.AlertContact;
import com.motorola.bodyguard.app.BodyguardApp;
import com.motorola.bodyguard.app.DashboardActivity;
import com.motorola.bodyguard.app.PrivacyPolicyActivity;
import com.motorola.bodyguard.app.SetupActivity;
import com.motorola.bodyguard.stub.ContactsStub;
import com.motorola.bodyguard.util.BackgroundLooper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The first-run setup wizard, started by DashboardActivity on a fresh install. */
@RunWith(RobolectricTestRunner.class)
public class SetupTest {
    /**
     * A file URI relative to the working directory. It serves as the profile photo URI and as the
     * picker's result.
     */
    private static final Uri PHOTO = Uri.fromFile(new File("src/main/res/drawable/ic_profile_avatar.png"));
    private Context mApp;
    private Activity mDashboard;
    private Intent mSetupIntent;
    private SetupActivity mSetup;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // Registered before every test, so queries against the contacts authority reach the stub.
        // Starred 1 marks the entry the contacts step suggests; starred 0 must be searched for.
        Robolectric.setupContentProvider(ContactsStub.class, ContactsContract.AUTHORITY);
        phone("Ann Lee", "5550101", 1);
        phone("Bob Stone", "5550102", 0);
    }

    @Test
    public void wizardFromStartSavesContactsProfileAndEmergencyChoices() {
        profile(StructuredName.CONTENT_ITEM_TYPE, "Pat Owner", 0, null);
        profile(Phone.CONTENT_ITEM_TYPE, "5550199", 1, null);
        profile(Photo.CONTENT_ITEM_TYPE, null, 0, PHOTO.toString());
        startSetup();
        click(R.id.textViewPositive); // welcome
        // With a profile name present, the second press goes from the agreement straight to
        // contacts; withoutProfileUserInfoStep shows the other branch.
        click(R.id.textViewPositive); // I agree; the profile is found, so on to contacts

        // The starred contact is suggested; a typed name finds the other one.
        ListView list = (ListView) mSetup.findViewById(R.id.list);
        // Only the starred phone entry is suggested at first.
        assertEquals(1, list.getCount());
        list.getChildAt(0).findViewById(R.id.check_box).performClick();
        AutoCompleteTextView search = (AutoCompleteTextView) mSetup.findViewById(R.id.search_box);
        search.setText("bo");
        // What the drop-down does when its first row is tapped.
        search.getOnItemClickListener().onItemClick(null, null, 0, search.getAdapter().getItemId(0));
        drain();
        // The contact found by the search is added as a second row.
        assertEquals(2, list.getCount());

        // Next offers to text the invitation to the new contacts.
        click(R.id.textViewPositive);
        dialog("SendIntroSMS Dialog").getView().findViewById(R.id.positive).performClick();
        drain();
        // Only the last send is checked; its destination is the starred contact's number.
        assertEquals("5550101", shadowOf(SmsManager.getDefault())
                .getLastSentMultipartTextMessageParams().getDestinationAddress());

        // Emergency number: one of the alert contacts.
        ListView options = (ListView) mSetup.findViewById(R.id.list);
        // Row 1 picks an alert contact as the emergency number, which opens SetupEmerCon. Row 0,
        // used in invalidServiceNumberIsRefused, opens SetupEmerServ instead.
        options.performItemClick(options.getChildAt(1), 1, 1);
        drain();
        ListView people = (ListView) dialog("SetupEmerCon").getView().findViewById(R.id.list);
        assertEquals(2, people.getCount());
        // The first contact is kept so its number can be compared with the stored emergency
        // number.
        AlertContact chosen = (AlertContact) people.getAdapter().getItem(0);
        people.performItemClick(people.getChildAt(0), 0, 0);
        drain();
        click(R.id.textViewPositive);

        // Emergency action, then Done.
        mSetup.findViewById(R.id.alarm).performClick();
        click(R.id.textViewPositive);
        assertEquals(Activity.RESULT_OK, shadowOf(mSetup).getResultCode());
        // The wizard only sets its result code; the test hands that result back to the dashboard
        // for the same intent, which then shows the SetupDone dialog.
        shadowOf(mDashboard).receiveResult(mSetupIntent, Activity.RESULT_OK, null);
        drain();

        assertNotNull(mDashboard.getFragmentManager().findFragmentByTag("SetupDone"));
        List<String> names = new ArrayList<String>();
        for (AlertContact c : ((BodyguardApp) mApp).getDataManager().getAlertContacts()) {
            // Every contact added during setup must be stored as an emergency contact.
            assertTrue(c.isEmergencyContact());
            names.add(c.getName());
        }
        assertTrue(names.contains("Ann Lee") && names.contains("Bob Stone") && names.size() == 2);
        SharedPreferences p = prefs();
        assertTrue(p.getBoolean(s(R.string.app_setup_complete), false));
        assertEquals("Pat Owner", p.getString(s(R.string.profile_name), null));
        assertEquals("5550199", p.getString(s(R.string.profile_phone), null));
        assertTrue(new File(mApp.getFilesDir(), s(R.string.profile_pic_file)).exists());
        // The default passed here is true, so a missing key fails the check just as a stored true
        // would.
        assertFalse(p.getBoolean(s(R.string.emergency_type_is_service), true));
        assertEquals(chosen.getNumber(), p.getString(s(R.string.emergency_contact_number_key), null));
        // The alarm action is stored as 1, the same value the settings screen writes for it.
        assertEquals(1, p.getInt(s(R.string.settings_automated_actions), -1));
    }

    @Test
    public void withoutProfileUserInfoStepTakesNamePhoneAndPickedPhoto() {
        // No profile rows are inserted, so after the agreement the wizard shows the user info step
        // with name, phone and image.
        startSetup();
        click(R.id.textViewPositive);
        click(R.id.textViewPositive);

        ((EditText) mSetup.findViewById(R.id.name)).setText("Sam Field");
        ((EditText) mSetup.findViewById(R.id.phone)).setText("5550123");
        mSetup.findViewById(R.id.image).performClick();
        Intent picker = shadowOf(mSetup).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        shadowOf(mSetup).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(PHOTO));
        drain();
        click(R.id.textViewPositive);

        // The search box appearing shows that Next moved on to the contacts step.
        assertNotNull(mSetup.findViewById(R.id.search_box));
        assertEquals("Sam Field", prefs().getString(s(R.string.profile_name), null));
        assertEquals("5550123", prefs().getString(s(R.string.profile_phone), null));
        assertTrue(new File(mApp.getFilesDir(), s(R.string.profile_pic_file)).exists());
    }

    @Test
    public void contactsNextIsEnabledOnlyWhileAContactIsChecked() {
        toContacts();
        View next = mSetup.findViewById(R.id.textViewPositive);
        View check = ((ListView) mSetup.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.check_box);
        // Next starts disabled and follows the single check box: it is enabled when checked and
        // disabled again when cleared.
        assertFalse(next.isEnabled());
        check.performClick();
        assertTrue(next.isEnabled());
        check.performClick();
        assertFalse(next.isEnabled());
    }

    @Test
    public void invalidServiceNumberIsRefused() {
        toContacts();
        ((ListView) mSetup.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.check_box).performClick();
        click(R.id.textViewPositive);
        dialog("SendIntroSMS Dialog").getView().findViewById(R.id.negative).performClick();
        drain();

        ListView options = (ListView) mSetup.findViewById(R.id.list);
        options.performItemClick(options.getChildAt(0), 0, 0);
        drain();
        View number = dialog("SetupEmerServ").getView();
        ((EditText) number.findViewById(R.id.number)).setText("call help");
        number.findViewById(R.id.ok).performClick();
        drain();

        assertFalse(mSetup.findViewById(R.id.textViewPositive).isEnabled());
        assertFalse(prefs().contains(s(R.string.emergency_contact_service_key)));
    }

    @Test
    public void notNowOnAgreementClosesAppAndDetailsShowPolicyWithoutConsentBox() {
        startSetup();
        click(R.id.textViewPositive);
        mSetup.findViewById(R.id.view_details).performClick();
        Intent details = shadowOf(mSetup).getNextStartedActivity();
        Activity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, details).setup().get();
        // The details intent lacks the consent flag, so the policy screen hides the checkbox;
        // SettingsTest's privacy path shows it.
        assertEquals(View.GONE, policy.findViewById(R.id.checkbox).getVisibility());

        // Not now cancels the wizard, and the dashboard receiving RESULT_CANCELED must finish as
        // well.
        click(R.id.textViewNegative);
        assertTrue(mSetup.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(mSetup).getResultCode());
        shadowOf(mDashboard).receiveResult(mSetupIntent, Activity.RESULT_CANCELED, null);
        assertTrue(mDashboard.isFinishing());
        assertFalse(prefs().getBoolean(s(R.string.app_setup_complete), false));
        for (ShadowLog.LogItem hit : ShadowLog.getLogsForTag("Tracker")) {
            // Every message logged under the Tracker tag is checked, so no consent-given event may
            // be sent at any point.
            assertFalse(hit.msg, hit.msg.contains("&ea=USER_CONSENT_GIVEN"));
        }
    }

    private void startSetup() {
        mDashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        mSetupIntent = shadowOf(mDashboard).getNextStartedActivity();
        mSetup = (SetupActivity) Robolectric.buildActivity(SetupActivity.class, mSetupIntent)
                .setup().get();
    }

    /** Welcome, agreement and the profile found: the contacts step. */
    private void toContacts() {
        profile(StructuredName.CONTENT_ITEM_TYPE, "Pat Owner", 0, null);
        startSetup();
        click(R.id.textViewPositive);
        click(R.id.textViewPositive);
    }

    private DialogFragment dialog(String tag) {
        return (DialogFragment) mSetup.getFragmentManager().findFragmentByTag(tag);
    }

    private void click(int id) {
        mSetup.findViewById(id).performClick();
        drain();
    }

    private static void drain() {
        // Four rounds so that work passed back and forth between the background and main loopers
        // settles. Unlike SettingsTest's idle, these rounds do not advance the clock.
        for (int i = 0; i < 4; i++) {
            shadowOf(BackgroundLooper.getInstance()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void phone(String name, String number, int starred) {
        ContentValues v = new ContentValues();
        v.put(Phone.DISPLAY_NAME, name);
        v.put(Phone.NUMBER, number);
        // Starred 1 is the entry the wizard suggests; starred 0 is found only by searching.
        v.put(Phone.STARRED, starred);
        mApp.getContentResolver().insert(Phone.CONTENT_URI, v);
    }

    /**
     * Inserts one data row under the profile's data directory. DATA1 holds the name or the number
     * depending on mimetype, and PHOTO_URI is set only for the photo row.
     */
    private void profile(String mimetype, String data, int primary, String photo) {
        ContentValues v = new ContentValues();
        v.put(ContactsContract.Data.MIMETYPE, mimetype);
        v.put(ContactsContract.Data.DATA1, data);
        v.put(ContactsContract.Data.IS_PRIMARY, primary);
        v.put(ContactsContract.Data.PHOTO_URI, photo);
        mApp.getContentResolver().insert(Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI,
                ContactsContract.Contacts.Data.CONTENT_DIRECTORY), v);
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(mApp);
    }

    private String s(int id) {
        return mApp.getString(id);
    }
}
