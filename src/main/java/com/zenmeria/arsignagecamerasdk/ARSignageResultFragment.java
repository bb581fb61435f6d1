/*
 * Shows a processed sign image beside the original photo in two zoomable views that mirror each
 * other's zoom and pan, with buttons to retake or save. The host must call the setters, above all
 * setImageData and setOriginalBitmap, before the view is created, because onCreateView runs
 * bindViews, which decodes the bytes and rescales the original right away. Retake pops the back
 * stack and, 300 ms later, tells the parent ARSignageTranslationFragment to return to preview and
 * resume capture. Save writes the image to MediaStore, asking for storage permission first where
 * needed. rotate() and onResume both use the inherited orientation to place the labels and corner
 * zoom icons.
 */
package com.zenmeria.arsignagecamerasdk;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmeria.arsignagecamerasdk.analytics.AnalyticsTracker;
import com.zenmeria.arsignagecamerasdk.c.ArUtils;
import com.zenmeria.arsignagecamerasdk.c.LocaleHelper;
import com.github.chrisbanes.photoview.OnMatrixChangedListener;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.HashMap;

public class ARSignageResultFragment extends RotatableFragment implements
        Toolbar.OnMenuItemClickListener {
    int lastRotation = -1;
    int pendingRotation = -1;
    private TextView originalTextView;
    private TextView translatedTextView;
    private View originalZoomView;
    private View translatedZoomView;
    private Bitmap resultBitmap;
    private PhotoView resultPhotoView;
    private PhotoView originalPhotoView;
    private Bitmap originalBitmap;
    private TextView processTimerView;
    /**
     * score, signageId, processTime, startTime and endTime are shown only in the debug text built
     * by bindViews.
     */
    private float score;
    private int signageId;
    private int language;
    private float processTime;
    private boolean debugEnabled = false;
    /**
     * Starts empty; saveResultImage turns an empty or null value into "UnknownError" before
     * drawing it on debug saves.
     */
    private String errorMessage = "";
    /**
     * Encoded image bytes. They are decoded once for display and again on each save, so the shown
     * bitmap and the saved one are separate objects.
     */
    byte[] imageData;
    private long startTime = 0L;
    private long endTime = 0;
    /**
     * Handler() binds to the looper of the thread that constructs the fragment, and the delayed
     * retake work runs there.
     */
    private Handler handler = new Handler();
    private ImageButton retakeButton;
    private ImageButton downloadButton;

    /**
     * Needs imageData and originalBitmap to be set, or the decode, logging and scaling below fail.
     * Also sets processTimerView to the process time and hides it unless debugEnabled is true.
     */
    private void bindViews(View rootView) {
        originalTextView = (TextView) rootView.findViewById(R.id.tv_original);
        originalZoomView = rootView.findViewById(R.id.img_original_zoom);
        processTimerView = (TextView) rootView.findViewById(R.id.process_timer);
        processTimerView.setText("" + processTime);
        translatedTextView = (TextView) rootView.findViewById(R.id.tv_translated);
        translatedZoomView = rootView.findViewById(R.id.img_translated_zoom);

        originalTextView.setText(LocaleHelper.getLocalizedString(getContext(), R.string.ORIGINAL));
        translatedTextView.setText(LocaleHelper.getLocalizedString(getContext(), R.string.TRANSLATED));

        retakeButton = (ImageButton) rootView.findViewById(R.id.ibtn_retake);

        downloadButton = (ImageButton) rootView.findViewById(R.id.ibtn_dl);

        retakeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.logEvent("Signage_Retake", new HashMap<String, String>(), getContext());
                // The parent is read before the back stack is popped, so the delayed runnable
                // still holds a reference once this fragment has been removed.
                final ARSignageTranslationFragment arSignageFragment = (ARSignageTranslationFragment)getParentFragment();
                getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                // The parent is reset 300 ms after the pop rather than at once.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        arSignageFragment.resetToPreview();
                        arSignageFragment.resumeCapture();
                    }
                }, 300);

                HashMap<String, String> params = new HashMap<>();
                // Language codes map 1 to "ja" and 2 to "ko", and any other value, including the
                // default 0, to "cn".
                String lang = "cn";
                if (language == 1) {
                    lang = "ja";
                } else if (language == 2) {
                    lang = "ko";
                }
                params.put("s_language",lang);
                AnalyticsTracker.logEvent("Signage_View", params,getContext());
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.logEvent("Signage_Shot_Save_Click", new HashMap<String, String>(), getContext());
                // Below API 23, storage permission is granted at install time, so the image is
                // saved directly. Otherwise the runtime check decides between saving now and
                // asking first.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || hasStoragePermission()) {
                    saveImage();
                } else {
                    requestStoragePermission();
                }
            }
        });
        resultPhotoView = (PhotoView) rootView.findViewById(R.id.iv_result);
        resultBitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
        resultPhotoView.setImageBitmap(resultBitmap);
        // Keep both photo views zoomed and panned in sync
        resultPhotoView.getAttacher().setOnMatrixChangeListener(new OnMatrixChangedListener() {
            @Override
            public void onMatrixChanged(RectF rectF) {
                originalPhotoView.setImageMatrix(resultPhotoView.getImageMatrix());
            }
        });
        Log.d("", "res w: " + resultBitmap.getWidth() + "ori w:" + originalBitmap.getWidth());
        Log.d("", "res h: " + resultBitmap.getHeight() + "ori h:" + originalBitmap.getHeight());
        originalPhotoView = (PhotoView) rootView.findViewById(R.id.iv_orignal);
        // The original is scaled to the result's exact pixel size so one image matrix fits both
        // views. For example, a 720x960 original paired with a 1080x1440 result becomes 1080x1440.
        // The false flag turns off filtering during scaling.
        originalBitmap = Bitmap.createScaledBitmap(originalBitmap, resultBitmap.getWidth(), resultBitmap.getHeight(), false);
        originalPhotoView.setImageBitmap(originalBitmap);
        originalPhotoView.getAttacher().setOnMatrixChangeListener(new OnMatrixChangedListener() {
            @Override
            public void onMatrixChanged(RectF rectF) {
                resultPhotoView.setImageMatrix(originalPhotoView.getImageMatrix());
            }
        });

        processTimerView.setVisibility(View.INVISIBLE);
        if (debugEnabled) {
            TextView debugTextView = (TextView) rootView.findViewById(R.id.tv_debug_time);
            debugTextView.setText(ArUtils.formatTimingMessage(startTime, endTime) + ", score: " + score + ", signage id: " + signageId + " processTime = " + processTime);
            processTimerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Moves a label to a margin-offset spot for the current orientation and rotates it with zero
     * duration, so the change is instant. ROTATION_180 shares the 270 branch. For any other
     * orientation value the animator stays null and nothing changes. The 90 and 180/270 cases read
     * the parent's size, so they need a laid-out parent.
     */
    private void positionView(View view, int degreeRotation) {
        View parent = (View) view.getParent();
        ViewPropertyAnimator animator = null;
        switch (orientation) {
            case Surface.ROTATION_0:
                view.setPivotX(0.5f);
                view.setPivotY(0.5f);
                animator = view.animate().x(
                        getResources().getDimension(R.dimen.reminder_margin)
                ).y(getResources().getDimension(R.dimen.reminder_margin));
                break;
            case Surface.ROTATION_90: {
                view.setPivotX(1.0f);
                view.setPivotY(0.0f);
                animator = view.animate().x(
                        getResources().getDimension(R.dimen.reminder_margin)
                ).y(parent.getHeight() - getResources().getDimension(R.dimen.reminder_margin));
            }
            break;
            case Surface.ROTATION_270:
            case Surface.ROTATION_180: {
                view.setPivotX(1.0f);
                view.setPivotY(0.0f);
                animator = view.animate().x(
                        parent.getWidth() - getResources().getDimension(R.dimen.reminder_margin)
                ).y(getResources().getDimension(R.dimen.reminder_margin));
            }
            break;
        }
        if (animator != null) {
            animator.rotation(degreeRotation).setDuration(0).start();
        }
    }

    private boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestStoragePermission() {
        // Request code 200 is the value that onRequestPermissionsResult checks for.
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
    }

    /**
     * Replaces the view's layout params with new wrap-content params, so any earlier rules or
     * margins are dropped. The view is placed bottom-right at 0, top-right at 90, and bottom-left
     * at 180 or 270, with the same margin on every side.
     */
    private void layoutCorner(View view) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins((int) getResources().getDimension(R.dimen.reminder_margin),
                (int) getResources().getDimension(R.dimen.reminder_margin),
                (int) getResources().getDimension(R.dimen.reminder_margin),
                (int) getResources().getDimension(R.dimen.reminder_margin));
        switch (orientation) {
            case Surface.ROTATION_0: {
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            }
            break;
            case Surface.ROTATION_90: {
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            }
            break;
            case Surface.ROTATION_180:
            case Surface.ROTATION_270:
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                break;
        }
        view.setLayoutParams(params);
    }
    /**
     * The name is the current time in milliseconds. Returns true only when insertImage gives back
     * a non-null URI string. In debug mode, the original (already rescaled by bindViews) is saved
     * with the error text drawn on it. The passed bitmap is then recycled and replaced by an
     * annotated copy saved under the name plus "_result", so callers must not reuse the bitmap
     * they passed in.
     */
    private boolean saveResultImage(Bitmap bitmap) {
        String name = System.currentTimeMillis() + "";
        if (debugEnabled) {
            if (errorMessage == null || errorMessage.length() == 0) {
                errorMessage = "UnknownError";
            }
            if (originalBitmap != null) {
                Bitmap originalBitmapText = ArUtils.addTextToBitmap(originalBitmap, errorMessage);
                MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), originalBitmapText, name, name);
                originalBitmapText.recycle();
            }
            name = name + "_result";
            Bitmap resultBitmapText = ArUtils.addTextToBitmap(bitmap, errorMessage);
            bitmap.recycle();
            bitmap = resultBitmapText;
        }
        return (MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, name, name) != null);
    }

    private void saveImage() {
        // A fresh decode is used here so the recycle inside saveResultImage never touches
        // resultBitmap, which is still on screen.
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
        boolean success = saveResultImage(bitmap);
        HashMap<String,String> params = new HashMap<>();
        if (success) {
            ArUtils.showAlertDialog(getContext(), "", LocaleHelper.getLocalizedString(getContext(), R.string.SAVE_PHOTO_SUCCESS_MSG));
            params.put("is_suc","1");
        } else {
            ArUtils.showAlertDialog(getContext(), "", LocaleHelper.getLocalizedString(getContext(), R.string.ERROR_CANT_SAVE_PHOTO_TITLE));
            params.put("is_suc","0");
        }
        AnalyticsTracker.logEvent("Signage_Shot_Save_Result", params, getContext());
        // The download button is hidden after both success and failure, so each result screen
        // offers one save attempt.
        downloadButton.setVisibility(View.INVISIBLE);
    }

    public void setScore(float score) {
        this.score = score;
    }

    /**
     * The buttons and zoom icons animate to the new angle over 100 ms, while the labels move
     * instantly through positionView.
     */
    @Override
    protected void rotate(int degreeRotation) {
        super.rotate(degreeRotation);

        retakeButton.animate().rotation(degreeRotation).setDuration(100L).start();
        downloadButton.animate().rotation(degreeRotation).setDuration(100L).start();
        originalZoomView.animate().rotation(degreeRotation).setDuration(100L).start();
        translatedZoomView.animate().rotation(degreeRotation).setDuration(100L).start();

        // Only 90 and 270 get a rotation (-90 and -270 degrees); 0 and 180 keep the identity
        // matrix. Each call builds new bitmaps from the unrotated resultBitmap and originalBitmap,
        // so rotations never add up. For example, going from 90 to 270 applies -270 to the source
        // image, not -270 on top of -90.
        Matrix matrix = new Matrix();

        switch (orientation) {
            case Surface.ROTATION_90:
                matrix.postRotate(-90f);
                break;
            case Surface.ROTATION_270:
                matrix.postRotate(-270f);
                break;
        }

        Bitmap adjustedBitmap = Bitmap.createBitmap(
                resultBitmap, 0, 0, resultBitmap.getWidth(), resultBitmap.getHeight(), matrix, true);
        resultPhotoView.setImageBitmap(adjustedBitmap);
        Bitmap originalAdjustedBitmap = Bitmap.createBitmap(
                originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);
        originalPhotoView.setImageBitmap(originalAdjustedBitmap);
        positionView(originalTextView, degreeRotation);
        positionView(translatedTextView, degreeRotation);
        layoutCorner(originalZoomView);
        layoutCorner(translatedZoomView);
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setOriginalBitmap(Bitmap originalBitmap) {
        this.originalBitmap = originalBitmap;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    public void setImageData(byte[] imageData) {
        this.imageData = imageData;
    }

    public void setProcessTime(float processTime) {
        this.processTime = processTime;
    }

    /**
     * Takes an int and widens it into the long field.
     */
    public void setEndTime(int endTime) {
        this.endTime = endTime;

    }

    public void setSignageId(int signageId) {
        this.signageId = signageId;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }

    public void setLanguage(int language){
        this.language = language;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.pmp_ar_signage_result_fragment, container, false);

        bindViews(rootView);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only resultBitmap is recycled here. The rotated copies made by rotate() are not.
        resultBitmap.recycle();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults array means the request was interrupted, and then nothing happens.
        // Only index 0 is checked because exactly one permission is requested under code 200.
        if (requestCode == 200 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Granting permission starts the save at once, so the user does not need to press
                // download again.
                saveImage();
                HashMap<String,String> params = new HashMap<>();
                params.put("is_allowed","1");
                AnalyticsTracker.logEvent("Signage_Shot_Save_Allow", params, getContext());
            } else {
                ArUtils.showAlertDialog(getActivity(),
                        LocaleHelper.getLocalizedString(getContext(), R.string.ERROR_CANT_SAVE_PHOTO_TITLE),
                        LocaleHelper.getLocalizedString(getContext(), R.string.ERROR_CANT_SAVE_PHOTO_MSG));
                HashMap<String,String> params = new HashMap<>();
                params.put("is_allowed","0");
                AnalyticsTracker.logEvent("Signage_Shot_Save_Allow", params, getContext());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The layout work is delayed by 100 ms so the views have been laid out and positionView
        // reads real parent sizes. The degrees are the reverse of the bitmap rotation in rotate():
        // 90 maps to -90 and 270 to 90, while 0 and 180 give 0. Any other value leaves the default
        // 0.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int degreeRotation = 0;
                switch (orientation) {
                    case Surface.ROTATION_90:
                        degreeRotation = -90;
                        break;
                    case Surface.ROTATION_270:
                        degreeRotation = 90;
                        break;
                    case Surface.ROTATION_0:
                    case Surface.ROTATION_180:
                        degreeRotation = 0;
                        break;
                }

                positionView(originalTextView, degreeRotation);
                positionView(translatedTextView, degreeRotation);
                layoutCorner(originalZoomView);
                layoutCorner(translatedZoomView);
            }
        },100L);

    }

}
