/*
 * Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult: the outcome
 * of a failed connection. The stand-in clients never fail to connect, so no result here carries
 * a resolution.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {

    /**
     * No resolution activity exists without Play services.
     */
    public boolean hasResolution() {
        return false;
    }

    /**
     * Starts nothing: there is no resolution to start (see hasResolution).
     */
    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
    }
}
