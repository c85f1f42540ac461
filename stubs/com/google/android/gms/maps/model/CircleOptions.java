/*
 * Stand-in for Google Maps' com.google.android.gms.maps.model.CircleOptions: the centre, radius
 * and colours of a new circle.
 */
package com.google.android.gms.maps.model;

public final class CircleOptions {
    LatLng center;
    double radius;
    int fillColor;
    /**
     * Stroke width and colour default to 0 here, while Google Maps defaults to 10 pixels and
     * black.
     */
    float strokeWidth;
    int strokeColor;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }
}
