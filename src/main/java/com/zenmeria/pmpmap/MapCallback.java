package com.zenmeria.pmpmap;

import com.fensara.mapsdk.app.PMPMapFragment;

/**
 * Told when a map fragment created for a POI detail is ready to show the POI.
 */
public abstract class MapCallback extends MapCallbackAdapter {
    public abstract void onFragmentReady(PMPMapFragment mapFragment);
}
