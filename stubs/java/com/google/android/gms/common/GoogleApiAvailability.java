package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Stand-in for play-services-base's GoogleApiAvailability. The registry serves play-services-base
 * only as 17.0.0, whose GoogleApiAvailability links against AndroidX (NotificationCompat) that this
 * support-library app does not hold, so the class cannot load. This one keeps the members the app
 * calls on the served GoogleApiAvailabilityLight, and answers whether Google Play services are there
 * from the package manager: installed, enabled and new enough (the served check also wants Google's
 * signature, which no package on this machine has), and the one that play-services-base's
 * GoogleApiManager calls on a failed connection.
 */
public class GoogleApiAvailability extends GoogleApiAvailabilityLight {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    @Override
    public int isGooglePlayServicesAvailable(Context context) {
        return isGooglePlayServicesAvailable(context, GOOGLE_PLAY_SERVICES_VERSION_CODE);
    }

    @Override
    public int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        try {
            PackageInfo services = context.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
            if (services.applicationInfo != null && !services.applicationInfo.enabled) {
                return ConnectionResult.SERVICE_DISABLED;
            }
            return services.versionCode < minApkVersion ? ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED : ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    /**
     * play-services-base's GoogleApiManager asks this when a client fails to connect (SmsRetriever's,
     * as this phone's Play services hold no such service): true if the user was shown a way to resolve
     * the failure. The served class shows that as an AndroidX notification; none is shown here, so the
     * failure goes back to the call's task, as for an error that the user can't resolve.
     */
    public final boolean zaa(Context context, ConnectionResult result, int requestCode) {
        return false;
    }
}
