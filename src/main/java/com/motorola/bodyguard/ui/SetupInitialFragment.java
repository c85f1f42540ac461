/*
 * Shows the welcome page of setup and enables the host's positive action as soon as the view is
 * built, so the user can move on right away.
 */
package com.motorola.bodyguard.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.motorola.bodyguard.R;
import com.motorola.bodyguard.app.AbstractSetupActivity;
import com.motorola.bodyguard.util.Log;

public class SetupInitialFragment extends SetupFragment {
    private final static String LOGTAG = SetupInitialFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.v(LOGTAG, "onCreateView+");

        View rootView = inflater.inflate(R.layout.fragment_setup_welcome, container, false);
        ((AbstractSetupActivity) getActivity()).enablePositiveAction(true);

        return rootView;
    }

    /**
     * There is nothing to save or report when the user leaves the welcome page.
     */
    @Override
    public void onPositiveAction() {
    }

    @Override
    public void onNegativeAction() {
    }
}
