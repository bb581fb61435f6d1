/*
 * Decides once, at the first getInstance call, whether the device has both a rotation-vector
 * sensor and an accelerometer, and keeps that answer in a lazily created singleton.
 */
package com.zenmeria.pmpmap.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

/**
 * Tells whether the device has the motion sensors the AR view needs.
 */
public class MotionManager {
    private static MotionManager instance;

    private final boolean supportMotion;

    private MotionManager(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        supportMotion = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) != null
                && sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
    }

    public static MotionManager getInstance(Context context) {
        if (instance == null) {
            // The application context is used so the singleton holds no activity; later calls
            // ignore their context argument, and the sensor answer is never recomputed.
            instance = new MotionManager(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isSupportMotion() {
        return supportMotion;
    }
}
