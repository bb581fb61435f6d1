/*
 * Holds one map's settings: colours, size, zoom range, tile data and flags. It is filled either by
 * a serializer through the @SerializedName keys or by the JSONObject constructor, which reads each
 * key with opt* calls so that absent keys give defaults instead of exceptions. The two paths
 * differ: defaultLocationX, defaultLocationY and images are set only by the serializer, and none
 * of the three has a setter.
 */
package com.fensara.mapsdk.cms.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Maps {
    @SerializedName("background_color")
    private String backgroundColor;
    @SerializedName("default_location_x")
    private float defaultLocationX;
    @SerializedName("default_location_y")
    private float defaultLocationY;
    @SerializedName("default")
    private boolean defaultProperty;
    @SerializedName("duplicated_tile_ids")
    private ArrayList<String> duplicatedTileIds;
    @SerializedName("height")
    private double height;
    @SerializedName("id")
    private double id;
    /**
     * Stays null after the JSONObject constructor, so callers of getImages must handle null on
     * that path.
     */
    @SerializedName("map_images")
    private ArrayList<MapImage> images;
    @SerializedName("name")
    private String name;
    @SerializedName("path_color")
    private String pathColor;
    @SerializedName("static_map")
    private boolean staticMap;
    @SerializedName("tile_size")
    private double tileSize;
    @SerializedName("tile_version")
    private String tileVersion;
    @SerializedName("width")
    private double width;
    @SerializedName("zoom_max")
    private double zoomMax;
    @SerializedName("zoom_min")
    private double zoomMin;

    public Maps() {
    }

    /**
     * A missing or non-numeric number becomes NaN through optDouble, a missing boolean becomes
     * false, and a missing string becomes the empty string. An object built from {} therefore has
     * id NaN, not 0, and comparing that id with == never matches, itself included.
     */
    public Maps(JSONObject obj) {
        id = obj.optDouble("id");
        pathColor = obj.optString("path_color");
        backgroundColor = obj.optString("background_color");
        // The list is always created here, so getDuplicatedTileIds returns a non-null list after
        // this constructor, though setDuplicatedTileIds can still replace it with null.
        duplicatedTileIds = new ArrayList<>();
        JSONArray jsonArray = obj.optJSONArray("duplicated_tile_ids");
        // Accepts either an array or a single value: ["a","b"] gives [a, b] and "a" gives [a]. An
        // absent key leaves the list empty, because the null fallback below skips the add.
        if (jsonArray != null) {
            for (int index = 0, length = jsonArray.length(); index < length; index++) {
                String info = jsonArray.optString(index);
                if (info != null)
                    duplicatedTileIds.add(info);
            }
        } else {
            String info = obj.optString("duplicated_tile_ids", null);
            if (info != null)
                duplicatedTileIds.add(info);
        }
        defaultProperty = obj.optBoolean("default");
        width = obj.optDouble("width");
        staticMap = obj.optBoolean("static_map");
        zoomMin = obj.optDouble("zoom_min");
        zoomMax = obj.optDouble("zoom_max");
        height = obj.optDouble("height");
        tileSize = obj.optDouble("tile_size");
        tileVersion = obj.optString("tile_version");
        name = obj.optString("name");
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public float getDefaultLocationX() {
        return defaultLocationX;
    }

    public float getDefaultLocationY() {
        return defaultLocationY;
    }

    public boolean getDefaultProperty() {
        return defaultProperty;
    }

    /**
     * Returns the stored list itself, not a copy, so edits made by the caller change this object.
     */
    public ArrayList<String> getDuplicatedTileIds() {
        return duplicatedTileIds;
    }

    public double getHeight() {
        return height;
    }

    public double getId() {
        return id;
    }

    public ArrayList<MapImage> getImages() {
        return images;
    }

    public String getName() {
        return name;
    }

    public String getPathColor() {
        return pathColor;
    }

    public boolean getStaticMap() {
        return staticMap;
    }

    public double getTileSize() {
        return tileSize;
    }

    public String getTileVersion() {
        return tileVersion;
    }

    public double getWidth() {
        return width;
    }

    public double getZoomMax() {
        return zoomMax;
    }

    public double getZoomMin() {
        return zoomMin;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setDefaultProperty(boolean defaultProperty) {
        this.defaultProperty = defaultProperty;
    }

    public void setDuplicatedTileIds(ArrayList<String> duplicatedTileIds) {
        this.duplicatedTileIds = duplicatedTileIds;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public void setId(double id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPathColor(String pathColor) {
        this.pathColor = pathColor;
    }

    public void setStaticMap(boolean staticMap) {
        this.staticMap = staticMap;
    }

    public void setTileSize(double tileSize) {
        this.tileSize = tileSize;
    }

    public void setTileVersion(String tileVersion) {
        this.tileVersion = tileVersion;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public void setZoomMax(double zoomMax) {
        this.zoomMax = zoomMax;
    }

    public void setZoomMin(double zoomMin) {
        this.zoomMin = zoomMin;
    }
}
