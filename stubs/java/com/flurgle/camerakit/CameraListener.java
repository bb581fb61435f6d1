// Stand-in for camerakit's CameraListener (not served; the code calls an obfuscated build's names):
// a() is told when the camera opens, b() when it closes, onPictureTaken when a picture is captured.
package com.flurgle.camerakit;

import android.graphics.YuvImage;

public abstract class CameraListener {
    public void a() {
    }

    public void b() {
    }

    public void onPictureTaken(byte[] jpeg) {
    }

    public void onPictureTaken(YuvImage yuv) {
    }
}
