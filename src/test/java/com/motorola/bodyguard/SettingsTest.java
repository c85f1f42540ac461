/*
 * Opens each screen through the dashboard's drawer and checks what the settings, privacy, profile
 * and help screens store and show. open builds one DashboardActivity per test with setup already
 * marked complete, clicks a drawer row and returns the fragment in R.id.fragment. click finds a
 * settings row by its preference key and clicks it; choose and uncheckConsent build on it. After
 * every user step, idle runs the background and main loopers in turn, so work passed between them
 * has finished before anything is asserted.
 */
package com.motorola.bodyguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.motorola.bodyguard.app.AlertContact;
import com.motorola.bodyguard.app.BodyguardApp;
import com.motorola.bodyguard.app.BodyguardService;
import com.motorola.bodyguard.app.DashboardActivity;
import com.motorola.bodyguard.app.HelpDetailsActivity;
import com.motorola.bodyguard.app.PrivacyPolicyActivity;
import com.motorola.bodyguard.app.SetupActivity;
import com.motorola.bodyguard.util.BackgroundLooper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.Scanner;

/** Settings, turn off, privacy, licences, the user profile and help, each opened from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Positions of rows in the drawer list, as passed to performItemClick. Reordering the drawer
     * changes which screen each test opens.
     */
    private static final int PROFILE = 0, DASHBOARD = 1, SETTINGS = 4, HELP = 5;

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Built by the first open call and reused by later ones in the same test. Drawer clicks,
     * started activities and dialogs are therefore all looked up on this one activity.
     */
    private DashboardActivity dashboard;

    private void idle() {
        // Three rounds, because a task on one looper may post to the other. Each main round also
        // advances the clock 100 ms, so delayed posts of up to 300 ms in total get to run.
        for (int i = 0; i < 3; i++) {
            shadowOf(BackgroundLooper.getInstance()).idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Starts the set-up app and clicks the drawer row at position; returns the screen shown. */
    private <T> T open(int position) {
        if (dashboard == null) {
            // Committed before the activity is built so that DashboardActivity shows the dashboard
            // instead of starting setup, as StartTest shows for a fresh install.
            prefs.edit().putBoolean(app.getString(R.string.app_setup_complete), true).commit();
            dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        }
        ListView drawer = dashboard.findViewById(R.id.left_drawer);
        shadowOf(drawer).performItemClick(position);
        idle();
        // The cast to T is unchecked: the caller's variable type picks T, and a fragment of
        // another type fails with ClassCastException at the caller.
        return (T) dashboard.getFragmentManager().findFragmentById(R.id.fragment);
    }

    /** Clicks the settings row whose preference has key. */
    private Preference click(PreferenceFragment settings, String key) {
        ListView list = settings.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            // The list's items are the fragment's Preference objects, so a row is matched by its
            // key rather than by its position.
            Preference p = (Preference) list.getItemAtPosition(i);
            if (key.equals(p.getKey())) {
                shadowOf(list).performItemClick(i);
                idle();
                return p;
            }
        }
        // Reached when no row has the key; the error message carries the key that was looked for.
        throw new AssertionError(key);
    }

    @Test
    public void messageSettingsAreWhatTheAlertSends() {
        PreferenceFragment settings = open(SETTINGS);
        EditTextPreference message = (EditTextPreference) click(settings,
                app.getString(R.string.emergency_message_text));
        message.getEditText().setText("Help, I fell on the trail");
        ((AlertDialog) message.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((Spinner) settings.getView().findViewById(R.id.freq_spinner)).setSelection(1);
        idle();
        // The summary is the saved message with one leading space.
        assertEquals(" Help, I fell on the trail", message.getSummary());

        // panic mode, as the alarm set by AlertContactsCommand hands it to BodyguardService
        BodyguardApp bodyguard = (BodyguardApp) app;
        bodyguard.getDataManager().addAlertContact(new AlertContact("Ann", "555", null, true));
        bodyguard.setMode(BodyguardApp.AppMode.PANIC_MODE);
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(false);
        idle();
        // now is read before the service runs. Its next alarm therefore falls slightly after now
        // plus the interval, which the tolerance below absorbs.
        long now = System.currentTimeMillis();
        // handleIntent runs the service's work once, synchronously on the test thread, with the
        // action and the first_message extra that start an alert.
        Robolectric.buildIntentService(BodyguardService.class, new Intent(
                "com.motorola.bodyguard.ALERT_CONTACTS").putExtra("first_message", true))
                .create().handleIntent();
        idle();
        assertTrue(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams()
                .getParts().get(0).startsWith("Help, I fell on the trail"));
        long next = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().triggerAtTime;
        // Compares as doubles with a 5000 ms delta: expected 600000 ms, so any trigger time from
        // 595000 to 605000 ms after now passes.
        assertEquals(10 * 60 * 1000, next - now, 5000);
    }

    @Test
    public void clearedMessageGoesBackToTheDefault() {
        PreferenceFragment settings = open(SETTINGS);
        EditTextPreference message = (EditTextPreference) click(settings,
                app.getString(R.string.emergency_message_text));
        // An empty message is confirmed. The stored value and the summary must both become
        // panic_sms_body_without_url, with no leading space, unlike the summary of a typed
        // message.
        message.getEditText().setText("");
        ((AlertDialog) message.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        String standard = app.getString(R.string.panic_sms_body_without_url);
        assertEquals(standard, prefs.getString(app.getString(R.string.emergency_message_text), null));
        assertEquals(standard, message.getSummary());
    }

    @Test
    public void frequencyIsNotRewrittenByOpeningSettings() {
        String key = app.getString(R.string.emergency_message_frequency);
        // 15 minutes is stored before settings open. The spinner must show it at position 2 and
        // leave the stored int unchanged, so building the screen may not write the spinner's
        // default back.
        prefs.edit().putInt(key, 15).commit();
        PreferenceFragment settings = open(SETTINGS);
        assertEquals(2, ((Spinner) settings.getView().findViewById(R.id.freq_spinner))
                .getSelectedItemPosition());
        assertEquals(15, prefs.getInt(key, 0));
    }

    @Test
    public void settingsShowTheSetupNumberAndTheVersion() {
        // Only the setup key is written. The settings screen must show that number under the
        // service key and also copy it into preferences under that key.
        prefs.edit().putString(app.getString(R.string.emergency_contact_number_key), "555").commit();
        PreferenceFragment settings = open(SETTINGS);
        assertEquals("555", settings.findPreference(
                app.getString(R.string.emergency_contact_service_key)).getSummary());
        assertEquals("555", prefs.getString(app.getString(R.string.emergency_contact_service_key), null));
        assertEquals("Version 1.0",
                settings.findPreference(app.getString(R.string.app_version)).getSummary());
    }

    /** Clicks the row, checks radio in the dialog it opens, then Done; returns the row. */
    private Preference choose(PreferenceFragment settings, int key, int radio) {
        // Both rows checked by the next test open a dialog under the same tag, "Automatic Action
        // Dialog". R.id.positive is its Done button.
        Preference pref = click(settings, app.getString(key));
        View dialog = ((DialogFragment) dashboard.getFragmentManager()
                .findFragmentByTag("Automatic Action Dialog")).getView();
        dialog.findViewById(radio).performClick();
        dialog.findViewById(R.id.positive).performClick();
        idle();
        return pref;
    }

    @Test
    public void choicesAreStoredAsTheirReadersExpect() {
        PreferenceFragment settings = open(SETTINGS);
        Preference action = choose(settings, R.string.settings_automated_actions, R.id.radio_alarm);
        // The alarm choice is stored as the int 1, while the notify choice below is stored as the
        // enum name string. Each preference keeps the form its reader expects.
        assertEquals(1, prefs.getInt(app.getString(R.string.settings_automated_actions), -1));
        assertEquals(app.getString(R.string.settings_automatic_actions_alarm), action.getSummary());
        Preference notify = choose(settings, R.string.settings_notify_people, R.id.radio_never_notify);
        assertEquals("NEVER_NOTIFY", prefs.getString(app.getString(R.string.settings_notify_people), null));
        assertEquals(app.getString(R.string.settings_people_never_notify), notify.getSummary());
    }

    @Test
    public void licencesShowTheNotice() throws Exception {
        // open's T is inferred as PreferenceFragment from click's parameter type.
        click(open(SETTINGS), "settings_open_source_license_key");
        // The licence dialog is found under a tag equal to the preference key.
        WebView web = ((DialogFragment) dashboard.getFragmentManager()
                .findFragmentByTag("settings_open_source_license_key")).getDialog().findViewById(R.id.license_view);
        assertEquals("file:///android_res/raw/notice.html", shadowOf(web).getLastLoadedUrl());
        // With the delimiter \A, the Scanner returns the whole raw resource as a single token.
        String notice = new Scanner(app.getResources().openRawResource(R.raw.notice)).useDelimiter("\\A").next();
        assertTrue(notice.contains("Gson") && notice.contains("Apache License, Version 2.0"));
    }

    /** Settings, privacy policy, consent unchecked: returns the privacy screen with the turn-off dialog. */
    private PrivacyPolicyActivity uncheckConsent() {
        click(open(SETTINGS), "settings_privacy_policy_key");
        // The privacy row starts PrivacyPolicyActivity with SHOW_CONSENT_KEY true. That activity
        // is built from the captured intent, since nothing launches it by itself.
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra(PrivacyPolicyActivity.SHOW_CONSENT_KEY, false));
        PrivacyPolicyActivity privacy = Robolectric.buildActivity(PrivacyPolicyActivity.class, intent)
                .setup().get();
        CheckBox consent = privacy.findViewById(R.id.checkbox);
        assertEquals(View.VISIBLE, consent.getVisibility());
        // Clicking the box toggles it. The callers then find TurnOffAppDialogFragment on the
        // privacy activity.
        consent.performClick();
        idle();
        assertTrue(consent.isChecked());
        return privacy;
    }

    @Test
    public void turnOffLeavesAFreshInstall() throws Exception {
        ((BodyguardApp) app).getDataManager().addAlertContact(new AlertContact("Ann", "555", null, true));
        // An empty file is made in the files directory so that the wipe has a file to delete; the
        // check below expects none left.
        new FileOutputStream(new File(app.getFilesDir(), "profile_pic.jpg")).close();
        AlarmManager am = app.getSystemService(AlarmManager.class);
        for (String action : new String[] {"com.motorola.bodyguard.ALERT_CONTACTS",
                "com.motorola.bodyguard.FOLLOW_ME_UPDATE_LOCATION"}) {
            // as BodyguardService and FollowMeCommand schedule their next message
            Intent i = new Intent(action).setPackage(app.getPackageName());
            // Both alarms use request code 0 and FLAG_ONE_SHOT, but their actions differ, so they
            // are two separate PendingIntents. The wipe must cancel both.
            am.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000,
                    PendingIntent.getBroadcast(app, 0, i, PendingIntent.FLAG_ONE_SHOT));
        }
        PrivacyPolicyActivity privacy = uncheckConsent();
        View dialog = ((DialogFragment) privacy.getFragmentManager()
                .findFragmentByTag("TurnOffAppDialogFragment")).getView();
        dialog.findViewById(R.id.ok).performClick();
        // The clearing layout is already visible before any looper runs, so OK shows it at once
        // while the wipe is still queued.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.clearing_data_layout).getVisibility());
        idle();

        // only the mode that the wipe itself sets back to SAFE_MODE
        assertEquals(Collections.singleton(app.getString(R.string.app_mode)), prefs.getAll().keySet());
        assertEquals(0, app.getFilesDir().list().length);
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
        assertTrue(((BodyguardApp) app).getDataManager().getAlertContacts().isEmpty());
        assertTrue(privacy.isFinishing());
        // The restart intent is replayed into a new DashboardActivity. Because the setup flag was
        // wiped, that activity starts SetupActivity, as a fresh install does.
        Intent restart = shadowOf(privacy).getNextStartedActivity();
        Activity start = Robolectric.buildActivity(DashboardActivity.class, restart).setup().get();
        assertEquals(SetupActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void turnOffCancelKeepsData() {
        PrivacyPolicyActivity privacy = uncheckConsent();
        DialogFragment dialog = (DialogFragment) privacy.getFragmentManager()
                .findFragmentByTag("TurnOffAppDialogFragment");
        dialog.getView().findViewById(R.id.cancel).performClick();
        idle();
        // Cancel removes the dialog, and the setup flag committed by open() is still true.
        assertFalse(dialog.isAdded());
        assertTrue(prefs.getBoolean(app.getString(R.string.app_setup_complete), false));
    }

    @Test
    public void profileEditsAreSavedAndShownInTheDrawer() throws Exception {
        // A 40×40 PNG in the cache directory serves as the picked photo.
        File photo = new File(app.getCacheDir(), "me.png");
        android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new FileOutputStream(photo));
        android.app.Fragment profile = open(PROFILE);
        View root = profile.getView();
        ((EditText) root.findViewById(R.id.name)).setText("Ann Smith");
        ((EditText) root.findViewById(R.id.phone)).setText("555 0100");
        ImageView image = root.findViewById(R.id.image);
        // The old drawable is kept so that the pick can be checked by identity rather than by
        // content.
        Drawable avatar = image.getDrawable();
        image.performClick();
        // The image click starts ACTION_PICK for a result through the dashboard. receiveResult
        // then returns the file URI to that same request.
        Intent pick = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(dashboard).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle();
        assertNotSame(avatar, image.getDrawable());

        // The phone and the picture file are asserted only after moving to the dashboard screen.
        // These checks therefore depend on leaving the profile screen to store the edits.
        open(DASHBOARD);
        assertEquals("555 0100", prefs.getString(app.getString(R.string.profile_phone), null));
        assertTrue(new File(app.getFilesDir(), "profile_pic.jpg").length() > 0);

        // the drawer rows are rebound on the next navigation
        profile = open(PROFILE);
        // Child 0 of the drawer list is its header row, which must show the saved name.
        View header = ((ListView) dashboard.findViewById(R.id.left_drawer)).getChildAt(0);
        assertEquals("Ann Smith", ((TextView) header.findViewById(R.id.text)).getText().toString());
        assertEquals("Ann Smith", ((EditText) profile.getView().findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void photoPickedWhileTheDashboardIsRecreatedReachesTheProfile() {
        // Builds the controller itself rather than through open, so that it can recreate the
        // activity later. open then reuses the dashboard field set here.
        prefs.edit().putBoolean(app.getString(R.string.app_setup_complete), true).commit();
        ActivityController<DashboardActivity> controller =
                Robolectric.buildActivity(DashboardActivity.class).setup();
        dashboard = controller.get();
        android.app.Fragment profile = open(PROFILE);
        profile.getView().findViewById(R.id.image).performClick();
        Intent pick = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        // The activity is recreated between the pick request and its result. The result goes to
        // the new instance, so the image must be looked up again in the recreated fragment.
        dashboard = controller.recreate().get();
        ImageView image = dashboard.getFragmentManager().findFragmentById(R.id.fragment)
                .getView().findViewById(R.id.image);
        Drawable avatar = image.getDrawable();
        shadowOf(dashboard).receiveResult(pick, Activity.RESULT_OK, new Intent()
                .setData(Uri.fromFile(new File("src/main/res/drawable/ic_profile_avatar.png"))));
        idle();
        assertNotSame(avatar, image.getDrawable());
    }

    @Test
    public void helpTopicOpensItsPage() {
        android.app.Fragment help = open(HELP);
        help.getView().findViewById(R.id.tvMeetMe).performClick();
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        // The meet-me topic is passed as the int 3 under topic_key.
        assertEquals(3, intent.getIntExtra(app.getString(R.string.topic_key), -1));
        Activity page = Robolectric.buildActivity(HelpDetailsActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.meet_me), page.getActionBar().getTitle());
        ViewGroup content = page.findViewById(android.R.id.content);
        // The help page content is the first child of android.R.id.content and must be a
        // ScrollView.
        assertTrue(content.getChildAt(0) instanceof ScrollView);
    }

    @Test
    public void helpWithoutATopicCloses() {
        // An intent without a topic extra must leave the activity finishing as soon as setup()
        // returns.
        assertTrue(Robolectric.buildActivity(HelpDetailsActivity.class).setup().get().isFinishing());
    }
}
