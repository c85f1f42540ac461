package com.motorola.bodyguard.app;

import com.google.android.gms.location.Geofence;

/**
 * The class that encapsulates a safe location
 */
public class Place {
    /**
     * a unique pk for each safe location.
     */
    private final int id;

    /**
     * the address string of the location
     */
    private final String address;

    /**
     * the type of the location
     *
     * @see PlaceType
     */
    private PlaceType type;

    /**
     * the latitude of the location
     */
    private final double lat;

    /**
     * the longitude of the location
     */
    private final double lng;

    /**
     * the radius of the location. -1 means we'll get an appropriate value from type
     */
    private float radius;

    /**
     * the created time of the place.
     */
    private long createdAt;

    /**
     * whether the place is enabled for alerts.
     */
    private boolean isEnabled;

    /**
     * New places start enabled, with createdAt set to now.
     */
    public Place(int id, String address, PlaceType type, double lat, double lng) {
        this(id, address, type, lat, lng, true);
    }

    public Place(int id, String address, PlaceType type, double lat, double lng, boolean isEnabled) {
        this.id = id;
        this.address = address;
        this.type = type;
        this.lat = lat;
        this.lng = lng;
        // -1 makes getRadius fall back to the type's radius.
        this.radius = -1;
        this.createdAt = System.currentTimeMillis();
        this.isEnabled = isEnabled;
    }

    public void setCreatedAt(long time_stamp) {
        createdAt = time_stamp;
    }

    public String getAddress() {
        return address;
    }

    public PlaceType getType() {
        return type;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public void setType(PlaceType placeType) {
        type = placeType;
    }

    public int getId() {
        return id;
    }

    public float getRadius() {
        // Example: a HOME place with radius -1 returns 100.
        return radius == -1 ? type.getRadius() : radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setIsEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    /**
     * The request id is the place id as a string, which LocationAlertsCommand parses back. DWELL
     * fires after 60000 ms (60 s) inside the circle. The circle uses getRadius: the place's own
     * radius when one is set, else the type's.
     */
    public Geofence toGeofence() {
        // Build a new Geofence object
        return new Geofence.Builder().setRequestId(String.valueOf(id)).setTransitionTypes(
                Geofence.GEOFENCE_TRANSITION_EXIT | Geofence.GEOFENCE_TRANSITION_DWELL).setCircularRegion(lat, lng,
                getRadius()).setExpirationDuration(Geofence.NEVER_EXPIRE).setLoiteringDelay(60000).build();
    }
}
