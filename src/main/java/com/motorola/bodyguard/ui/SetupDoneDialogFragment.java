/*
 * A no-title dialog created through getInstance, which stores the placesSetup flag in the
 * fragment's arguments. onCreateView reads the flag back to choose the message, and Done dismisses
 * the dialog. Because the flag lives in the arguments and not in a field, it survives when the
 * system recreates the fragment.
 */
package com.motorola.bodyguard.ui;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.motorola.bodyguard.R;
import com.motorola.bodyguard.util.Log;

/**
 * Tells the user that a setup has finished. Its Done button only closes it.
 */
public class SetupDoneDialogFragment extends DialogFragment {

    private static final String LOGTAG = SetupDoneDialogFragment.class.getSimpleName();

    /**
     * getInstance writes this argument key and onCreateView reads it.
     */
    private static final String PLACES_SETUP_KEY = "places_setup";

    /**
     * @param placesSetup true after the places setup, false after the first-run setup. Only the
     *            message differs.
     */
    public static SetupDoneDialogFragment getInstance(boolean placesSetup) {
        SetupDoneDialogFragment fragment = new SetupDoneDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean(PLACES_SETUP_KEY, placesSetup);
        // The arguments are set before the fragment is added anywhere, which setArguments
        // requires.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is applied in onCreate, before the dialog exists, so it takes effect.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(LOGTAG, "onCreateView()+");
        View v = inflater.inflate(R.layout.fragment_setup_done_dialog, container, false);

        // The layout holds the first-run message.
        if (getArguments().getBoolean(PLACES_SETUP_KEY, false)) {
            // This runs only for getInstance(true), while getInstance(false) keeps the layout's
            // first-run text.
            TextView message = (TextView) v.findViewById(R.id.message);
            message.setText(R.string.places_setup_done_dialog_message);
        }

        Button done = (Button) v.findViewById(R.id.done);
        done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return v;
    }
}
