package com.zenmeria.pmpmap;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;

import com.fensara.mapsdk.cms.model.ResponseData;
import com.fensara.mapsdk.location.ErrorCode;
import com.fensara.mapsdk.location.LocationManager;
import com.fensara.mapsdk.location.LocationSource;
import com.fensara.mapsdk.location.PMPBeacon;
import com.fensara.mapsdk.location.PMPLocation;
import com.fensara.mapsdk.location.ProximityManager;

import java.util.List;

/**
 * Source of the positioning events the engine listens to: the compass heading from the rotation
 * sensor, and the beacon positioning of LocationManager once the CMS data is loaded.
 */
public class CompassManager implements SensorEventListener, PMPDataManager.DataListener {

    /**
     * Positioning and compass events.
     */
    public interface PositioningListener {
        void didCompassUpdated(double degree);

        void didError(ErrorCode error);

        void didIndoorExitRegion();

        void didIndoorLocationUpdated(LocationSource source, PMPLocation location);

        void didIndoorTransmissionsUpdated(List<PMPBeacon> transmissions);

        void didOutdoorLocationsUpdated();
    }

    private static CompassManager instance;

    private Context context;
    private PositioningListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final float[] rotation = new float[9];
    private final float[] orientation = new float[3];

    /**
     * The context of the first call is kept; later calls may pass null.
     */
    public static CompassManager getInstance(Context context) {
        if (instance == null) {
            instance = new CompassManager();
        }
        if (instance.context == null && context != null) {
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    /**
     * Starts the compass and proximity detection for the app's lifetime.
     */
    public void init(Application application) {
        ProximityManager.getInstance();
        SensorManager sensorManager = (SensorManager) application.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    /**
     * Loads the cached CMS data, then downloads the latest; positioning starts once data is in.
     */
    public void cacheAndDownloadJson() {
        PMPDataManager.getInstance(context).loadData(this);
    }

    public void setListener(PositioningListener listener) {
        this.listener = listener;
    }

    public PositioningListener getListener() {
        return listener;
    }

    @Override
    public void onDataLoaded(ResponseData data, boolean isHaveNewData) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                LocationManager.getInstance().startScanning();
            }
        });
    }

    @Override
    public void onLoadFailed() {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        SensorManager.getRotationMatrixFromVector(rotation, event.values);
        SensorManager.getOrientation(rotation, orientation);
        double degree = (Math.toDegrees(orientation[0]) + 360) % 360;
        if (listener != null) {
            listener.didCompassUpdated(degree);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
