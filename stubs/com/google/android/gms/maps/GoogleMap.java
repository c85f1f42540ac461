/*
 * Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap: keeps the markers, circles and
 * camera the code sets. Touches on the MapFragment's view are mapped to points around the camera
 * target (the view's centre is the target, one pixel is 360 / (256 * 2^zoom) degrees either way):
 * a tap is a map click; a press on a draggable marker that then moves drags that marker.
 */
package com.google.android.gms.maps;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    /** How near (in pixels) to a marker's point a press must be to pick the marker up. */
    private static final float MARKER_HIT_RADIUS = 48;

    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private final List<Circle> mCircles = new ArrayList<Circle>();
    private LatLng mTarget = new LatLng(0, 0);
    private float mZoom = 2;
    private boolean mMyLocationEnabled;
    private OnMarkerDragListener mMarkerDragListener;
    private OnMapClickListener mMapClickListener;

    // The touch under way: where it went down, the marker it may drag and whether it drags.
    private float mDownX;
    private float mDownY;
    private Marker mPressed;
    private boolean mDragging;

    GoogleMap() {
    }

    public void clear() {
        mMarkers.clear();
        mCircles.clear();
    }

    public void animateCamera(CameraUpdate update) {
        mTarget = update.target;
        mZoom = update.zoom;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        mCircles.add(circle);
        return circle;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        mMarkerDragListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mMapClickListener = listener;
    }

    /** Turns the touches of the map view into map clicks and marker drags. */
    boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = event.getX();
            mDownY = event.getY();
            mPressed = markerAt(view, mDownX, mDownY);
            mDragging = false;
            break;
        case MotionEvent.ACTION_MOVE:
            if (!mDragging && mPressed != null && Math.hypot(event.getX() - mDownX,
                    event.getY() - mDownY) > ViewConfiguration.get(view.getContext()).getScaledTouchSlop()) {
                mDragging = true;
                if (mMarkerDragListener != null) {
                    mMarkerDragListener.onMarkerDragStart(mPressed);
                }
            }
            if (mDragging) {
                mPressed.setPosition(toLatLng(view, event.getX(), event.getY()));
                if (mMarkerDragListener != null) {
                    mMarkerDragListener.onMarkerDrag(mPressed);
                }
            }
            break;
        case MotionEvent.ACTION_UP:
            LatLng point = toLatLng(view, event.getX(), event.getY());
            if (mDragging) {
                mPressed.setPosition(point);
                if (mMarkerDragListener != null) {
                    mMarkerDragListener.onMarkerDragEnd(mPressed);
                }
            } else if (mMapClickListener != null) {
                mMapClickListener.onMapClick(point);
            }
            mPressed = null;
            mDragging = false;
            break;
        case MotionEvent.ACTION_CANCEL:
            mPressed = null;
            mDragging = false;
            break;
        default:
            break;
        }
        return true;
    }

    /** The visible draggable marker nearest to (x, y) within MARKER_HIT_RADIUS, or null. */
    private Marker markerAt(View view, float x, float y) {
        Marker found = null;
        double best = MARKER_HIT_RADIUS;
        double degreesPerPixel = degreesPerPixel();
        for (Marker marker : mMarkers) {
            if (!marker.isVisible() || !marker.isDraggable()) {
                continue;
            }
            LatLng p = marker.getPosition();
            double mx = view.getWidth() / 2.0 + (p.longitude - mTarget.longitude) / degreesPerPixel;
            double my = view.getHeight() / 2.0 - (p.latitude - mTarget.latitude) / degreesPerPixel;
            double d = Math.hypot(x - mx, y - my);
            if (d <= best) {
                best = d;
                found = marker;
            }
        }
        return found;
    }

    private LatLng toLatLng(View view, float x, float y) {
        double degreesPerPixel = degreesPerPixel();
        return new LatLng(mTarget.latitude - (y - view.getHeight() / 2.0) * degreesPerPixel,
                mTarget.longitude + (x - view.getWidth() / 2.0) * degreesPerPixel);
    }

    private double degreesPerPixel() {
        return 360 / (256 * Math.pow(2, mZoom));
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }
}
