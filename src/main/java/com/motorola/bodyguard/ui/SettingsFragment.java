/*
 * Builds the settings screen from bodyguard_settings_prefs and fills each preference's summary
 * from its stored value, writing defaults and migrated values back through one shared editor. The
 * emergency message and call-authorities entries keep their summaries in step with edits. The
 * automated-action and notify-people entries open dialogs targeted at this fragment, and
 * updateAutomatedAction and updatePeopleNotifOption set those summaries later. Taps on the version
 * row are counted through mUiHandler, which resets the count one second after each tap.
 * onCreateView also retitles the activity's custom action bar and hides its switch.
 */
package com.motorola.bodyguard.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.motorola.bodyguard.R;
import com.motorola.bodyguard.app.PrivacyPolicyActivity;
import com.motorola.bodyguard.util.Log;

public class SettingsFragment extends PreferenceFragment {

    /**
     * Request code passed to both dialogs along with this fragment as their target.
     */
    private static final int AUTO_ACTION_KEY = 1;
    /**
     * Message code that resets the version-row tap count.
     */
    private final static int SECRET_MESSAGE = 4;
    private static final String LOGTAG = SettingsFragment.class.getSimpleName();

    private EditTextPreference mAutoCallPref, mEmergencyMsgPref;
    private Preference mAutoActionPreference, mLicensePref, mPrivacyPref, mPeopleNotifPref;

    private int mSecCount = 0;

    /**
     * A blank value shows the default summary, and any other value is shown after a space;
     * returning true lets the preference store newValue.
     */
    private final Preference.OnPreferenceChangeListener mCallAuthoChangeListener = new Preference.OnPreferenceChangeListener() {
        public boolean onPreferenceChange (Preference preference, Object newValue) {
            Log.v(LOGTAG, "Freq changed to " + newValue);
            EditTextPreference editPref = (EditTextPreference) preference;
            if (TextUtils.isEmpty("" + newValue)) {
                editPref.setSummary(getString(R.string.settings_call_authorities_summary));
            } else {
                editPref.setSummary(" " + newValue);
            }
            return true;
        }
    };

    /**
     * Created with no looper argument, so it runs on the thread that constructs the fragment; any
     * message other than SECRET_MESSAGE throws.
     */
    private final Handler mUiHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SECRET_MESSAGE:
                mSecCount = 0;
                break;
            default:
                throw new IllegalArgumentException("Unknown message received");
            }
        }
    };

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        Log.v(LOGTAG, "onCreate()+");

        addPreferencesFromResource(R.xml.bodyguard_settings_prefs);

        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(getActivity().getApplicationContext());
        // One editor serves the number migration, the message default and the message listener
        // below, and each write is followed by apply.
        final SharedPreferences.Editor ed = preferences.edit();

        mAutoCallPref = (EditTextPreference) findPreference(getString(
                R.string.emergency_contact_service_key));
        mAutoCallPref.setOnPreferenceChangeListener(mCallAuthoChangeListener);
        // A number saved under the contact number key is moved to the service key
        boolean is_emergency_service = preferences.getBoolean(getString(R.string.emergency_type_is_service), false);
        // get the saved phone setting
        String emergency_num;
        // Once the flag has been written as true, later calls read the service key directly, so
        // the copy happens only on a pass where the flag is unset.
        if(is_emergency_service){
            emergency_num = preferences.getString(
                    getString(R.string.emergency_contact_service_key), null);
        } else {
            emergency_num = preferences.getString(
                    getString(R.string.emergency_contact_number_key), null);
            ed.putBoolean(getString(R.string.emergency_type_is_service), true);
            ed.putString(getString(R.string.emergency_contact_service_key), emergency_num);
            ed.apply();
        }
        // An empty number shows the call-authorities hint in place of a number.
        if(TextUtils.isEmpty(emergency_num)){
            mAutoCallPref.setSummary(getString(R.string.settings_call_authorities_summary));
        }else{
            mAutoCallPref.setSummary(""+emergency_num);
        }
        mAutoCallPref.setDefaultValue(emergency_num);

        mEmergencyMsgPref = (EditTextPreference) findPreference(
                getString(R.string.emergency_message_text));
        String emergency_message = preferences.getString(
                getString(R.string.emergency_message_text), null);
        // An empty stored message is replaced by the default message text, both as the summary and
        // in storage.
        if (TextUtils.isEmpty(emergency_message)) {
            mEmergencyMsgPref.setSummary(getString(R.string.panic_sms_body_without_url));
            ed.putString(getString(R.string.emergency_message_text),
                    getString(R.string.panic_sms_body_without_url));
            ed.apply();
        } else {
            mEmergencyMsgPref.setSummary(emergency_message);
        }
        // The summary now holds the stored or default message, so it also serves as the default
        // value.
        mEmergencyMsgPref.setDefaultValue(mEmergencyMsgPref.getSummary());
        mEmergencyMsgPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                EditTextPreference editPref = (EditTextPreference) preference;
                String message;

                if (TextUtils.isEmpty("" + newValue)) {
                    editPref.setSummary(getString(R.string.panic_sms_body_without_url));
                    message = getString(R.string.panic_sms_body_without_url);
                } else {
                    editPref.setSummary(" " + newValue);
                    message = "" + newValue;
                }
                // ed is the editor created in onCreate. Empty input stores the default message
                // text rather than nothing. The preference takes that text too, and false keeps it
                // from storing newValue itself, which would put the empty text back.
                ed.putString(editPref.getKey(), message);
                ed.apply();
                editPref.setText(message);
                return false;
            }
        });

        mAutoActionPreference =  findPreference(
                getString(R.string.settings_automated_actions));

        mAutoActionPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Activity host = getActivity();
                if (host != null) {
                    AutoActionsDialog dialog = new AutoActionsDialog();
                    // The dialog can reach this fragment through its target, and it sees
                    // AUTO_ACTION_KEY as the request code.
                    dialog.setTargetFragment(SettingsFragment.this, AUTO_ACTION_KEY);
                    dialog.show(host.getFragmentManager(),
                            "Automatic Action Dialog");
                }
                return true;
            }
        });

        // The stored int indexes auto_action_entries and defaults to index 2, so the array needs
        // at least three entries and the stored value must be a valid index.
        String[] auto_actions = getResources().getStringArray(R.array.auto_action_entries);
        Log.v(LOGTAG, "length - " + auto_actions.length);
        mAutoActionPreference.setSummary(auto_actions[preferences.getInt(
                getString(R.string.settings_automated_actions), 2)]);

        mPrivacyPref = findPreference("settings_privacy_policy_key");
        mPrivacyPref.setOnPreferenceClickListener(mPrivacyListener);

        mLicensePref = findPreference("settings_open_source_license_key");
        mLicensePref.setOnPreferenceClickListener(mLicenseListener);

        mPeopleNotifPref = findPreference(getString(R.string.settings_notify_people));

        // The stored string must be a constant name of NotifyPeopleOption, since valueOf throws
        // IllegalArgumentException for any other string; when nothing is stored, ALWAYS_ASK is
        // used.
        NotificationOptionsDialog.NotifyPeopleOption option = NotificationOptionsDialog.NotifyPeopleOption.valueOf(
                preferences.getString(getString(R.string.settings_notify_people),
                NotificationOptionsDialog.NotifyPeopleOption.ALWAYS_ASK.name()));

        switch(option) {
        case AUTO_NOTIFY:
            mPeopleNotifPref.setSummary(getString(R.string.settings_people_auto_notify));
            break;
        case NEVER_NOTIFY:
            mPeopleNotifPref.setSummary(getString(R.string.settings_people_never_notify));
            break;
        case ALWAYS_ASK:
            mPeopleNotifPref.setSummary(getString(R.string.settings_people_always_ask));
        default:
        }

        // Uses the same request code as the automated-action dialog.
        mPeopleNotifPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Activity host = getActivity();
                if (host != null) {
                    NotificationOptionsDialog dialog = new NotificationOptionsDialog();
                    dialog.setTargetFragment(SettingsFragment.this, AUTO_ACTION_KEY);
                    dialog.show(host.getFragmentManager(),
                            "Automatic Action Dialog");
                }
                return true;
            }
        });

        Preference appVersionPref = findPreference(getString(R.string.app_version));
        PackageManager packageManager = getActivity().getPackageManager();
        PackageInfo pInfo = null;
        try {
            pInfo = packageManager.getPackageInfo(
                    getActivity().getApplicationContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The versionName of the installed package supplies the summary text.
        String version = pInfo.versionName;
        appVersionPref.setSummary("Version " + version);

        // Each tap adds one to the count. The fifth tap shows a toast and resets the count, and
        // every other tap queues a reset one second later. Earlier resets are not cancelled, so
        // all five taps must fall within a second of the first: taps at 0, 0.3, 0.6, 0.9 and 1.2
        // seconds meet the first reset at 1.0 and end with a count of 1. Returning false leaves
        // the click unconsumed.
        appVersionPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                mSecCount = mSecCount + 1;
                Activity host = getActivity();

                if (host != null) {
                    if (mSecCount == 5) {
                        Toast.makeText(host.getApplicationContext(),
                                "Be safe, <3 Moto", Toast.LENGTH_SHORT).show();
                        mSecCount = 0;
                    } else {
                        mUiHandler.sendEmptyMessageDelayed(SECRET_MESSAGE, 1000);
                    }
                }
                return false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity's action bar must have a custom view containing R.id.title and
        // R.id.switch_button. The title is set and the switch hidden before the superclass builds
        // the preference list view.
        ActionBar actionBar = getActivity().getActionBar();
        TextView titleView = (TextView) actionBar.getCustomView().findViewById(R.id.title);
        titleView.setText(R.string.settings_actionbar_title);
        Switch sw = (Switch) actionBar.getCustomView().findViewById(R.id.switch_button);
        sw.setVisibility(View.INVISIBLE);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * The null check covers calls that arrive before onCreate has found the preference.
     */
    public void updateAutomatedAction(String actionString){
        if(mAutoActionPreference != null){
            this.mAutoActionPreference.setSummary(actionString);
        }
    }

    /**
     * The null check covers calls that arrive before onCreate has found the preference.
     */
    public void updatePeopleNotifOption(String actionString){
        if(mPeopleNotifPref != null){
            this.mPeopleNotifPref.setSummary(actionString);
        }
    }

    /**
     * Shows the licence dialog, tagged with the preference key.
     */
    private final Preference.OnPreferenceClickListener mLicenseListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            DialogFragment newFragment = OpenSourceLicenceDialogFragment.newInstance();
            newFragment.show(getFragmentManager(), "settings_open_source_license_key");
            return true;
        }
    };

    /**
     * Opens the privacy policy screen with SHOW_CONSENT_KEY set to true.
     */
    private final Preference.OnPreferenceClickListener mPrivacyListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {

            Intent privacyActivity = new Intent(getActivity(), PrivacyPolicyActivity.class);
            privacyActivity.putExtra(PrivacyPolicyActivity.SHOW_CONSENT_KEY, true);
            startActivity(privacyActivity);

            return true;
        }
    };

}
