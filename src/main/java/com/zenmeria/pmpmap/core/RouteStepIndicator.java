package com.zenmeria.pmpmap.core;

/**
 * One step of the found route: where it starts (x, y on map mapId), the map the step leads to and
 * the type of path taken (CoreEngine.PathType*). The native engine builds these.
 */
public class RouteStepIndicator {
    private final int mapId;
    private final int nextMapId;
    private final int pathType;
    private final float x;
    private final float y;

    public RouteStepIndicator(int mapId, int nextMapId, int pathType, float x, float y) {
        this.mapId = mapId;
        this.nextMapId = nextMapId;
        this.pathType = pathType;
        this.x = x;
        this.y = y;
    }

    public int getMapId() {
        return mapId;
    }

    public int getNextMapId() {
        return nextMapId;
    }

    public int getPathType() {
        return pathType;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
