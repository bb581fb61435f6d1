package com.fensara.mapsdk.external;

/**
 * The interface for JSONResponseCallback
 *
 */
public interface JSONResponseCallback {

    /**
     * Receives the response as a raw JSON string, left for the implementer to parse.
     */
    void onJSONResponse(String jsonResponse);

}
