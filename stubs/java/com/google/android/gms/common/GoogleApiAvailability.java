package com.google.android.gms.common;

/**
 * Stand-in for play-services-base's GoogleApiAvailability. The registry serves play-services-base
 * only as 17.0.0, whose GoogleApiAvailability links against AndroidX (NotificationCompat) that this
 * support-library app does not hold, so the class cannot load. This one keeps the members the app
 * calls and hands on to the served GoogleApiAvailabilityLight, which asks the package manager
 * whether Google Play services are installed.
 */
public class GoogleApiAvailability extends GoogleApiAvailabilityLight {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }
}
