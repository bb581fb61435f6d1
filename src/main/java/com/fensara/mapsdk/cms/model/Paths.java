/*
 * Holds one path record: its start and end node ids, path type id, distance, durations, a directed
 * value and an outdoor flag. Every number is stored as a double. The JSONObject constructor reads
 * each key with optDouble or optBoolean, so missing keys give NaN or false instead of throwing.
 */
package com.fensara.mapsdk.cms.model;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class Paths {
    @SerializedName("computed_distance")
    private double computedDistance;
    @SerializedName("computed_duration")
    private double computedDuration;
    /**
     * directed is a double, not a boolean, so it is read with optDouble and a missing key gives
     * NaN.
     */
    @SerializedName("directed")
    private double directed;
    @SerializedName("duration_reverse")
    private double durationReverse;
    @SerializedName("end_node_id")
    private double endNodeId;
    @SerializedName("id")
    private double id;
    @SerializedName("out_door")
    private boolean outDoor;
    @SerializedName("path_type_id")
    private double pathTypeId;
    @SerializedName("start_node_id")
    private double startNodeId;

    public Paths() {
    }

    /**
     * Because absent numbers become NaN, code that matches ids such as startNodeId or endNodeId
     * with == finds no match for a path built from incomplete JSON, since NaN equals nothing,
     * itself included.
     */
    public Paths(JSONObject obj) {
        computedDistance = obj.optDouble("computed_distance");
        durationReverse = obj.optDouble("duration_reverse");
        id = obj.optDouble("id");
        directed = obj.optDouble("directed");
        // outDoor defaults to false when the key is missing.
        outDoor = obj.optBoolean("out_door");
        pathTypeId = obj.optDouble("path_type_id");
        endNodeId = obj.optDouble("end_node_id");
        computedDuration = obj.optDouble("computed_duration");
        startNodeId = obj.optDouble("start_node_id");
    }


    public double getComputedDistance() {
        return computedDistance;
    }

    public double getComputedDuration() {
        return computedDuration;
    }

    public double getDirected() {
        return directed;
    }

    public double getDurationReverse() {
        return durationReverse;
    }

    public double getEndNodeId() {
        return endNodeId;
    }

    public double getId() {
        return id;
    }

    public boolean getOutDoor() {
        return outDoor;
    }

    public double getPathTypeId() {
        return pathTypeId;
    }

    public double getStartNodeId() {
        return startNodeId;
    }

    public void setComputedDistance(double computedDistance) {
        this.computedDistance = computedDistance;
    }

    public void setComputedDuration(double computedDuration) {
        this.computedDuration = computedDuration;
    }

    public void setDirected(double directed) {
        this.directed = directed;
    }

    public void setDurationReverse(double durationReverse) {
        this.durationReverse = durationReverse;
    }

    public void setEndNodeId(double endNodeId) {
        this.endNodeId = endNodeId;
    }

    public void setId(double id) {
        this.id = id;
    }

    public void setOutDoor(boolean outDoor) {
        this.outDoor = outDoor;
    }

    public void setPathTypeId(double pathTypeId) {
        this.pathTypeId = pathTypeId;
    }

    public void setStartNodeId(double startNodeId) {
        this.startNodeId = startNodeId;
    }
}
