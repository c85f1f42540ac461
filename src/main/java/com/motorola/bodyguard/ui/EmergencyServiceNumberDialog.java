/*
 * Lets the user type an emergency service number, optionally prefilled, and stores it in the
 * default shared preferences when OK is pressed. getInstance(String) places the prefill in the
 * fragment arguments, and onCreateView copies it into the text field. The OK handler passes the
 * text to saveEmergencyServiceNumber, which keeps it only if Utils.isValidPhoneNumber accepts it.
 * It then asks the target SetupEmergencyNumFragment to reload and dismisses, while cancel just
 * dismisses.
 */
package com.motorola.bodyguard.ui;

import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.motorola.bodyguard.R;
import com.motorola.bodyguard.app.AbstractSetupActivity;
import com.motorola.bodyguard.util.Log;
import com.motorola.bodyguard.util.Utils;

public class EmergencyServiceNumberDialog extends DialogFragment {
    private static final String LOGTAG = EmergencyServiceNumberDialog.class.getSimpleName();

    private static final String PRE_POP_STRING_KEY = "prePop";

    /**
     * Creates a new dialog instance with a pre-populated number.
     *
     * @return the new dialog
     */
    public static EmergencyServiceNumberDialog getInstance(String prePop) {
        // The prefill goes through setArguments rather than a field, so it survives the system
        // recreating the fragment.
        EmergencyServiceNumberDialog d = new EmergencyServiceNumberDialog();
        Bundle args = new Bundle();
        args.putString(PRE_POP_STRING_KEY, prePop);
        d.setArguments(args);
        return d;
    }

    /**
     * Creates a new dialog instance.
     *
     * @return the new dialog
     */
    public static EmergencyServiceNumberDialog getInstance() {
        // Leaves the arguments null, which onCreateView treats the same as an empty prefill.
        return new EmergencyServiceNumberDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int style = DialogFragment.STYLE_NO_TITLE;
        int theme = android.R.style.Theme_Holo_Light_Dialog;
        setStyle(style, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.v(LOGTAG, "onCreateView()+");
        View v = inflater.inflate(R.layout.fragment_emergency_service_number_dialog,
                container, false);
        final EditText number = (EditText) v.findViewById(R.id.number);
        number.requestFocus();

        Bundle args = getArguments();
        // Guards both the no-argument getInstance, where the arguments are null, and a null or
        // empty prefill; in either case the field keeps the layout's text.
        if ((args != null) && !TextUtils.isEmpty(args.getString(PRE_POP_STRING_KEY))) {
            number.setText(args.getString(PRE_POP_STRING_KEY));
        }

        Button btn = (Button) v.findViewById(R.id.ok);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is read at click time, so it holds whatever the user typed.
                saveEmergencyServiceNumber(String.valueOf(number.getText()));
                // The reload and dismiss happen whether or not the number was accepted; on a
                // rejected number the target rereads unchanged preferences.
                SetupEmergencyNumFragment target = (SetupEmergencyNumFragment) getTargetFragment();
                if (target != null) {
                    target.reload();
                }
                dismiss();
            }
        });

        btn = (Button) v.findViewById(R.id.cancel);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return v;
    }

    private void saveEmergencyServiceNumber(String number) {
        AbstractSetupActivity hostActivity = (AbstractSetupActivity) getActivity();
        if (hostActivity != null) {
            Resources res = hostActivity.getResources();
            /* Save emergency service's number */
            if (!Utils.isValidPhoneNumber(number)) {
                Log.w(LOGTAG, "User saved illegal service number. Ignoring!");
            } else {
                SharedPreferences.Editor ed = PreferenceManager.
                        getDefaultSharedPreferences(hostActivity.getApplicationContext()).edit();
                // True marks the stored choice as a service; the contact name and number keys
                // written by EmergencyContactDialog are left in place.
                ed.putBoolean(res.getString(R.string.emergency_type_is_service), true);
                ed.putString(res.getString(R.string.emergency_contact_service_key), number);
                ed.apply();
            }
        }
    }
}
