package com.zenmeria.pmpmap;

/**
 * A map controller callback that ignores every event; subclasses take the ones they need.
 */
public class MapCallbackAdapter implements PMPMapControllerCallback {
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
    public void onMapSceneInitated() {
    }

    @Override
    public void onPOISelect(int poiID) {
    }
}
