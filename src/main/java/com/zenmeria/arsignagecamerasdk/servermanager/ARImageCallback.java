/*
 * Receives a conversion upload's outcome: the raw body with its parsed form, or a failure.
 */
package com.zenmeria.arsignagecamerasdk.servermanager;

import com.zenmeria.arsignagecamerasdk.servermanager.datamodel.ARImageResponse;

public interface ARImageCallback {
    public void onSuccess(String rawResponse, ARImageResponse response);
    public void onFailure();
}
