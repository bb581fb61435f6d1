/*
 * Connects CameraView events to ARSignageTranslationFragment and carries each shot through upload.
 * While the preview runs, it copies frames into the fragment's buffer and posts frameProcessor to
 * the camera thread, one frame at a time. A captured JPEG is shrunk, turned upright using EXIF and
 * the device angle, and sent to ARServerManager with the selected language. Server callbacks build
 * their UI work as pendingTask, run it at once unless the fragment is paused, and otherwise leave
 * it for onResume; a zero error code opens ARSignageResultFragment, and any other reply shows an
 * error.
 */
package com.zenmeria.arsignagecamerasdk;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.YuvImage;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.zenmeria.arsignagecamerasdk.analytics.AnalyticsTracker;
import com.zenmeria.arsignagecamerasdk.b.FrameCallbackDrawable;
import com.zenmeria.arsignagecamerasdk.servermanager.ARImageCallback;
import com.zenmeria.arsignagecamerasdk.servermanager.ARServerManager;
import com.zenmeria.arsignagecamerasdk.servermanager.datamodel.ARImageResponse;
import com.zenmeria.arsignagecamerasdk.c.ArUtils;
import com.zenmeria.arsignagecamerasdk.c.LocaleHelper;
import com.a.ExifOrientation;
import com.a.ExifReader;
import com.flurgle.camerakit.CameraListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * Holds the fragment and reads and writes its package-visible fields directly instead of going
 * through its methods.
 */
class CameraFrameListener extends CameraListener {

    final ARSignageTranslationFragment fragment;

    CameraFrameListener(ARSignageTranslationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCameraOpened() {
        super.onCameraOpened();
        fragment.cameraActive = true;
        fragment.cameraRunning = true;
        // The callback is installed when the camera opens, and onCameraClosed or stopCapture
        // removes it.
        fragment.cameraView.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                if (fragment.cameraRunning) {
                    // The buffer is allocated again only when the frame size changes, so frames of
                    // equal length reuse one array.
                    if (fragment.cameraFrameData == null ||
                            fragment.cameraFrameData.length != data.length)
                        fragment.cameraFrameData = new byte[data.length];
                    // While detecting is true, new frames are dropped rather than queued, so at
                    // most one copied frame is waiting or being checked.
                    if (!fragment.detecting) {
                        // Preview size and format are read for each copied frame so frameProcessor
                        // decodes with the current dimensions.
                        Camera.Parameters parameters = camera.getParameters();
                        int w = parameters.getPreviewSize().width;
                        int h = parameters.getPreviewSize().height;
                        fragment.previewFormat = parameters.getPreviewFormat();
                        fragment.previewHeight = h;
                        fragment.previewWidth = w;
                        synchronized (this) {
                            System.arraycopy(data, 0, fragment.cameraFrameData, 0, data.length);
                        }
                        // detecting is set before the post so the next callback skips copying
                        // until frameProcessor clears it.
                        fragment.detecting = true;
                        fragment.cameraHandler.post(fragment.frameProcessor);
                    }
                }
            }
        });
    }

    @Override
    public void onPictureTaken(YuvImage yuv) {
        super.onPictureTaken(yuv);
    }

    @Override
    public void onPictureTaken(final byte[] jpeg) {
        super.onPictureTaken(jpeg);
        HashMap<String, String> params = new HashMap<String, String>();
        // compassRotation 1 reports "right", 3 reports "left", and any other value "portrait".
        String direction = "portrait";
        if (fragment.compassRotation == 1) {
            direction = "right";
        } else if (fragment.compassRotation == 3) {
            direction = "left";
        }
        params.put("orientation", direction);
        params.put("method", fragment.autoShot ? "auto" : "frame");
        AnalyticsTracker.logEvent("Signage_Shot", params, fragment.getContext());
        // Clearing these here, on the capture callback, stops frame work before the UI-thread
        // block below runs.
        fragment.cameraRunning = false;
        fragment.cameraFrameData = null;
        fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                fragment.stopPreview();
                // The state is set to LOADING before processing, so back-navigation analytics
                // report a shot in progress.
                fragment.captureState = CAPTURE_STATE_LOADING;

                processCapturedJpeg(jpeg, fragment.orientation);
            }
        });
    }

    @Override
    public void onCameraClosed() {
        super.onCameraClosed();
        Log.d("PMPARSignage", "camera closed");
        fragment.cameraView.setPreviewCallback(null);
        fragment.cameraOpened = false;
        fragment.cameraActive = false;
        fragment.cameraRunning = false;
        fragment.cameraFrameData = null;

    }

    /**
     * Runs on the UI thread from onPictureTaken. It shrinks, rotates and re-encodes the photo,
     * stores it as capturedBitmap, and uploads it. Any pendingTask left from an earlier shot is
     * discarded first.
     */
    final void processCapturedJpeg(final byte[] jpeg, final int orientation) {
        fragment.pendingTask = null;
        final long startTime = System.currentTimeMillis();
        // A bounds-only decode reads the JPEG size without allocating pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        int shortSize = options.outHeight;
        int longSize = options.outWidth;
        // Halves both sides before each check, so the sample stays one step below a full fit. For
        // 4000x3000 the first halving gives 2000x1500, which fails, so inSampleSize becomes 2; the
        // next gives 1000x750, which passes, so the decode is 2000x1500. rotateBitmap then scales
        // that to 1800 on the longer side.
        int inSampleSize = 1;
        // Find the sample size that brings both sides below the maximum size
        while (true) {

            shortSize /= 2;
            longSize /= 2;
            if (shortSize < fragment.maxImageSize && longSize < fragment.maxImageSize) {
                break;
            }
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        Bitmap temp = null;
        try {
            temp = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
            // Recycles the bitmap still held by the result image view to free memory before the
            // new one is kept.
            if (fragment.resultImageView.getDrawable() != null &&
                    fragment.resultImageView.getDrawable() instanceof BitmapDrawable &&
                    ((BitmapDrawable) fragment.resultImageView.getDrawable()).getBitmap() != null) {
                ((BitmapDrawable) fragment.resultImageView.getDrawable()).getBitmap().recycle();
            }
        } catch (OutOfMemoryError e) {
            // Out of memory during decode ends processing with a dialog; no upload is made.
            fragment.dialogShown = true;
            new android.support.v7.app.AlertDialog.Builder(fragment.getActivity())
                    .setTitle("")
                    .setMessage(LocaleHelper.getLocalizedString(fragment.getContext(), R.string.ERROR_VIEW_TITLE))
                    .setCancelable(false)
                    .setPositiveButton(LocaleHelper.getLocalizedString(fragment.getActivity(), R.string.TUTORIAL_CONFIRM), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            fragment.dialogShown = false;
                            fragment.shotPending = false;
                            fragment.lastMotionTime = System.currentTimeMillis();
                            fragment.lastStableTime = System.currentTimeMillis();
                        }
                    }).show();
            return;
        }

        // EXIF is read from the original JPEG because the decoded bitmap carries no orientation; a
        // read error leaves no tag, which rotateBitmap treats as unrotated.
        ExifReader exifReader = new ExifReader();
        try {
            exifReader.readExif(jpeg);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The angle is negated so a device turned by orientation degrees gets a picture turned
        // back the same amount.
        temp = rotateBitmap(temp, exifReader.getTag(ExifReader.TAG_ORIENTATION), -orientation);
        Log.i("test", "test bitmap Width = " + temp.getWidth() + " Height=" + temp.getHeight());
        final Bitmap result = temp;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The upright, scaled bitmap is encoded again at quality 100; these bytes are what the
        // server receives.
        result.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        final byte[] finalJpeg = baos.toByteArray();
        // The previous shot's bitmap is recycled before the new one takes its place.
        if (fragment.capturedBitmap != null) {
            fragment.capturedBitmap.recycle();
        }
        fragment.capturedBitmap = result;
        // Cleared so values from a previous shot cannot appear if this upload fails.
        fragment.payloadSize = -1;
        fragment.imageSize.set(0, 0);
        ARServerManager.getInstance(fragment.getContext()).convertImage(fragment.selectedLang, finalJpeg, new ARImageCallback() {

            @Override
            public void onFailure() {
                // Replies for a detached fragment are dropped.
                if (fragment.isDetached()) return;
                // Returns the screen to preview: logs the failure with the total time, shows the
                // network error, restores overlays and resets takingPhoto, all inside one task
                // that can wait for onResume.
                fragment.pendingTask = new Runnable() {
                    @Override
                    public void run() {
                        long endTime = System.currentTimeMillis() - startTime;
                        HashMap<String, String> dict = new HashMap<String, String>();
                        dict.put("dur_server", "0");
                        dict.put("dur_total", "" + endTime / 1000.0f);
                        dict.put("dur_network", "0");
                        AnalyticsTracker.logEvent("Signage_Shot_Fail", dict, fragment.getContext());
                        fragment.captureState = CAPTURE_STATE_PREVIEW;
                        fragment.showErrorDialog(-1, R.string.ERROR_MSG_INTERNET);
                        fragment.reminderView.setVisibility(View.VISIBLE);
                        fragment.focusView.setVisibility(View.VISIBLE);
                        // Skipped when this runs from onResume, where resumeCapture restarts the
                        // preview instead.
                        if (!fragment.paused) {
                            fragment.restartPreview();
                        }
                        fragment.takingPhoto = false;
                        fragment.hideLoadingView();
                        fragment.pendingTask = null;
                    }
                };
                if (!fragment.paused) {
                    fragment.pendingTask.run();
                }
            }

            @Override
            public void onSuccess(String request, final ARImageResponse response) {
                if (fragment.isDetached()) return;
                fragment.resultMessage = response.getErrorMessage();
                final long useTime = System.currentTimeMillis() - startTime;
                // The message shown in debug mode adds the timing, score and signage id to the
                // server text.
                fragment.resultMessage = fragment.resultMessage + "\n" + ArUtils.formatTimingMessage(useTime, response.getTime()) + ", score: " + response.getScore() + ", signageId: " + response.getSignageId();
                final HashMap<String, String> dict = new HashMap<String, String>();
                dict.put("dur_server", "" + response.getTime() / 1000.0f);
                dict.put("dur_total", "" + useTime / 1000.0f);
                // Network time is total time minus server time: 3200 ms total and 2000 ms on the
                // server give 3.2, 2.0 and 1.2 seconds.
                dict.put("dur_network", "" + (useTime - response.getTime()) / 1000.0f);
                // Payload size is the byte length of the request string the server manager reports
                // back.
                fragment.payloadSize = request.getBytes().length;
                dict.put("file_size", "" + request.getBytes().length);
                dict.put("err_code", "" + response.getErrorCode());
                if (response.getErrorCode() == 0) {
                    // On error code 0 the result field holds a Base64 image; its decoded size is
                    // logged and kept in imageSize.
                    final byte[] croppedData = Base64.decode(response.getResult(), Base64.DEFAULT);
                    final Bitmap croppedBitmap = BitmapFactory.decodeByteArray(croppedData, 0, croppedData.length);
                    dict.put("file_dimension", "" + croppedBitmap.getWidth() + "X" + croppedBitmap.getHeight());
                    fragment.imageSize.set(croppedBitmap.getWidth(), croppedBitmap.getHeight());
                    dict.put("sig_id", "" + response.getSignageId());
                    dict.put("score", "" + response.getScore());
                    if (fragment.getContext() != null) {
                        AnalyticsTracker.logEvent("Signage_Shot_Match", dict, fragment.getContext());
                        // The result only opens after the progress view finishes its last frame.
                        fragment.showProgressThen(new FrameCallbackDrawable.OnLastFrameListener() {
                            @Override
                            public void onLastFrame() {

                                if (fragment.isDetached()) return;
                                fragment.pendingTask = new Runnable() {
                                    @Override
                                    public void run() {
                                        fragment.hideLoadingView();
                                        if (!fragment.paused) {
                                            // stopCapture is skipped when resuming, because the
                                            // camera was already stopped in onPause.
                                            fragment.stopCapture();
                                        }
                                        fragment.captureState = CAPTURE_STATE_RESULT;
                                        ARSignageResultFragment resultFragment = new ARSignageResultFragment();
                                        resultFragment.setLanguage(fragment.selectedLang);
                                        resultFragment.setImageData(croppedData);
                                        resultFragment.setDebugEnabled(fragment.debugEnabled);
                                        resultFragment.setOriginalBitmap(fragment.capturedBitmap);
                                        resultFragment.setErrorMessage(fragment.resultMessage);
                                        resultFragment.setEndTime(response.getTime());
                                        resultFragment.setStartTime(useTime);
                                        resultFragment.setScore(response.getScore());
                                        resultFragment.setProcessTime(fragment.processedSeconds);
                                        resultFragment.setSignageId(response.getSignageId());
                                        // The result fragment is added over this view as a child
                                        // with a back-stack entry, so back returns to this screen.
                                        fragment.getChildFragmentManager().beginTransaction()
                                                .addToBackStack(null)
                                                .add(R.id.container, resultFragment)
                                                .commit();
                                        fragment.pendingTask = null;
                                    }
                                };
                                if (!fragment.paused) {
                                    fragment.pendingTask.run();
                                }
                            }
                        });
                    }
                } else {
                    // A non-zero error code shows the generic error and restarts the preview;
                    // captureState is not changed on this path.
                    fragment.pendingTask = new Runnable() {
                        @Override
                        public void run() {
                            fragment.hideLoadingView();
                            fragment.showErrorDialog(-1, R.string.ERROR_VIEW_MSG);
                            if (!fragment.paused) {
                                fragment.restartPreview();
                            }
                            AnalyticsTracker.logEvent("Signage_Shot_Fail", dict, fragment.getContext());
                            fragment.pendingTask = null;
                        }
                    };
                    if (!fragment.paused) {
                        fragment.pendingTask.run();
                    }

                }
                // Reset here on every success reply, before any deferred task has run.
                fragment.takingPhoto = false;
            }

        });
    }

    private static final int CAPTURE_STATE_PREVIEW = 2;
    private static final int CAPTURE_STATE_LOADING = 3;
    private static final int CAPTURE_STATE_RESULT = 4;

    /**
     * Builds one matrix from the EXIF orientation, then userRotation in degrees, then a
     * scale that brings the longer side down to maxImageSize. The bitmap is drawn once, and the
     * source is recycled when a new one is made.
     */
    public Bitmap rotateBitmap(Bitmap imgBmp, ExifOrientation exif, float userRotation) {
        // ATTENTION: exif can be null!

        int exifRot = (exif != null ? exif.getValueAsInt(1) : 1);
        // Transforms are applied in order: EXIF first, then userRotation, then scaling.
        Matrix matrix = new Matrix();

        // EXIF orientation values 2..8
        switch (exifRot) {
            case 2:
                matrix.setScale(-1, 1);
                break;
            case 3:
                matrix.setRotate(180);
                break;
            case 4:
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                break;
            case 5:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case 6:
                matrix.setRotate(90);
                break;
            case 7:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case 8:
                matrix.setRotate(-90);
                break;
            default:
                break;
        }
        // postRotate applies userRotation after the EXIF transform, so both rotations add up.
        matrix.postRotate(userRotation);
        // Resize Bitmap

        int width = imgBmp.getWidth();
        int height = imgBmp.getHeight();
        // full is raised to maxImageSize when smaller, so rate never exceeds 1 and images are not
        // enlarged: 3000x2000 gives rate 0.6 and 1800x1200, while 1200x900 keeps rate 1.
        int full = Math.max(width, height);
        if (full < fragment.maxImageSize) {
            full = fragment.maxImageSize;
        }
        float rate = (float) fragment.maxImageSize / (float) full;

        matrix.postScale(rate, rate);

        // Filtering is off, so scaling uses nearest-neighbour sampling.
        Bitmap rotatedBitmap = Bitmap.createBitmap(imgBmp, 0, 0, width, height, matrix, false);
        // createBitmap can return the source itself when nothing changes, so recycling only
        // happens when a new bitmap was made.
        if (rotatedBitmap != imgBmp) {
            imgBmp.recycle();
        }
        return rotatedBitmap;

    }
}
