package com.fensara.mapsdk.external;

/**
 * The interface for open browser callback
 *
 */
public interface OpenBrowserCallback {
    /**
     * This should open an aplication browser with url
     *
     * @param url the URL to open
     */
    void openBrowser(String url);

}
