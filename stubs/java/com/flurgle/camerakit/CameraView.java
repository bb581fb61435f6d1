// Stand-in for camerakit's CameraView (not served; the code calls an obfuscated build's names). The camera
// is a device and is not rebuilt: a plain view that opens and closes for its listener and, asked to
// capture, hands it a plain grey JPEG the size of the view. No preview frames are delivered.
package com.flurgle.camerakit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;

public class CameraView extends FrameLayout {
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
