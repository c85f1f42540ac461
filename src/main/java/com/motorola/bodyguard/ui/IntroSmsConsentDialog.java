/*
 * Shows a consent dialog asking whether to send an introductory SMS to alert contacts, and records
 * the user's choice between notifying automatically and always asking. The factory packs the alert
 * mode and a single-contact flag into the fragment arguments. onCreateView reads them back, and
 * the send button runs SendIntroAlertCommand on the shared background looper. The buttons and the
 * dialog's own dismissal all go through dismissDialog, whose behaviour depends on the mode: it
 * advances the setup flow for emergency contacts or finishes the host activity with RESULT_OK for
 * location sharing.
 */
package com.motorola.bodyguard.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.motorola.bodyguard.R;
import com.motorola.bodyguard.analytics.AnalyticsManager;
import com.motorola.bodyguard.app.AlertContact;
import com.motorola.bodyguard.app.BodyguardApp;
import com.motorola.bodyguard.app.DataManager;
import com.motorola.bodyguard.app.SendIntroAlertCommand;
import com.motorola.bodyguard.app.SendIntroAlertCommand.IntroAlertMode;
import com.motorola.bodyguard.app.SetupActivity;
import com.motorola.bodyguard.ui.NotificationOptionsDialog.NotifyPeopleOption;
import com.motorola.bodyguard.util.BackgroundLooper;
import com.motorola.bodyguard.util.Log;

import java.util.List;

public class IntroSmsConsentDialog extends DialogFragment {
    private static final String LOGTAG = IntroSmsConsentDialog.class.getSimpleName();
    private CheckBox mAlwaysSend;
    private SendIntroAlertCommand.IntroAlertMode mMode;

    /**
     * Arguments survive fragment re-creation, so the mode is stored by enum name and parsed back
     * with valueOf in onCreateView.
     */
    public static IntroSmsConsentDialog getInstance(SendIntroAlertCommand.IntroAlertMode mode, boolean individual_contact) {
        IntroSmsConsentDialog dialog = new IntroSmsConsentDialog();
        Bundle args = new Bundle();
        args.putString("msg_type", mode.name());
        args.putBoolean("individual_contact", individual_contact);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.v(LOGTAG, "onCreateView+");
        final View rootView = inflater.inflate(R.layout.dialog_intro_sms_consent, container, false);
        final Activity host = getActivity();
        // Without a host activity no button gets a listener and mMode stays null; dismissDialog
        // then does nothing because it also checks the host.
        if (host != null) {
            final AnalyticsManager analyticsManager = new AnalyticsManager(host.getApplicationContext());
            final Bundle args = getArguments();

            mMode = IntroAlertMode.valueOf(args.getString("msg_type"));

            final Button send = (Button) rootView.findViewById(R.id.positive);
            send.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    analyticsManager.sendEvent("INTRO_SMS", "SEND_CLICK", "", "0");

                    // initialize and launch the background thread
                    // encapsulate the long-running work in a background thread to free the UI thread
                    Handler backgroundHandler = new Handler(BackgroundLooper.getInstance());
                    // The contact lookup and sending run on the background looper; the dialog is
                    // dismissed right away without waiting for the send to finish.
                    backgroundHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            BodyguardApp app = (BodyguardApp) host.getApplicationContext();
                            DataManager dm = app.getDataManager();
                            List<AlertContact> contacts = dm.getAlertContacts();
                            boolean individual_contact = args.getBoolean("individual_contact");
                            // When the flag is set, only the first stored contact receives the
                            // message, through a one-element view of the list.
                            if (individual_contact) {
                                // send a intro message to a single contact
                                contacts = contacts.subList(0, 1);
                            }
                            SendIntroAlertCommand command = new SendIntroAlertCommand(mMode, contacts);
                            command.execute(host);

                        }
                    });

                    dismissDialog();
                }
            });

            final Button cancel = (Button) rootView.findViewById(R.id.negative);
            cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    analyticsManager.sendEvent("INTRO_SMS", "CANCEL_CLICK", "", "0");
                    dismissDialog();
                }
            });

            mAlwaysSend = (CheckBox) rootView.findViewById(R.id.checkbox);
            // Checking stores AUTO_NOTIFY as the notify-people setting and reduces the dialog to a
            // single OK button. Unchecking stores ALWAYS_ASK and restores the cancel and send
            // pair. Each change is written asynchronously with apply().
            mAlwaysSend.setOnCheckedChangeListener(new OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(host.getApplicationContext());
                    SharedPreferences.Editor ed = preferences.edit();
                    if (isChecked) {
                        analyticsManager.sendEvent("INTRO_SMS_OPTION", "AUTO_NOTIFY", "", "0");
                        cancel.setVisibility(View.GONE);
                        send.setText(getString(android.R.string.ok));
                        ed.putString(getString(R.string.settings_notify_people), NotifyPeopleOption.AUTO_NOTIFY.name());
                    } else {
                        analyticsManager.sendEvent("INTRO_SMS_OPTION", "ALWAYS_ASK", "", "0");
                        cancel.setVisibility(View.VISIBLE);
                        send.setText(getString(R.string.action_send_msg));
                        ed.putString(getString(R.string.settings_notify_people), NotifyPeopleOption.ALWAYS_ASK.name());
                    }
                    ed.apply();
                }
            });
        }
        return rootView;
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Dismissals not made by the buttons, such as pressing back, take the same mode-specific
        // exit.
        dismissDialog();
    }


    /**
     * Emergency-contact mode tells SetupActivity to recompute its setup step before closing the
     * dialog. Location-share mode finishes the whole host with RESULT_OK. Any other mode leaves
     * the dialog as it is.
     */
    private void dismissDialog() {
        Activity host = getActivity();
        if ( host != null ) {
            // return to the setup activity for any addition step
            if ( mMode == IntroAlertMode.EMERGENCY_CONTACT ) {
                if ( host instanceof SetupActivity ) {
                    ((SetupActivity) host).updateSetupState();
                }
                dismiss();
            } else if (mMode == IntroAlertMode.LOCATION_SHARE_CONTACT) {
                host.setResult(Activity.RESULT_OK);
                host.finish();
            }
        }
    }

}
