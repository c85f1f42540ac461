/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationStatusCodes: status
 * codes of geofence requests.
 */
package com.google.android.gms.location;

public final class LocationStatusCodes {
    public static final int SUCCESS = 0;

    private LocationStatusCodes() {
    }
}
