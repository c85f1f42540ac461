/*
 * Setup step where the user chooses what happens automatically in an emergency by checking a radio
 * button. Each check change logs an analytics event and a check-in click, then stores an int code
 * in the settings_automated_actions preference: 0 to call, 1 to sound an alarm, 2 for neither. The
 * positive action stays disabled until the first choice and has no work of its own, because every
 * choice is saved as it is made.
 */
package com.motorola.bodyguard.ui;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.motorola.bodyguard.R;
import com.motorola.bodyguard.analytics.AnalyticsManager;
import com.motorola.bodyguard.analytics.BodyguardCheckIn;
import com.motorola.bodyguard.app.AbstractSetupActivity;
import com.motorola.bodyguard.util.Log;

/**
 *  Set the emergency option for the user
 */
public class SetupEmergencyActionFragment extends SetupFragment {

    private final static String LOGTAG = SetupEmergencyActionFragment.class.getSimpleName();

    /**
     * Set in onCreateView, before any check change can reach the listener.
     */
    private SharedPreferences mPref;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.v(LOGTAG, "onCreateView+");

        View rootView = inflater.inflate(R.layout.fragment_setup_emer_action, container, false);

        AbstractSetupActivity a = (AbstractSetupActivity) getActivity();

        RadioGroup list = (RadioGroup) rootView.findViewById(R.id.list);
        list.setOnCheckedChangeListener(mListener);

        mPref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

        // Done stays disabled until an option is picked.
        a.enablePositiveAction(false);

        return rootView;
    }

    @Override
    public void onPositiveAction() {
        // nothing - we already saved the pref at every press
    }

    @Override
    public void onNegativeAction() {
        // nothing to do to help user set emergency
    }

    /**
     * Maps the checked button to its action code. An unknown id leaves the code at -1, which is
     * still saved and still enables Done.
     */
    private RadioGroup.OnCheckedChangeListener mListener = new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            AbstractSetupActivity a = (AbstractSetupActivity) getActivity();
            if (a != null) {
                // A new AnalyticsManager is created for each change.
                AnalyticsManager analyticsManager = new AnalyticsManager(a.getApplicationContext());

                int action = -1;
                switch(checkedId) {
                    case R.id.call:
                        action = 0;
                        analyticsManager.sendEvent(
                                AnalyticsManager.SETTINGS_CATEGORY,
                                "AUTO_EMERGENCY_ACTION",
                                "AUTO_CALL", "0");
                        BodyguardCheckIn.getInstance().logClickEvent(a,
                                AnalyticsManager.SETTINGS_CATEGORY,
                                "AUTO_EMERGENCY_ACTION",
                                "AUTO_CALL");
                        break;
                    case R.id.alarm:
                        action = 1;
                        analyticsManager.sendEvent(
                                AnalyticsManager.SETTINGS_CATEGORY,
                                "AUTO_EMERGENCY_ACTION",
                                "AUTO_SOUND_ALARM", "0");
                        BodyguardCheckIn.getInstance().logClickEvent(a,
                                AnalyticsManager.SETTINGS_CATEGORY,
                                "AUTO_EMERGENCY_ACTION",
                                "AUTO_SOUND_ALARM");
                        break;
                    case R.id.neither:
                        action = 2;
                        analyticsManager.sendEvent(
                                AnalyticsManager.SETTINGS_CATEGORY,
                                "AUTO_EMERGENCY_ACTION",
                                "NONE", "0");
                        BodyguardCheckIn.getInstance().logClickEvent(a,
                                AnalyticsManager.SETTINGS_CATEGORY,
                                "AUTO_EMERGENCY_ACTION",
                                "NONE");
                        break;
                    default:
                        Log.e(LOGTAG, "Unknown radio button selected!");
                }

                // Save the chosen action
                Resources r = a.getResources();

                Editor e = mPref.edit();
                e.putInt(r.getString(R.string.settings_automated_actions), action);
                // apply writes the preference asynchronously and does not wait for the write to
                // finish.
                e.apply();

                // Enabled after the first choice, since onCreateView disabled it.
                a.enablePositiveAction(true);
            }
        }
    };
}
