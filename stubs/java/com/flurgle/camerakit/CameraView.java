// Stand-in for camerakit's CameraView (not served). The camera is a device and is not rebuilt: a
// plain view that opens and closes for its listener and, asked to capture, hands it the picture in
// front of the camera: the JPEG file that the system property camerakit.picture names (the start
// command's photo: step), else a plain grey JPEG the size of the view. No preview frames are
// delivered. Started without the camera permission, it asks its activity for it (and for the
// microphone too in the strict mode 0) and stays closed; the activity starts it again when it
// resumes.
package com.flurgle.camerakit;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.support.v4.app.ActivityCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class CameraView extends FrameLayout {
    /** The system property naming the JPEG file in front of the camera. */
    public static final String PICTURE_PROPERTY = "camerakit.picture";
    /** The request code of its permission request. */
    private static final int PERMISSION_REQUEST_CAMERA = 16;
    private CameraListener listener;
    private boolean open;
    private int permissions;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.DKGRAY);
    }

    public void setFocus(int focus) {
    }

    public void setPermissions(int permissions) {
        this.permissions = permissions;
    }

    public void setMethod(int method) {
    }

    public void setZoom(int zoom) {
    }

    public void setCameraListener(CameraListener listener) {
        this.listener = listener;
    }

    /** Starts the camera, or asks for the permissions it needs when they are not granted. */
    public void start() {
        String[] needed = permissions == 0 ? new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}
                : new String[]{Manifest.permission.CAMERA};
        for (String permission : needed) {
            if (getContext().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                Context context = getContext();
                while (!(context instanceof Activity) && context instanceof ContextWrapper) {
                    context = ((ContextWrapper) context).getBaseContext();
                }
                if (context instanceof Activity) {
                    ActivityCompat.requestPermissions((Activity) context, needed, PERMISSION_REQUEST_CAMERA);
                }
                return;
            }
        }
        open = true;
        if (listener != null) {
            listener.onCameraOpened();
        }
    }

    /** Sets the preview frame callback, or clears it with null; with no camera, no frame reaches it. */
    public void setPreviewCallback(Camera.PreviewCallback callback) {
    }

    /** Stops the camera. */
    public void stop() {
        if (open) {
            open = false;
            if (listener != null) {
                listener.onCameraClosed();
            }
        }
    }

    /** Captures a picture and hands it to the listener. */
    public void captureImage() {
        if (listener != null) {
            listener.onPictureTaken(picture(Math.max(getWidth(), 640), Math.max(getHeight(), 480)));
        }
    }

    /**
     * The picture in front of the camera as a JPEG: the file camerakit.picture names, else a plain
     * grey one of this size. The phone's camera app shoots the same.
     */
    public static byte[] picture(int width, int height) {
        String path = System.getProperty(PICTURE_PROPERTY);
        if (path != null) {
            try {
                return Files.readAllBytes(Paths.get(path));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GRAY);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        picture.recycle();
        return jpeg.toByteArray();
    }

    /** Whether the camera is zooming. */
    public boolean isZooming() {
        return false;
    }
}
