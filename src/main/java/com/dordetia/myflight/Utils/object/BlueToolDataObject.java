package com.dordetia.myflight.Utils.object;

/**
 * A beacon (CP) message kept in the local database until it is uploaded to the inbox.
 */
public class BlueToolDataObject {
    private String id;
    private String title;
    private String content;

    public BlueToolDataObject(String id, String title, String content, String time) {
        this.id = id;
        this.title = title;
        this.content = content;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
