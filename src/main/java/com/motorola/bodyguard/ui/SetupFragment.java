package com.motorola.bodyguard.ui;

import android.app.Fragment;

/**
 * Base for setup screens; each step handles its positive and negative actions.
 */
public abstract class SetupFragment extends Fragment {
    /**
     * Handle positive action
     */
    public abstract void onPositiveAction();

    /**
     * Handle negative action
     */
    public abstract void onNegativeAction();
}
