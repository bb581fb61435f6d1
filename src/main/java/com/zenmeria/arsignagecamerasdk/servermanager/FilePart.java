package com.zenmeria.arsignagecamerasdk.servermanager;

/**
 * A file sent in a multipart request: its file name, bytes and MIME type.
 */
public class FilePart {
    final String fileName;
    final byte[] data;
    final String mimeType;

    public FilePart(String fileName, byte[] data, String mimeType) {
        this.fileName = fileName;
        this.data = data;
        this.mimeType = mimeType;
    }
}
