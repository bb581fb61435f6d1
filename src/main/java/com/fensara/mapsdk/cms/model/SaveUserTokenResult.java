package com.fensara.mapsdk.cms.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of saveUserToken; errorCode 0 means done.
 */
public class SaveUserTokenResult {
    @SerializedName("errorCode")
    private int errorCode;

    public int getErrorCode() {
        return errorCode;
    }
}
