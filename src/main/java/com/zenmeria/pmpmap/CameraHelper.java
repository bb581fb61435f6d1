/*
 * Opens and releases the device's default camera, sets continuous-video focus when the camera
 * supports it, and feeds the open camera to a CameraPreview view placed in a FrameLayout.
 * resumeCamera releases any camera it holds, reopens one and hands the result, possibly null, to
 * the existing preview; releaseCamera frees the hardware and detaches the preview again, so the
 * two calls pair up with the host's resume and pause. Static helpers check for the camera feature
 * and the runtime permission, and ask a fragment for that permission.
 */
package com.zenmeria.pmpmap;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.widget.FrameLayout;

import com.zenmeria.pmpmap.ui.CameraPreview;

import java.util.List;

public class CameraHelper {

    private static CameraHelper instance;

    private Camera camera;
    private Context appContext;

    private static boolean cameraPermissionRequested;
    private CameraPreview cameraPreview;

    public CameraHelper(Context c) {
        appContext = c.getApplicationContext();
    }

    /**
     * Lazily creates one shared helper; later calls ignore their context and return the first
     * instance.
     */
    public static CameraHelper getInstance(Context context) {
        if (instance == null) instance = new CameraHelper(context);
        return instance;
    }

    public static void requestCameraPermission(Fragment fragment) {
        if (CameraHelper.hasCameraPermission(fragment.getContext())) return;
        CameraHelper.cameraPermissionRequested = true;
        // Request code 32 identifies this request in the fragment's onRequestPermissionsResult;
        // the call returns early when the permission is already granted.
        fragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, 32);
    }

    public static boolean hasCamera(Context c) {
        if (c.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) return true;
        return false;
    }

    public static boolean hasCameraPermission(Context c) {
        return ContextCompat.checkSelfPermission(c, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private static Camera openCamera() {
        Camera camera = null;
        try {
            // Camera.open() returns null when there is no back-facing camera, and getParameters
            // then throws into the catch, so the method returns null when opening fails, or the
            // opened camera without focus settings when a later step fails.
            camera = Camera.open();

            Camera.Parameters params = camera.getParameters();
            List<String> supportedFocusModes = params.getSupportedFocusModes();
            if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }

            camera.setParameters(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return camera;
    }

    public void resumeCamera() {
        if (camera != null) releaseCamera();
        camera = openCamera(); // attempt to get a Camera instance
        if (cameraPreview != null) cameraPreview.setCamera(camera);
    }


    public void showPreview(Context c, final FrameLayout previewHolder) {
        // Uses whatever camera is current at this moment, which is null if resumeCamera has not
        // run or failed; resumeCamera later pushes each fresh camera into this preview.
        cameraPreview = new CameraPreview(c, camera);
        previewHolder.addView(cameraPreview);
    }

    public void releaseCamera() {
        if (camera != null) {
            // Preview and preview callback are stopped before release so nothing drives the
            // hardware after it is freed; the preview view is then told the camera is gone.
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.lock();
            camera.release();        // release the camera for other applications
            camera = null;
        }
        if (cameraPreview != null) cameraPreview.setCamera(null);
    }

    public void hidePreview(Context c, final FrameLayout previewHolder) {
        // Removes every child of the holder, not only the preview; the camera stays open and the
        // preview field stays set.
        previewHolder.removeAllViews();
    }

    /**
     * Returns 0 both when no camera is open and when reading the parameters throws, so callers
     * cannot tell those cases from a real angle.
     */
    public float getHorizontalViewAngle2() {
        if (camera != null) {
            try {
                return camera.getParameters().getHorizontalViewAngle();
            } catch (Exception e) {
                return 0;
            }
        } else {
            return 0f;
        }
    }
}
