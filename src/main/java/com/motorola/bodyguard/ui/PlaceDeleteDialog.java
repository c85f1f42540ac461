/*
 * A no-title Holo light dialog with Delete and Cancel buttons. Delete reaches the place's owner
 * only through getTargetFragment, so whoever shows the dialog sets a LocationPickerFragment as its
 * target. Either button closes the dialog.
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

/**
 * Asks before a place is deleted. Delete calls back into the target LocationPickerFragment;
 * Cancel only closes the dialog.
 */
public class PlaceDeleteDialog extends DialogFragment {

    private static final String LOGTAG = PlaceDeleteDialog.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle is called in onCreate, before the dialog is built, because the style must be
        // set at that point to drop the title bar.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(LOGTAG, "onCreateView()+");
        View v = inflater.inflate(R.layout.fragment_places_delete_dialog, container, false);

        Button delete = (Button) v.findViewById(R.id.ok);
        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A target of any other fragment type fails this cast. A null target skips the
                // callback, and the dialog still closes.
                LocationPickerFragment target = (LocationPickerFragment) getTargetFragment();
                if (target != null) {
                    target.deletePlaceConfirmed();
                }
                dismiss();
            }
        });

        Button cancel = (Button) v.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return v;
    }
}
