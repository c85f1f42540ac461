/*
 * A fixed set of place categories, each holding an icon, a name string resource and a default
 * geofence radius in meters. Place.getRadius falls back to this radius when a place's own radius
 * is -1. getNames gives the localized names in declaration order. toString resolves the name
 * through the application context.
 */
package com.motorola.bodyguard.app;

import android.content.Context;

import com.motorola.bodyguard.R;

public enum PlaceType {
    /**
     * Radii are meters, since Place passes them to Geofence.setCircularRegion: HOME 100, WORK 200,
     * SCHOOL 200, MALL 250, OTHER 150.
     */
    HOME(R.drawable.ic_places_home, R.string.loc_category_home, 100), WORK(
            R.drawable.ic_places_work, R.string.loca_category_work, 200), SCHOOL(
            R.drawable.ic_places_school, R.string.loc_category_school, 200), MALL(
            R.drawable.ic_places_store, R.string.loc_category_mall, 250), OTHER(
            R.drawable.ic_places_custom, R.string.loc_category_other, 150);

    private int iconResId;

    private int nameResId;

    private float radius;

    private PlaceType(int iconResId, int nameResId, float radius) {
        this.iconResId = iconResId;
        this.nameResId = nameResId;
        this.radius = radius;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getNameResId() {
        return nameResId;
    }

    public float getRadius() {
        return radius;
    }

    /**
     * Index i holds the name of values()[i], so a position picked from this array maps back to a
     * type by ordinal.
     */
    public static String[] getNames(Context context) {
        PlaceType[] types = PlaceType.values();

        String[] names = new String[types.length];

        for (int i = 0; i < types.length; i++) {
            int resId = types[i].getNameResId();
            names[i] = context.getResources().getString(resId);
        }
        return names;
    }

    @Override
    public String toString() {
        // Returns localized text, so it changes with the language; LocationAlertsCommand uses
        // name() when it needs a stable key.
        return BodyguardApp.getContext().getString(nameResId);
    }
}
