/*
 * Runs a camera barcode scanner in one of two modes, chosen by the "type" argument. In flight mode
 * the decoded text goes through ScannerHelper to get a flight number and date, which are handed to
 * the target fragment. In baggage mode the text is checked as a tag code against a remote
 * validation endpoint. The SurfaceHolder callback opens the camera through CameraManager once the
 * preview surface exists and then creates the CaptureActivityHandler, whose decoded results arrive
 * in handleDecode. A rejected, duplicate or failed baggage check restarts preview and decoding so
 * scanning can go on. An accepted tag goes to the tag callback or opens
 * BaggageArrivalAddTagFragment.
 */
package com.dordetia.myflight.Scanner;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.dordetia.myflight.BaggageArrivalNotice.BaggageArrivalAddTagFragment;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._AbstractFragment;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CommonHKIA;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.LogUtils;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.RuntimPermissionHelper;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.StringUtils;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageValidCodeResponse;
import com.dordetia.myflight.Utils.object.LuggageTagRegisterBean;
import com.jakewharton.rxbinding2.view.RxView;
import com.zf.myzxing.camera.CameraManager;
import com.zf.myzxing.control.BeepManager;
import com.zf.myzxing.control.InactivityTimer;
import com.zf.myzxing.decode.CaptureActivityHandler;
import com.zf.myzxing.view.ViewfinderView;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ScannerFragment extends _AbstractFragment implements SurfaceHolder.Callback {

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    static final int MY_PERMISSIONS_REQUEST_CAMERA = 101;
    /**
     * Created in initCamera only after the camera driver opens, and set back to null in onDestroy.
     * The flash toggle and every restart after a baggage check test it for null first.
     */
    CaptureActivityHandler handler;
    ViewfinderView viewFinderView;
    /**
     * True between surfaceCreated and surfaceDestroyed. It keeps surfaceCreated from opening the
     * camera twice and decides whether onDestroy removes the surface callback.
     */
    boolean hasSurface;
    Collection<BarcodeFormat> decodeFormats;
    Map<DecodeHintType, Object> decodeHints;
    String characterSet;
    InactivityTimer inactivityTimer;
    BeepManager beepManager;
    CameraManager cameraManager;
    /**
     * Torch state is tracked here rather than read back from the camera. findView resets it to
     * false, so the first tap always turns the torch on.
     */
    boolean isFlashLightOpen;
    boolean FromBaggage;
    RelativeLayout background;
    boolean BaggageFirstRecord;
    boolean logined;
    /**
     * True only when the "type" argument is exactly "Baggage". It selects both the UI styling in
     * findView and the decode branch in handleDecode.
     */
    boolean isBaggage;
    /**
     * Passed on to the add-tag screen. It is an empty string when the argument is absent.
     */
    String email;
    ImageView scanner_iv_background;
    CustomTextView scanner_tv_indicator;
    TextView txt_verify_code;

    @Override
    protected int setTopToolBar() {
        return CoreData.TOPBAR_HIDE;
    }

    View rootView;
    Context mContext;
    SurfaceView sv_camera;
    IconFontTextView back;
    IconFontTextView flashLight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as the activity so string lookups work and network callbacks can cast it to
        // MainActivity.
        mContext = getActivity();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused when the fragment's view is recreated. It is
        // detached from its old parent first because a view can have only one parent, and all the
        // setup below runs only on the first inflation.
        if (rootView != null) {
            if (rootView.getParent() != null) {
                ViewGroup group = ((ViewGroup) rootView.getParent());
                group.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_scanner, null);
            // getArguments() is dereferenced directly here and in findView, so the fragment
            // expects to be created with an arguments bundle.
            if (getArguments().getString("type") != null) {
                getTypeIsBaggage(getArguments().getString("type"));
            } else {
                getTypeIsBaggage("");
            }
            if (getArguments().getString("verificationType") != null) {
                // CoreData.TYPE is a shared static, so this overwrites it for every later reader,
                // including the "type" passed to the add-tag screen.
                CoreData.TYPE = getArguments().getString("verificationType");
            } else {
                CoreData.TYPE = "";
            }
            if (getArguments().getString("email") != null) {
                email = getArguments().getString("email");
            } else {
                email = "";
            }
            // On Android 6 and later a missing camera permission is requested, but view setup
            // still continues. A grant reaches onRequestPermissionsResult, which refreshes this
            // fragment so the camera can open.
            if (RuntimPermissionHelper.isGreaterThanAndroid6()) {
                if (!RuntimPermissionHelper.checkPermissionFromFragment(Manifest.permission.CAMERA, getActivity())) {
                    getCameraPermisssion();
                }

            }

            findView(rootView);

            // Each cast is in its own try, so the target fragment may implement either interface,
            // both or neither. A failed cast leaves that callback null, which changes how
            // handleDecode and callValidCode deliver results.
            try {
                scannerResultCallback = (ScannerResultCallback) getTargetFragment();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                scanTagCodeResultCallback = (ScanTagCodeResultCallback) getTargetFragment();
            } catch (Exception e) {
                e.printStackTrace();
            }


            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_CAMERA);


        }
        return rootView;
    }

    /**
     * The comparison is case-sensitive: "baggage" or a null type gives false.
     */
    private void getTypeIsBaggage(String type) {
        isBaggage = type != null && type.equals("Baggage");
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void getCameraPermisssion() {
        requestPermissions(new String[]{Manifest.permission.CAMERA},
                MY_PERMISSIONS_REQUEST_CAMERA);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA) {
            // Only the first grant result is checked because only the camera permission is
            // requested.
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ((MainActivity) getActivity()).refreshFragment(this);
            } else {
                showDeniedMessageDialog();
            }
        }

    }

    /**
     * The button labelled cancel removes the scanner fragment. The other button opens this app's
     * page in system settings so the user can grant the camera permission by hand.
     */
    public void showDeniedMessageDialog() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
        builder1.setMessage(getActivity().getResources().getString(R.string.scanner_deined_permission));
        builder1.setPositiveButton(getActivity().getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).removeTopFragment();
                        }
                    }
                });

        builder1.setNegativeButton(getActivity().getResources().getString(R.string.scanner_to_setting),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                });
        builder1.show();
    }

    public ViewfinderView getViewfinderView() {
        return viewFinderView;
    }

    public Handler getHandler() {
        return handler;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }


    /**
     * Binds the views, then wires the buttons, the camera manager, the surface callback, the
     * inactivity timer and the beep manager. It styles by mode, so isBaggage must already be set,
     * as onCreateView does before calling it.
     */
    public void findView(View view) {
        back = (IconFontTextView) view.findViewById(R.id.scanner_iv_back);
        flashLight = (IconFontTextView) view.findViewById(R.id.scanner_iv_flash);
        scanner_iv_background = (ImageView) view.findViewById(R.id.scanner_iv_background);
        scanner_tv_indicator = (CustomTextView) view.findViewById(R.id.scanner_tv_indicator);
        txt_verify_code = (TextView) view.findViewById(R.id.txt_verify_code);

        if (isBaggage) {
            back.setText(R.string.icon_arrow_left_with_line);
            back.setCustomContentDescription(getActivity().getResources().getString(R.string.acc_back));
            flashLight.setText(R.string.icon_flash_light);
            flashLight.setCustomContentDescription(getActivity().getResources().getString(R.string.icon_flash_light));
            scanner_tv_indicator.setText(mContext.getString(R.string.baggage_scan_qr_code));
            scanner_iv_background.setImageResource(R.drawable.scancode);
        } else {
            back.setText(R.string.icon_arrow_left);
            back.setBackgroundResource(R.drawable.route_with_stroke_bg_white);
            back.setCustomContentDescription(getActivity().getResources().getString(R.string.acc_back));
            flashLight.setText(R.string.icon_flash_light);
            flashLight.setBackgroundResource(R.drawable.route_with_stroke_bg_white);
            flashLight.setCustomContentDescription(getActivity().getResources().getString(R.string.icon_flash_light));
            scanner_tv_indicator.setText(mContext.getString(R.string.scanner_title));
            scanner_iv_background.setImageResource(R.drawable.cameramode);
        }

        // throttleFirst passes only the first click in each one-second window. A double tap
        // therefore removes only one fragment.
        RxView.clicks(back)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object o) {
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).removeTopFragment();
                        }
                    }
                });

        RxView.clicks(flashLight)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object o) {
                        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SCAN_FLASH);
                        // On devices without a camera flash, taps are logged but otherwise
                        // ignored.
                        boolean isFlashSupport = getActivity().getPackageManager().
                                hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

                        if (isFlashSupport) {

                            // The camera exists only after initCamera has opened the driver and
                            // built the handler. Until then each check returns early and the tap
                            // does nothing.
                            if (handler == null) {
                                return;
                            }
                            if (handler.cameraManager == null) {
                                return;
                            }
                            Camera camera = handler.cameraManager.camera;

                            if (camera == null) {
                                return;
                            }
                            // Switches between torch and off by rewriting the camera parameters,
                            // then records the new state.
                            if (isFlashLightOpen) {
                                Camera.Parameters parameters = camera.getParameters();
                                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                                camera.setParameters(parameters);
                                isFlashLightOpen = false;
                            } else {
                                Camera.Parameters parameters = camera.getParameters();
                                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                                camera.setParameters(parameters);
                                isFlashLightOpen = true;
                            }
                        }
                    }
                });

        // hasSurface is cleared here, so the check below always takes the callback branch on first
        // setup and the camera opens later in surfaceCreated.
        hasSurface = false;
        isFlashLightOpen = false;
        FromBaggage = getArguments().getBoolean("Baggage", false);
        BaggageFirstRecord = getArguments().getBoolean("First_Record", false);
        logined = getArguments().getBoolean("isLogined", false);
        // The manager must exist before the viewfinder receives it and before initCamera uses it.
        cameraManager = new CameraManager(getActivity());
        sv_camera = (SurfaceView) view.findViewById(R.id.scanner_surfaceView);
        background = (RelativeLayout) view.findViewById(R.id.rl_scanner_background);
        viewFinderView = (ViewfinderView) view.findViewById(R.id.scanner_viewfinderView);
        viewFinderView.setCameraManager(cameraManager);
        viewFinderView.setVisibility(View.VISIBLE);
        surfaceHolder = sv_camera.getHolder();
        handler = null;

        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            // Needed by camera preview surfaces on old Android versions; newer versions ignore it.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;

        inactivityTimer = new InactivityTimer(getActivity());
        beepManager = new BeepManager(getActivity());
        // Loads the beep and vibrate settings before the first decode plays them.
        beepManager.updatePrefs();

        CommonHKIA.changeViewSize(mContext, background);
    }

    @Override
    protected int setShowBottomBarIndex() {
        return -1;
    }

    SurfaceHolder surfaceHolder;

    /**
     * Returns early if the holder is null or the camera is already open, so repeated surface
     * events do not reopen it. If openDriver throws, the exception is dropped and handler stays
     * null, so no decoding starts and the flash button does nothing.
     */
    public void initCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            return;
        }
        if (cameraManager.isOpen()) {
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            if (handler == null) {
                // Decoding is asked to read text as UTF-8 and to spend more effort per frame.
                // decodeFormats and characterSet are still null when passed on.
                decodeHints = new LinkedHashMap<>();
                decodeHints.put(DecodeHintType.CHARACTER_SET, "utf-8");
                decodeHints.put(DecodeHintType.TRY_HARDER, true);
                handler = new CaptureActivityHandler(this, decodeFormats,
                        decodeHints, characterSet, cameraManager);
            }
        } catch (IOException ioe) {
        } catch (RuntimeException e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (inactivityTimer != null) {
            inactivityTimer.onResume();
        }
    }

    /**
     * Teardown runs in this order: the inactivity timer stops, then the preview stops and the
     * camera closes, then the decode handler quits and is cleared. All steps share one try, so an
     * exception skips the remaining steps, but super.onDestroy still runs.
     */
    @Override
    public void onDestroy() {
        try {
            if (inactivityTimer != null) {
                inactivityTimer.shutdown();
            }

            if (cameraManager != null) {
                cameraManager.stopPreview();
                cameraManager.closeDriver();
            }

            if (handler != null) {
                handler.quitSynchronously();
                handler = null;
            }

            // The callback is removed only when no surface is live.
            if (!hasSurface && sv_camera != null) {
                sv_camera.getHolder().removeCallback(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (inactivityTimer != null) {
            inactivityTimer.onPause();
        }

        super.onPause();
    }


    /**
     * Receives each decoded result. It resets the inactivity timer and plays the beep before
     * branching by mode. Baggage mode does not restart decoding here; the responses in
     * callValidCode do that. Flight mode delivers ScannerHelper's pair even when nothing matched,
     * for example {"", ""}, and drops it when no flight callback was set.
     */
    public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
        if (inactivityTimer != null) {
            inactivityTimer.onActivity();
        }
        beepManager.playBeepSoundAndVibrate();

        if (isBaggage) {
            callValidCode(rawResult.getText());
        } else {
            String[] result;
            result = ScannerHelper.getFlightNumberAndDate(rawResult.getText());
            LogUtils.debug("Ray", "at scanner have result");
            if (scannerResultCallback != null) {
                scannerResultCallback.onScannerHaveResult(result);
            }
        }
    }


    public void drawViewfinder() {
        viewFinderView.drawViewfinder();

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The camera is opened only on the first surface creation while the flag is clear.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is not closed here. A later surfaceCreated calls initCamera, which returns
        // early while the camera is still open.
        hasSurface = false;
    }

    /**
     * Set from the target fragment in onCreateView. If the tag callback is null, an accepted
     * baggage code opens the add-tag screen instead.
     */
    public ScannerResultCallback scannerResultCallback;
    public ScanTagCodeResultCallback scanTagCodeResultCallback;

    /**
     * Receives the two-element array from ScannerHelper: flight code, then date.
     */
    public interface ScannerResultCallback {
        void onScannerHaveResult(String[] result);
    }

    /**
     * Receives the raw tag code after it passes server validation and the duplicate check.
     */
    public interface ScanTagCodeResultCallback {
        void onScannerHaveResult(String code);
    }

    /**
     * Shows the loading dialog and sends the code, the stored device identifiers and the current
     * language to the baggage validation endpoint. Retrofit's enqueue runs the call
     * asynchronously. Every response path closes the dialog, and all but the acceptance and
     * empty-body paths restart decoding.
     */
    private void callValidCode(final String code) {
        try {
            ((MainActivity) mContext).showLoadingDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = Environment.DOMAIN_API_CMS() + "api/baggage/valid";
        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        // The same stored value is sent both as the token and as device_id.
        params.put("token", SharedPreferencesUtils.getBaiduUser(mContext));
        params.put("token_type", "baidu");
        params.put("device_id", SharedPreferencesUtils.getBaiduUser(mContext));
        params.put("lang", LocaleManger.getCurrentLanguage(mContext, 0));
        params.put("new_device_id", CoreData.INSTALLATION_ID);
        final ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);
        Call<BaggageValidCodeResponse> call = apiService.GET_BAGGAGE_SCAN_VALID(url,params);
        call.enqueue(new Callback<BaggageValidCodeResponse>() {
            @Override
            public void onResponse(Call<BaggageValidCodeResponse> call, Response<BaggageValidCodeResponse> response) {
                try {
                    ((MainActivity) mContext).closeLoadingDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                BaggageValidCodeResponse bodyData = response.body();
                if (bodyData != null) {
                    // A non-zero status means the server rejected the code, and the frame turns
                    // red. Error codes select the message: 601 shows the already-registered text,
                    // 604 shows the second validation text, and 600 or any other code shows the
                    // default validation text. getResult() is expected to be non-null whenever the
                    // status is non-zero.
                    if (bodyData.getStatus() != 0) {
                        scanner_iv_background.setImageBitmap(CommonHKIA.readBitMap(mContext, R.drawable.scancode_red));
                        if (bodyData.getResult().getError_code() == 600) {
                            txt_verify_code.setText(mContext.getString(R.string.baggage_scan_valid_msg));
                        } else if (bodyData.getResult().getError_code() == 601) {
                            txt_verify_code.setText(mContext.getString(R.string.baggage_scan_registered_msg));
                        } else if (bodyData.getResult().getError_code() == 604) {
                            txt_verify_code.setText(mContext.getString(R.string.baggage_scan_valid_msg_1));
                        } else {
                            txt_verify_code.setText(mContext.getString(R.string.baggage_scan_valid_msg));
                        }
                        txt_verify_code.setVisibility(View.VISIBLE);
                        // Restarting lets the user aim at another tag without leaving the screen.
                        if (handler != null) {
                            handler.restartPreviewAndDecode();
                        }
                    } else {
                        // A status of 0 is checked against locally saved tags, but only when a
                        // saved edit code exists. In that case the scan is a duplicate if it
                        // equals any saved tag code or the edit code itself. For example, with
                        // edit code "A1" and saved tags ["B2"], scanning "B2" is a duplicate. With
                        // a blank edit code, the saved list is not consulted at all.
                        String code_edit = SharedPreferencesUtils.getBaggageScanDataEdit(mContext);
                        List<LuggageTagRegisterBean.TagAndRemarkEntity> codeList = SharedPreferencesUtils.getBaggageScanDataList(mContext);
                        boolean isDuplicate = false;
                        if (!StringUtils.isBlank(code_edit)) {
                            for (int i = 0; i < codeList.size(); i++) {
                                if (code.equals(codeList.get(i).getTag_code())) {
                                    isDuplicate = true;
                                    break;
                                }
                            }
                            if (code.equals(code_edit)) {
                                isDuplicate = true;
                            }
                        }
                        if (!isDuplicate) {
                            // Accepted: the error text is hidden and the normal frame restored, in
                            // case an earlier scan showed the red state.
                            txt_verify_code.setVisibility(View.INVISIBLE);
                            scanner_iv_background.setImageBitmap(CommonHKIA.readBitMap(mContext, R.drawable.scancode));
                            // The tag callback takes priority. Only without it does the scanner
                            // push the add-tag screen itself, with code, email and the shared
                            // type.
                            if (scanTagCodeResultCallback != null) {
                                scanTagCodeResultCallback.onScannerHaveResult(code);

                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putString("tag_code", code);
                                bundle.putString("email", email);
                                bundle.putString("type", CoreData.TYPE);
                                BaggageArrivalAddTagFragment baggageArrivalAddTagFragment = new BaggageArrivalAddTagFragment();
                                baggageArrivalAddTagFragment.setArguments(bundle);
                                ((MainActivity) mContext).addFragment(baggageArrivalAddTagFragment);
                            }
                        } else {
                            // Duplicate: red frame plus the duplicate message, then scanning
                            // resumes.
                            txt_verify_code.setVisibility(View.VISIBLE);
                            scanner_iv_background.setImageBitmap(CommonHKIA.readBitMap(mContext, R.drawable.scancode_red));
                            txt_verify_code.setText(mContext.getString(R.string.baggage_scan_duplicate));
                            if (handler != null) {
                                handler.restartPreviewAndDecode();
                            }
                        }
                    }
                } else if (response.isSuccessful()) {
                    // A missing body on a 2xx response still opens the add-tag screen, but only
                    // tag_code is passed. Email and type are not included here.
                    Bundle bundle = new Bundle();
                    bundle.putString("tag_code", code);
                    BaggageArrivalAddTagFragment baggageArrivalAddTagFragment = new BaggageArrivalAddTagFragment();
                    baggageArrivalAddTagFragment.setArguments(bundle);
                    ((MainActivity) mContext).addFragment(baggageArrivalAddTagFragment);
                } else {
                    // A non-2xx response just resumes scanning, with no message shown.
                    if (handler != null) {
                        handler.restartPreviewAndDecode();
                    }
                }
            }

            @Override
            public void onFailure(Call<BaggageValidCodeResponse> call, Throwable t) {
                // A network failure closes the dialog and resumes scanning without a message. A
                // null handler simply skips the restart.
                try {
                    ((MainActivity) mContext).closeLoadingDialog();
                    if (handler != null) {
                        handler.restartPreviewAndDecode();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }
}
