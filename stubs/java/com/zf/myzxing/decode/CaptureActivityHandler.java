// Stand-in for the private com.zf.myzxing scanner module's CaptureActivityHandler (not served). The camera
// and its decoder are a device's: the text the camera would have decoded is read from the system property
// myzxing.text (set by the start command or a test), once per decode, and handed to the scanner
// fragment's handleDecode(Result, Bitmap, float) as a QR code, as a decoded frame would be.
package com.zf.myzxing.decode;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.zf.myzxing.camera.CameraManager;

import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;

public class CaptureActivityHandler extends Handler {
    /** The system property that holds the text in front of the camera; each decode reads and clears it. */
    public static final String SCAN_TEXT_PROPERTY = "myzxing.text";
    private static final int DECODE_SUCCEEDED = 1;

    public final CameraManager cameraManager;
    private final Fragment fragment;
    private boolean decoding;

    public CaptureActivityHandler(Fragment fragment, Collection<BarcodeFormat> decodeFormats,
                                  Map<DecodeHintType, ?> hints, String characterSet, CameraManager cameraManager) {
        super(Looper.getMainLooper());
        this.fragment = fragment;
        this.cameraManager = cameraManager;
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    /** Looks for a code again, as after a result was handled. */
    public void restartPreviewAndDecode() {
        decoding = true;
        cameraManager.startPreview();
        String text = System.getProperty(SCAN_TEXT_PROPERTY);
        if (text != null) {
            System.clearProperty(SCAN_TEXT_PROPERTY);
            Result result = new Result(text, text.getBytes(StandardCharsets.UTF_8), null, BarcodeFormat.QR_CODE);
            obtainMessage(DECODE_SUCCEEDED, result).sendToTarget();
        }
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what != DECODE_SUCCEEDED || !decoding) {
            return;
        }
        decoding = false;
        try {
            fragment.getClass().getMethod("handleDecode", Result.class, Bitmap.class, float.class)
                    .invoke(fragment, message.obj, null, 1f);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("the scanner fragment takes no decoded result", e);
        }
    }

    public void quitSynchronously() {
        decoding = false;
        cameraManager.stopPreview();
        removeMessages(DECODE_SUCCEEDED);
    }
}
