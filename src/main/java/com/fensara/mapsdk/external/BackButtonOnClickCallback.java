package com.fensara.mapsdk.external;

import com.fensara.mapsdk.app.PMPMapFragment;

/**
 * The interface for Back button OnClick callback
 *
 */
public interface BackButtonOnClickCallback {

    /**
     * Called when the back button is clicked
     */
    void onMenuClicked(PMPMapFragment view);
}
