/*
 * Subclasses implement these two hooks to turn their positive and negative actions on or off.
 */
package com.motorola.bodyguard.app;

import android.app.Activity;

public abstract class AbstractSetupActivity extends Activity {
    public abstract void enablePositiveAction(boolean enable);

    public abstract void enableNegativeAction(boolean enable);
}
