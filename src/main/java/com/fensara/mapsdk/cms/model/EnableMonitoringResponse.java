package com.fensara.mapsdk.cms.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the location cloud's flight calls; errorCode 0 means done.
 */
public class EnableMonitoringResponse {
    @SerializedName("errorCode")
    private int errorCode;

    public int getErrorCode() {
        return errorCode;
    }
}
