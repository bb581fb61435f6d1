/*
 * Loads the native library named KF when the class is first initialized; both methods are
 * implemented inside that library.
 */
package com.fensara.mapsdk.location.Trilateration;

import android.location.Location;

public class KF {
    static {
        System.loadLibrary("KF");
    }

    public static native void init( Location location);

    public static native Location tracking(Location location);
}
