/*
 * Shows a dialog with no title, built from a layout whose single ok button dismisses it.
 */
package com.motorola.bodyguard.ui;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.motorola.bodyguard.R;
import com.motorola.bodyguard.util.Log;

public class PlaceDisableDialog extends DialogFragment {

    private static final String LOGTAG = PlaceDisableDialog.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate because it must be chosen before the dialog is built. It
        // gives a Holo light dialog with no title bar.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(LOGTAG, "onCreateView()+");
        View v = inflater.inflate(R.layout.fragment_places_disable_dialog, container, false);
        Button ok = (Button)v.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return v;
    }
}
