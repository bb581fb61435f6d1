package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for Google Maps' SupportMapFragment. The registry serves play-services-maps only as
 * 17.0.0, whose fragment is an AndroidX one that this support-library app cannot hold or host; the
 * rest of that library (GoogleMap, CameraUpdateFactory, LatLng, ...) is used as served. This one is
 * a support-library fragment with no map view: there is no map renderer here, so getMapAsync never
 * calls back, and the screens keep to their no-map branch. It shows a plain "Map" placeholder, as a
 * fragment a layout's fragment tag names must make a view.
 */
public class SupportMapFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView placeholder = new TextView(inflater.getContext());
        placeholder.setText("Map");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setBackgroundColor(Color.parseColor("#DDE7D5"));
        placeholder.setTextColor(Color.parseColor("#333333"));
        return placeholder;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
    }
}
