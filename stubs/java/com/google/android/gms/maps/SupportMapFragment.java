package com.google.android.gms.maps;

import android.support.v4.app.Fragment;

/**
 * Stand-in for Google Maps' SupportMapFragment. The registry serves play-services-maps only as
 * 17.0.0, whose fragment is an AndroidX one that this support-library app cannot hold or host; the
 * rest of that library (GoogleMap, CameraUpdateFactory, LatLng, ...) is used as served. This one is
 * a support-library fragment with no map view: there is no map renderer here, so getMapAsync never
 * calls back, and the screens keep to their no-map branch.
 */
public class SupportMapFragment extends Fragment {

    public void getMapAsync(OnMapReadyCallback callback) {
    }
}
