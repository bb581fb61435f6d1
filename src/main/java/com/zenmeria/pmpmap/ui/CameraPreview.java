/*
 * Draws a Camera's preview on this SurfaceView. The preview starts when the surface is created or,
 * if the surface already exists, when setCamera supplies a camera. It stops when the surface is
 * destroyed.
 */
package com.zenmeria.pmpmap.ui;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the live picture of a Camera; the camera may be swapped or cleared at any time.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private Camera camera;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        this.camera = camera;
        getHolder().addCallback(this);
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
        // A camera set before the surface exists waits for surfaceCreated, because
        // setPreviewDisplay needs a valid surface.
        if (camera != null && getHolder().getSurface() != null && getHolder().getSurface().isValid()) {
            startPreview();
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(getHolder());
            camera.startPreview();
        } catch (IOException e) {
            // An IOException from setPreviewDisplay is only printed, and startPreview is then not
            // called.
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            // Passing null to setCamera only clears the reference, so there is then no camera here
            // to stop.
            camera.stopPreview();
        }
    }
}
