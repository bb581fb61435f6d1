// Stand-in for the private com.zf.myzxing scanner module's CameraManager (not served). The camera is a
// device: this opens the platform camera when there is one and shows its preview on the given surface;
// without one it stays open with camera null. Decoding does not read its frames (see CaptureActivityHandler).
package com.zf.myzxing.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

public class CameraManager {
    public Camera camera;
    private boolean open;
    private boolean previewing;

    public CameraManager(Context context) {
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null && Camera.getNumberOfCameras() > 0) {
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
        }
        open = true;
    }

    public synchronized boolean isOpen() {
        return open;
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
        }
        previewing = true;
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
        }
        previewing = false;
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
        open = false;
    }
}
