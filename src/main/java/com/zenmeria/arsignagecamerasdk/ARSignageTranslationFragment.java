/*
 * Runs a camera screen for translating signage. It shows a live preview and watches the
 * accelerometer for stillness and an upright hold. It takes a photo once the phone has been still
 * long enough, or once a preview frame passes the native vaildImage check. Preview frames arrive
 * through CameraFrameListener, are copied into cameraFrameData and are checked on the cameraThread
 * handler by frameProcessor, which publishes matchReady; onSensorChanged reads that flag together
 * with the motion timers and calls takePhoto. After the shot, CameraFrameListener uploads the
 * picture and then opens a result fragment or an error dialog, parking that work in pendingTask
 * while the fragment is paused so onResume can run it. A language picker stores its choice in
 * shared preferences and maps it to LocaleHelper codes, and repeated toolbar double taps toggle a
 * debug mode.
 */
package com.zenmeria.arsignagecamerasdk;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmeria.arsignagecamerasdk.analytics.AnalyticsTracker;
import com.zenmeria.arsignagecamerasdk.b.FrameCallbackDrawable;
import com.zenmeria.arsignagecamerasdk.c.ArUtils;
import com.zenmeria.arsignagecamerasdk.c.LocaleHelper;
import com.flurgle.camerakit.CameraView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import org.opencv.android.BaseLoaderCallback;

/**
 * Acts as its own accelerometer listener, toolbar menu listener and gesture listener. The gesture
 * callbacks receive only toolbar touches, routed through gestureDetector in onCreateView.
 */
public class ARSignageTranslationFragment extends RotatableFragment implements SensorEventListener, Toolbar.OnMenuItemClickListener, GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {

    FocusView focusView;
    View reminderView;

    private TextView reminderText;
    private TextView blockerText;
    private TextView accessibilityText;
    private TextView holdStillText;
    private TextView processTimerText;
    private TextView failDetectMsgView;
    private TextView errorTitleView;
    private TextView errorMsgView;
    private ImageView errorImageView;

    private View holdStillMask;
    private FrameLayout containerLayout;
    private FrameLayout blinkLayout;
    private ImageButton takeButton;
    CameraView cameraView;
    private RelativeLayout loadingLayout;
    private ProgressView progressView;
    private ImageView loadingImageView;
    private RelativeLayout loadingCircleLayout;
    private RelativeLayout openLangLayout;
    private RelativeLayout langSelectorLayout;
    private RelativeLayout errorViewLayout;
    private LinearLayout errorLayout;
    private Button errorOkButton;
    private ListView langListView;
    private TextView openLangText;
    private Toolbar toolbar;
    ImageView resultImageView;
    /**
     * Filled in onCreate with nine entries whose id equals their list position. bindViews,
     * onCreateView and the item click handler all rely on that when they use selectedLang as an
     * index or map a position back to an id.
     */
    private ArrayList<LanguagePair<Integer, String, String>> languages = null;
    /**
     * Index into languages and the language id sent to the server; onCreateView clamps values of 8
     * or more to 8 before using it as an index.
     */
    int selectedLang;
    /**
     * Set by takePhoto to block a second shot. CameraFrameListener clears it once the server
     * answers or in the failure task.
     */
    boolean takingPhoto = false;
    /**
     * Holds one of CAPTURE_STATE_PREVIEW, LOADING or RESULT; read for analytics values and by
     * resumeCapture to avoid restarting the preview over a shown result.
     */
    int captureState;
    /**
     * Host language code. setupToolbar, bindViews and onCreateView read it, so setLangID only
     * affects those texts if it is called before onCreateView.
     */
    private int languageId = 1;
    /**
     * Rotated and scaled photo from the last shot, owned here: CameraFrameListener recycles the
     * previous one before replacing it, and onDestroy recycles it.
     */
    Bitmap capturedBitmap;
    int orientation = 0;
    /**
     * Selector position and size captured once by the global layout listener in bindViews; -1
     * means not yet measured, and onUserRotated swaps width and height from these stored values.
     */
    private int langSelectorY = -1;
    private int langSelectorWidth = -1;
    private int langSelectorHeight = -1;
    /**
     * Becomes true the first time resumeCapture takes the normal path; after that, a missing
     * camera permission on resume shows the error dialog and pops the fragment.
     */
    private boolean cameraStarted = false;

    /**
     * Background looper created in onCreate and quit in onDestroy; frameProcessor is posted to
     * cameraHandler so image conversion and the native check stay off the preview callback.
     */
    private HandlerThread cameraThread;
    Handler cameraHandler;

    /**
     * Row height in dp for language cells, multiplied by screen density in LanguageAdapter.
     */
    private final int itemHeightDp = 44;
    private final int animRotation = 14;
    /**
     * Upper bound in pixels for the longer side of the uploaded photo, used by CameraFrameListener
     * for both sampling and scaling.
     */
    int maxImageSize = 1800;
    /**
     * Set in bindViews to 2.0 and 0.5: the timer path shows holdStillMask after holdSeconds of no
     * motion and fires after holdSeconds plus captureDelaySeconds; the match path fires after
     * captureDelaySeconds of steady matching.
     */
    private float holdSeconds, captureDelaySeconds;
    boolean debugEnabled = false;
    String resultMessage = "";
    /**
     * Reset to -1 before each upload and set to the request byte length on a server reply.
     */
    long payloadSize = -1;
    Point imageSize = new Point();
    /**
     * Start of the current double-tap counting window in milliseconds; 0 forces the next double
     * tap to open a new window.
     */
    long lastDoubleTapTime;

    private SensorManager sensorManager;
    private Sensor accelerometer;

    /**
     * Camera lifecycle flags written by CameraFrameListener and stopCapture. cameraRunning gates
     * frame copying and sensor handling; detecting is true while a copied frame waits for or is in
     * frameProcessor.
     */
    boolean cameraActive = true;
    boolean cameraOpened = false;
    boolean detecting = false;

    /**
     * Reused buffer for the latest preview frame, written on the preview callback and read by
     * frameProcessor; setting it to null stops frameProcessor from checking.
     */
    byte[] cameraFrameData;
    int previewWidth;
    int previewHeight;
    int previewFormat;
    /**
     * Deferred UI work from server callbacks. When paused is true it is not run immediately, and
     * onResume runs it before clearing paused.
     */
    Runnable pendingTask;
    /**
     * Records which path triggered the shot; CameraFrameListener reports it as "auto" or "frame"
     * in the Signage_Shot event.
     */
    boolean autoShot;

    /**
     * lastMotionTime and lastStableTime are reset to now on every motion, failed upright check,
     * dialog dismissal and cameraView.isZooming() case. Each auto shot therefore needs a fresh still
     * period.
     */
    long lastStableTime;
    /**
     * Time the match path first saw a steady, matching reading; 0 means no match window is open.
     */
    private long stableSince = 0;

    // ===== 加速度感測器平滑化 =====
    private float[] smoothedAccel = new float[3];
    /**
     * With 0.8, each new reading moves the smoothed value 20% of the way toward it: from 9.8 a
     * reading of 7.8 gives 9.4.
     */
    private static final float ALPHA = 0.8f;  // 平滑係數，越大越穩但越慢反應

    /**
     * True when the last sensor step changed no smoothed axis by more than 0.2.
     */
    private boolean steady = false;

    /**
     * Moved to now on motion, on a failed upright check, while zooming and when dialogs close; the
     * timer path measures holdSeconds from it.
     */
    long lastMotionTime;

    /**
     * Volatile because frameProcessor writes it on the camera thread while onSensorChanged reads
     * and clears it on the sensor callback.
     */
    private volatile boolean matchReady = false;

    private GestureDetectorCompat gestureDetector;

    /**
     * Set while any dialog from this fragment is open; frameProcessor and onSensorChanged both
     * stop acting on it, and each dialog's dismiss handler clears it.
     */
    boolean dialogShown = false;
    /**
     * True between onCameraOpened and a shot, stop or close; onSensorChanged returns at once while
     * it is false.
     */
    boolean cameraRunning = false;
    /**
     * Set in onPause and cleared in onResume after pendingTask runs, so a task run from onResume
     * still sees paused as true.
     */
    boolean paused = false;

    private BaseLoaderCallback loaderCallback = null;
    int captureCount = 0;

    /**
     * Posted by the preview callback after each frame copy; runs on cameraThread and turns the
     * copied frame into a match flag.
     */
    Runnable frameProcessor = new Runnable() {
        @Override
        public void run() {
            // Clearing cameraRunning stops further frame copies and sensor handling, but this pass
            // still continues below.
            if (ARSignageTranslationFragment.this.isDetached() || ARSignageTranslationFragment.this.isRemoving()) {
                cameraRunning = false;
            }

            Log.d("PMPARSignage", "camera.isZooming():" + cameraView.isZooming());
            // Frames are ignored while a dialog is open or the fragment is not shown; in that case
            // detecting is left as is.
            if (cameraFrameData != null && !dialogShown && getActivity() != null && isVisible()) {

                // While cameraView.isZooming() is true, the motion timers are reset and any match
                // is dropped, so no shot can fire.
                if (cameraView.isZooming()) {
                    lastMotionTime = System.currentTimeMillis();
                    lastStableTime = System.currentTimeMillis();
                    matchReady = false;
                } else {
                    Log.d("PMPARSignage", "detecting:" + detecting);
                    if (detecting) {
                        // Only NV21 and YUY2 frames are converted; for other formats matchReady
                        // keeps its previous value and detecting is still cleared.
                        if (ImageFormat.NV21 == previewFormat || ImageFormat.YUY2 == previewFormat) {
                            YuvImage yuvImage = new YuvImage(cameraFrameData, previewFormat, previewWidth, previewHeight, null);
                            ByteArrayOutputStream streamOut = new ByteArrayOutputStream();
                            // Compresses the whole frame at quality 100 and decodes it again so
                            // the native check receives a Bitmap of previewWidth by previewHeight.
                            yuvImage.compressToJpeg(new Rect(0, 0, previewWidth, previewHeight), 100, streamOut);
                            byte[] imageData = streamOut.toByteArray();
                            Bitmap image = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                            // The native check decides whether the frame counts as a match; its
                            // result replaces matchReady for onSensorChanged to pick up.
                            boolean isMatchTemplate = vaildImage(image);
                            synchronized (this) {
                                matchReady = isMatchTemplate;
                            }
                            image.recycle();

                        }

                        // Clearing detecting lets the next preview frame be copied and another
                        // frameProcessor be posted.
                        detecting = false;
                    }
                }
            } else {
                Log.d("PMPARSignage", "skip - cameraFrameData:" + cameraFrameData + ", popupShown:" + dialogShown + " ,getActivity():" + getActivity() + " isVisible()" + isVisible());
            }
            try {
                // The 200 ms sleep holds cameraThread, so a frameProcessor posted during it waits
                // in the queue, which limits checks to roughly one every 200 ms or more.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Finds and wires every overlay view. It needs languages from onCreate and a valid
     * selectedLang, because it sets the language button text by indexing languages with
     * selectedLang. It also sets the hold and delay seconds and starts both motion timers.
     */
    private void bindViews(View v) {
        ((ViewGroup) v).getLayoutTransition();
        blinkLayout = (FrameLayout) v.findViewById(R.id.fl_blink);
        containerLayout = (FrameLayout) v.findViewById(R.id.container);
        takeButton = (ImageButton) v.findViewById(R.id.ibtn_take);
        takeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Intentionally does nothing.
            }
        });
        // loading
        loadingLayout = (RelativeLayout) v.findViewById(R.id.rl_loading);
        progressView = (ProgressView) v.findViewById(R.id.progress_view);
        blockerText = (TextView) v.findViewById(R.id.tv_blocker);
        blockerText.setText(LocaleHelper.getLocalizedString(getContext(), R.string.IMAGE_PROCESSING));
        // Consuming every touch keeps taps from reaching views under the loading overlay.
        loadingLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        holdStillText = (TextView) v.findViewById(R.id.hold_still_tv);
        holdStillText.setText(LocaleHelper.getLocalizedString(getContext(), R.string.HOLD_STILL));

        loadingCircleLayout = (RelativeLayout) v.findViewById(R.id.rl_loading_circle);

        langSelectorLayout = (RelativeLayout) v.findViewById(R.id.rl_lang_selector);
        langListView = (ListView) v.findViewById(R.id.lv_lang);
        // The adapter reads languages and selectedLang directly, so notifyDataSetChanged after a
        // change is enough to move the check mark.
        langListView.setAdapter(new LanguageAdapter());
        langListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Maps the tapped row back to an id, applies it to LocaleHelper, then redraws
                // texts, the list and the button label before closing the selector.
                selectedLang = languages.get(position).getId();
                applyLanguage(selectedLang);
                refreshTexts();
                ((BaseAdapter) langListView.getAdapter()).notifyDataSetChanged();
                openLangText.setText(languages.get(position).getShortName());
                langSelectorLayout.setVisibility(View.GONE);
                openLangLayout.setBackgroundResource(R.drawable.btn_lang_off);
                HashMap<String, String> dict = new HashMap<String, String>();
                // Only ids 1 and 2 report "ja" and "ko"; every other id is logged as "cn".
                String lang = "cn";
                if (selectedLang == 1) {
                    lang = "ja";
                } else if (selectedLang == 2) {
                    lang = "ko";
                }
                // Re-runs the rotation layout with the current angle so margins that depend on
                // LocaleHelper's language code match the new choice.
                onUserRotated(orientation);

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                // Saved so onCreateView restores this choice next time instead of guessing from
                // the device language.
                preferences.edit().putInt("signageTranslatedLang", selectedLang).commit();

                dict.put("s_language", lang);
                AnalyticsTracker.logEvent("Signage_Language_Selected", dict, getContext());
            }
        });
        openLangLayout = (RelativeLayout) v.findViewById(R.id.rl_open_lang_selector);
        openLangText = (TextView) v.findViewById(R.id.tv_open_lang_selector);
        // onCreateView sets this label again after it resolves selectedLang from preferences.
        openLangText.setText(languages.get(selectedLang).getShortName());
        openLangLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (langSelectorLayout.getVisibility() == View.VISIBLE) {
                    langSelectorLayout.setVisibility(View.GONE);
                    openLangLayout.setBackgroundResource(R.drawable.btn_lang_off);
                    HashMap<String, String> dict = new HashMap<String, String>();
                    dict.put("source", "button");
                    AnalyticsTracker.logEvent("Signage_Language_Cancel", dict, getContext());

                } else {
                    langSelectorLayout.setVisibility(View.VISIBLE);
                    openLangLayout.setBackgroundResource(R.drawable.btn_lang_on);
                    HashMap<String, String> dict = new HashMap<String, String>();
                    AnalyticsTracker.logEvent("Signage_Language_Menu", dict, getContext());

                }
            }
        });
        // Layout can run many times; the langSelectorY guard keeps only the first measurement
        // where the selector has a positive Y.
        openLangLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (langSelectorLayout.getY() > 0 && langSelectorY <= 0) {
                    langSelectorY = (int) langSelectorLayout.getY();
                    langSelectorWidth = langSelectorLayout.getWidth();
                    langSelectorHeight = langSelectorLayout.getHeight();
                }
            }
        });
        errorTitleView = (TextView) v.findViewById(R.id.tv_error_title);
        errorMsgView = (TextView) v.findViewById(R.id.tv_error_msg);
        errorImageView = (ImageView) v.findViewById(R.id.iv_error_image);
        errorViewLayout = (RelativeLayout) v.findViewById(R.id.rl_error_view);
        errorLayout = (LinearLayout) v.findViewById(R.id.ll_error_view);
        errorOkButton = (Button) v.findViewById(R.id.btn_error_ok);

        errorOkButton.setText(LocaleHelper.getLocalizedString(getContext(), R.string.TUTORIAL_CONFIRM));
        errorOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> dict = new HashMap<String, String>();
                dict.put("1", "is_tutorial");
                errorViewLayout.setVisibility(View.GONE);
            }
        });
        // Consumes touches so the camera view under the error panel gets none while it is visible.
        errorViewLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        loadingImageView = (ImageView) v.findViewById(R.id.iv_loading);
        Button saveBtn = (Button) v.findViewById(R.id.btn_save);
        // Debug mode is read once here; onDoubleTap rebuilds the same version text and save button
        // when it toggles later.
        if (this.debugEnabled) {
            TextView versionText = (TextView) v.findViewById(R.id.tv_version);
            versionText.setText("Version:0.9.30\nhttps://signage.example/api/signagetranslate/");
            saveBtn.setVisibility(View.VISIBLE);
            saveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bitmap bmp = ArUtils.addTextToBitmap(capturedBitmap, resultMessage);
                    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && !hasStoragePermission()) {
                        requestStoragePermission();
                    } else {
                        saveToGallery(bmp);
                    }
                    bmp.recycle();
                }
            });
        } else {
            TextView versionText = (TextView) v.findViewById(R.id.tv_version);
            versionText.setText(null);
            saveBtn.setOnClickListener(null);
            saveBtn.setVisibility(View.GONE);
        }
        resultImageView = (ImageView) v.findViewById(R.id.iv_result);
        focusView = (FocusView) v.findViewById(R.id.focus_view);
        reminderView = v.findViewById(R.id.reminder_view);
        reminderText = (TextView) v.findViewById(R.id.reminder_text);
        accessibilityText = (TextView) v.findViewById(R.id.accessibility_remark);
        // Caps the reminder at 260 dp in the default layout; onUserRotated widens it to 380 dp in
        // rotated layouts.
        int maxWidth = (int) (260 * getResources().getDisplayMetrics().density);
        reminderText.setMaxWidth(maxWidth);
        reminderText.setText(LocaleHelper.getLocalizedString(getContext(), R.string.ARSTC_IS_NOT_FULL_SIGNAAGE_MSG));

        processTimerText = (TextView) v.findViewById(R.id.process_timer);
        processTimerText.setVisibility(View.INVISIBLE);
        // With these values the timer path shows the mask after 2000 ms still and shoots at 2500
        // ms, and the match path shoots after 500 ms of steady matching.
        holdSeconds = 2.0f;
        captureDelaySeconds = .5f;

        // Starting both timers here means the timer path cannot fire until 2.5 s after the views
        // are bound.
        lastMotionTime = System.currentTimeMillis();
        lastStableTime = System.currentTimeMillis();
        // Language ids other than 2 and 3 get the English accessibility text; 2 and 3 get the
        // Chinese text.
        if (languageId == 1 || (languageId != 2 && languageId != 3)) {
            accessibilityText.setText("This is the camera view for signage translation. For any assistance please contact us at + 5 5 5 0 1 2 3 4 5 6 7");
        } else {
            accessibilityText.setText("這是指示標誌翻譯的相機界面。如需協助，請致電 + 5 5 5 0 1 2 3 4 5 6 7");
        }
        Log.d("PMPARSignage", "onSensorChanged: debug: setupUI");
        failDetectMsgView = (TextView) v.findViewById(R.id.fail_detect_msg);
        failDetectMsgView.setVisibility(View.INVISIBLE);
        refreshTexts();
    }

    /**
     * Runs on the UI thread: finishProgress plays out the progress view and calls the listener
     * when it completes, while the loading overlay stays shown.
     */
    void showProgressThen(final FrameCallbackDrawable.OnLastFrameListener listener) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressView.finishProgress(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLastFrame();
                    }
                });
                loadingLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Configures CameraView and installs CameraFrameListener, which feeds frames and captured
     * JPEGs back into this fragment.
     */
    private void bindCamera(View v) {
        cameraView = (CameraView) v.findViewById(R.id.camera);
        cameraView.setFocus(2);
        cameraView.setPermissions(2);
        cameraView.setMethod(0);
        cameraView.setZoom(1);

        cameraView.setCameraListener(new CameraFrameListener(this));
        // A tap on the preview closes an open language selector and logs the cancel with source
        // "screen".
        cameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (openLangLayout != null) {
                    if (langSelectorLayout.getVisibility() == View.VISIBLE) {
                        langSelectorLayout.setVisibility(View.GONE);
                        openLangLayout.setBackgroundResource(R.drawable.btn_lang_off);
                        HashMap<String, String> dict = new HashMap<String, String>();
                        dict.put("source", "screen");
                        AnalyticsTracker.logEvent("Signage_Language_Cancel", dict, getContext());
                    }
                }

            }
        });
    }

    /**
     * Reloads the two texts that depend on LocaleHelper's current language, so call it after
     * applyLanguage.
     */
    private void refreshTexts() {
        reminderText.setText(LocaleHelper.getLocalizedString(getContext(), R.string.ARSTC_IS_NOT_FULL_SIGNAAGE_MSG));
        holdStillText.setText(LocaleHelper.getLocalizedString(getContext(), R.string.HOLD_STILL));
    }

    /**
     * Title depends on languageId: 1 and 2 use fixed strings, and any other value uses the
     * localized TITLE resource.
     */
    private void setupToolbar() {
        if (languageId == 1) {
            toolbar.setTitle("Signage Translation");
        } else if (languageId == 2) {
            toolbar.setTitle("指示標誌翻譯");
        } else {
            toolbar.setTitle(LocaleHelper.getLocalizedString(getContext(), R.string.TITLE));
        }
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.icon_back);
        toolbar.setNavigationContentDescription(R.string.BACK);
        toolbar.setOnMenuItemClickListener(this);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> dict = new HashMap<String, String>();
                // Reports 1 while loading, 2 on a result and 3 otherwise, then pops this fragment
                // off the back stack.
                int isTranslated = 3;
                if (captureState == CAPTURE_STATE_LOADING) {
                    isTranslated = 1;
                } else if (captureState == CAPTURE_STATE_RESULT) {
                    isTranslated = 2;
                }
                dict.put("is_translated", "" + isTranslated);
                AnalyticsTracker.logEvent("Signage_Close", dict, getContext());
                getFragmentManager().popBackStack();
            }
        });
    }

    /**
     * Lists languages with a check mark on the row whose id equals selectedLang; each call to
     * getView inflates a new row.
     */
    private class LanguageAdapter extends BaseAdapter {

        public LanguagePair<Integer, String, String> getLanguage(int position) {
            return languages.get(position);
        }

        @Override
        public int getCount() {
            return languages.size();
        }

        @Override
        public Object getItem(int position) {
            return getLanguage(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.cell_language, null);
            // Row height is itemHeightDp times density, for example 44 × 3.0 = 132 px.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (itemHeightDp * ArUtils.getScreenDensity(getContext()))));
            TextView nameView = (TextView) view.findViewById(R.id.tv_language_name);
            ImageView checkedView = (ImageView) view.findViewById(R.id.iv_lang_on);

            checkedView.setVisibility(selectedLang == getLanguage(position).getId() ? View.VISIBLE : View.GONE);

            nameView.setText(getLanguage(position).getLongName());
            return view;
        }
    }

    /**
     * Shows a white flash over the preview for the length of the blink animation, then hides the
     * layer again.
     */
    private void startBlinkAnimation() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.blink);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                blinkLayout.setVisibility(View.VISIBLE);
                blinkLayout.setBackgroundColor(getResources().getColor(R.color.white));
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                blinkLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        blinkLayout.startAnimation(animation);
    }

    /**
     * Switches the blocker to the uploading text and starts the progress view; processedSeconds
     * restarts at 0 for this shot.
     */
    private void showUploadingState() {

        processedSeconds = 0;
        blockerText.setText(LocaleHelper.getLocalizedString(getContext(), R.string.ARSTC_UPLOADING));
        // After 2000 ms the text changes to translating, unless the view or context is gone by
        // then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (blockerText != null && getContext() != null) {
                    blockerText.setText(LocaleHelper.getLocalizedString(getContext(), R.string.ARSTC_TRANSLATING));
                }
            }
        }, 2000);
        processTimerText.setText(String.valueOf(processedSeconds));
        if (debugEnabled) {
            processTimerText.setVisibility(View.VISIBLE);
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressView.startProgress();
                loadingLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Shows a non-cancelable dialog and sets dialogShown, which pauses frame checks and sensor
     * shots. A titleRes of -1 gives an empty title.
     */
    void showErrorDialog(int titleRes, int messageRes) {
        final String msg = LocaleHelper.getLocalizedString(getContext(), messageRes);
        final String title = titleRes == -1 ? "" : LocaleHelper.getLocalizedString(getContext(), titleRes);
        Log.d("PMPARSignage", "showErrorView: msg =" + msg);
        Log.d("PMPARSignage", "showErrorView: title =" + title);
        this.dialogShown = true;
        new android.support.v7.app.AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(LocaleHelper.getLocalizedString(getActivity(), R.string.TUTORIAL_CONFIRM), new DialogInterface.OnClickListener() {
                    // Closing the dialog clears shotPending and restarts both timers, so the next
                    // auto shot needs a fresh 2.5 s still period.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialogShown = false;
                        shotPending = false;
                        lastMotionTime = System.currentTimeMillis();
                        lastStableTime = System.currentTimeMillis();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialogShown = false;
                        shotPending = false;
                        lastMotionTime = System.currentTimeMillis();
                        lastStableTime = System.currentTimeMillis();
                    }
                })
                .show();
    }

    /**
     * True when write access to external storage is granted; used only on API 23 and above before
     * saving.
     */
    private boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Request code 200 is matched in onRequestPermissionsResult.
     */
    private void requestStoragePermission() {
        requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
    }

    /**
     * Posts to the UI thread because CameraFrameListener calls it from server callbacks; it brings
     * back the focus frame and hides the timer text.
     */
    final void hideLoadingView() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.GONE);
                focusView.setVisibility(View.VISIBLE);
                processTimerText.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Clears the shown result image before cameraView.start().
     */
    final void restartPreview() {
        resultImageView.setImageBitmap(null);
        cameraView.start();
    }

    /**
     * cameraRunning is cleared first so the preview callback and onSensorChanged stop acting
     * before the camera is told to stop.
     */
    final void stopPreview() {
        cameraRunning = false;
        if (cameraView != null) {
            cameraView.stop();
        }
    }

    /**
     * The same three values are declared again in CameraFrameListener. Both must change together.
     */
    private static final int CAPTURE_STATE_PREVIEW = 2;
    private static final int CAPTURE_STATE_LOADING = 3;
    private static final int CAPTURE_STATE_RESULT = 4;


    /**
     * Marks the screen as previewing again; resumeCapture only restarts the camera when the state
     * is not RESULT.
     */
    public void resetToPreview() {
        captureState = CAPTURE_STATE_PREVIEW;
    }

    /**
     * Native check used by frameProcessor on each converted preview frame; its boolean becomes
     * matchReady.
     */
    private native boolean vaildImage(Bitmap bitmap);

    /**
     * Lays out the overlays for the new orientation and turns them to the angle. The layout choice
     * follows compassRotation: 0 restores the selector's stored size, and 1 to 3 swap its stored
     * width and height.
     */
    @Override
    protected void onUserRotated(int angle) {
        super.onUserRotated(angle);
        orientation = angle;
        // The selector is only resized after layout has given it a positive Y, which is also when
        // its size was stored.
        if (langSelectorLayout.getY() > 0) {
            langListView.animate().rotation(angle).setDuration(100).start();
            // Rotated layouts lift the selector by 30 dp, for example 90 px at density 3.0.
            int ry = (int) (30 * ArUtils.getScreenDensity(getContext()));
            switch (compassRotation) {
                case 0:
                    ViewGroup.LayoutParams p0 = langSelectorLayout.getLayoutParams();
                    p0.width = langSelectorWidth;
                    p0.height = langSelectorHeight;
                    langSelectorLayout.setLayoutParams(p0);
                    langSelectorLayout.animate().translationY(0);
                    break;
                case 1:
                case 3:
                case 2:
                    ViewGroup.LayoutParams p270 = langSelectorLayout.getLayoutParams();
                    p270.width = langSelectorHeight;
                    p270.height = langSelectorWidth;
                    langSelectorLayout.setLayoutParams(p270);
                    langSelectorLayout.animate().translationY(-ry);
                    break;
            }
        }

        float mul = getResources().getDisplayMetrics().density;
        RelativeLayout.LayoutParams reminderViewParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        int maxWidth;

        // Case 0 anchors the reminder above the bottom bar. Cases 1 and 2/3 centre it vertically
        // against the right or the left edge, with a negative margin that depends on the language
        // code.
        switch (compassRotation) {
            case 0:
                Log.d("PMPARSignage", "onUserRotated:local 0");
                errorImageView.setImageResource(R.drawable.ar_camera_tryagain_landscape_image);
                reminderViewParams.addRule(RelativeLayout.ABOVE, R.id.rl_bottom_bar);
                reminderViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                reminderViewParams.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.warning_margin_10));

                maxWidth = (int) (260 * mul);
                reminderText.setMaxWidth(maxWidth);

                break;
            case 1:
                Log.d("PMPARSignage", "onUserRotated:local 90");
                reminderViewParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                reminderViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                // Defaults to the minus_50 dimension, and LocaleHelper codes 1 and 4 to 11 select
                // other dimensions; other codes keep the default.
                int rightMargin = (int) getResources().getDimension(R.dimen.warning_margin_minius_50);

                if (LocaleHelper.getLanguageCode() == 1) {
                    rightMargin = (int) getResources().getDimension(R.dimen.warning_margin_minius_40);
                }
                if (LocaleHelper.getLanguageCode() == 4) {
                    rightMargin = (int) getResources().getDimension(R.dimen.warning_margin_minius_110);
                }
                if (LocaleHelper.getLanguageCode() == 5) {
                    rightMargin = (int) getResources().getDimension(R.dimen.warning_margin_minius_10);
                }
                if (LocaleHelper.getLanguageCode() == 6) {
                    rightMargin = (int) getResources().getDimension(R.dimen.warning_margin_minius_110);
                }
                if (LocaleHelper.getLanguageCode() == 7) {
                    rightMargin = (int) getResources().getDimension(R.dimen.warning_margin_minius_110);
                }
                if (LocaleHelper.getLanguageCode() == 8) {
                    rightMargin = (int) getResources().getDimension(R.dimen.warning_margin_minius_110);
                }
                if (LocaleHelper.getLanguageCode() == 9) {
                    rightMargin = (int) getResources().getDimension(R.dimen.warning_margin_minius_110);
                }
                if (LocaleHelper.getLanguageCode() == 10) {
                    rightMargin = (int) getResources().getDimension(R.dimen.warning_margin_minius_110);
                }
                if (LocaleHelper.getLanguageCode() == 11) {
                    rightMargin = (int) getResources().getDimension(R.dimen.warning_margin_minius_80);
                }

                // Only the margin on the anchored edge is set; the other three stay at 0.
                reminderViewParams.setMargins(0, 0, rightMargin, 0);

                maxWidth = (int) (380 * mul);
                reminderText.setMaxWidth(maxWidth);
                errorImageView.setImageResource(R.drawable.ar_camera_tryagain_landscape_image);
                break;
            case 2:
            case 3:
                Log.d("PMPARSignage", "onUserRotated:local 180");
                reminderViewParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                reminderViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                Log.d("PMPARSignage", "onUserRotated: " + reminderView.getHeight());

                Log.d("PMPARSignage", "onUserRotated:get lang Id" + LocaleHelper.getLanguageCode());

                int leftMargin = (int) getResources().getDimension(R.dimen.warning_margin_minius_50);

                if (LocaleHelper.getLanguageCode() == 1) {
                    leftMargin = (int) getResources().getDimension(R.dimen.warning_margin_minius_40);
                }

                if (LocaleHelper.getLanguageCode() == 4) {
                    leftMargin = (int) getResources().getDimension(R.dimen.warning_margin_minius_110);
                } else if (LocaleHelper.getLanguageCode() == 5) {
                    leftMargin = (int) getResources().getDimension(R.dimen.warning_margin_minius_10);
                }
                if (LocaleHelper.getLanguageCode() == 6) {
                    leftMargin = (int) getResources().getDimension(R.dimen.warning_margin_minius_110);
                }
                if (LocaleHelper.getLanguageCode() == 7) {
                    leftMargin = (int) getResources().getDimension(R.dimen.warning_margin_minius_110);
                }
                if (LocaleHelper.getLanguageCode() == 8) {
                    leftMargin = (int) getResources().getDimension(R.dimen.warning_margin_minius_110);
                }
                if (LocaleHelper.getLanguageCode() == 9) {
                    leftMargin = (int) getResources().getDimension(R.dimen.warning_margin_minius_110);
                }
                if (LocaleHelper.getLanguageCode() == 10) {
                    leftMargin = (int) getResources().getDimension(R.dimen.warning_margin_minius_110);
                }
                if (LocaleHelper.getLanguageCode() == 11) {
                    leftMargin = (int) getResources().getDimension(R.dimen.warning_margin_minius_80);
                }

                reminderViewParams.setMargins(leftMargin, 0, 0, 0);

                maxWidth = (int) (380 * mul);
                reminderText.setMaxWidth(maxWidth);
                errorImageView.setImageResource(R.drawable.ar_camera_tryagain_landscape_image);
                break;
        }

        reminderView.setLayoutParams(reminderViewParams);

        // Every overlay animates over 100 ms to the same angle.
        reminderView.animate().rotation(angle).setDuration(100).start();
        openLangLayout.animate().rotation(angle).setDuration(100).start();
        loadingCircleLayout.animate().rotation(angle).setDuration(100).start();
        errorLayout.animate().rotation(angle).setDuration(100).start();
        holdStillMask.animate().rotation(angle).setDuration(100).start();
    }

    /**
     * Cancelled in onDestroy.
     */
    Timer timer = new Timer();
    /**
     * Set when the timer path fires so it cannot fire again until motion or a dialog dismissal
     * clears it.
     */
    boolean shotPending = false;
    /**
     * Reset to 0 for each upload and passed to the result fragment.
     */
    float processedSeconds = 0;


    /**
     * Registers the accelerometer and restarts the preview, unless a result is on screen. Called
     * from onResume after any pending task has run.
     */
    public void resumeCapture() {
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }

        // asking for a permission
        int cameraPermission = ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.CAMERA);
        // On the first start with camera permission, the firstTimeLaunch preference is set to 1.
        if (cameraPermission == PackageManager.PERMISSION_GRANTED) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            int firstTimeLaunch = preferences.getInt("firstTimeLaunch", 0);
            if (firstTimeLaunch == 0) {
                HashMap<String, String> dict = new HashMap<String, String>();
                dict.put("status", "1");
                preferences.edit().putInt("firstTimeLaunch", 1).commit();
            }
        }
        // The condition holds only when permission is missing and cameraStarted is already true; a
        // first start without permission takes the else branch.
        if (cameraPermission != PackageManager.PERMISSION_GRANTED && (cameraPermission == PackageManager.PERMISSION_GRANTED || this.cameraStarted)) {
            this.dialogShown = true;
            new android.support.v7.app.AlertDialog.Builder(getActivity())
                    .setTitle(LocaleHelper.getLocalizedString(getContext(), R.string.ERROR_CANT_OPEN_CAMERA_TITLE))
                    .setMessage(LocaleHelper.getLocalizedString(getContext(), R.string.ERROR_CANT_OPEN_CAMERA_MSG))
                    .setCancelable(false)
                    .setPositiveButton(LocaleHelper.getLocalizedString(getActivity(), R.string.TUTORIAL_CONFIRM), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialogShown = false;
                            shotPending = false;
                            lastMotionTime = System.currentTimeMillis();
                            lastStableTime = System.currentTimeMillis();
                        }
                    }).show();
            // Leaves the screen right after showing the dialog, which stays on top of the
            // activity.
            getFragmentManager().popBackStack();
        } else {
            this.cameraStarted = true;

            // Restarting while a result is shown would replace it with the live preview, so that
            // state is left alone.
            if (captureState != CAPTURE_STATE_RESULT) {
                restartPreview();
                captureState = CAPTURE_STATE_PREVIEW;
            }
        }
    }


    /**
     * Stops frame delivery, resets the match window and unregisters the accelerometer.
     * resumeCapture reverses it.
     */
    public void stopCapture() {
        cameraActive = false;
        cameraView.setPreviewCallback(null);
        cameraOpened = false;
        stableSince = 0;
        stopPreview();
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads the native library ahead of any frame checks that call the native vaildImage.
        System.loadLibrary("arservermanager");
        setHasOptionsMenu(true);

        // The camera thread lives from onCreate to onDestroy, across every pause and resume.
        cameraThread = new HandlerThread("ARCamera");
        cameraThread.start();
        cameraHandler = new Handler(cameraThread.getLooper());

        // Positions 0 to 8 carry ids 0 to 8, so an id can index the list directly.
        languages = new ArrayList<LanguagePair<Integer, String, String>>() {
            {
                add(new LanguagePair<Integer, String, String>(0, getString(R.string.LANG_CHINESE_LONG), getString(R.string.LANG_CHINESE_SHORT)));
                add(new LanguagePair<Integer, String, String>(1, getString(R.string.LANG_JAPANESE_LONG), getString(R.string.LANG_JAPANESE_SHORT)));
                add(new LanguagePair<Integer, String, String>(2, getString(R.string.LANG_KOREAN_LONG), getString(R.string.LANG_KOREAN_SHORT)));
                add(new LanguagePair<Integer, String, String>(3, getString(R.string.LANG_TAGALOG_LONG), getString(R.string.LANG_TAGALOG_SHORT)));
                add(new LanguagePair<Integer, String, String>(4, getString(R.string.LANG_INDONESIAN_LONG), getString(R.string.LANG_INDONESIAN_SHORT)));
                add(new LanguagePair<Integer, String, String>(5, getString(R.string.LANG_FRENCH_LONG), getString(R.string.LANG_FRENCH_SHORT)));
                add(new LanguagePair<Integer, String, String>(6, getString(R.string.LANG_SPANISH_LONG), getString(R.string.LANG_SPANISH_SHORT)));
                add(new LanguagePair<Integer, String, String>(7, getString(R.string.LANG_HINDI_LONG), getString(R.string.LANG_HINDI_SHORT)));
                add(new LanguagePair<Integer, String, String>(8, getString(R.string.LANG_THAI_LONG), getString(R.string.LANG_THAI_SHORT)));
            }
        };
        // accelerometer may be null on devices without one; resumeCapture only registers when it
        // exists.
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.ar_main_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragment = inflater.inflate(R.layout.pmp_ar_signage_camera_fragment, container, false);
        toolbar = (Toolbar) fragment.findViewById(R.id.toolbar);
        holdStillMask = fragment.findViewById(R.id.hold_still_mask);
        gestureDetector = new GestureDetectorCompat(getActivity(), this);
        gestureDetector.setOnDoubleTapListener(this);
        // Sends toolbar touches to the gesture detector, which drives the debug toggle in
        // onDoubleTap.
        toolbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d("PMPARSignage", "onTouch");
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
        // setupToolbar must run before bindViews calls refreshTexts. bindViews needs languages
        // from onCreate and the camera bound first, because onUserRotated later reads views from
        // both.
        setupToolbar();
        bindCamera(fragment);
        bindViews(fragment);
        AnalyticsTracker.logEvent("Signage_Open", null, getContext());

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The flag defaults to true, so the first run clears any saved language to -1 and then
        // sets the flag to false, and later runs keep the saved value.
        if (preferences.getBoolean("updateForceClearSaveDataFlag", true)) {
            Log.d("PMPARSignage", "onCreateView: updateForceClearSaveData = true");
            preferences.edit().putInt("signageTranslatedLang", -1).commit();
            preferences.edit().putBoolean("updateForceClearSaveDataFlag", false).commit();
        } else {
            Log.d("PMPARSignage", "onCreateView: updateForceClearSaveData = false");
        }

        // Resolution order: a saved choice wins; otherwise, if no choice was recorded and
        // languageId is not 3 to 5, the device language picks ids 3 to 8; otherwise selectedLang
        // keeps the value from setLangID or its default.
        int savedLang = preferences.getInt("signageTranslatedLang", -1);
        Log.d("PMPARSignage", "onCreateView: SavedLang = " + savedLang);
        if (savedLang != -1) {
            selectedLang = savedLang;
        } else {
            boolean choosed = preferences.getBoolean("signageLangChoosedBefore", false);
            if (choosed == false) {
                switch (languageId) {
                    case 3:
                    case 4:
                    case 5:
                        break;
                    default:
                        String thisLanguageCode = LocaleHelper.getSupportedLanguage();
                        if (thisLanguageCode != null) {
                            switch (thisLanguageCode) {
                                case "fil":
                                    selectedLang = 3;
                                    break;
                                case "in":
                                    selectedLang = 4;
                                    break;
                                case "fr":
                                    selectedLang = 5;
                                    break;
                                case "es":
                                    selectedLang = 6;
                                    break;
                                case "hi":
                                    selectedLang = 7;
                                    break;
                                case "th":
                                    selectedLang = 8;
                                    break;
                            }
                        }
                }
            }
        }
        // Keeps the index inside the nine-entry list, so a stored 12 becomes 8.
        if (this.selectedLang >= 8) {
            selectedLang = 8;
        }
        // Sets the label, applies the language and refreshes texts once selectedLang is final.
        openLangText.setText(languages.get(selectedLang).getShortName());
        applyLanguage(selectedLang);
        refreshTexts();
        HashMap<String, String> dict = new HashMap<String, String>();
        String lang = "cn";
        if (selectedLang == 1) {
            lang = "ja";
        } else if (selectedLang == 2) {
            lang = "ko";
        }
        dict.put("s_language", lang);
        AnalyticsTracker.logEvent("Signage_View", dict, getContext());

        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (capturedBitmap != null) {
            capturedBitmap.recycle();
        }
        capturedBitmap = null;
        cameraFrameData = null;
        // Stops the looper that frameProcessor runs on; any frameProcessor still queued does not
        // run after this.
        cameraThread.quit();
        cameraThread.interrupt();
        Log.d("PMPARSignage", "onDestroy");
        cameraRunning = false;
        timer.cancel();

        AnalyticsTracker.logEvent("Signage_Back", null, getContext());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return true;
    }

    private int doubleTapCount = 0;

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        Log.d("PMPARSignage", "onDoubleTap");
        long curTime = System.currentTimeMillis();
        long elapsed = curTime - lastDoubleTapTime;
        // The 3000 ms window counts from its first double tap, not from the latest one. Taps at 0
        // s, 1 s and 2 s count 0, 1 and 2, and the third toggles debug mode.
        if (elapsed > 3000) {
            lastDoubleTapTime = curTime;
            doubleTapCount = 0;
            Log.d("PMPARSignage", "onDoubleTap reset - " + elapsed);
        } else {
            doubleTapCount++;
            Log.d("PMPARSignage", "onDoubleTap count++" + doubleTapCount);
            if (doubleTapCount >= 2) {
                Log.d("PMPARSignage", "Toggle debug");
                // Resetting to 0 makes the next double tap start a new window.
                lastDoubleTapTime = 0;
                debugEnabled = !debugEnabled;

                Button saveBtn = (Button) getView().findViewById(R.id.btn_save);
                if (debugEnabled) {
                    TextView versionText = (TextView) getView().findViewById(R.id.tv_version);
                    versionText.setText("Version:0.9.30\nhttps://signage.example/api/signagetranslate/");
                    saveBtn.setVisibility(View.VISIBLE);
                    saveBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bitmap bmp = ArUtils.addTextToBitmap(capturedBitmap, resultMessage);
                            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && !hasStoragePermission()) {
                                requestStoragePermission();
                            } else {
                                saveToGallery(bmp);
                            }
                            bmp.recycle();
                        }
                    });
                } else {
                    TextView versionText = (TextView) getView().findViewById(R.id.tv_version);
                    versionText.setText(null);
                    saveBtn.setOnClickListener(null);
                    saveBtn.setVisibility(View.GONE);
                }
                doubleTapCount = 0;
            }
        }
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returns true for the tutorial item so the toolbar treats it as handled; other items fall
        // through to false.
        if (item.getItemId() == R.id.tutorial_item) {
            HashMap<String, String> params = new HashMap<String, String>();
            int status = 2;
            if (captureState == CAPTURE_STATE_LOADING) {
                status = 3;
            } else if (captureState == CAPTURE_STATE_RESULT) {
                status = 4;
            } else if (errorViewLayout.getVisibility() == View.VISIBLE) {
                status = 5;
            }
            params.put("status", "" + status);
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        Log.d("PMPARSignage", "onPause");
        // Releases the camera and sensor while paused; server callbacks that arrive now are stored
        // in pendingTask.
        stopCapture();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Matches the request code from requestStoragePermission. On grant it saves capturedBitmap
        // as it is, without the text that the save button adds.
        if (requestCode == 200 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveToGallery(capturedBitmap);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs deferred upload results before paused is cleared, so their own paused checks skip
        // restartPreview and stopCapture and resumeCapture decides about the preview.
        if (pendingTask != null) {
            pendingTask.run();
        }
        paused = false;
        Log.d("PMPARSignage", "onResume");
        Log.d("PMPARSignage", "java.lang.Thread.activeCount()" + java.lang.Thread.activeCount());

        resumeCapture();
    }


    @Override
    public void onSensorChanged(SensorEvent e) {
        // Sensor readings are ignored unless the preview is running, which includes the time from
        // a shot until the camera opens again.
        if (!cameraRunning) {
            return;
        }
        // 檢查相機是否在縮放中，如果是則重置計時器
        boolean zooming = cameraView.isZooming();
        // Zooming keeps both timers at now, so no timer shot can start while zooming.
        if (zooming) {

            lastMotionTime = System.currentTimeMillis();
            lastStableTime = System.currentTimeMillis();
        }

        // Dialogs, the error panel and the loading overlay each block shot logic; the loading case
        // also hides the reminder and mask.
        if (dialogShown) return;

        if (errorViewLayout.getVisibility() == View.VISIBLE) {
            return;
        }

        if (loadingLayout.getVisibility() == View.VISIBLE) {
            reminderView.setVisibility(View.GONE);
            holdStillMask.setVisibility(View.GONE);
            return;
        }

        // ====== 平滑化加速度 ======
        float prevX = smoothedAccel[0];
        float prevY = smoothedAccel[1];
        float prevZ = smoothedAccel[2];

        // Low-pass filter per axis. The smoothed array starts at zeros, so early readings register
        // as motion: from 0, a reading of 9.8 moves the value 1.96, above 0.2.
        smoothedAccel[0] = ALPHA * prevX + (1 - ALPHA) * e.values[0];
        smoothedAccel[1] = ALPHA * prevY + (1 - ALPHA) * e.values[1];
        smoothedAccel[2] = ALPHA * prevZ + (1 - ALPHA) * e.values[2];

        // ====== 貼停判斷 ======
        float deltaX = Math.abs(prevX - smoothedAccel[0]);
        float deltaY = Math.abs(prevY - smoothedAccel[1]);
        float deltaZ = Math.abs(prevZ - smoothedAccel[2]);

        // Motion cancels any match, any pending timer shot and the hold-still mask, and restarts
        // both timers.
        if (deltaX > 0.2 || deltaY > 0.2 || deltaZ > 0.2) {
            steady = false;
            matchReady = false;
            lastMotionTime = System.currentTimeMillis();
            lastStableTime = System.currentTimeMillis();
            shotPending = false;
            holdStillMask.setVisibility(View.GONE);
        } else {
            steady = true;
        }

        // 條件4：要系直向
        if (compassRotation == 0 || compassRotation == 2) {
            // Y axis
            if (7.0777783f > prevY) {
                // Uses prevY, the smoothed value from before this event. In orientations 0 and 2,
                // a value below the threshold restarts the timers and skips the rest.
                lastMotionTime = System.currentTimeMillis();
                lastStableTime = System.currentTimeMillis();
                return;
            }
        } else if (compassRotation == 1 || compassRotation == 3) {
            // In orientations 1 and 3 the check is on prevZ instead, and values above the
            // threshold restart the timers.
            if (7.0777783f < prevZ) {
                lastMotionTime = System.currentTimeMillis();
                lastStableTime = System.currentTimeMillis();
                return;
            }
        }

        // The focus frame turns green while a match is reported and white otherwise.
        int color = Color.WHITE;
        if (matchReady) {
            color = Color.GREEN;
            reminderView.setVisibility(View.GONE);
            holdStillMask.setVisibility(View.VISIBLE);
            // The first steady, matching reading opens the window; a later reading 500 ms on,
            // still matching and steady, takes the shot.
            if (stableSince == 0 || !steady) {
                stableSince = System.currentTimeMillis();
                AnalyticsTracker.logEvent("Signage_Shot_Ready", null, getContext());
            } else {
                if (System.currentTimeMillis() - stableSince >= captureDelaySeconds * 1000) {
                    stableSince = 0;
                    matchReady = false;
                    steady = false;
                    if (cameraRunning) {
                        holdStillMask.setVisibility(View.GONE);
                    }
                    // false marks a match-path shot, reported as method "frame".
                    takePhoto(false);
                }
            }
        } else {
            reminderView.setVisibility(View.VISIBLE);
            reminderText.setText(LocaleHelper.getLocalizedString(getContext(), R.string.ARSTC_IS_NOT_FULL_SIGNAAGE_MSG));

            // Without a match, any open match window is dropped.
            stableSince = 0;

            if (!shotPending) {
                long tick = System.currentTimeMillis();
                // Example with holdSeconds 2.0 and captureDelaySeconds 0.5: still for 2000 ms
                // shows the mask, and at 2500 ms since lastStableTime the shot fires.
                if ((tick - lastMotionTime) > holdSeconds * 1000) {
                    holdStillMask.setVisibility(View.VISIBLE);
                    if ((tick - lastStableTime) >=
                            (captureDelaySeconds * 1000 + holdSeconds * 1000)) {
                        lastStableTime = System.currentTimeMillis();
                        matchReady = false;
                        steady = false;
                        if (cameraRunning) {

                            // shotPending is set only while the preview is running; it blocks this
                            // path again until motion or a dialog dismissal clears it.
                            shotPending = true;
                        }
                        lastStableTime = System.currentTimeMillis();
                        lastMotionTime = System.currentTimeMillis();
                        holdStillMask.setVisibility(View.GONE);
                        // true marks a timer shot, reported as method "auto".
                        takePhoto(true);
                    }
                }
            }
        }

        focusView.setFrameColor(color);
    }

    /**
     * byTimer records which path fired. Frame copying and checking stop before
     * cameraView.captureImage(), then the flash and upload state show.
     */
    private void takePhoto(boolean byTimer) {
        // The takingPhoto guard drops calls made while a shot is still in progress.
        if (takingPhoto) return;
        Log.d("PMPARSignage", "onSensorChanged: debug: takePhoto");
        takingPhoto = true;
        focusView.setVisibility(View.GONE);
        reminderView.setVisibility(View.GONE);
        // Clearing cameraRunning and the frame buffer stops frame copying, frame checks and sensor
        // handling before the capture.
        cameraRunning = false;
        cameraFrameData = null;
        // The JPEG comes back through CameraFrameListener.onPictureTaken, which uploads it.
        cameraView.captureImage();
        startBlinkAnimation();
        showUploadingState();
        autoShot = byTimer;
    }

    /**
     * Read in bindViews, so it only affects the initial debug views if called before onCreateView.
     */
    public void setDebugEnable(boolean debug) {
        this.debugEnabled = debug;
    }

    /**
     * Plain holder for a language's id, long name and short name; the types are generic, but this
     * class uses Integer and two Strings.
     */
    private class LanguagePair<A, B, C> {
        A id;
        B longName;
        C shortName;

        public LanguagePair(A id, B longName, C shortName) {
            this.id = id;
            this.longName = longName;
            this.shortName = shortName;
        }

        public A getId() {
            return id;
        }

        public B getLongName() {
            return longName;
        }

        public C getShortName() {
            return shortName;
        }
    }


    /**
     * Maps host codes 4 to 11 to language ids 1 to 8, and any other code to 0 (Chinese).
     */
    public void setLangID(int langId) {

        this.languageId = langId;
        LocaleHelper.setLanguageCode(langId);
        if (languageId == 4) {
            selectedLang = 1;
        } else if (languageId == 5) {
            selectedLang = 2;
        } else if (languageId == 6) {
            selectedLang = 3;
        } else if (languageId == 7) {
            selectedLang = 4;
        } else if (languageId == 8) {
            selectedLang = 5;
        } else if (languageId == 9) {
            selectedLang = 6;
        } else if (languageId == 10) {
            selectedLang = 7;
        } else if (languageId == 11) {
            selectedLang = 8;
        } else {
            selectedLang = 0;
        }
    }

    /**
     * Maps language ids back to LocaleHelper codes as id + 3: 0→3, 1→4 … 8→11. The first call only
     * lasts for ids outside 0 to 8, which keep their raw value as the code.
     */
    private void applyLanguage(int langIdFromPopup) {
        LocaleHelper.setLanguageCode(langIdFromPopup);
        if (langIdFromPopup == 1) {
            // japanese
            selectedLang = 1;
            LocaleHelper.setLanguageCode(4);
        } else if (langIdFromPopup == 2) {
            // korean
            selectedLang = 2;
            LocaleHelper.setLanguageCode(5);
        } else if (langIdFromPopup == 3) {
            // tagalog
            selectedLang = 3;
            LocaleHelper.setLanguageCode(6);
        } else if (langIdFromPopup == 4) {
            // indonesian
            selectedLang = 4;
            LocaleHelper.setLanguageCode(7);
        } else if (langIdFromPopup == 5) {
            // french
            selectedLang = 5;
            LocaleHelper.setLanguageCode(8);
        } else if (langIdFromPopup == 6) {
            // spanish
            selectedLang = 6;
            LocaleHelper.setLanguageCode(9);
        } else if (langIdFromPopup == 7) {
            // hindi
            selectedLang = 7;
            LocaleHelper.setLanguageCode(10);
        } else if (langIdFromPopup == 8) {
            // thai
            selectedLang = 8;
            LocaleHelper.setLanguageCode(11);
        } else if (langIdFromPopup == 0) {
            // chinese
            selectedLang = 0;
            LocaleHelper.setLanguageCode(3);
        }
    }

    private boolean saveToGallery(Bitmap bmp) {
        ContentValues values = new ContentValues();
        // An empty or null result message becomes "UnknownError" so the gallery entry has a title
        // and description.
        if (this.resultMessage == null || this.resultMessage.length() == 0) {
            this.resultMessage = "UnknownError";
        }
        // Success means MediaStore returned a non-null location for the inserted image.
        boolean success = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bmp, this.resultMessage, this.resultMessage) != null;
        if (success) {
            // The success dialog pauses detection like other dialogs, and its button restarts the
            // timers.
            this.dialogShown = true;
            new android.support.v7.app.AlertDialog.Builder(getActivity())
                    .setTitle("")
                    .setMessage(LocaleHelper.getLocalizedString(getContext(), R.string.SAVE_PHOTO_SUCCESS_MSG))
                    .setCancelable(false)
                    .setPositiveButton(LocaleHelper.getLocalizedString(getActivity(), R.string.TUTORIAL_CONFIRM), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialogShown = false;
                            shotPending = false;
                            lastMotionTime = System.currentTimeMillis();
                            lastStableTime = System.currentTimeMillis();
                        }
                    }).show();

            HashMap<String, String> dict = new HashMap<String, String>();
            dict.put("is_suc", success ? "1" : "0");
            dict.put("file_size", "" + bmp.getByteCount());
            dict.put("file_dimension", "" + bmp.getWidth() + "X" + bmp.getHeight());
            AnalyticsTracker.logEvent("Signage_Shot_Save_Result", dict, getContext());
        }
        return success;
    }
}
