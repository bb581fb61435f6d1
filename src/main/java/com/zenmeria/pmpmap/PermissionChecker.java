/*
 * Answers the two checks positioning depends on: whether fine location permission is granted, and
 * whether location services are on, which LocationHelper decides.
 */
package com.zenmeria.pmpmap;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Checks for what positioning needs: the location permission and location services on.
 */
public class PermissionChecker {
    public static boolean isLocationPermissionGranted(Context context) {
        // Only fine location counts, so coarse permission alone yields false.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isLocationServiceEnabled(Context context) {
        return LocationHelper.isLocationServiceEnabled(context);
    }
}
