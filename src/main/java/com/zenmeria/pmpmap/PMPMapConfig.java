/*
 * Keeps one shared set of map settings. The two AR switches are read and written straight through
 * a "PMPMapConfig" preferences file on each call, defaulting to AR off and reminder shown. The
 * beacons and the walking distance buffer are held only in memory. The map mode and the route
 * thresholds are pushed into CoreEngine.
 */
package com.zenmeria.pmpmap;

import android.content.Context;
import android.content.SharedPreferences;

import com.fensara.mapsdk.external.PMPMapSDK;
import com.fensara.mapsdk.location.PMPBeacon;
import com.zenmeria.pmpmap.core.CoreEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * Map settings shared by the map screens: the AR navigation switches (kept in preferences), the
 * beacons last heard, and the engine thresholds chosen on the settings screen.
 */
public class PMPMapConfig {
    private static PMPMapConfig sharedConfig;

    /**
     * Set once the resume-last-journey question was asked in this process.
     */
    public boolean myResumeDialogShowed;

    /**
     * Starts as an empty list; setBeacons replaces the reference with the caller's list rather
     * than copying it.
     */
    private List<PMPBeacon> beacons = new ArrayList<PMPBeacon>();
    private float walkingDistanceBuffer;

    public static PMPMapConfig getSharedConfig() {
        if (sharedConfig == null) {
            sharedConfig = new PMPMapConfig();
        }
        return sharedConfig;
    }

    /**
     * Any context of the app opens the same per-app file, so callers may pass an activity or the
     * application.
     */
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("PMPMapConfig", Context.MODE_PRIVATE);
    }

    public boolean getEnableARNavigation(Context context) {
        return preferences(context).getBoolean("EnableARNavigation", false);
    }

    public void setEnableARNavigation(Context context, boolean enable) {
        preferences(context).edit().putBoolean("EnableARNavigation", enable).apply();
    }

    public boolean getShowARReminder(Context context) {
        return preferences(context).getBoolean("ShowARReminder", true);
    }

    public void setShowARReminder(Context context, boolean show) {
        preferences(context).edit().putBoolean("ShowARReminder", show).apply();
    }

    public void setBeacons(List<PMPBeacon> beacons) {
        this.beacons = beacons;
    }

    public void setWalkingDistanceBuffer(float buffer) {
        walkingDistanceBuffer = buffer;
    }

    public void pmpSetMapMode(int mode) {
        CoreEngine.getInstance().setMapMode(mode);
    }

    /**
     * Applies the engine thresholds stored by the settings screen, where it has stored them.
     */
    public void applyNewConfig() {
        // Reads the same file that MapSettings writes, obtained through the SDK's application so
        // no context is needed.
        SharedPreferences settings = PMPMapSDK.getApplication().getSharedPreferences("PREF_PMP_LOCATION_SETTINGS", Context.MODE_PRIVATE);
        CoreEngine engine = CoreEngine.getInstance();
        // contains guards each key, so a threshold never stored leaves the engine's current value
        // instead of overwriting it with the default 0.
        if (settings.contains("DestinationThreshold")) {
            engine.setDestinationThreshold(settings.getFloat("DestinationThreshold", 0));
        }
        if (settings.contains("PassDestinataionThreshold")) {
            // The key string must match exactly what the settings screen stores, spelling
            // included, or this threshold is never applied.
            engine.setBypassDestinationThreshold(settings.getFloat("PassDestinataionThreshold", 0));
        }
        if (settings.contains("RerouteThreshold")) {
            engine.setRerouteThreshold(settings.getFloat("RerouteThreshold", 0));
        }
    }
}
