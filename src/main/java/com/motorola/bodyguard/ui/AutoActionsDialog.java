/*
 * Shows a dialog with three radio choices for the automated action: call, alarm or none. It
 * pre-selects the choice stored in the default shared preferences. Done writes the chosen value
 * back, passes the matching label to the target SettingsFragment and dismisses; Cancel dismisses
 * without writing.
 */
package com.motorola.bodyguard.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

import com.motorola.bodyguard.R;
import com.motorola.bodyguard.util.Log;

/**
 * Fragment that implements the automatic action dialog. It lets
 * the user choose the automated action (call, alarm or none) and
 * stores the choice in the default shared preferences.
 *
 */
public class AutoActionsDialog extends DialogFragment {

    private static final String LOGTAG = BodyguardDialog.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.v(LOGTAG, "onCreateView+");
        // Inflated with attachToRoot false, because the dialog adds the returned view itself.
        View dialogView = inflater.inflate(R.layout.auto_actions_dialog, container, false);
        final Activity activity = getActivity();
        if (activity == null) {
            // With no activity no view is returned, so the dialog has no content.
            dialogView = null;
        } else {
            final RadioGroup radioGroup = (RadioGroup) dialogView.findViewById(R.id.radio_actions);
            // The listener only logs; the choice is read from the group when Done is pressed.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    Log.v(LOGTAG, "Checked - " + checkedId);
                }
            });

            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity
                    .getApplicationContext());
            // 0 = call, 1 = alarm, 2 = none (default)
            int mode = pref.getInt(activity.getString(R.string.settings_automated_actions), 2);
            switch (mode) {
                case 0:
                    radioGroup.check(R.id.radio_call);
                    break;
                case 1:
                    radioGroup.check(R.id.radio_alarm);
                    break;
                case 2:
                    radioGroup.check(R.id.radio_none);
                    break;
                // An unknown stored value leaves the layout's own checked state.
                default:
                    break;
            }

            Button done = (Button) dialogView.findViewById(R.id.positive);
            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity
                            .getApplicationContext());
                    SharedPreferences.Editor ed = pref.edit();
                    // The caller sets the target fragment; when it is null the label update is
                    // skipped but the preference is still written.
                    SettingsFragment frag = (SettingsFragment) getTargetFragment();
                    // Each button writes the same number that the preselection switch above maps
                    // back to it.
                    switch (radioGroup.getCheckedRadioButtonId()) {
                        case R.id.radio_none:
                            ed.putInt(activity.getString(R.string.settings_automated_actions), 2);
                            if (frag != null) {
                                frag.updateAutomatedAction(activity
                                        .getString(R.string.settings_automatic_actions_none));
                            }
                            break;
                        case R.id.radio_call:
                            ed.putInt(activity.getString(R.string.settings_automated_actions), 0);
                            if (frag != null) {
                                frag.updateAutomatedAction(activity
                                        .getString(R.string.settings_automatic_actions_call));
                            }
                            break;
                        case R.id.radio_alarm:
                            ed.putInt(activity.getString(R.string.settings_automated_actions), 1);
                            if (frag != null) {
                                frag.updateAutomatedAction(activity
                                        .getString(R.string.settings_automatic_actions_alarm));
                            }
                            break;
                        // With no button checked the id is -1, so nothing is written.
                        default:
                            break;
                    }
                    // apply writes in the background, so the dialog can be dismissed at once.
                    ed.apply();
                    dismissAllowingStateLoss();
                }
            });

            Button cancel = (Button) dialogView.findViewById(R.id.negative);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses without touching the stored preference.
                    dismissAllowingStateLoss();
                }
            });
        }
        return dialogView;
    }

}
