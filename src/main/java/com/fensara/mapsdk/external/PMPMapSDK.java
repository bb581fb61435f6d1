/*
 * Acts as a static front door for an indoor map SDK on Android. onApplicationCreate wires up the
 * shared state: it stores the application and its preferences, loads the native library and, on a
 * first install, copies bundled assets into the files directory before starting the JSON download.
 * It also starts a flight-status poll every 15 seconds, logs a one-time device profile, forwards
 * signage analytics broadcasts, and restores the saved disability flag. The other methods get or
 * set static callbacks, fetch CMS data by language, update queue times on paths, find the indoor
 * zone by polygon test, keep the monitored flight record IDs in preferences, and route
 * notifications through a local broadcast. Most of them dereference application or
 * sharedPreferences, so onApplicationCreate must run first.
 */
package com.fensara.mapsdk.external;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.zenmeria.flight.FlightEntry;
import com.zenmeria.flight.FlightStatusParser;
import com.zenmeria.pmpmap.PMPDataManager;
import com.zenmeria.pmpmap.PMPMapController;
import com.zenmeria.pmpmap.CompassManager;
import com.zenmeria.pmpmap.analytics.AnalyticsEventCallback;
import com.zenmeria.pmpmap.analytics.AnalyticsHelper;
import com.zenmeria.pmpmap.analytics.AnalyticsLogger;
import com.zenmeria.pmpmap.core.CoreEngine;
import com.zenmeria.pmpmap.datamodel.MapState;
import com.zenmeria.pmpmap.sensor.MotionManager;
import com.fensara.mapsdk.cms.UserCloudClient;
import com.fensara.mapsdk.cms.CmsDataManager;
import com.fensara.mapsdk.cms.model.AaQueueTime;
import com.fensara.mapsdk.cms.model.AaZoneDataAreas;
import com.fensara.mapsdk.cms.model.AaZoneDataSubAreas;
import com.fensara.mapsdk.cms.model.CIQTime;
import com.fensara.mapsdk.cms.model.PMPProximityServerManagerNotifier;
import com.fensara.mapsdk.cms.model.PMPQueueTime;
import com.fensara.mapsdk.cms.model.Pois;
import com.fensara.mapsdk.cms.model.SaveUserFlightResponse;
import com.fensara.mapsdk.cms.model.Stats;
import com.fensara.mapsdk.location.PMPLocation;
import com.fensara.mapsdk.location.ProximityManager;
import com.fensara.mapsdk.utils.MapUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Every member is static, so the fields below are shared by all callers in the process and survive
 * between screens.
 */
public class PMPMapSDK {
    private static final String TAG = "PMPMapSDK";

    private static final String PREFERENCE_NAME = "PMPMapSDK";

    private static boolean FakeData;

    /**
     * Posted to myHandle once the first-install asset copy thread has finished, so the download
     * starts only after the copy and runs on the handler's thread rather than the copy thread.
     */
    private static Runnable startCacheAndDownloadJson = new Runnable() {
        public void run() {
            CompassManager.getInstance(application).cacheAndDownloadJson();
        }
    };
    /**
     * A no-argument Handler binds to the Looper of the thread that initializes this class, which
     * is where startCacheAndDownloadJson will run.
     */
    private static Handler myHandle = new Handler();
    private static Class<? extends Activity> mainActivityClass;
    private static LaunchDetailCallback launchDetailCallback;
    private static POIDetailCallback poiDetailCallback;
    private static OpenBrowserCallback openBrowserCallback;
    private static BackButtonOnClickCallback onBackButtonClickedCallback;
    private static TabBarVisibilityUpdateCallback tabBarVisibilityUpdateCallback;
    private static Runnable openShoppingAndDiningCallback;
    private static Runnable openArtAndCultureCallback;
    private static Application application;
    private static RequestQueue requestQueue;
    /**
     * Replaced with a fresh Handler in onApplicationCreate just before fireCallback first runs, so
     * the poll runs on the thread that called onApplicationCreate.
     */
    private static Handler integrationHandler = new Handler();
    private static RetrieveFlightStatusBackgroundJobCallback retrieveFlightStatusBackgroundJobCallback;
    private static SharedPreferences sharedPreferences;
    /**
     * Set to true when the poll hands record IDs to the background-job callback, and set back to
     * false at the end of updateFlightDetailsByJSONString.
     */
    private static boolean requestingFlightStatus;
    private static String currentGate;
    /**
     * Guards the "User Profile" analytics event, so it is logged at most once per process even if
     * onApplicationCreate is called again.
     */
    private static boolean userProfileReported;
    private static float fontScale = 1;
    /**
     * In-memory language code used only as the fallback default. getLangID prefers the value
     * stored under "LangId" in the MapUtils preferences.
     */
    private static int langID = PMPMapSDK.Language_English;
    private static ProximityCallback proximityCallback;

    /**
     * Self-rescheduling poll. Its first run is synchronous inside onApplicationCreate, and after
     * that it repeats every 15000 ms on integrationHandler.
     */
    private static Runnable fireCallback = new Runnable() {
        @Override
        public void run() {
            if (retrieveFlightStatusBackgroundJobCallback != null) {
                // Reads the record IDs kept by setEnableMonitoring. A null or empty set makes no
                // request, so the callback fires only when at least one flight is monitored.
                Set<String> ids = sharedPreferences.getStringSet(MonitoringIDS, null);
                if (ids != null && !ids.isEmpty()) {
                    Log.d(TAG, "request flight statuses");
                    requestingFlightStatus = true;
                    retrieveFlightStatusBackgroundJobCallback.onRetrieveFlightStatus(ids);
                }
            }

            // The repost sits outside both ifs, so polling keeps going even when no callback is
            // set or no IDs are stored. A later callback or ID is picked up on the next tick.
            integrationHandler.postDelayed(this, 15000);
        }
    };

    /**
     * Recursively copies an asset path into dest and keeps its relative path. A source with an
     * extension is copied as a single file. Otherwise the asset directory is listed, and each
     * entry without an extension is treated as a subfolder. Files that already exist under dest
     * are left untouched. An IOException on one file is printed and the loop moves to the next
     * file. A listing failure ends this level.
     */
    private static void copyCache(String source, File dest) {
        AssetManager assetManager = application.getAssets();

        String[] files = null;
        try {
            files = assetManager.list(source);
            String pfilePath = source;
            // Example: "tags.json" has an extension, so files becomes {"tags.json"} and source
            // becomes "". The target folder is then dest itself and the asset is opened by its
            // bare name. pfilePath keeps the original path for building folder names.
            if (!TextUtils.isEmpty(FilenameUtils.getExtension(source))) {
                files = new String[]{source};
                source = "";
            }
            for (String file : files) {
                File f = null;

                // The folder test looks only at the extension, so an asset file with no extension
                // is treated as a directory. It gets mkdirs and a recursive call instead of being
                // copied.
                if (TextUtils.isEmpty(FilenameUtils.getExtension(file))) {
                    f = new File(dest, pfilePath + File.separator + file);
                    f.mkdirs();

                    Log.d(TAG, "Create folder:"+ f);

                    // Recursion passes the combined path, for example "maps/level1". Files listed
                    // there land in dest/maps/level1 through the else branch on the next level.
                    copyCache(pfilePath + File.separator + file, dest);
                    continue;
                } else {
                    // For source "maps" and entry "a.png", f is dest/maps, so the copy below
                    // writes dest/maps/a.png.
                    f = new File(dest, source);
                }

                if (!f.exists() && !f.mkdirs()) Log.d(TAG, "Can't create dir");

                File f1 = new File(f, file);
                // Existing files are skipped, which keeps the copy idempotent: a rerun after a
                // partial copy only fills in what is missing.
                if (!f1.exists()) {
                    try {
                        InputStream in = null;
                        // An empty source means the single-file case from above, where the asset
                        // path is just the file name.
                        if (source.length() == 0) {
                            in = assetManager.open(file);
                        } else {
                            in = assetManager.open(source + File.separator + file);
                        }
                        FileOutputStream out = new FileOutputStream(f1);
                        IOUtils.copy(in, out);
                        in.close();
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Language codes are stored as integers in preferences and mapped to CMS language strings in
     * the data fetchers. Unknown values fall back to English there.
     */
    public static final int Language_English = 1;
    public static final int Language_TraditionalChinese = 2;
    public static final int Language_SimplifiedChinese = 3;
    public static final int Language_Japanese = 4;
    public static final int Language_Korean = 5;
    /**
     * Language_Chinese is an alias with the same value, 2, as Traditional Chinese, so the two
     * cannot be told apart after storing.
     */
    public static final int Language_Chinese = Language_TraditionalChinese;
    public static final String Platform_Android = "Android";

    /**
     * The order matters. application and sharedPreferences are set first because copyCache, the
     * poll and setIsDisability all read them. The Volley queue and the handler are created before
     * fireCallback runs.
     */
    public static void onApplicationCreate(Application application) {
        if (application == null) {
            throw new NullPointerException("application can't be null");
        }

        PMPMapSDK.application = application;
        // MotionManager is created here with the application before the rest of startup. The shown
        // code only calls getInstance and does not use the return value.
        MotionManager.getInstance(application);

        sharedPreferences = PMPMapSDK.application.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        try {
            // The native library name comes from the manifest meta-data key
            // "android.app.lib_name". Any exception, including absent meta-data or a failed load,
            // is printed and startup goes on.
            ApplicationInfo appInfo = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            String libName = appInfo.metaData.getString("android.app.lib_name");
            System.loadLibrary(libName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        CompassManager.getInstance(application).init(application);

        // Defaults to true when the key has never been written, which selects the asset-copy path.
        boolean isFirstInstall = sharedPreferences.getBoolean("PMPMapSDK_FirstInstall", true);

        if (isFirstInstall) {
            // Top-level asset paths to copy. The two .json entries are copied as single files and
            // the rest as folder trees.
            final String[] folders = {"maps.json", "maps", "markers", "poi", "poi_marker", "poi_cat", "promotion", "tags.json"};
            final File dir = PMPMapSDK.application.getFilesDir();
            // The copy runs on a new background thread so it does not block onApplicationCreate.
            // The download is posted back through myHandle only after every path has been copied.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (String folder : folders) {
                        copyCache(folder, dir);
                    }
                    myHandle.post(startCacheAndDownloadJson);
                }
            }).start();
        } else {
            // With no copy needed, the download starts at once, on the calling thread.
            CompassManager.getInstance(application).cacheAndDownloadJson();
        }

        CoreEngine.getInstance();

        requestQueue = Volley.newRequestQueue(PMPMapSDK.application);
        integrationHandler = new Handler();
        fireCallback.run();

        // Track User profile
        if (!userProfileReported) {
            userProfileReported = true;

            // Every value is turned into a String with "" + so the analytics params are all text,
            // including the integer screen size.
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("platform", Platform_Android);
            params.put("device_name", "" + Build.MODEL);
            params.put("device_os_version", "" + Build.VERSION.RELEASE);
            params.put("time_zone", "" + TimeZone.getDefault().getID());

            WindowManager wm = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            // getSize fills the Point with the default display's width and height in pixels, which
            // are logged as width and height.
            display.getSize(size);

            params.put("width", "" + size.x);
            params.put("height", "" + size.y);
            params.put("cpu", "" + AnalyticsHelper.getCpuName());
            params.put("carrier", "" + ((TelephonyManager) getApplication().getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName());
            params.put("sdk_version", "1.3.24");

            AnalyticsLogger.getInstance().logBackgroundEvent("User Profile", params);
        }

        // Signage Event
        IntentFilter iff= new IntentFilter("com.zenmeria.arsignagecamerasdk.analytics.LOGEVENT");
        // Forwards analytics broadcasts that carry an "event_name" extra to AnalyticsLogger.
        // Intents without that extra are ignored. Bundle.getString returns null for values that
        // are not Strings, so such params are logged with null values.
        BroadcastReceiver br = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String eventName = intent.getStringExtra("event_name");
                if (eventName == null) {
                    return;
                }
                Bundle bundleParams = intent.getBundleExtra("params");

                Map<String, Object> params = new HashMap<String, Object>();

                if (bundleParams != null) {
                    Set<String> keys = bundleParams.keySet();
                    for (String key : keys) {
                        params.put(key, bundleParams.getString(key));
                    }
                }

                AnalyticsLogger.getInstance().logEvent(eventName, params);
                Log.d(TAG, "Signage_Event! : " + eventName);
            }
        };
        // Registered on the application context, so the receiver is tied to the application rather
        // than to any activity.
        PMPMapSDK.application.getApplicationContext().registerReceiver(br, iff);

        // Restores the persisted disability flag into CoreEngine. setIsDisability also writes the
        // same value back to preferences.
        boolean isDisability = sharedPreferences.getBoolean("isDisability", false);
        setIsDisability(isDisability);

    }

    public static void setOnPOIDetailCallback(POIDetailCallback callback) {
        poiDetailCallback = callback;
    }

    public static void setOnOpenBrowserCallback(OpenBrowserCallback callback) {
        openBrowserCallback = callback;
    }

    public static void setOnBackButtonClickedCallback(BackButtonOnClickCallback callback) {
        onBackButtonClickedCallback = callback;
    }

    public static void setTabBarVisibilityUpdateCallback(TabBarVisibilityUpdateCallback callback) {
        tabBarVisibilityUpdateCallback = callback;
    }

    public static void setOpenShoppingAndDiningCallback(Runnable callback) {
        openShoppingAndDiningCallback = callback;
    }

    public static void setOpenArtAndCultureCallback(Runnable callback) {
        openArtAndCultureCallback = callback;
    }

    public static void setLaunchDetailCallback(LaunchDetailCallback callback) {
        launchDetailCallback = callback;
    }

    public static void showMapView(Activity fromActivity) {
        // Defaults: floor 1, no POI, and no disability map state.
        PMPMapSDK.showMapView(fromActivity, 1, null);
    }

    public static void showMapView(Activity fromActivity, int startFloor, MapState disabilityMapState) {
        PMPMapSDK.showMapView(fromActivity, startFloor, null, disabilityMapState);
    }

    public static void showMapView(Activity fromActivity, int startFloor, String poiExternalId, MapState disabilityMapState) {
        if (fromActivity == null) {
            throw new NullPointerException("fromActivity can't be null");
        }
    }

    public static Application getApplication() {
        return application;
    }

    public static void setMainActivityClass(Class<? extends Activity> mainActivityClass) {
        PMPMapSDK.mainActivityClass = mainActivityClass;
    }

    public static Class<? extends Activity> getMainActivityClass() {
        return mainActivityClass;
    }

    public static LaunchDetailCallback getLaunchDetailCallback() {
        return launchDetailCallback;
    }

    public static POIDetailCallback getPoiDetailCallback() {
        return poiDetailCallback;
    }

    public static OpenBrowserCallback getOpenBrowserCallback() {
        return openBrowserCallback;
    }

    public static BackButtonOnClickCallback getOnBackButtonClickedCallback() {
        return onBackButtonClickedCallback;
    }

    public static TabBarVisibilityUpdateCallback getTabBarVisibilityUpdateCallback() {
        return tabBarVisibilityUpdateCallback;
    }

    public static Runnable getOpenShoppingAndDiningCallback() {
        return openShoppingAndDiningCallback;
    }

    public static Runnable getOpenArtAndCultureCallback() {
        return openArtAndCultureCallback;
    }

    /**
     * Maps getLangID to the CMS language code: 2 gives "zh-hk", 3 "zh-cn", 4 "jp", 5 "ko", and
     * anything else "en". Without a CmsDataManager instance the callback gets null synchronously.
     * Otherwise the raw response string arrives later through the Volley listener. A null callback
     * is allowed.
     */
    public static void getArtAndCultureDataAsync(final JSONResponseCallback callback) {
        String lang = "en";
        switch (getLangID()) {
            case Language_TraditionalChinese:
                lang = "zh-hk";
                break;
            case Language_SimplifiedChinese:
                lang = "zh-cn";
                break;
            case Language_Japanese:
                lang = "jp";
                break;
            case Language_Korean:
                lang = "ko";
                break;
            default:
                break;
        }

        if (CmsDataManager.getInstance() != null) {
            CmsDataManager.getInstance().fetchArtAndCulture(lang, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (callback != null) {
                        callback.onJSONResponse(response);
                    }
                }
            });
        } else if (callback != null) {
            callback.onJSONResponse(null);
        }
    }

    /**
     * Uses the same language mapping and null handling as getArtAndCultureDataAsync, but fetches
     * brands.
     */
    public static void getBrandsDataAsync(final JSONResponseCallback callback) {
        String lang = "en";
        switch (getLangID()) {
            case Language_TraditionalChinese:
                lang = "zh-hk";
                break;
            case Language_SimplifiedChinese:
                lang = "zh-cn";
                break;
            case Language_Japanese:
                lang = "jp";
                break;
            case Language_Korean:
                lang = "ko";
                break;
            default:
                break;
        }

        if (CmsDataManager.getInstance() != null) {
            CmsDataManager.getInstance().fetchBrands(lang, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (callback != null) {
                        callback.onJSONResponse(response);
                    }
                }
            });
        } else if (callback != null) {
            callback.onJSONResponse(null);
        }
    }

    /**
     * Sends one asynchronous getCiqTime request per queue entry and updates the path time for each
     * queue key as responses arrive. The third argument to updatePathTime becomes true once
     * finishCounter reaches the number of queue entries. For example, with 3 queues the third
     * update to complete passes true. A response with no "dwelltime" stat updates nothing and does
     * not advance the counter.
     */
    public static void getCIQTimeAndUpdatePathInfo() {


        // Reset before sending so this batch counts its completed updates from zero.
        finishCounter = 0;

        final PMPQueueTime queueTime = CmsDataManager.initWithContext(PMPMapSDK.application.getApplicationContext()).queueTime;

        if (queueTime == null) {
            return;
        }

        final ArrayList<AaQueueTime> queueTimeDataArray = queueTime.getAaQueueTime();
        for (int i = 0; i < queueTimeDataArray.size(); i++) {

            final AaQueueTime queueTimeDataModel = queueTimeDataArray.get(i);
            CmsDataManager.initWithContext(PMPMapSDK.application.getApplicationContext()).getCiqTime(queueTimeDataModel.getUrl(), new Response.Listener<CIQTime>() {
                @Override
                public void onResponse(CIQTime cIQTime) {
                    if (cIQTime != null) {
                        for (int i = 0; i < cIQTime.getStats().size(); i++) {
                            Stats stats = cIQTime.getStats().get(i);
                            String statKey = stats.getStat();
                            String value = stats.getValue();

                            if (statKey.compareTo("dwelltime") == 0) {

                                // Dwell seconds plus buffer minutes. For example, "00:05:30" with
                                // a buffer of 2 gives 330 + 120 = 450 seconds.
                                int totalSecond = (int) secondsForTimeString(value) + (int) queueTimeDataModel.getBufferTime() * 60;

                                String queueID = queueTimeDataModel.getQueueKey();
                                finishCounter++;
                                PMPDataManager.getInstance(PMPMapSDK.application.getApplicationContext()).updatePathTime(queueID, totalSecond, (finishCounter >= queueTimeDataArray.size()), true);
                            }
                        }
                    } else {
                        // With no CIQ data the default minutes are used instead, for example 4
                        // becomes 240 seconds, and the last flag is false.
                        int timeSecond = (int) queueTimeDataModel.getDefaultTime() * 60;

                        String queueID = queueTimeDataModel.getQueueKey();
                        finishCounter++;
                        PMPDataManager.getInstance(PMPMapSDK.application.getApplicationContext()).updatePathTime(queueID, timeSecond, (finishCounter >= queueTimeDataArray.size()), false);
                    }

                }
            });
        }
    }

    /**
     * Count of completed path-time updates across the asynchronous callbacks of
     * getCIQTimeAndUpdatePathInfo. It is static and shared by all of them.
     */
    static int finishCounter = 0;

    /**
     * Parses "HH:mm:ss" in UTC, so the epoch milliseconds equal the time of day. For example,
     * "01:02:03" gives 3723000 ms, which is 3723 seconds. Unparseable text is printed and returns
     * 0.
     */
    public static long secondsForTimeString(String value) {
        DateFormat df = new SimpleDateFormat("HH:mm:ss");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = null;
        try {
            date = df.parse(value);

            long initial = date.getTime();

            return (initial / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Ray-casting point-in-polygon test. Each coordinate is an [x, y] pair, and the edge from
     * vertex j to vertex i is checked. An empty list never enters the loop and returns false.
     * Example for the square (0,0),(10,0),(10,10),(0,10) and the point (5,5): only the right edge
     * at x=10 and the left edge at x=0 cross y=5, and 5<10 flips once, so the result is inside.
     */
    private static boolean isInsidePolygon(PMPLocation l, ArrayList<ArrayList<Integer>> coordinates) {
        int vertexCount = coordinates.size();

        boolean insideFence = false;
        // Ray casting: count the polygon edges crossed by a horizontal ray from the point

        for (int i = 0, j = vertexCount - 1; i < vertexCount; j = i++) {

            // Only true when exactly one endpoint lies above the point's y. This also guarantees
            // the two y values differ, so the division below never divides by zero.
            if (((coordinates.get(i).get(1) > l.getY()) != (coordinates.get(j).get(1) > l.getY()))) {
                double pointX = l.getX();
                // The x where the edge crosses the point's y, found by linear interpolation. The
                // cast makes the division floating point even though the coordinates are Integers.
                double targetX = (double) (coordinates.get(j).get(0) - coordinates.get(i).get(0)) * ((double) l.getY() - coordinates.get(i).get(1)) / (coordinates.get(j).get(1) - coordinates.get(i).get(1)) + coordinates.get(i).get(0);

                if (pointX < targetX) {
                    insideFence = !insideFence;
                }
            }
        }

        return insideFence;
    }

    /**
     * Returns the zone id only when CoreEngine has both an indoor location and finished
     * initializing, and -1 otherwise. The location's map id must be numeric, because
     * Integer.parseInt throws on anything else.
     */
    public static int getCurrentAaZone() {
        if (CoreEngine.getInstance().getIndoorLocation() != null && CoreEngine.getInstance().isInitialized()) {
            PMPLocation coordinate = CoreEngine.getInstance().getIndoorLocation();
            int floorId = Integer.parseInt(coordinate.getMapId());
            int zoneId = findAreaByCoordinate(coordinate, floorId);

            Log.d(TAG, "CP_LOG_getCurrentAaZone: " + zoneId);
            return zoneId;
        } else {
            Log.d(TAG, "CP_LOG_getCurrentAaZone: " + ((CoreEngine.getInstance().getIndoorLocation() == null) ? "-1" : "-1 coreEngine not init"));
            return -1;
        }
    }

    /**
     * Returns the id of the first area that has a sub-area polygon containing the point and whose
     * map id equals floorId, or -1 if none matches. The coordinates are copied into a new list
     * only to fit the parameter type of isInsidePolygon.
     */
    private static int findAreaByCoordinate(PMPLocation coordinate, int floorId) {
        for (AaZoneDataAreas areas : CmsDataManager.initWithContext(PMPMapSDK.application.getApplicationContext()).aaZoneData.getAreas()) {
            for (AaZoneDataSubAreas subArea : areas.getSubAreas()) {
                ArrayList<ArrayList<Integer>> coordinates = new ArrayList<ArrayList<Integer>>();
                for (ArrayList<Integer> coord : subArea.getCoordinates()) {
                    coordinates.add(coord);
                }

                if (isInsidePolygon(coordinate, coordinates)) {
                    if (floorId == subArea.getMapId()) {
                        return (int) areas.getId();
                    }
                }
            }
        }

        return -1;
    }

    public static boolean isDisability() {
        return CoreEngine.getInstance().isDisability();
    }

    /**
     * Updates the engine and then persists the flag with commit, which writes synchronously. This
     * needs sharedPreferences, so onApplicationCreate must have run.
     */
    public static void setIsDisability(boolean isDisability) {
        CoreEngine.getInstance().setIsDisability(isDisability);
        sharedPreferences.edit().putBoolean("isDisability", isDisability).commit();
    }

    /**
     * Searches the CMS POIs in order for the first matching external id, and that match alone
     * decides the result. A found path gives the navigation total divided by 60 and rounded up, so
     * 125 becomes 3. No path, no match, or no ready location gives -1. externalId must not be
     * null, since equals is called on it.
     */
    public static int getEstimatedTimeToPOI(String externalId) {
        if (CoreEngine.getInstance().getIndoorLocation() != null && CoreEngine.getInstance().isInitialized()) {
            for (int i = 0; i < CmsDataManager.getInstance().getResponseData().getPois().size(); i++) {
                if (externalId.equals(((Pois) CmsDataManager.getInstance().getResponseData().getPois().get(i)).getExternalId())) {
                    if (CoreEngine.getInstance().searchPathByPOI((int) ((Pois) CmsDataManager.getInstance().getResponseData().getPois().get(i)).getId())) {
                        return (int) Math.ceil(CoreEngine.getInstance().getNavigationTotalTime() / 60.0F);
                    }
                    return -1;
                }
            }
        }

        return -1;
    }

    public static void setFontScale(float scale) {
        fontScale = scale;
    }

    public static float getFontScale() {
        return fontScale;
    }

    /**
     * Stores the id in memory and under "LangId" with commit before the server call, so getLangID
     * returns it immediately. On success the user id and push token are saved. A failure is
     * ignored. platform is only logged.
     */
    public static void setLangID(final int id, final String userId, final String pushToken, final String platform, final String mtelDeviceId, final String externalId) {
        Log.i(TAG, "setLangID: id = " + id + ", userId = " + userId + ",pushToken = " + pushToken + ",platform = " + platform);
        langID = id;
        SharedPreferences pref = MapUtils.getPreferences(PMPMapSDK.getApplication().getBaseContext());
        SharedPreferences.Editor edit = pref.edit();
        edit.putInt("LangId", langID);
        edit.commit();

        UserCloudClient.createInstance(PMPMapSDK.application.getApplicationContext()).saveUserToken(userId, pushToken, langID, mtelDeviceId, externalId, new PMPProximityServerManagerNotifier() {
            @Override
            public void didSuccess(Object data) {
                SharedPreferences pref = MapUtils.getPreferences(PMPMapSDK.getApplication().getBaseContext());
                SharedPreferences.Editor edit = pref.edit();
                edit.putString("MtelUserId", userId);
                edit.putString("MtelPushToken", pushToken);
                edit.commit();
            }

            @Override
            public void didFailure() {

            }
        });
    }

    /**
     * The stored value wins. The langID field is only the default used when no "LangId" key
     * exists.
     */
    public static int getLangID() {
        SharedPreferences pref = MapUtils.getPreferences(PMPMapSDK.getApplication().getBaseContext());
        return pref.getInt("LangId", langID);
    }

    public static void setProximityCallback(ProximityCallback callback) {
        proximityCallback = callback;
    }

    public static void showProximityMessage() {
    }

    public static ProximityCallback getProximityCallback() {
        return proximityCallback;
    }

    /**
     * Reads a UTF-8 asset and joins its lines with no separator, so the line breaks are dropped.
     * Returns null if the asset cannot be read.
     */
    private static String stringFromAssetPath(String fileName) {
        String jsonStr = null;
        try {
            StringBuffer strBuf = new StringBuffer();
            InputStream in = PMPMapSDK.application.getAssets().open(fileName);

            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String str;
            while ((str = reader.readLine()) != null) {
                strBuf.append(str);
            }

            jsonStr = strBuf.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return jsonStr;
    }


    //region (( Save user Flight ))

    public static boolean isEnableNotifiation() {
        // On the first query the missing key is written as true through setEnableNotification,
        // which also turns on kill-app detection. Later calls just read the stored flag.
        if (!sharedPreferences.contains("PUSH_NOTIFICATION")) {
            setEnableNotification(true);
        }
        return sharedPreferences.getBoolean("PUSH_NOTIFICATION", true);
    }

    public static void setEnableNotification(boolean enable) {
        // apply writes to disk asynchronously, but the in-memory value is visible to the next read
        // at once.
        sharedPreferences.edit().putBoolean("PUSH_NOTIFICATION", enable).apply();
        ProximityManager.getInstance().setKillAppDetectionEnabled(enable);
    }

    /**
     * When the AR view is showing, notifications whose message mentions the user's saved flight
     * are suppressed, and all others are shown. Spaces are removed from both strings before the
     * substring check. For example, "Flight AB 123 boarding" becomes "FlightAB123boarding", which
     * contains "AB123". If no saved identifier is cached, the decision moves into an asynchronous
     * fetch, and a failed fetch still shows the notification.
     */
    public static void showNotification(final String _title, final String _message, final String _url) {
        Log.i(TAG, "showNotification: title = " + _title + ", message = " + _message + ", url = " + _url);

        String _packedMessage = "";
        if (_message != null && _message.length() > 0) {
            _packedMessage = _message.replace(" ", "");
        }

        if (PMPMapController.getInstance().isARViewShowing()) {
            // Check if user saved flight as own flight
            SaveUserFlightResponse resp = UserCloudClient.getInstance().getFlightResponse();

            // The block runs exactly once. Every return inside it leaves the whole method, not
            // only the loop.
            do {
                if (resp == null || resp.getResult() == null || resp.getResult().getPreferredIdentifier() == null || resp.getResult().getPreferredIdentifier().length() <= 0) {
                    final String packedMessage = _packedMessage;
                    UserCloudClient.getInstance().fetchSavedFlight(new PMPProximityServerManagerNotifier() {
                        @Override
                        public void didSuccess(Object data) {
                            // Check if user saved flight as own flight
                            SaveUserFlightResponse resp = null;

                            if (data != null && data instanceof SaveUserFlightResponse) {
                                resp = (SaveUserFlightResponse)data;
                            }

                            if (resp != null && resp.getResult() != null && resp.getResult().getPreferredIdentifier() != null && resp.getResult().getPreferredIdentifier().length() > 0)
                            {
                                String flightNo = resp.getResult().getPreferredIdentifier().replace(" ","");

                                if (packedMessage.indexOf(flightNo) != -1) {
                                    // It's savedflight , stop display.
                                    return;
                                }
                            }

                            showNotificationNow(_title, _message, _url);
                        }

                        @Override
                        public void didFailure() {
                            showNotificationNow(_title, _message, _url);
                        }
                    });

                    // This return hands the decision to the asynchronous callback. Without it the
                    // notification would also be shown at once by the line after the loop.
                    return;
                }

                String flightNo = resp.getResult().getPreferredIdentifier().replace(" ","");
                // When the message was null or empty, _packedMessage is "", so a non-empty flight
                // number is not found and the notification is shown.
                if (_packedMessage.indexOf(flightNo) != -1) {
                    // It's savedflight , stop display.
                    return;
                }
            } while (false);

            showNotificationNow(_title, _message, _url);
        } else {
            showNotificationNow(_title, _message, _url);
        }
    }

    /**
     * Wraps the three values in a PMPNotification under NOTIFICATION_KEY and sends it as a
     * LocalBroadcastManager broadcast. Only receivers in this process that are registered for
     * BROADCAST_NOTIFICATION_ACTION get it.
     */
    private static void showNotificationNow(String _title, String _message, String _url) {
        Intent intent = new Intent();
        intent.setAction(PMPMapSDK.BROADCAST_NOTIFICATION_ACTION);
        intent.putExtra(PMPMapSDK.NOTIFICATION_KEY, new PMPNotification(_title, _message, _url));
        LocalBroadcastManager.getInstance(ProximityManager.getContext()).sendBroadcast(intent);
    }

    /**
     * Adds or removes recordId in the locally monitored set and then reports the change to the
     * cloud client, with enable sent as 1 or 0. The local set is saved before the server call,
     * whatever result the call returns. The stored IDs are what fireCallback sends to the
     * background-job callback.
     */
    public static boolean setEnableMonitoring(boolean enable, String merchantId,
                                              String recordId, String flightNo,
                                              String airlineCode, String flightDate,
                                              String flightTime, String isDeparture,
                                              String mtelUserId, String pushToken,
                                              String platform, String mtelDeviceId,
                                              String externalId) {
        Log.i(TAG, "setEnableMonitoring: " +
                "enable = " + enable +
                ", gid = " + merchantId +
                ", recordId = " + recordId +
                ", flightNo = " + flightNo +
                ", flightDate = " + flightDate +
                ", flightTime = " + flightTime +
                ", isArrival = " + isDeparture +
                ", userId = " + mtelUserId +
                ", pushToken = " + pushToken +
                ", platform = " + platform +
                ", deviceId = " +
                ", externalUserId = " + externalId);

        boolean result = false;
        Set<String> ids = sharedPreferences.getStringSet(MonitoringIDS, null);

        if (ids == null) {
            ids = new HashSet<>();
        } else {
            // The set returned by getStringSet must not be modified, so a copy is edited and
            // written back in its place.
            ids = new HashSet<>(ids);
        }

        if (enable) {
            if (!ids.contains(recordId)) {
                ids.add(recordId);
            }
        } else {
            if (ids.contains(recordId)) {
                ids.remove(recordId);
            }
        }

        UserCloudClient client = UserCloudClient.createInstance(PMPMapSDK.application.getApplicationContext());

        // apply saves asynchronously. isEnableMonitoring reads the same in-memory preferences and
        // sees the change at once.
        sharedPreferences.edit().putStringSet(MonitoringIDS, ids).apply();

        result = client.saveUserFlight(mtelUserId, pushToken, recordId,
                flightNo, airlineCode, flightDate, flightTime, isDeparture, enable ? 1:0,
                merchantId, mtelDeviceId, externalId);

        return result;
    }

    /**
     * The single preference key shared by fireCallback, setEnableMonitoring and
     * isEnableMonitoring.
     */
    private static final String MonitoringIDS = "MonitoringIDS";

    /**
     * Checks only the locally stored set, with no server call. A null set, as before any flight
     * has been monitored, gives false.
     */
    public static boolean isEnableMonitoring(String flightID) {
        boolean result = false;
        Set<String> ids = sharedPreferences.getStringSet(MonitoringIDS, null);
        if (ids != null) {
            result = ids.contains(flightID);
        }

        return result;
    }

    public static boolean deleteUserFlight(String recordId, String superMerchantId) {
        boolean result = false;
        UserCloudClient client = UserCloudClient.createInstance(PMPMapSDK.application.getApplicationContext());

        // The client takes the merchant id first and the record id second, the reverse of this
        // method's parameters.
        result = client.deleteUserFlight(superMerchantId, recordId, "");

        return result;
    }

    public static boolean updateUserAccount(String recordId, String umbrellaMerchantId, String superMerchantId) {
        Log.d(TAG, "updateUserAccount: cfu: update User account");
        boolean result = false;
        UserCloudClient client = UserCloudClient.createInstance(PMPMapSDK.application.getApplicationContext());

        // The arguments are reordered for the client as superMerchantId, recordId,
        // umbrellaMerchantId.
        result = client.migrateUserFlight(superMerchantId, recordId, umbrellaMerchantId);

        return result;
    }

    public static boolean updateUserFlight(String oldRecordId, String recordId, String superMerchantId) {
        Log.d(TAG, "updateUserFlight: cfu: update User flight");
        boolean result = false;
        UserCloudClient client = UserCloudClient.createInstance(PMPMapSDK.application.getApplicationContext());

        // The client takes superMerchantId first, then the old and the new record id.
        result = client.updateUserFlight(superMerchantId, oldRecordId, recordId);

        return result;
    }



    public static void registerUserId(final String userId, final String pushToken, final String platform) {
        // Passes null for both the device id and the external id, so no device id is stored.
        registerUserId(userId, pushToken, platform, null, null);
    }

    public static void registerUserId(final String userId, final String pushToken, final String platform, final String mtelDeviceId, final String externalId) {
        Log.i(TAG, "registerUserId: userId = " + userId + ", pushToken = " + pushToken + ", platform = " + platform + ", deviceId = " + mtelDeviceId);

        // The device id is saved only when non-empty. A null or empty value leaves any earlier
        // stored id in place.
        if (mtelDeviceId != null && mtelDeviceId.length() > 0) {
            SharedPreferences pref = MapUtils.getPreferences(PMPMapSDK.getApplication().getBaseContext());
            SharedPreferences.Editor edit = pref.edit();
            edit.putString("MtelDeviceId", mtelDeviceId);
            edit.commit();
        }

        // Sends the in-memory langID field. On success it stores the user id and push token, and a
        // failure is ignored.
        UserCloudClient.createInstance(PMPMapSDK.application.getApplicationContext()).saveUserToken(userId, pushToken, langID, mtelDeviceId, externalId, new PMPProximityServerManagerNotifier() {
            @Override
            public void didSuccess(Object data) {
                SharedPreferences pref = MapUtils.getPreferences(PMPMapSDK.getApplication().getBaseContext());
                SharedPreferences.Editor edit = pref.edit();
                edit.putString("MtelUserId", userId);
                edit.putString("MtelPushToken", pushToken);
                Log.d(TAG, "didSuccess: mtelPushToken" + pushToken);
                edit.commit();
            }


            @Override
            public void didFailure() {

            }
        });
    }

    public static final String NotificationURL = "NotificationURL";

    /**
     * Action and extra key used by showNotificationNow. Receivers must register for this action
     * and read the PMPNotification from this key.
     */
    public static final String BROADCAST_NOTIFICATION_ACTION = "BROADCAST_NOTIFICATION_ACTION";
    public static final String NOTIFICATION_KEY = "NOTIFICATION_KEY";

    /**
     * Parses the flight status text and logs the scheduled time of the first and last entries when
     * there are any. Parse errors are printed and not rethrown. Either way requestingFlightStatus
     * is cleared, which ends the request that fireCallback started.
     */
    public static void updateFlightDetailsByJSONString(String jsonStr) {
        try {
            List<FlightEntry> flightEntries = FlightStatusParser.parse(jsonStr);

            if (!flightEntries.isEmpty()) {
                FlightEntry first, last;
                first = flightEntries.get(0);
                last = flightEntries.get(flightEntries.size() - 1);

                Log.d("PMPMapSDK", "First: " + first.getScheduledDateTime() + " Last:" + last.getScheduledDateTime());
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        requestingFlightStatus = false;
    }

    /**
     * The callback that fireCallback calls with the monitored record IDs. Setting null stops the
     * requests, but the 15-second poll keeps rescheduling itself.
     */
    public static void setRetrieveFlightStatusBackgroundJobCallback(RetrieveFlightStatusBackgroundJobCallback callback) {
        retrieveFlightStatusBackgroundJobCallback = callback;
    }

    //endregion

    //region (( Analytics ))
    public static void logAnalyticsEvent(String eventName, Map<String, Object> params) {
        // Passes straight to AnalyticsLogger, the same sink used by the signage receiver and the
        // profile event.
        AnalyticsLogger.getInstance().logEvent(eventName, params);
    }

    public static void setAnalyticsEventCallback(AnalyticsEventCallback callback) {
        // A null callback is ignored, so an earlier callback cannot be cleared through this
        // method.
        if (callback != null) {
            AnalyticsLogger.getInstance().setEventCallback(callback);
        }
    }

    //endregion
}
