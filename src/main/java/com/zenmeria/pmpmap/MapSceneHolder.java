package com.zenmeria.pmpmap;

import android.view.SurfaceHolder;
import android.view.View;

/**
 * Stand-in for the cocos2d-x fragment that holds the map scene. Once shown it asks the native map
 * engine for the map scene, and tells its callback when the scene is ready. The scene outlives its
 * holder: a later holder gets the existing scene reset into its view.
 */
public class MapSceneHolder extends BasePMPMapFragment implements PMPMapControllerCallback {

    /**
     * Scene and surface events of the holder.
     */
    public interface CocosCallback extends SurfaceHolder.Callback {
        void onSceneReady(MapSceneHolder mapSceneHolder);

        void onSceneReset();
    }

    private CocosCallback callback;

    public void setCallback(CocosCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResume() {
        super.onResume();
        PMPMapController.getInstance().addCallback(this);
        if (!PMPMapController.getInstance().isMapSceneInitated()) {
            PMPMapController.getInstance().replaceSceneWithMapScene();
        } else if (callback != null) {
            callback.onSceneReset();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        PMPMapController.getInstance().removeCallback(this);
    }

    public View getGLView() {
        return getView();
    }

    /**
     * The view showing the map scene, or null until the native engine has built the scene.
     */
    public View getMapScene() {
        return PMPMapController.getInstance().isMapSceneInitated() ? getView() : null;
    }

    @Override
    public void onMapSceneInitated() {
        if (callback != null) {
            callback.onSceneReady(this);
        }
    }

    @Override
    public void onARPathDirectionUpdate(int direction, float degrees) {
    }

    @Override
    public void onDeselectAllPOI() {
    }

    @Override
    public void onInsideBuilding(DynamicFloorData buildingDynamicData, boolean shouldShow) {
    }

    @Override
    public void onMapCoordUpdate(Coord coord) {
    }

    @Override
    public void onPOISelect(int poiID) {
    }
}
