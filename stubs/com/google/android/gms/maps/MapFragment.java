/*
 * Stand-in for Google Maps' com.google.android.gms.maps.MapFragment: instead of a rendered map it
 * shows a plain view, whose taps and drags its GoogleMap turns into map clicks and marker drags.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {
    private final GoogleMap mMap = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = new View(getActivity());
        view.setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mMap.onTouch(v, event);
            }
        });
        return view;
    }

    public GoogleMap getMap() {
        return mMap;
    }
}
