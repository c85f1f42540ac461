/*
 * Stand-in for the Geofence objects that Google Play services' Geofence.Builder builds: the
 * request id, the transitions asked for and the circle, which LocationClient reads.
 */
package com.google.android.gms.location;

class CircleFence implements Geofence {
    final String requestId;
    final int transitionTypes;
    final double latitude;
    final double longitude;
    final float radius;

    CircleFence(String requestId, int transitionTypes, double latitude, double longitude,
            float radius) {
        this.requestId = requestId;
        this.transitionTypes = transitionTypes;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    @Override
    public String getRequestId() {
        return requestId;
    }
}
