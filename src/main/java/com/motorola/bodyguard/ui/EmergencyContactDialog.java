/*
 * Shows the saved alert contacts in a list and stores the one the user taps as the emergency
 * contact. onCreateView fills the contact list from the app's DataManager and refreshes the
 * adapter. A tap reads the contact at that position and writes it to the default shared
 * preferences through saveEmergencyContactNumber. It then asks the target
 * SetupEmergencyNumFragment to reload and dismisses. The cancel button dismisses without writing
 * anything.
 */
package com.motorola.bodyguard.ui;

import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.motorola.bodyguard.R;
import com.motorola.bodyguard.app.AbstractSetupActivity;
import com.motorola.bodyguard.app.AlertContact;
import com.motorola.bodyguard.app.BodyguardApp;
import com.motorola.bodyguard.app.DataManager;
import com.motorola.bodyguard.util.Log;

import java.util.ArrayList;
import java.util.List;

public class EmergencyContactDialog extends DialogFragment {
    private static final String LOGTAG = EmergencyContactDialog.class.getSimpleName();

    private EmergencyContactAdapter mAdapter;
    /**
     * Read by the tap handler by list position, so its order must match the order in which the
     * adapter draws the rows.
     */
    private List<AlertContact> mContacts = new ArrayList<AlertContact>();

    /**
     * Creates a new dialog instance.
     *
     * @return the new dialog
     */
    public static EmergencyContactDialog getInstance() {
        return new EmergencyContactDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int style = DialogFragment.STYLE_NO_TITLE;
        int theme = android.R.style.Theme_Holo_Light_Dialog;
        // Drops the title bar and applies the Holo light dialog theme; setStyle only takes effect
        // before the dialog is created, which is why it is called in onCreate.
        setStyle(style, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.v(LOGTAG, "onCreateView()+");
        View v = inflater.inflate(R.layout.fragment_emergency_contact_number_dialog,
                container, false);
        Button btn = (Button) v.findViewById(R.id.cancel);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.w(LOGTAG, "User dismissed the dialog");
                dismiss();
            }
        });

        ListView list = (ListView) v.findViewById(R.id.list);
        mAdapter = new EmergencyContactAdapter(mContacts, getActivity());
        list.setAdapter(mAdapter);
        // mListener is set by a field initializer, so it is already non-null when onCreateView
        // runs, even though it is declared at the end of the class.
        list.setOnItemClickListener(mListener);

        BodyguardApp app = (BodyguardApp) getActivity().getApplicationContext();
        DataManager dm = app.getDataManager();

        // The list is a field that outlives the view, and onCreateView runs again whenever the
        // view is rebuilt; clearing first keeps the contacts from appearing twice.
        mContacts.clear();
        mContacts.addAll(dm.getAlertContacts());
        // The list is refilled after the adapter was built, so the adapter is told to redraw.
        mAdapter.notifyDataSetChanged();

        return v;
    }

    private void saveEmergencyContactNumber(AlertContact contact) {
        // The cast requires the host to be an AbstractSetupActivity; a null host, when the
        // fragment is detached, skips the save.
        AbstractSetupActivity hostActivity = (AbstractSetupActivity) getActivity();
        if (hostActivity != null) {
            Resources res = hostActivity.getResources();
            /* Save the chosen contact's number and name as the emergency contact */
            SharedPreferences.Editor ed = PreferenceManager.
                    getDefaultSharedPreferences(hostActivity.getApplicationContext()).edit();
            // False marks the stored choice as a personal contact, the same flag that
            // EmergencyServiceNumberDialog sets to true.
            ed.putBoolean(res.getString(R.string.emergency_type_is_service), false);
            ed.putString(res.getString(R.string.emergency_contact_number_key), contact.getNumber());
            ed.putString(res.getString(R.string.emergency_contact_name_key), contact.getName());
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so the target's reload, called right after, already sees the new values.
            ed.apply();
            // Turns on the host's positive action once a contact has been stored.
            hostActivity.enablePositiveAction(true);
        }
    }

    private AdapterView.OnItemClickListener mListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            AlertContact contact = mContacts.get(position);
            Log.v(LOGTAG, "User chose - " + contact.toString());
            saveEmergencyContactNumber(contact);
            // getTargetFragment is null unless the caller set one with setTargetFragment; when one
            // is set it must be a SetupEmergencyNumFragment, or the cast throws.
            SetupEmergencyNumFragment target = (SetupEmergencyNumFragment) getTargetFragment();
            if (target != null) {
                target.reload();
            }
            dismiss();
        }
    };
}
