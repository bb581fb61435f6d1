/*
 * Bridges app code and the native map engine through a single process-wide instance. Commands that
 * change the scene are wrapped in Runnables and queued on the GL thread of the registered map
 * fragment, and are dropped when no fragment is set; getters and the remaining setters call the
 * native side directly on the caller's thread. In the other direction, native events arrive
 * through the two callback interfaces this class implements and are re-posted to the main thread,
 * where they fan out to one of two listener lists: map events to callbacks, and route and flight
 * events to arCallbacks. Registration ignores null and duplicates by equals.
 */
package com.zenmeria.pmpmap;

import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;

public class PMPMapController implements PMPAugmentedRealityCallback, PMPMapControllerCallback {

    private final static String TAG = "PMPMapController";
    /**
     * Created lazily by getInstance; creating it runs nativeInitial once for the native side.
     */
    private static PMPMapController instance;

    /**
     * Map-event listeners; the add and remove rules keep each one present at most once.
     */
    private List<PMPMapControllerCallback> callbacks = new ArrayList<>();
    /**
     * Listeners for route events (away from and back on route) and flight-details requests.
     */
    private List<PMPAugmentedRealityCallback> arCallbacks = new ArrayList<>();
    /**
     * Supplies the GL thread; while it is null, every GL-queued command is skipped without notice.
     */
    private BasePMPMapFragment cocosFragment;
    /**
     * Bound to the main looper so native events, from whatever thread raises them, reach listeners
     * on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Private so getInstance is the only way in; nativeInitial runs here, so the native library
     * must be loaded before the first getInstance.
     */
    private PMPMapController() {
        nativeInitial();
    }

    public static PMPMapController getInstance() {
        if (instance == null) {
            instance = new PMPMapController();
        }
        return instance;
    }

    /**
     * Searches with the caller's equals; a callback equal to one already held is not added again,
     * and null is ignored.
     */
    public void addARCallback(final PMPAugmentedRealityCallback callback) {
        if (callback != null) {
            PMPAugmentedRealityCallback c = (PMPAugmentedRealityCallback) CollectionUtils.find(arCallbacks, new Predicate() {
                @Override
                public boolean evaluate(Object object) {
                    return callback.equals(object);
                }
            });
            if (c == null) {
                arCallbacks.add(callback);
            }
        }
    }

    /**
     * Same duplicate and null rules as addARCallback, applied to the map-event list.
     */
    public void addCallback(final PMPMapControllerCallback callback) {
        if (callback != null) {
            PMPMapControllerCallback c = (PMPMapControllerCallback) CollectionUtils.find(callbacks, new Predicate() {
                @Override
                public boolean evaluate(Object object) {
                    return callback.equals(object);
                }
            });
            if (c == null) {
                callbacks.add(callback);
            }
        }
    }

    /**
     * Queued on the GL thread, so the native deselection runs later, not before this method
     * returns; with no fragment set nothing happens.
     */
    public void deselectAllPOI() {
        if (cocosFragment != null) {
            cocosFragment.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    nativeDeselectAllPOI();
                }
            });
        }
    }

    public void exitAR() {

    }

    /**
     * The RectF objects are captured, not copied, into the task, so the native side receives the
     * same objects when the GL thread runs it.
     */
    public void fitBounds(final RectF currentBounds, final RectF targetBounds, final boolean includingRotation, final boolean animation) {
        if (cocosFragment != null) {
            cocosFragment.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    nativeFitBounds(currentBounds, targetBounds, includingRotation, animation);
                }
            });
        }
    }

    public BasePMPMapFragment getCocosFragment() {
        return cocosFragment;
    }

    /**
     * Getters call native code directly on the caller's thread and do not wait for GL-queued
     * commands, so a floor set with setCurrnetFloorById just before may not show here yet.
     */
    public int getCurrentFloorId() {
        return nativeGetCurrentFloorId();
    }

    public int getFocusPOICategoryId() {
        return nativeGetFocusPOICategoryId();
    }

    public Coord getMapCoord() {
        return nativeGetMapCoord();
    }

    public int getScreenCenterX() {
        return nativeGetScreenCenterX();
    }

    public int getScreenCenterY() {
        return nativeGetScreenCenterY();
    }

    public boolean isARMasking() {
        return nativeIsARMasking();
    }

    public boolean isARViewShowing() {
        return nativeIsARViewShowing();
    }

    public boolean isCalibrating() {
        return nativeIsCalibrating();
    }

    public boolean isDebug() {
        return nativeIsDebug();
    }

    public boolean isEnablePathOverview() {
        return nativeIsEnablePathOverview();
    }

    public boolean isMapSceneInitated() {
        return nativeIsMapSceneInitated();
    }

    public boolean isOverviewing() {
        return nativeIsOverviewing();
    }

    public boolean isShowingOutlineMap() {
        return nativeIsShowingOutlineMap();
    }

    /**
     * Queued on the GL thread with all four values captured at call time.
     */
    public void jumpToPosition(final float x, final float y, final float border, final float dockingAndTransitPOIRadius) {
        if (cocosFragment != null) {
            cocosFragment.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    nativeJumpToPosition(x, y, border, dockingAndTransitPOIRadius);
                }
            });
        }
    }

    /**
     * Native event relayed to map listeners on the main thread; index fills the interface's first
     * parameter, named direction there, and direction fills degrees.
     */
    @Override
    public void onARPathDirectionUpdate(final int index, final float direction) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The list is read when the posted task runs, not when the native event arrives,
                // so a listener added in between still receives the event.
                for (PMPMapControllerCallback callback : callbacks) {
                    callback.onARPathDirectionUpdate(index, direction);
                }
            }
        });
    }

    /**
     * Route events go only to arCallbacks, never to the map listeners.
     */
    @Override
    public void onAwayFromRoute() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (PMPAugmentedRealityCallback callback : arCallbacks) {
                    callback.onAwayFromRoute();
                }
            }
        });
    }

    @Override
    public void onDeselectAllPOI() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (PMPMapControllerCallback callback : callbacks) {
                    callback.onDeselectAllPOI();
                }
            }
        });
    }

    @Override
    public void onInsideBuilding(final DynamicFloorData buildingDynamicData, final boolean shouldShow) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (PMPMapControllerCallback callback : callbacks) {
                    callback.onInsideBuilding(buildingDynamicData, shouldShow);
                }
            }
        });
    }

    @Override
    public void onMapCoordUpdate(final Coord coord) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (PMPMapControllerCallback callback : callbacks) {
                    callback.onMapCoordUpdate(coord);
                }
            }
        });
    }

    @Override
    public void onMapSceneInitated() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (PMPMapControllerCallback callback : callbacks) {
                    callback.onMapSceneInitated();
                }
            }
        });
    }

    @Override
    public void onPOISelect(final int poiID) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (PMPMapControllerCallback callback : callbacks) {
                    callback.onPOISelect(poiID);
                }
            }
        });
    }

    /**
     * Flight-details requests reach the AR listeners with both strings passed through unchanged.
     */
    @Override
    public void onRequestShowFlightDetails(final String flightNo, final String originCode) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (PMPAugmentedRealityCallback callback : arCallbacks) {
                    callback.onRequestShowFlightDetails(flightNo, originCode);
                }
            }
        });
    }

    @Override
    public void onReturnToRoute() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (PMPAugmentedRealityCallback callback : arCallbacks) {
                    callback.onReturnToRoute();
                }
            }
        });
    }

    public void redrawMapScene() {
        if (cocosFragment != null) {
            cocosFragment.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    nativeRedrawMapScene();
                }
            });
        }
    }

    /**
     * Finds an equal entry first; List.remove then drops the first element equal to callback,
     * which under the add rule is the only one.
     */
    public void removeARCallback(final PMPAugmentedRealityCallback callback) {
        if (callback != null) {
            PMPAugmentedRealityCallback c = (PMPAugmentedRealityCallback) CollectionUtils.find(arCallbacks, new Predicate() {
                @Override
                public boolean evaluate(Object object) {
                    return callback.equals(object);
                }
            });
            if (c != null) {
                arCallbacks.remove(callback);
            }
        }
    }

    public void removeCallback(final PMPMapControllerCallback callback) {
        if (callback != null) {
            PMPMapControllerCallback c = (PMPMapControllerCallback) CollectionUtils.find(callbacks, new Predicate() {
                @Override
                public boolean evaluate(Object object) {
                    return callback.equals(object);
                }
            });
            if (c != null) {
                callbacks.remove(callback);
            }
        }
    }

    /**
     * Chosen at compile time when the argument's static type is MapCallbackAdapter; it searches
     * and removes from the same map-event list with the same equals test.
     */
    public void removeCallback(final MapCallbackAdapter callback) {
        if (callback != null) {
            PMPMapControllerCallback c = (PMPMapControllerCallback) CollectionUtils.find(callbacks, new Predicate() {
                @Override
                public boolean evaluate(Object object) {
                    return callback.equals(object);
                }
            });
            if (c != null) {
                callbacks.remove(callback);
            }
        }
    }

    public void replaceSceneWithMapScene() {
        if (cocosFragment != null) {
            cocosFragment.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    nativeReplaceSceneWithMapScene();
                }
            });
        }
    }

    /**
     * Unlike fitBounds, runs synchronously on the caller's thread so it can return the native
     * scale, and works with no fragment set.
     */
    public float scaleForBounds(RectF currentBounds, RectF targetBounds) {
        return nativeScaleForBounds(currentBounds, targetBounds);
    }

    /**
     * Setting null turns every GL-queued command into a no-op until a fragment is set again.
     */
    public void setCocosFragment(BasePMPMapFragment fragment) {
        this.cocosFragment = fragment;
    }

    /**
     * Queued on the GL thread; a direct getCurrentFloorId right after may still return the old
     * floor.
     */
    public void setCurrnetFloorById(final int floorId) {
        if (cocosFragment != null) {
            cocosFragment.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    nativeSetCurrnetFloorById(floorId);
                }
            });
        }
    }

    /**
     * Direct native call on the caller's thread, not queued like the scene commands.
     */
    public void setDebug(boolean debug) {
        nativeSetDebug(debug);
    }

    public void setDefaultFloorForBuilding(int buildingId) {
        nativeSetDefaultFloorForBuilding(buildingId);
    }

    public void setDefaultFloorForBuildingWithLocation(int locationId, int buildingId, int floorId) {
        nativeSetDefaultFloorForBuildingWithLocation(locationId, buildingId, floorId);
    }

    public void setEnablePathOverview(boolean enable) {
        nativeSetEnablePathOverview(enable);
    }

    public void setFocusPOICategoryId(int categoryID) {
        nativeSetFocusPOICategoryId(categoryID);
    }

    /**
     * The list reference itself is handed to native code when the GL task runs.
     */
    public void setFocusPOIIds(final List<Integer> poiIds) {
        if (cocosFragment != null) {
            cocosFragment.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    nativeSetFocusPOIIds(poiIds);
                }
            });
        }
    }

    /**
     * Direct native call on the caller's thread, unlike the GL-queued setters.
     */
    public void setMapCoord(final Coord coord) {
        nativeSetMapCoord(coord);
    }

    public void setOverviewing(boolean overviewing) {
        nativeSetOverviewing(overviewing);
    }

    public void setSelectedPOIId(final int poiId) {
        if (cocosFragment != null) {
            cocosFragment.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    nativeSetSelectedPOIId(poiId);
                }
            });
        }
    }

    public void setZoomLevel(final float value) {
        if (cocosFragment != null) {
            cocosFragment.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    nativeSetZoomLevel(value);
                }
            });
        }
    }

    /**
     * All eleven values are captured and passed in the same order to nativeShowAR on the GL
     * thread; with no fragment set the request is dropped.
     */
    public void showAR(final float heading, final float scale, final float degree, final boolean fromPredeterminedPath, final boolean trackingCamera, final boolean drawCenterNavigationArrow, final String centerArrowDestinationId, final String centerArrowTextureId, final String floorId, final String filename, final String navigationTexture) {
        if (cocosFragment != null) {
            cocosFragment.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    nativeShowAR(heading, scale, degree, fromPredeterminedPath, trackingCamera, drawCenterNavigationArrow, centerArrowDestinationId, centerArrowTextureId, floorId, filename, navigationTexture);
                }
            });
        }
    }

    /**
     * Direct call on the caller's thread; the five strings go to native code as given.
     */
    public void updateUserFlightForARView(String gate, String distance, String flightLogo, String airlineName, String airline) {
        nativeUpdateUserFlightForARView(gate, distance, flightLogo, airlineName, airline);
    }

    /**
     * These methods are bound through JNI; calling any of them, including nativeInitial from the
     * constructor, throws UnsatisfiedLinkError unless the native library holding them has been
     * loaded.
     */
    private native void nativeDeselectAllPOI();

    private native void nativeFitBounds(RectF rect1, RectF rect2, boolean includingRotation, boolean animation);

    private native int nativeGetCurrentFloorId();

    private native int nativeGetFocusPOICategoryId();

    private native Coord nativeGetMapCoord();

    private native int nativeGetScreenCenterX();

    private native int nativeGetScreenCenterY();

    private native void nativeInitial();

    private native boolean nativeIsARMasking();

    private native boolean nativeIsARViewShowing();

    private native boolean nativeIsCalibrating();

    private native boolean nativeIsDebug();

    private native boolean nativeIsEnablePathOverview();

    private native boolean nativeIsMapSceneInitated();

    private native boolean nativeIsOverviewing();

    private native boolean nativeIsShowingOutlineMap();

    private native void nativeJumpToPosition(float x, float y, float border, float dockingAndTransitPOIRadius);

    private native void nativeRedrawMapScene();

    private native void nativeReplaceSceneWithMapScene();

    private native float nativeScaleForBounds(RectF rect1, RectF rect2);

    private native void nativeSetCurrnetFloorById(int floorId);

    private native void nativeSetDebug(boolean isDebug);

    private native void nativeSetDefaultFloorForBuilding(int buildingId);

    private native void nativeSetDefaultFloorForBuildingWithLocation(int locationId, int buildingId, int floorId);

    private native void nativeSetEnablePathOverview(boolean isEnablePathOverview);

    private native void nativeSetFocusPOICategoryId(int categoryID);

    private native void nativeSetFocusPOIIds(List<Integer> poiIds);

    private native void nativeSetMapCoord(Coord coord);

    private native void nativeSetOverviewing(boolean isOverviewing);

    private native void nativeSetSelectedPOIId(int poiId);

    private native void nativeSetZoomLevel(float value);

    private native void nativeShowAR(float heading, float scale, float degree, boolean fromPredeterminedPath, boolean trackingCamera, boolean drawCenterNavigationArrow, String centerArrowDestinationId, String centerArrowTextureId, String floorId, String filename, String navigationTexture);

    private native void nativeUpdateUserFlightForARView(String gate, String distance, String flightLogo, String airlineName, String airline);
}
