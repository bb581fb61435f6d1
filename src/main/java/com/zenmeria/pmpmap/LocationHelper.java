/*
 * Tracks device location for the app: it acts as a LocationListener, keeps the last fix, forwards
 * every event to one optional downstream listener, and at most about once every 30 seconds
 * reverse-geocodes a fix to set the public inHongKongOrChina flag. Static checks report whether
 * fine-location permission is granted and whether the system location switch is on. Permission
 * results arrive as a local broadcast, which the receiver registered in the constructor hands to
 * the callback last stored by checkPermission.
 */
package com.zenmeria.pmpmap;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.fensara.mapsdk.app.BooleanCallback;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationHelper implements LocationListener {

    private static LocationHelper instance;
    /**
     * Static and single-slot: each denied checkPermission call overwrites it, so only the latest
     * callback hears the broadcast result.
     */
    private static BooleanCallback permissionListener;
    private static boolean locationPermissionRequested;
    private LocationManager locationManager;
    private Context appContext;
    private LocationListener listener;
    private Location lastLocation;
    private final int refreshIntervalSeconds = 30;
    public boolean inHongKongOrChina = false;
    /**
     * Seconds since the epoch of the last reverse-geocode attempt; starting at 0 makes the first
     * fix always geocode.
     */
    private long lastGeocodeTime = 0;

    public LocationHelper(Context c) {
        appContext = c.getApplicationContext();
        locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        // Registered on the application context per instance; with getInstance there is only one
        // instance and so one registration.
        LocalBroadcastManager.getInstance(appContext).registerReceiver(permissionReceiver, new IntentFilter("PMP_PERMISSION_DID_CHANGED"));
    }

    public static LocationHelper getInstance(Context c) {
        if (instance == null) instance = new LocationHelper(c);
        return instance;
    }

    /**
     * Returns true when fine location is granted; otherwise it stores the callback so
     * permissionReceiver can report the later grant or denial, and returns false. A granted check
     * leaves any earlier stored callback in place.
     */
    public static boolean checkPermission(Context c, BooleanCallback callback) {
        int permissionState = ContextCompat.checkSelfPermission(c, Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionState != PackageManager.PERMISSION_GRANTED) {
            permissionListener = callback;
            return false;
        }
        return true;
    }

    public void setActivity(Activity a) {
    }

    public void setListener(LocationListener l) {
        listener = l;
    }

    /**
     * Both the permission and the system location switch must be on; with permission denied the
     * settings are never read.
     */
    public static boolean isLocationAvailable(Context c) {
        int permissionState = ContextCompat.checkSelfPermission(c, Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionState != PackageManager.PERMISSION_GRANTED)
            return false;
        return isLocationServiceEnabled(c);
    }

    static boolean isLocationServiceEnabled(Context c) {
        int locationMode = Settings.Secure.LOCATION_MODE_OFF;
        // From KitKat on, the single LOCATION_MODE setting is read and a missing setting counts as
        // off; older releases only expose the list of allowed providers, where an empty or null
        // list means off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(c.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            String locationProviders = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }


    @Override
    public void onLocationChanged(Location location) {
        this.lastLocation = location;
        // The fix is stored and forwarded on every call, even when the geocoding below is skipped.
        if (listener != null) listener.onLocationChanged(location);

        // Whole seconds, so it compares directly with refreshIntervalSeconds. With the last
        // geocode at 1000, a fix at 1030 gives 30, which is not greater, and is skipped; a fix at
        // 1031 geocodes.
        long currentDate = System.currentTimeMillis() / 1000;
        // reverse-geocode at most once per refresh interval
        if (currentDate - lastGeocodeTime > refreshIntervalSeconds) {
            // Stamped before the lookup, so a failed lookup still waits a full interval before the
            // next try.
            lastGeocodeTime = currentDate;
            double lat = location.getLatitude();
            double lng = location.getLongitude();
            // English locale so the lowercase English names matched below appear whatever the
            // device language is; getFromLocation blocks the thread that delivers this callback.
            Geocoder geo = new Geocoder(appContext, Locale.ENGLISH);
            StringBuilder sb = new StringBuilder();
            // IOException from the geocoding service and NullPointerException are swallowed,
            // leaving inHongKongOrChina at its previous value.
            try {
                List<Address> addresses = geo.getFromLocation(lat, lng, 1);
                // No address clears the flag; otherwise the first address's lines, locality and
                // country are joined with spaces and searched case-insensitively, and a null
                // locality or country is appended as the text null.
                if (addresses.size() == 0) inHongKongOrChina = false;
                else {
                    for (int i = 0; i <= addresses.get(0).getMaxAddressLineIndex(); i++)
                        sb.append(addresses.get(0).getAddressLine(i)).append(" ");
                    sb.append(addresses.get(0).getLocality()).append(" ");
                    sb.append(addresses.get(0).getCountryName()).append(" ");
                    String result = sb.toString();

                    if (result.toLowerCase().contains("hong kong") || result.toLowerCase().contains("china")) {
                        inHongKongOrChina = true;
                    } else {
                        inHongKongOrChina = false;
                    }
                }
            } catch (IOException | NullPointerException e) {
            }
        }
    }

    /**
     * Provider and status events are only passed through to the downstream listener, when one is
     * set.
     */
    @Override
    public void onProviderDisabled(String provider) {
        if (listener != null) listener.onProviderDisabled(provider);
    }

    @Override
    public void onProviderEnabled(String provider) {
        if (listener != null) listener.onProviderEnabled(provider);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        if (listener != null) listener.onStatusChanged(provider, status, extras);
    }

    public void stopLocationUpdates() {
        //noinspection MissingPermission
        if (ActivityCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Returns without touching LocationManager when neither fine nor coarse location is
            // granted.
            return;
        }
        // Unregisters this object from every provider of the manager.
        locationManager.removeUpdates(this);
    }

    private BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent i) {
            // Action and extra key share one string; a missing extra counts as not granted, and
            // with no stored callback the result is dropped.
            if (i.getAction().equals("PMP_PERMISSION_DID_CHANGED")) {
                boolean granted = i.getBooleanExtra("PMP_PERMISSION_DID_CHANGED", false);
                if (permissionListener != null)
                    permissionListener.onChanged(granted);
            }
        }
    };
}
