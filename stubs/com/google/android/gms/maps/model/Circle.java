/*
 * Stand-in for Google Maps' com.google.android.gms.maps.model.Circle: a circle on the map.
 */
package com.google.android.gms.maps.model;

/**
 * Only keeps the values it is given and draws nothing, whereas the library's Circle redraws the
 * map's circle on each setter.
 */
public final class Circle {
    private LatLng mCenter;
    private double mRadius;
    private boolean mVisible = true;
    private final int mFillColor;
    private final float mStrokeWidth;
    private final int mStrokeColor;

    public Circle(CircleOptions options) {
        mCenter = options.center;
        mRadius = options.radius;
        mFillColor = options.fillColor;
        mStrokeWidth = options.strokeWidth;
        mStrokeColor = options.strokeColor;
    }

    public void setCenter(LatLng center) {
        mCenter = center;
    }

    public void setRadius(double radius) {
        mRadius = radius;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }
}
