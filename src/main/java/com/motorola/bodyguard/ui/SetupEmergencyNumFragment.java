/*
 * Lets the user choose, during setup, between a local emergency services number and a personal
 * emergency contact, shown as a two-row single-choice list. Tapping a row marks its option object
 * selected, toggles the radio buttons directly, and opens a dialog that targets this fragment,
 * using the row position as the request code. reload() then reads the saved choice from default
 * shared preferences and marks that row configured, which is what enables the host's positive
 * action. onPositiveAction reports the saved choice to both analytics channels and saves nothing
 * itself.
 */
package com.motorola.bodyguard.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.motorola.bodyguard.R;
import com.motorola.bodyguard.analytics.AnalyticsManager;
import com.motorola.bodyguard.analytics.BodyguardCheckIn;
import com.motorola.bodyguard.app.AbstractSetupActivity;
import com.motorola.bodyguard.util.Log;
import com.motorola.bodyguard.util.Utils;

public class SetupEmergencyNumFragment extends SetupFragment {
    private static final String LOGTAG = SetupEmergencyNumFragment.class.getSimpleName();

    /**
     * Row indices that must match the order in which onCreateView adds the two options; they also
     * serve as the request codes passed to each dialog's target fragment.
     */
    private static final int EMERGENCY_SERVICE_POSITION = 0;
    private static final int EMERGENCY_CONTACT_POSITION = 1;

    private EmergencyNumberAdapter mAdapter;
    private SharedPreferences mPref;
    /**
     * The row view whose radio button is currently checked, set by getView and by clicks, so the
     * next click can uncheck it without waiting for a redraw.
     */
    private View mLastSelectedView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.v(LOGTAG, "onCreateView+");

        View rootView = inflater.inflate(R.layout.fragment_setup_emer_number,
                container, false);
        AbstractSetupActivity hostActivity = (AbstractSetupActivity) getActivity();
        Resources res = hostActivity.getResources();

        // reload and onPositiveAction both read this, so they depend on onCreateView having run
        // first.
        mPref = PreferenceManager.getDefaultSharedPreferences(hostActivity.getApplicationContext());

        ListView listView = (ListView) rootView.findViewById(R.id.list);

        mAdapter = new EmergencyNumberAdapter(hostActivity);
        // The service row goes in first (position 0) and the contact row second (position 1); both
        // start unselected and unconfigured.
        mAdapter.add(new EmergencyNumberOption(res.getString(R.string.setup_local_emergency_services_number_title),
                res.getString(R.string.setup_local_emergency_services_number_tag), false));
        mAdapter.add(new EmergencyNumberOption(res.getString(R.string.setup_emergency_contact_title),
                res.getString(R.string.setup_emergency_contact_tag), false));

        listView.setAdapter(mAdapter);
        listView.setItemsCanFocus(false);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(mClickListener);

        // Next stays disabled until reload marks an option configured, or until a click lands on
        // an option that is already configured.
        hostActivity.enablePositiveAction(false);

        return rootView;
    }

    /**
     * Copies the saved choice into its row: the number for the service type, the name for the
     * contact type. The row is marked selected and configured, and the other row is deselected.
     * For example, a true type flag with a valid number puts that number under row 0 and enables
     * Next. Does nothing while the fragment is detached.
     */
    public void reload() {
        AbstractSetupActivity hostActivity = (AbstractSetupActivity) getActivity();
        if (hostActivity != null) {
            Context context = hostActivity.getApplicationContext();
            Resources res = context.getResources();

            boolean isEmergencyService = mPref.getBoolean(
                    res.getString(R.string.emergency_type_is_service), true /* default */);
            if (isEmergencyService) {
                String number = mPref.getString(
                        res.getString(R.string.emergency_contact_service_key), null);

                // A missing or invalid service number returns before any row changes, so Next
                // keeps its previous state.
                if (!Utils.isValidPhoneNumber(number)) {
                    Log.w(LOGTAG, "User saved illegal service number. Ignoring!");
                    return;
                }

                EmergencyNumberOption op = mAdapter.getItem(EMERGENCY_SERVICE_POSITION);
                EmergencyNumberOption otherOp = mAdapter.getItem(EMERGENCY_CONTACT_POSITION);

                op.mDesc = number;
                op.mSelected = true;
                op.mConfigured = true;
                otherOp.mSelected = false;
            } else {
                // The contact name is not validated; a null name is shown as the row description
                // as it is.
                String name = mPref.getString(res.getString(R.string.emergency_contact_name_key),
                        null);

                EmergencyNumberOption op = mAdapter.getItem(EMERGENCY_CONTACT_POSITION);
                EmergencyNumberOption otherOp = mAdapter.getItem(EMERGENCY_SERVICE_POSITION);

                op.mDesc = name;
                op.mSelected = true;
                op.mConfigured = true;
                otherOp.mSelected = false;
            }

            // Redraws so getView rebinds the radio buttons and texts from the updated options.
            mAdapter.notifyDataSetChanged();
            hostActivity.enablePositiveAction(true);
        }
    }

    /**
     * Renders each option as a radio button with a title and a description. The views keep no
     * state beyond what getView copies from the option.
     */
    private class EmergencyNumberAdapter extends ArrayAdapter<EmergencyNumberOption> {
        private Activity mActivity;

        public EmergencyNumberAdapter(Activity activity) {
            super(activity, 0);
            mActivity = activity;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is ignored, so each redraw
            // rebuilds both rows.
            View view = mActivity.getLayoutInflater().inflate(R.layout.emergency_number_item,
                    parent, false);

            RadioButton button = (RadioButton) view.findViewById(R.id.button);
            TextView title = (TextView) view.findViewById(R.id.title);
            TextView desc = (TextView) view.findViewById(R.id.desc);

            EmergencyNumberOption op = getItem(position);
            title.setText(op.mTitle);
            desc.setText(op.mDesc);

            // Remembers the selected row's view so the click listener can uncheck it later.
            if (op.mSelected) {
                mLastSelectedView = view;
            }
            button.setChecked(op.mSelected);

            return view;
        }
    }

    /**
     * Mutable state for one row. mConfigured means reload has loaded a saved value, which lets a
     * later click on this row enable Next straight away.
     */
    private static class EmergencyNumberOption {
        public String mTitle;
        public String mDesc;
        public boolean mSelected;
        public boolean mConfigured = false;

        public EmergencyNumberOption(String title, String desc, boolean selected) {
            mTitle = title;
            mDesc = desc;
            mSelected = selected;
        }
    }

    private AdapterView.OnItemClickListener mClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Unchecks the previous row before checking the tapped one, so only one radio button
            // shows as checked even before the adapter redraws.
            if (mLastSelectedView != null) {
                RadioButton btn = (RadioButton) mLastSelectedView.findViewById(R.id.button);
                btn.setChecked(false);
            }
            RadioButton btn = (RadioButton) view.findViewById(R.id.button);
            btn.setChecked(true);
            mLastSelectedView = view;

            AbstractSetupActivity hostActivity = (AbstractSetupActivity) getActivity();

            if (position == EMERGENCY_SERVICE_POSITION) {
                Log.v(LOGTAG, "User chose emergency service");
                EmergencyNumberOption thisOp = mAdapter.getItem(EMERGENCY_SERVICE_POSITION);
                thisOp.mSelected = true;
                EmergencyNumberOption otherOp = mAdapter.getItem(EMERGENCY_CONTACT_POSITION);
                otherOp.mSelected = false;
                // Next follows whether this row already holds a loaded value; an unconfigured
                // choice keeps it disabled until the dialog's result comes back through reload.
                hostActivity.enablePositiveAction(thisOp.mConfigured);

                EmergencyServiceNumberDialog dialog;
                // A configured row passes its current number, so the dialog can open with it
                // filled in.
                if (thisOp.mConfigured) {
                    dialog = EmergencyServiceNumberDialog.getInstance(thisOp.mDesc);
                } else {
                dialog = EmergencyServiceNumberDialog.getInstance();
                }
                dialog.setTargetFragment(SetupEmergencyNumFragment.this, EMERGENCY_SERVICE_POSITION);
                dialog.show(hostActivity.getFragmentManager(), "SetupEmerServ");
            } else if (position == EMERGENCY_CONTACT_POSITION) {
                Log.v(LOGTAG, "User chose emergency contact");
                EmergencyNumberOption thisOp = mAdapter.getItem(EMERGENCY_CONTACT_POSITION);
                thisOp.mSelected = true;
                EmergencyNumberOption otherOp = mAdapter.getItem(EMERGENCY_SERVICE_POSITION);
                otherOp.mSelected = false;
                hostActivity.enablePositiveAction(thisOp.mConfigured);

                // The contact dialog is always opened without a previous value.
                EmergencyContactDialog dialog = EmergencyContactDialog.getInstance();
                dialog.setTargetFragment(SetupEmergencyNumFragment.this, EMERGENCY_CONTACT_POSITION);
                dialog.show(hostActivity.getFragmentManager(), "SetupEmerCon");
            }

            // Redraws so both rows reflect the selection flags just changed.
            mAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Reads the saved type flag again instead of the adapter state (a missing flag means service)
     * and sends the matching event to both analytics channels.
     */
    @Override
    public void onPositiveAction() {
        Activity host = getActivity();
        if (host != null) {
            Resources res = host.getResources();
            boolean isEmergencyService = mPref.getBoolean(
                    res.getString(R.string.emergency_type_is_service), true /* default */);
            AnalyticsManager analyticsManager = new AnalyticsManager(host.getApplicationContext());
            if (isEmergencyService) {
                analyticsManager.sendEvent(AnalyticsManager.SETTINGS_CATEGORY,
                        "EMERGENCY_NUMBER_TYPE",
                        "EMERGENCY_SERVICE", "0");

                BodyguardCheckIn.getInstance().logClickEvent(host,
                        AnalyticsManager.SETTINGS_CATEGORY,
                        "EMERGENCY_NUMBER_TYPE",
                        "EMERGENCY_SERVICE");

            } else {
                analyticsManager.sendEvent(AnalyticsManager.SETTINGS_CATEGORY,
                        "EMERGENCY_NUMBER_TYPE",
                        "EMERGENCY_CONTACT", "0");

                BodyguardCheckIn.getInstance().logClickEvent(host,
                        AnalyticsManager.SETTINGS_CATEGORY,
                        "EMERGENCY_NUMBER_TYPE",
                        "EMERGENCY_CONTACT");
            }
        }
    }

    @Override
    public void onNegativeAction() {

    }
}
