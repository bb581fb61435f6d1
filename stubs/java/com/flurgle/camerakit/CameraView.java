// Stand-in for camerakit's CameraView (not served; the code calls an obfuscated build's names). The camera
// is a device and is not rebuilt: a plain view that opens and closes for its listener and, asked to
// capture, hands it the picture in front of the camera: the JPEG file that the system property
// camerakit.picture names (the start command's photo: step), else a plain grey JPEG the size of the
// view. No preview frames are delivered.
package com.flurgle.camerakit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class CameraView extends FrameLayout {
    /** The system property naming the JPEG file in front of the camera. */
    public static final String PICTURE_PROPERTY = "camerakit.picture";
    private CameraListener listener;
    private boolean open;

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
    }

    public void setMethod(int method) {
    }

    public void setZoom(int zoom) {
    }

    public void setCameraListener(CameraListener listener) {
        this.listener = listener;
    }

    /** Starts the camera. */
    public void a() {
        open = true;
        if (listener != null) {
            listener.a();
        }
    }

    /** Sets the preview frame callback, or clears it with null; with no camera, no frame reaches it. */
    public void a(Camera.PreviewCallback callback) {
    }

    /** Stops the camera. */
    public void b() {
        if (open) {
            open = false;
            if (listener != null) {
                listener.b();
            }
        }
    }

    /** Captures a picture and hands it to the listener. */
    public void c() {
        String path = System.getProperty(PICTURE_PROPERTY);
        if (path != null && listener != null) {
            try {
                listener.onPictureTaken(Files.readAllBytes(Paths.get(path)));
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Bitmap picture = Bitmap.createBitmap(Math.max(getWidth(), 640), Math.max(getHeight(), 480), Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GRAY);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        picture.recycle();
        if (listener != null) {
            listener.onPictureTaken(jpeg.toByteArray());
        }
    }

    /** Whether the camera is zooming. */
    public boolean d() {
        return false;
    }
}
