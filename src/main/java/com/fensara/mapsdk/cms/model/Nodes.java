/*
 * Holds one routing node as Gson reads it from the CMS "nodes" list. It keeps its own id,
 * position, status, map id and reached POI ids, and exposes them through the DeviceNode accessors
 * it overrides, so code that works with a DeviceNode sees the CMS values. Every numeric field, ids
 * included, is a double, so an id sent as 12 reads back as 12.0.
 */
package com.fensara.mapsdk.cms.model;

import com.fensara.mapsdk.beacon.DeviceNode;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A routing node from the CMS "nodes" list: a position on a map and the POIs reached there.
 */
public class Nodes extends DeviceNode {
    @SerializedName("id")
    private double id;
    @SerializedName("x")
    private double x;
    @SerializedName("y")
    private double y;
    @SerializedName("z")
    private double z;
    @SerializedName("status")
    private double status;
    @SerializedName("map_id")
    private double mapId;
    /**
     * Stays null when the JSON has no poi_ids. getPoiIds returns this list itself, not a copy, so
     * changing it changes the node.
     */
    @SerializedName("poi_ids")
    private ArrayList<Integer> poiIds;

    /**
     * Leaves every field at zero or null until Gson or the setters fill it.
     */
    public Nodes() {
    }

    @Override
    public double getId() {
        return id;
    }

    @Override
    public void setId(double id) {
        this.id = id;
    }

    @Override
    public double getX() {
        return x;
    }

    @Override
    public void setX(double x) {
        this.x = x;
    }

    @Override
    public double getY() {
        return y;
    }

    @Override
    public void setY(double y) {
        this.y = y;
    }

    @Override
    public double getZ() {
        return z;
    }

    @Override
    public void setZ(double z) {
        this.z = z;
    }

    @Override
    public double getStatus() {
        return status;
    }

    @Override
    public void setStatus(double status) {
        this.status = status;
    }

    @Override
    public double getMapId() {
        return mapId;
    }

    @Override
    public void setMapId(double mapId) {
        this.mapId = mapId;
    }

    @Override
    public ArrayList<Integer> getPoiIds() {
        return poiIds;
    }

    @Override
    public void setPoiIds(ArrayList<Integer> poiIds) {
        this.poiIds = poiIds;
    }
}
