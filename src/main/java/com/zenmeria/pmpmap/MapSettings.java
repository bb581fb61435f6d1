/*
 * Wraps one SharedPreferences file and stores each positioning tuning value under its own key.
 * Only the two log switches take effect here: their setters store the value and then call refresh,
 * which turns logging on when either key is true. The other setters only store; nothing in this
 * class reads those keys back.
 */
package com.zenmeria.pmpmap;

import android.content.Context;
import android.content.SharedPreferences;

import com.fensara.mapsdk.log.Logging;

/**
 * Tuning of the beacon positioning, kept in the "PREF_PMP_LOCATION_SETTINGS" preferences that the
 * settings screen also writes. refresh() applies the stored values.
 */
public class MapSettings {

    /**
     * Implemented by views that show the map with these settings.
     */
    public interface PMPMapListener {
    }

    private static MapSettings instance;

    private final SharedPreferences preferences;

    private MapSettings(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("PREF_PMP_LOCATION_SETTINGS", Context.MODE_PRIVATE);
    }

    /**
     * Only the first call's context is used, and it must not be null; later calls get the same
     * instance whatever context they pass.
     */
    public static MapSettings getInstance(Context context) {
        if (instance == null) {
            instance = new MapSettings(context);
        }
        return instance;
    }

    /**
     * Applies the stored settings: logging follows the log switch.
     */
    public void refresh() {
        // Both keys default to false, so with nothing stored logging stays off; for example
        // EnableLog false with LoggingEnabled true turns it on.
        Logging.setEnabled(preferences.getBoolean("EnableLog", false) || preferences.getBoolean("LoggingEnabled", false));
    }

    /**
     * Each put commits its own edit with apply, which writes to disk in the background but updates
     * the in-memory value at once, so a refresh right after sees it.
     */
    private void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    private void put(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    private void put(String key, float value) {
        preferences.edit().putFloat(key, value).apply();
    }

    /**
     * Storing before refresh matters: refresh reads the preferences, so the reverse order would
     * apply the old value.
     */
    public void setEnableLog(boolean enable) {
        put("EnableLog", enable);
        refresh();
    }

    public void setLoggingEnabled(boolean enable) {
        put("LoggingEnabled", enable);
        refresh();
    }

    public void setEnableLowPassFilter(boolean enable) {
        put("EnableLowPassFilter", enable);
    }

    /**
     * Float and int values are kept with their own types, so whoever reads them must use getFloat
     * or getInt to match.
     */
    public void setLowPassFilterFactor(float factor) {
        put("LowPassFilterFactor", factor);
    }

    public void setEnableMaxNumOfBeaconsDetection(boolean enable) {
        put("EnableMaxNumOfBeaconsDetection", enable);
    }

    public void setMaxNumOfBeaconsDetection(int count) {
        put("MaxNumOfBeaconsDetection", count);
    }

    public void setEnableMovingAverage(boolean enable) {
        put("EnableMovingAverage", enable);
    }

    public void setNumOfMovingAverageSample(int count) {
        put("NumOfMovingAverageSample", count);
    }

    public void setEnableBeaconAccuracyFilter(boolean enable) {
        put("EnableBeaconAccuracyFilter", enable);
    }

    public void setBeaconAccuracyFilter(int accuracy) {
        put("BeaconAccuracyFilter", accuracy);
    }

    public void setEnableFloorSwitchingFilters(boolean enable) {
        put("EnableFloorSwitchingFilters", enable);
    }

    public void setNumOfFloorBeaconDetection(int count) {
        put("NumOfFloorBeaconDetection", count);
    }

    public void setSmoothingEnabled(boolean enable) {
        put("SmoothingEnabled", enable);
    }

    public void setSmoothingFactor(float factor) {
        put("SmoothingFactor", factor);
    }

    public void setMapMatchingEnabled(boolean enable) {
        put("MapMatchingEnabled", enable);
    }

    public void setStepDetectionEnabled(boolean enable) {
        put("StepDetectionEnabled", enable);
    }

    public void setCompassFilterEnabled(boolean enable) {
        put("CompassFilterEnabled", enable);
    }

    public void setSampleSize(int size) {
        put("SampleSize", size);
    }

    public void setScanWindow(int window) {
        put("ScanWindow", window);
    }
}
