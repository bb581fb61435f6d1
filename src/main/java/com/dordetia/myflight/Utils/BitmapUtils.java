package com.dordetia.myflight.Utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

    private static final int MAX_BYTES = 300 * 1024;

    /**
     * The bitmap as JPEG, lowering the quality in steps of 10 from 90 until it fits in 300 KB
     * (or the quality reaches 10), so a staff pass photo uploads quickly.
     */
    public static byte[] compressImage(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > MAX_BYTES && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out.toByteArray();
    }
}
