package com.zenmeria.arsignagecamerasdk.servermanager.datamodel;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the signage translation server: errorCode 0 means result holds the translated signage
 * as a Base64 JPEG; score and signageId tell which signage matched, time the server's milliseconds.
 */
public class ARImageResponse {
    @SerializedName("errorCode")
    private int errorCode;
    @SerializedName("errorMessage")
    private String errorMessage;
    @SerializedName("result")
    private String result;
    @SerializedName("score")
    private float score;
    @SerializedName("signageId")
    private int signageId;
    @SerializedName("time")
    private int time;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getResult() {
        return result;
    }

    public float getScore() {
        return score;
    }

    public int getSignageId() {
        return signageId;
    }

    public int getTime() {
        return time;
    }
}
