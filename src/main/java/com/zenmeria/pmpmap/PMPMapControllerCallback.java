/*
 * Map events from the native engine that PMPMapController relays to registered listeners on the
 * main thread.
 */
package com.zenmeria.pmpmap;

public interface PMPMapControllerCallback {

    public void onARPathDirectionUpdate(int direction, float degrees);

    public void onDeselectAllPOI();

    public void onInsideBuilding(DynamicFloorData buildingDynamicData, boolean shouldShow);

    public void onMapCoordUpdate(Coord coord);

    public void onMapSceneInitated();

    public void onPOISelect(int poiID);
}
