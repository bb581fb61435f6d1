// Stand-in for camerakit's CameraListener (not served): onCameraOpened is told when the camera opens,
// onCameraClosed when it closes, onPictureTaken when a picture is captured.
package com.flurgle.camerakit;

import android.graphics.YuvImage;

public abstract class CameraListener {
    public void onCameraOpened() {
    }

    public void onCameraClosed() {
    }

    public void onPictureTaken(byte[] jpeg) {
    }

    public void onPictureTaken(YuvImage yuv) {
    }
}
