/*
 * Bridges the app's positioning, compass and map code to a native navigation engine through one
 * shared instance. Calls arrive on whatever thread the caller uses; where the native side needs
 * the data it is fed first, and the event is then re-posted to the main looper so registered
 * listeners receive it on the UI thread in posting order. Location updates refresh the cached
 * indoor location and look up the current area. Beacon updates set the inside-region flag and
 * restart a timeout that reports a region exit if no newer update arrives. Most public getters and
 * setters are thin wrappers over the matching native methods.
 */
package com.zenmeria.pmpmap.core;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zenmeria.pmpmap.BasePMPMapFragment;
import com.zenmeria.pmpmap.CompassManager;
import com.zenmeria.pmpmap.CompassManager.PositioningListener;
import com.zenmeria.pmpmap.LocationHelper;
import com.zenmeria.pmpmap.PMPDataManager;
import com.zenmeria.pmpmap.datamodel.PathResult;
import com.fensara.mapsdk.cms.model.Areas;
import com.fensara.mapsdk.cms.model.Promotions;
import com.fensara.mapsdk.cms.model.ResponseData;
import com.fensara.mapsdk.location.ErrorCode;
import com.fensara.mapsdk.location.LocationSource;
import com.fensara.mapsdk.location.PMPBeacon;
import com.fensara.mapsdk.location.PMPLocation;
import com.fensara.mapsdk.location.ProximityManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;

/**
 * Acts both as a CoreEngineListener, receiving the same events it relays to its own listeners, and
 * as the compass PositioningListener that the constructor registers.
 */
public class CoreEngine implements CoreEngineListener, PositioningListener {
    private static final String TAG = "CoreEngine";

    /**
     * Created lazily by getInstance and never cleared by this class, so every caller shares the
     * same listeners, cached location and native state.
     */
    private static CoreEngine instance = null;

    /**
     * Path segment type codes, as taken by checkResultPathType and reported through
     * onPathTypeChecked; the values are not declared in numeric order and no constant uses 1.
     */
    public static final int PathTypeNormal = 0;
    public static final int PathTypeEscalatorUp = 2;
    public static final int PathTypeEscalatorDown = 3;
    public static final int PathTypeStaircaseUp = 4;
    public static final int PathTypeStaircaseDown = 5;
    public static final int PathTypeLiftUp = 6;
    public static final int PathTypeLiftDown = 7;
    public static final int PathTypePathEntry = 8;
    public static final int PathTypeAPM = 10;
    public static final int PathTypeShuttleBus = 11;
    public static final int PathTypeCustomCheck = 14;
    public static final int PathTypeArrivalImmigrationCheck = 15;
    public static final int PathTypeImmigrationCheck = 9;
    public static final int PathTypeMovingWalkway = 12;
    public static final int PathTypeSecurityCheck = 13;

    public static final int CurrentLocationVertexID = -999;

    public static final int NavigationStepNotNavigating = 0;
    public static final int NavigationStepOnTheWay = 1;
    public static final int NavigationStepArrived = 2;
    public static final int NavigationStepBypassed = 3;

    public static final int StepDirection_None = 0;
    public static final int StepDirection_Forward = 1;
    public static final int StepDirection_Left = 2;
    public static final int StepDirection_Right = 3;
    public static final int StepDirection_SlightLeft = 4;
    public static final int StepDirection_SlightRight = 5;
    public static final int StepDirection_UTurn = 6;

    public static final int MapModeBrowsing = 0;
    public static final int MapModeNavigating = 1;
    public static final int MapModeLocateMe = 2;
    public static final int MapModeUnknown = 3;

    public static final int DeviceFacingUnknown = 0;
    public static final int DeviceFacingFront = 1;
    public static final int DeviceFacingDown = 2;

    /**
     * Listeners in registration order; addListener keeps out entries equal to one already present,
     * and each relayed event walks the list in this order.
     */
    private List<CoreEngineListener> listeners = new ArrayList<CoreEngineListener>();

    /**
     * Last area matched in didIndoorLocationUpdated; volatile so getArea on another thread sees
     * the latest assignment.
     */
    private volatile Areas area;
    /**
     * Last location given to didIndoorLocationUpdated, or null after didIndoorExitRegion until the
     * next update.
     */
    private PMPLocation indoorLocation;
    /**
     * setBearing first holds the raw value here and then overwrites it with the value the native
     * compass update returns.
     */
    private float bearing;

    private float[] mGData = new float[3];
    private float[] mMData = new float[3];
    private float[] mR = new float[16];
    private float[] mI = new float[16];
    private float[] mOrientation = new float[3];
    private int mCount;

    private SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
        }
    };

    /**
     * Sequence of debug fixes cycled by debugLocationRunnable; with one entry the index goes 0 ->
     * 1, then wraps back to 0, so the same fix repeats.
     */
    private PMPLocation[] fakeLocations = new PMPLocation[] { new PMPLocation(4900, 13800, 0, "28"),
    };
    private int fakeLocationIndex = 0;
    /**
     * Uses the looper of the thread that first calls getInstance, unlike handler below, which is
     * always bound to the main looper.
     */
    private Handler debugHandler = new Handler();
    private Runnable debugLocationRunnable = new Runnable() {
        @Override
        public void run() {
            // Marks the device inside the region before each fake fix, as a non-empty beacon
            // update would.
            CoreEngine.this.setInsideRegion(true);
            fakeLocationIndex++;
            if (fakeLocationIndex >= fakeLocations.length) {
                fakeLocationIndex = 0;
            }

            didIndoorLocationUpdated(LocationSource.Positioning,
                    fakeLocations[fakeLocationIndex]);
            // Reposts itself every 3000 ms, so once started it repeats until
            // debugHandler.removeCallbacks drops it.
            debugHandler.postDelayed(this, 3000);
        }
    };
    /**
     * Only read in onEngineInitialDone, where it decides whether the fake-location loop starts.
     */
    private boolean fakeLocationEnable = false;
    /**
     * Comma-separated major values of the beacons flagged for trilateration in the latest
     * transmissions update, for example "12,15"; the string is empty when none are flagged.
     */
    public String majorOfBeaconsForTrilateration;


    /**
     * Runs only when no transmissions update has cancelled and reposted it within the blue-dot
     * timeout. It clears the native inside-region flag and then runs the same exit path as an
     * external region-exit event.
     */
    private Runnable signalTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            CoreEngine.this.setInsideRegion(false);
            Log.d(TAG, "CP_LOG:signal Timeout runnable ");
            didIndoorExitRegion();

        }
    };

    /**
     * Every listener dispatch in this class goes through this main-looper handler, except
     * setBearing, which calls listeners directly.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private long nativeListener;
    private Sensor accelerometer;
    private SensorManager sensorManager;
    private Sensor magnetometer;

    public static CoreEngine getInstance() {
        if (instance == null) {
            instance = new CoreEngine();
        }

        return instance;
    }

    /**
     * ProximityManager.getApplication must already return a context when the instance is first
     * created, because the sensor service is fetched from it before nativeInitial runs.
     */
    private CoreEngine() {
        CompassManager.getInstance(null).setListener(this);

        sensorManager = (SensorManager) ProximityManager.getApplication().getSystemService(Context.SENSOR_SERVICE);
        this.setupSensorManager(sensorManager);

        nativeInitial();
    }

    private void setupSensorManager(SensorManager sensorManager) {
        this.sensorManager = sensorManager;

    }

    /**
     * Resolved through JNI; the library providing it must be loaded before the first getInstance
     * call, or this call throws UnsatisfiedLinkError.
     */
    private native void nativeInitial();

    public void addCalibrationCount(int count) {
        this.nativeAddCalibrationCount(count);
    }

    /**
     * Ignores null and any listener equal to one already registered. CollectionUtils.find returns
     * the first element the predicate matches, or null. For example, adding A, then B, then A
     * again leaves the list as [A, B].
     */
    public void addListener(final CoreEngineListener listener) {
        if (listener == null) {
            return;
        }
        CoreEngineListener tempListener = (CoreEngineListener) CollectionUtils.find(listeners, new Predicate() {
            public boolean isSame(CoreEngineListener itemListener) {
                return listener.equals(itemListener);
            }

            @Override
            public boolean evaluate(Object object) {
                return isSame((CoreEngineListener) object);
            }
        });
        if (tempListener == null) {
            listeners.add(listener);
        }
    }

    public boolean checkResultPathType(int type) {
        return this.nativeCheckResultPathType(type);
    }

    public void clearSearchResult() {
        this.nativeClearSearchResult();
    }

    /**
     * The native engine receives the bearing on the caller's thread right away. Listeners later
     * receive the raw degree on the main thread, not the value the native call returns.
     */
    @Override
    public void didCompassUpdated(final double degree) {
        nativeOnCompassUpdate((float) degree);
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (CoreEngineListener listener : listeners) {
                    listener.didCompassUpdated(degree);
                }
            }
        });

    }

    @Override
    public void didError(final ErrorCode error) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                for (CoreEngineListener listener : listeners) {
                    listener.didError(error);
                }
            }
        });

    }

    /**
     * Only the indoor location is cleared; area keeps its last value, so getArea still returns it
     * after an exit.
     */
    @Override
    public void didIndoorExitRegion() {
        this.indoorLocation = null;

        // Reset the native engine's location to the origin
        final PMPLocation location = new PMPLocation(0, 0, 0, "0");
        // The floor id "0" parses to 0 in onIndoorLocationUpdate, so the native engine receives
        // all-zero coordinates on floor 0.
        getInstance().onIndoorLocationUpdate(LocationSource.Positioning.getValue(), location);


        handler.post(new Runnable() {
            @Override
            public void run() {
                for (CoreEngineListener listener : listeners) {
                    listener.didIndoorExitRegion();
                }
            }
        });


    }

    @Override
    public void didIndoorLocationUpdated(final LocationSource source,
                                         final PMPLocation location) {
        // The native engine is updated before the cache and the listeners. On the GL path its
        // update runs later on the GL thread, so listeners may be notified before the native state
        // changes.
        getInstance().onIndoorLocationUpdate(source.getValue(), location);
        indoorLocation = location;


        handler.post(new Runnable() {
            @Override
            public void run() {
                for (CoreEngineListener listener : listeners) {
                    listener.didIndoorLocationUpdated(source, location);
                }
            }
        });

        // Coordinates are truncated toward zero before the area lookup, so x = 4900.7 is looked up
        // as 4900.
        int areaId = this.getAreaIDByCoordinate((int) location.getX(),
                (int) location.getY());
        ResponseData responseData = null;
        // When the data manager or its response data is absent, the area lookup is skipped and
        // area keeps its old value.
        if (PMPDataManager.getInstance(null) != null) {
            responseData = PMPDataManager.getInstance(null).getResponseData();
        }
        // An area is searched for only when none is known yet or the looked-up id differs, so
        // staying in the same area sends no onAreaChanged. The loop does not break: if several
        // areas share the id, each one is assigned in turn and posted, and the last one stays in
        // the field.
        if (responseData != null
                && (area == null || areaId != (int) area.getId())) {
            for (final Areas area : responseData.getAreas()) {
                if (area.getId() == areaId) {
                    this.area = area;
                    // The posted task passes the area matched here, not the field, so each
                    // change reaches listeners in the order it happened.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (CoreEngineListener listener : listeners) {
                                listener.onAreaChanged(area);
                            }
                        }
                    });
                }
            }
        }

    }

    /**
     * transmissions must be non-null, because size() is called in the log line first. The device
     * counts as inside only when location services are available and at least one beacon was
     * heard. An empty list sets outside but still restarts the timeout below.
     */
    @Override
    public void didIndoorTransmissionsUpdated(final List<PMPBeacon> transmissions) {
        Log.d(TAG, "didIndoorTransmissionsUpdated:" + transmissions.size());


        boolean isAvailable = LocationHelper.isLocationAvailable(ProximityManager.getApplication());
        if (isAvailable == true && transmissions.size() != 0) {
            getInstance().setInsideRegion(true);
        }else{
            getInstance().setInsideRegion(false);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (CoreEngineListener listener : listeners) {
                    listener.didIndoorTransmissionsUpdated(transmissions);
                }
            }
        });
        // Dropping the pending timeout before reposting it keeps only one exit timer active. For
        // example, a native timeout of 10 schedules the exit 10000 ms after the latest update.
        handler.removeCallbacks(signalTimeoutRunnable);
        int timouet = getInstance().getBlueDotStayTimeout();
        Log.d(TAG, "CP_LOG: blue dot stay timeout : " + timouet);
        handler.postDelayed(signalTimeoutRunnable, timouet * 1000);
        // This local shadows the public field; the string is built here and published once the
        // loop ends, so the field never shows a partly built list.
        String majorOfBeaconsForTrilateration = "";
        for (PMPBeacon beacon : transmissions) {
            if(beacon.getUsingForTrilateration()){
                if(majorOfBeaconsForTrilateration.length() > 0){
                    majorOfBeaconsForTrilateration += ",";
                }
                majorOfBeaconsForTrilateration += beacon.getMajorIntValue();
            }
        }
        this.majorOfBeaconsForTrilateration = majorOfBeaconsForTrilateration;

    }

    @Override
    public void didOutdoorLocationsUpdated() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (CoreEngineListener listener : listeners) {
                    listener.didOutdoorLocationsUpdated();
                }
            }
        });
    }

    /**
     * Passes the vertex id and time straight to the native engine and returns its array unchanged.
     */
    public VertexByDuration[] filterVertexByDuration(int vertexId, float time) {
        return this.nativeFilterVertexByDuration(vertexId, time);
    }

    public float getApiDuration() {
        return this.nativeGetApiDuration();
    }

    public Areas getArea() {
        return area;
    }

    public int getAreaIDByCoordinate(int _x, int _y) {
        return this.nativeGetAreaIDByCoordinate(_x, _y);
    }

    /**
     * Same lookup as the two-argument overload, with the floor and the mode flag passed on to the
     * native engine; each call is logged.
     */
    public int getAreaIDByCoordinate(int _x, int _y, boolean isCorrectMode, int floor) {
        Log.d(TAG, "robin getAreaIDByCoordinate: x= " + _x + " y=" + _y + " getParent = "+isCorrectMode+" floorId ="+floor);
        return this.nativeGetAreaIDByCoordinate(_x, _y, isCorrectMode, floor);
    }

    public float getBearing() {
        return bearing;
    }

    public int getBearingRecordCount() {
        return this.nativeGetBearingRecordCount();
    }

    /**
     * didIndoorTransmissionsUpdated treats this value as seconds and multiplies it by 1000 for
     * postDelayed.
     */
    public int getBlueDotStayTimeout(){return this.nativeGetBlueDotStayTimeout();}

    public float getBypassDestinationThreshold() {
        return this.nativeGetBypassDestinationThreshold();
    }

    public String getCurrentAreaName() {
        return this.nativeGetCurrentAreaName();
    }

    public String getCurrentMapName() {
        return this.nativeGetCurrentMapName();

    }

    public int getCurrentNavigationStep() {
        return this.nativeGetCurrentNavigationStep();
    }

    public float getDestinationThreshold() {
        return this.nativeGetDestinationThreshold();
    }

    public int getDeviceFacing() {
        return this.nativeGetDeviceFacing();
    }

    /**
     * Returns the cached object itself, not a copy; it is null after a region exit until the next
     * location update.
     */
    public PMPLocation getIndoorLocation() {
        return indoorLocation;
    }

    public boolean getIsApiNavigationTime() {
        return this.nativeIsApiNavigationTime();
    }

    public int getMapMode() {
        return this.nativeGetMapMode();
    }

    public float getNavigationTimeRemaining() {
        return this.nativeGetNavigationTimeRemaining();

    }

    public float getNavigationTotalDistance() {
        return this.nativeGetNavigationTotalDistance();
    }

    public float getNavigationTotalTime() {
        return this.nativeGetNavigationTotalTime();
    }

    public PathResult getPathResult() {
        return this.nativeGetPathResult();
    }

    public float getRerouteThreshold() {
        return this.nativeGetRerouteThreshold();
    }

    public RouteStepIndicator[] getRouteStepIndicators() {
        return this.nativeGetRouteStepIndicators();
    }

    public int getRouteStepIndictorsSize() {
        return this.nativeGetRouteStepIndictorsSize();
    }

    public boolean isCompassEnable() {
        return this.nativeIsCompassEnable();
    }

    public boolean isDebug() {
        return this.nativeIsDebug();
    }

    public boolean isDisability() {
        return this.nativeIsDisability();
    }

    public boolean isInitialized() {
        return this.nativeIsInitialized();
    }

    public boolean isInsideRegion() {
        return this.nativeIsInsideRegion();
    }

    public boolean isRecenterModeEnable() {
        return this.nativeIsRecenterModeEnable();
    }

    /**
     * Nothing happens here; area changes are raised from didIndoorLocationUpdated, which posts
     * onAreaChanged to the listeners directly.
     */
    @Override
    public void onAreaChanged(Areas area) {

    }

    @Override
    public void onArrivalDestination() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (CoreEngineListener listener : listeners) {
                    listener.onArrivalDestination();
                }
            }
        });

    }

    @Override
    public void onBypassDestination() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (CoreEngineListener listener : listeners) {
                    listener.onBypassDestination();
                }
            }
        });

    }

    @Override
    public void onCalibratingStatusIndexChange(final int index) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (CoreEngineListener listener : listeners) {
                    listener.onCalibratingStatusIndexChange(index);
                }
            }
        });

    }

    @Override
    public void onCameraFacedDown() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (CoreEngineListener listener : listeners) {
                    listener.onCameraFacedDown();
                }
            }
        });

    }

    @Override
    public void onCameraFacedFront() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (CoreEngineListener listener : listeners) {
                    listener.onCameraFacedFront();
                }
            }
        });

    }

    @Override
    public void onClearSearchResult() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (CoreEngineListener listener : listeners) {
                    listener.onClearSearchResult();
                }
            }
        });

    }

    /**
     * The posted task registers the compass listener again on the main thread, then notifies
     * listeners while holding this object's monitor. When fake locations are on, any pending run
     * is removed before run() is called directly, so only one fake loop is active and the first
     * fix is sent immediately.
     */
    @Override
    public void onEngineInitialDone() {
        Log.d(TAG, "onEngineInitialDone");

        handler.post(new Runnable() {
            @Override
            public void run() {
                CompassManager.getInstance(null).setListener(CoreEngine.this);

                synchronized (CoreEngine.this) {
                    for (CoreEngineListener listener : listeners) {
                        listener.onEngineInitialDone();
                    }
                    if (fakeLocationEnable) {
                        debugHandler.removeCallbacks(debugLocationRunnable);
                        debugLocationRunnable.run();
                    }
                }
            }
        });

    }

    @Override
    public void onEntryLiftDetected(final double x, final double y) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (CoreEngineListener listener : listeners) {
                    listener.onEntryLiftDetected(x, y);
                }
            }
        });

    }

    @Override
    public void onEntryShuttleBusDetected(final double x, final double y) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (CoreEngineListener listener : listeners) {
                    listener.onEntryShuttleBusDetected(x, y);
                }
            }
        });

    }

    @Override
    public void onInZone(final Promotions promotion, final boolean entered) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (CoreEngineListener listener : listeners) {
                    listener.onInZone(promotion, entered);
                }
            }
        });

    }

    @Override
    public void onInZone(final Promotions promotion, final boolean entered, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (CoreEngineListener listener : listeners) {
                    listener.onInZone(promotion, entered, message);
                }
            }
        });
    }

    /**
     * The floor id must be a decimal integer string such as "28", because Integer.parseInt throws
     * NumberFormatException otherwise. On the GL path that exception is raised later, on the GL
     * thread, when the posted task reads the location.
     */
    public void onIndoorLocationUpdate(final int sourceType, final PMPLocation location) {
        // Run on the GL thread when the map surface exists, otherwise call directly
        if(BasePMPMapFragment.getGLSurfaceView() != null) {
            BasePMPMapFragment.getGLSurfaceView().runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // The parsed floor id fills the native vertexZ parameter, while getZ is passed
                    // as the z coordinate.
                    nativeOnIndoorLocationUpdate(sourceType, location.getX(), location.getY(), location.getZ(), Integer.parseInt(location.getFloorId()));
                }
            });
        } else {
            nativeOnIndoorLocationUpdate(sourceType, location.getX(), location.getY(), location.getZ(), Integer.parseInt(location.getFloorId()));
        }
    }

    @Override
    public void onMapModeChanged(final int mode) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (CoreEngineListener listener : listeners) {
                    listener.onMapModeChanged(mode);
                }
            }
        });

    }

    @Override
    public void onPathTypeChecked(final int type1, final int type2,
                                  final int type3, final int type4, final int type5, final int type6,
                                  final int type7) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (CoreEngineListener listener : listeners) {
                    listener.onPathTypeChecked(type1, type2, type3, type4, type5, type6, type7);
                }
            }
        });

    }

    @Override
    public void onReroute() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (CoreEngineListener listener : listeners) {
                    listener.onReroute();
                }
            }
        });

    }

    @Override
    public void onResetBypassDest() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (CoreEngineListener listener : listeners) {
                    listener.onResetBypassDest();
                }
            }
        });

    }

    @Override
    public void onShopNearByPromoMessage(final int promoId, final int shopId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (CoreEngineListener listener : listeners) {
                    listener.onShopNearByPromoMessage(promoId, shopId);
                }
            }
        });

    }

    @Override
    public void onShouldShowCalibrationMaskLayer() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (CoreEngineListener listener : listeners) {
                    listener.onShouldShowCalibrationMaskLayer();
                }
            }
        });

    }

    @Override
    public void onStepStepMessageUpdate(final int stepType, final String fromFloor, final String toFloor,
                                        final String typeString, final float distanceRemaining,
                                        final float timeRemaining) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (CoreEngineListener listener : listeners) {
                    listener.onStepStepMessageUpdate(stepType, fromFloor, toFloor, typeString, distanceRemaining, timeRemaining);
                }
            }
        });

    }

    public String parseScheduleByPOIID(int _poiID, int[] dateTime) {
        return this.nativeParseScheduleByPOIID(_poiID, dateTime);
    }

    public String parseScheduleByPromotionID(int _poiID, int[] dateTime) {
        return this.nativeParseScheduleByPromotionID(_poiID, dateTime);
    }

    /**
     * Removes the registered element that equals the argument. Null, or a listener that was never
     * added, leaves the list unchanged.
     */
    public void removeListener(final CoreEngineListener listener) {
        if (listener == null) {
            return;
        }
        CoreEngineListener tempListener = (CoreEngineListener) CollectionUtils.find(listeners, new Predicate() {
            public boolean isSame(CoreEngineListener itemListener) {
                return listener.equals(itemListener);
            }

            @Override
            public boolean evaluate(Object object) {
                return isSame((CoreEngineListener) object);
            }
        });
        if (tempListener != null) {
            listeners.remove(tempListener);
        }
    }

    public void resetCalibration() {
        this.nativeResetCalibration();

    }

    /**
     * Defaults isShowSelected to true.
     */
    public boolean searchPathByPOI(int destish) {
        return this.searchPathByPOI(destish, true);
    }

    public boolean searchPathByPOI(int destish, boolean isShowSelected) {
        return this.nativeSearchPathByPOI(destish, isShowSelected);
    }

    public boolean searchPathFromPOIToPOI(int from, int to) {
        return this.nativeSearchPathFromPOIToPOI(from, to);
    }

    /**
     * Unlike didCompassUpdated, listeners are called synchronously on the caller's thread. They
     * receive the raw bearing, and getBearing returns that raw value until the native call returns
     * and its result replaces it.
     */
    public void setBearing(float bearing) {
        this.bearing = bearing;
        for (CoreEngineListener listener : listeners) {
            listener.didCompassUpdated(bearing);
        }
        this.bearing = nativeOnCompassUpdate(bearing);
    }

    public void setBypassDestinationThreshold(float degree) {
        this.nativeSetBypassDestinationThreshold(degree);
    }

    public void setCompassEnable(boolean enable) {
        this.nativeSetCompassEnable(enable);
    }

    public void setDebug(boolean debugMode) {
        this.nativeSetDebug(debugMode);
    }

    public void setDestinationThreshold(float degree) {
        this.nativeSetDestinationThreshold(degree);
    }

    public void setDirectionPredictionMode(int mode) {
        this.nativeSetDirectionPredictionMode(mode);
    }

    public void setInsideRegion(boolean isInside) {
        this.nativeSetInsideRegion(isInside);
    }

    public void setIsDisability(boolean isDisability) {
        this.nativeSetIsDisability(isDisability);
    }

    public void setMapMode(int mapMode) {
        this.nativeSetMapMode(mapMode);
    }

    /**
     * The int widens to the native float parameter, so 15 is passed as 15.0f.
     */
    public void setPathForeSeeingDistance(int distacne) {
        this.nativeSetPathForeSeeingDistance(distacne);
    }

    public void setRecenterModeEnable(boolean enable) {
        this.nativeSetRecenterModeEnable(enable);
    }

    public void setRerouteThreshold(float time) {
        this.nativeSetRerouteThreshold(time);
    }

    public void startCalibration() {
        this.nativeStartCalibration();
    }

    private native void nativeAddCalibrationCount(int value);

    private native boolean nativeCheckResultPathType(int type);

    private native void nativeClearSearchResult();

    private native VertexByDuration[] nativeFilterVertexByDuration(
            int vertexid, float time);

    private native float nativeGetApiDuration();

    private native int nativeGetAreaIDByCoordinate(int _x, int _y);

    private native int nativeGetAreaIDByCoordinate(int _x, int _y, boolean isCorrectMode, int floor);

    private native int nativeGetBearingRecordCount();

    private native int nativeGetBlueDotStayTimeout();

    private native float nativeGetBypassDestinationThreshold();

    private native String nativeGetCurrentAreaName();

    private native String nativeGetCurrentMapName();

    private native int nativeGetCurrentNavigationStep();

    private native float nativeGetDestinationThreshold();

    private native int nativeGetDeviceFacing();

    private native int nativeGetMapMode();

    private native float nativeGetNavigationTimeRemaining();

    private native float nativeGetNavigationTotalDistance();

    private native float nativeGetNavigationTotalTime();

    private native PathResult nativeGetPathResult();

    private native float nativeGetRerouteThreshold();

    private native RouteStepIndicator[] nativeGetRouteStepIndicators();

    private native int nativeGetRouteStepIndictorsSize();

    private native boolean nativeIsApiNavigationTime();

    private native boolean nativeIsCompassEnable();

    private native boolean nativeIsDebug();

    private native boolean nativeIsDisability();

    private native boolean nativeIsInitialized();

    private native boolean nativeIsInsideRegion();

    private native boolean nativeIsRecenterModeEnable();

    /**
     * setBearing stores this return value as the bearing, while didCompassUpdated discards it.
     */
    private native float nativeOnCompassUpdate(float bearing);

    /**
     * vertexZ receives the floor id parsed in onIndoorLocationUpdate.
     */
    private native void nativeOnIndoorLocationUpdate(int sourceType, double x, double y, double z, int vertexZ);

    private native String nativeParseScheduleByPOIID(int _poiID, int[] dateTime);

    private native String nativeParseScheduleByPromotionID(int _poiID, int[] dateTime);

    private native void nativeResetCalibration();

    private native boolean nativeSearchPathByPOI(int destination, boolean showSelected);

    private native boolean nativeSearchPathFromPOIToPOI(int from, int to);

    private native void nativeSetBypassDestinationThreshold(float degree);

    private native void nativeSetCompassEnable(boolean enable);

    private native void nativeSetDebug(boolean debug);

    private native void nativeSetDestinationThreshold(float degree);

    private native void nativeSetDirectionPredictionMode(int mode);

    private native void nativeSetInsideRegion(boolean enable);

    private native void nativeSetIsDisability(boolean enable);

    private native void nativeSetMapMode(int mode);

    private native void nativeSetPathForeSeeingDistance(float distacne);

    /**
     * The boolean result is discarded by setRecenterModeEnable; isRecenterModeEnable reads the
     * state back from the native engine.
     */
    private native boolean nativeSetRecenterModeEnable(boolean enable);

    private native void nativeSetRerouteThreshold(float time);

    private native void nativeStartCalibration();

}
