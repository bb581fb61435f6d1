/*
 * Carries a single numeric errorCode value that Gson reads from the errorCode key.
 */
package com.fensara.mapsdk.cms.model;

import com.google.gson.annotations.SerializedName;

public class ErrorCode {
    @SerializedName("errorCode")
    private double errorCode;

    public double getErrorCode() {
        return errorCode;
    }
}
