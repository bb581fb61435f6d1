package com.fensara.mapsdk.external;

import java.io.Serializable;

/**
 * A notification the host app asks the map to show in its proximity banner. Serializable, so it
 * travels as an Intent extra.
 */
public class PMPNotification implements Serializable {
    private String title;
    private String message;
    private String url;

    public PMPNotification(String title, String message, String url) {
        this.title = title;
        this.message = message;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }
}
