/*
 * Callback through which the map loads report parsed map data or a failure.
 */
package com.fensara.mapsdk.cms;

import com.fensara.mapsdk.cms.model.ResponseData;

public interface CmsCallback {
    void onSuccess(ResponseData serverResponse);
    void onFailure();
}
