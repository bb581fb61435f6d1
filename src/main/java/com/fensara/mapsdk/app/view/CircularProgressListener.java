package com.fensara.mapsdk.app.view;

/**
 * Told when a CircularProgressbar reaches 100.
 */
public interface CircularProgressListener {
    void onProgressComplete();
}
