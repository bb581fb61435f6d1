package com.dordetia.myflight.Utils;

import java.io.File;

public class PictureUtil {

    /**
     * The folder the camera writes the staff pass photos to, in the shared Pictures folder
     * (served to the camera app through the FileProvider's external path); made when missing.
     */
    public static File getAlbumDir() {
        File dir = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES), "myflight");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
