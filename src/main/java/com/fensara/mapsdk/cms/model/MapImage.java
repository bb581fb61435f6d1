/*
 * Holds a map image's height, width, zoom level, threshold and version as read-only values. With
 * no constructor or setters, it is filled by Gson or by Java serialization, and absent keys leave
 * the numbers at 0 and version null.
 */
package com.fensara.mapsdk.cms.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MapImage implements Serializable {

    @SerializedName("height")
    private int height;

    @SerializedName("threshold")
    private float threshold;

    @SerializedName("version")
    private String version;

    @SerializedName("width")
    private int width;

    @SerializedName("zoom_level")
    private int zoomLevel;

    public int getHeight() {
        return height;
    }

    public float getThreshold() {
        return threshold;
    }

    public String getVersion() {
        return version;
    }

    public int getWidth() {
        return width;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

}
