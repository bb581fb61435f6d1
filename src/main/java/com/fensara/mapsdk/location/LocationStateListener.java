/*
 * Callbacks for the start, stop and state changes of location tracking.
 */
package com.fensara.mapsdk.location;

public interface LocationStateListener {

    void onStarted();

    void onStopped();

    void onStateChanged();
}
