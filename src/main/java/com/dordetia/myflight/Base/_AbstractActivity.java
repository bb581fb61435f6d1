package com.dordetia.myflight.Base;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.CommonUI.PickerDateView.LoopView;
import com.dordetia.myflight.Member.WelcomeActivity;
import com.dordetia.myflight.R;
import com.dordetia.myflight.TransportSearch.CustomEditText;
import com.dordetia.myflight.Utils.CommonUtil;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.EncryptionUtils;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.SoundPoolUtil;
import com.dordetia.myflight.Utils.ServiceUtils;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.object.CouponListEntity;
import com.dordetia.myflight.Utils.object.InAppPushObject;
import com.dordetia.myflight.Utils.object.ParkPhase2TimeEntity;
import com.dordetia.myflight.Utils.object.PushSettingObject;

import org.json.JSONArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Base of the app's activities: the dialogs every screen shows (one dialog at a time in
 * {@link #dialog}, plus the loading dialog), the in-app notification bar for pushes that arrive
 * while a screen other than MainActivity is on top, the member session's expiry, and the push and
 * installation id registrations SplashActivity and MainActivity start.
 */
public abstract class _AbstractActivity extends AppCompatActivity {

    /**
     * Set when a member call made outside MainActivity finds the token expired; MainActivity and
     * the member page handle it when they next show.
     */
    public static String sCouponLoginText;

    private static final String UUID_FILE = ".myflight/installation_id";

    public ApiInterface apiInterface;

    /**
     * The dialog on screen; each dialog helper closes the previous one first.
     */
    public Dialog dialog;
    private Dialog loadingDialog;
    private PopupWindow popupWindow;
    private OnDialogDismissListener onDialogDismissListener;

    /**
     * True when this screen was started for a result, so finish() can hand one back.
     */
    protected boolean finishWhenNeedReturnResult;

    // In-app notification bar: pushes wait in pushObjectList, the head entry is the one shown.
    public ArrayList<InAppPushObject> pushObjectList = new ArrayList<>();
    public RelativeLayout rl_notification;
    public IconFontTextView iv_main_activity_notification_img;
    public CustomTextView tv_not_title, tv_not_content;
    public GestureDetector gestureDetector;
    public Animation openAnim, closeAnim;
    public boolean isShowingDialogFlag;
    public Runnable notificationRun = new Runnable() {
        @Override
        public void run() {
            if (rl_notification != null && closeAnim != null) {
                rl_notification.startAnimation(closeAnim);
            }
        }
    };

    /**
     * MainActivity's subscription to MainBus: a refreshed push token re-registers the airport
     * notices, and an expired member token ends the session on the screen on top.
     */
    public Disposable mMainDisposable;
    public Observer<Object> mainFcmSubscribe = new Observer<Object>() {
        @Override
        public void onSubscribe(Disposable d) {
            mMainDisposable = d;
        }

        @Override
        public void onNext(Object o) {
            if (!(o instanceof Bundle)) {
                return;
            }
            String key = ((Bundle) o).getString("key");
            if ("rxKey_refreshFcmToken".equals(key)) {
                RegAirportNotice();
            } else if ("rxKey_token_expire".equals(key) && !TextUtils.isEmpty(CoreData.ACCESS_TOKEN)) {
                _AbstractActivity top = ActivityManager.getInstance().getCurActivity();
                if (top == null || top.isFinishing()) {
                    top = _AbstractActivity.this;
                }
                top.handlerAccessTokenExpire(top, getString(R.string.registration_login_time_out), true);
            }
        }

        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onComplete() {
        }
    };

    public interface OnShowChooseTimeDialogCallback {
        /**
         * The chosen index of a one-wheel picker.
         */
        void onChooseTimeClickOk(int position);

        /**
         * The chosen indexes of a three-wheel picker.
         */
        void onChooseTimeClickOk(int first, int second, int third);
    }

    public interface OnDialogDismissListener {
        void dismissDialog();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManger.attachBaseContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().addActivity(this);
        apiInterface = ApiClient.getClient().create(ApiInterface.class);
        finishWhenNeedReturnResult = getCallingActivity() != null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Brought back to the front, this screen is the current one again.
        ActivityManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        ActivityManager.getInstance().removeActivity(this);
        if (rl_notification != null) {
            rl_notification.removeCallbacks(notificationRun);
        }
        closeDialog();
        closeLoadingDialog();
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        super.onDestroy();
    }

    // ----- hooks MainActivity fills: the shared top bar and the bottom tab bar -----

    /**
     * Sets the top bar for a CoreData.TOPBAR_* screen id; only MainActivity has one.
     */
    public void setTopToolBar(int index) {
    }

    /**
     * Shows the bottom tab bar for indexes 0 to 3 and hides it otherwise; only MainActivity has one.
     */
    public void setShowBottomMenu(int index) {
    }

    // ----- loading dialogs -----

    public void showLoadingDialog() {
        showLoading(null);
    }

    public void showPleaseWaitLoadingDialog() {
        showLoading(getString(R.string.loading_please_wait));
    }

    private void showLoading(String text) {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this, R.style.customIOSDialog);
            loadingDialog.setContentView(R.layout.dialog_loading);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        CustomTextView tvText = (CustomTextView) loadingDialog.findViewById(R.id.tv_loading_text);
        tvText.setText(text);
        tvText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void closeLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // ----- dialogs -----

    public void closeDialog() {
        if (dialog != null) {
            Dialog old = dialog;
            dialog = null;
            if (old.isShowing()) {
                try {
                    old.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs the listener when the current dialog closes, whichever way it closes.
     */
    public void setDialogDissmissListener(DialogInterface.OnDismissListener listener) {
        if (dialog != null) {
            dialog.setOnDismissListener(listener);
        }
    }

    public void setDialogDissmissListener(OnDialogDismissListener listener) {
        onDialogDismissListener = listener;
        if (dialog != null) {
            dialog.setOnDismissListener(d -> {
                if (onDialogDismissListener != null) {
                    onDialogDismissListener.dismissDialog();
                }
            });
        }
    }

    /**
     * A one-button dialog with the message centred. Without a listener the button closes it; a
     * listener replaces that and closes it itself (closeDialog).
     */
    public void showCenterNewOneBtnDialog(String msg, String btn, boolean bold, View.OnClickListener listener) {
        oneBtnDialog(msg, btn, bold, listener, false, Gravity.CENTER);
    }

    /**
     * A one-button dialog; cancelable lets a tap outside or the back key close it.
     */
    public void showNewOneBtnDialog(String msg, String btn, View.OnClickListener listener, boolean cancelable) {
        oneBtnDialog(msg, btn, false, listener, cancelable, Gravity.START);
    }

    public void showOneBtnDialog(String msg, String btn) {
        oneBtnDialog(msg, btn, false, null, true, Gravity.CENTER);
    }

    private void oneBtnDialog(String msg, String btn, boolean bold, View.OnClickListener listener, boolean cancelable, int gravity) {
        View view = newDialog(R.layout.no_align_one_buttondialog, cancelable);
        CustomTextView tvMsg = (CustomTextView) view.findViewById(R.id.tv_msg);
        tvMsg.setText(msg);
        tvMsg.setGravity(gravity);
        boldMessage(tvMsg, bold);
        CustomTextView tvOk = (CustomTextView) view.findViewById(R.id.tv_ok);
        tvOk.setText(btn);
        tvOk.setOnClickListener(listener == null ? v -> closeDialog() : listener);
        showDialogNow();
    }

    /**
     * Two buttons, message centred: okListener for the right (ok) button, cancelListener for
     * the left one.
     */
    public void showCenterNewTwoBtnDialog(String msg, String cancel, String ok, boolean bold,
                                          View.OnClickListener okListener, View.OnClickListener cancelListener) {
        twoBtnDialog(msg, cancel, ok, okListener, cancelListener, bold, false, Gravity.CENTER);
    }

    /**
     * Two buttons: the ok button runs the listener, the cancel button closes the dialog.
     */
    public void showNewTwoBtnDialog(String msg, String cancel, String ok, View.OnClickListener okListener,
                                    boolean bold, boolean cancelable) {
        twoBtnDialog(msg, cancel, ok, okListener, null, bold, cancelable, Gravity.START);
    }

    public void showNewTwoBtnDialog(String msg, String cancel, String ok, View.OnClickListener okListener,
                                    View.OnClickListener cancelListener, boolean bold, boolean cancelable) {
        twoBtnDialog(msg, cancel, ok, okListener, cancelListener, bold, cancelable, Gravity.START);
    }

    public void showNewTwoBtnCenterDialog(String msg, String cancel, String ok, View.OnClickListener okListener,
                                          boolean bold, boolean cancelable) {
        twoBtnDialog(msg, cancel, ok, okListener, null, bold, cancelable, Gravity.CENTER);
    }

    /**
     * The confirm dialog of a web page screen; the back key does not close it.
     */
    public void showWebNewTwoBtnDialog(String msg, String cancel, String ok, View.OnClickListener okListener, boolean bold) {
        twoBtnDialog(msg, cancel, ok, okListener, null, bold, false, Gravity.CENTER);
    }

    private void twoBtnDialog(String msg, String cancel, String ok, View.OnClickListener okListener,
                              View.OnClickListener cancelListener, boolean bold, boolean cancelable, int gravity) {
        View view = newDialog(R.layout.dialog_two_button, cancelable);
        CustomTextView tvMsg = (CustomTextView) view.findViewById(R.id.tv_msg);
        tvMsg.setText(msg);
        tvMsg.setGravity(gravity);
        boldMessage(tvMsg, bold);
        setButtons(view, cancel, ok, okListener, cancelListener);
        showDialogNow();
    }

    /**
     * A two-button alert: the first button closes it, the second runs the listener.
     */
    public void showTwoBtnDialog(String msg, String closeBtn, String actionBtn, DialogInterface.OnClickListener listener) {
        closeDialog();
        dialog = new AlertDialog.Builder(this)
                .setMessage(msg)
                .setNegativeButton(closeBtn, (d, which) -> d.dismiss())
                .setPositiveButton(actionBtn, listener)
                .create();
        showDialogNow();
    }

    /**
     * Shows a dialog built by the caller (a list of choices) as the current dialog.
     */
    public void showListShowDialog(AlertDialog.Builder builder) {
        closeDialog();
        dialog = builder.create();
        showDialogNow();
    }

    /**
     * A dialog with a title and a password field; returns the field so the ok listener can read
     * it. The cancel button closes the dialog.
     */
    public CustomEditText showNewTwoBtnEditDialog(String title, String cancel, String ok, View.OnClickListener okListener,
                                                  boolean bold, boolean cancelable) {
        View view = newDialog(R.layout.dialog_two_button_edit, cancelable);
        CustomTextView tvTitle = (CustomTextView) view.findViewById(R.id.tv_msg);
        tvTitle.setText(title);
        boldMessage(tvTitle, bold);
        setButtons(view, cancel, ok, okListener, null);
        CustomEditText editText = (CustomEditText) view.findViewById(R.id.et_dialog_input);
        showDialogNow();
        return editText;
    }

    /**
     * The fingerprint prompt: one row switches to the password, the other cancels. The caller
     * keeps the dialog and closes it.
     */
    public Dialog showLoginDialog(Context context, View.OnClickListener enterPwd, View.OnClickListener cancel) {
        Dialog touchDialog = new Dialog(context, R.style.touch_id_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_touch_id, null);
        touchDialog.setContentView(view);
        touchDialog.setCancelable(false);
        view.findViewById(R.id.tv_login_text).setVisibility(View.GONE);
        view.findViewById(R.id.rl_enter_pwd).setOnClickListener(enterPwd);
        view.findViewById(R.id.rl_cancle).setOnClickListener(cancel);
        touchDialog.show();
        return touchDialog;
    }

    /**
     * The given layout as the dialog's body, with a back button and a confirm button that runs
     * the listener.
     */
    public void showTwoBtnLayoutDialog(int layoutId, String back, String confirm, View.OnClickListener confirmListener) {
        View view = newDialog(R.layout.dialog_two_button_layout, true);
        LayoutInflater.from(this).inflate(layoutId, (ViewGroup) view.findViewById(R.id.fl_dialog_content), true);
        setButtons(view, back, confirm, confirmListener, null);
        showDialogNow();
    }

    /**
     * Shows the given layout; a tap anywhere on it closes it.
     */
    public void showLayoutClick(int layoutId) {
        View view = newDialog(layoutId, true);
        view.setOnClickListener(v -> closeDialog());
        showDialogNow();
    }

    /**
     * A one-wheel picker over options, starting at index; ok hands the chosen index back.
     */
    public void showCarParkOption(String title, List<String> options, int index, OnShowChooseTimeDialogCallback callback) {
        View view = newDialog(R.layout.dialog_loop_view, true);
        CustomTextView tvTitle = (CustomTextView) view.findViewById(R.id.tv_msg);
        tvTitle.setText(title);
        tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        final LoopView loopView = (LoopView) view.findViewById(R.id.lv_dialog_wheel);
        loopView.setNotLoop();
        loopView.setArrayList(new ArrayList<>(options));
        loopView.setInitPosition(Math.max(0, index));
        setButtons(view, getString(R.string.cancel), getString(R.string.ok), v -> {
            closeDialog();
            if (callback != null) {
                callback.onChooseTimeClickOk(loopView.getSelectedItem());
            }
        }, null);
        showDialogNow();
    }

    /**
     * Three wheels over the instant parking exit times: the day, the hours of that day and the
     * minutes of that hour, starting at chosen[0] (a day label) and chosen[1] ("HH:mm"); ok hands
     * back the three indexes.
     */
    public void showNewTwoBtnWithLoopViewDialog(String[] chosen, ParkPhase2TimeEntity times, OnShowChooseTimeDialogCallback callback) {
        View view = newDialog(R.layout.dialog_instant_exit_time, true);
        final LoopView days = (LoopView) view.findViewById(R.id.lv_exit_day);
        final LoopView hours = (LoopView) view.findViewById(R.id.lv_exit_hour);
        final LoopView mins = (LoopView) view.findViewById(R.id.lv_exit_min);
        days.setNotLoop();
        hours.setNotLoop();
        mins.setNotLoop();
        String[] hourAndMin = chosen[1].split(":");
        fillWheel(days, times.getConvertDates(), chosen[0]);
        fillWheel(hours, times.getHours().get(times.getConvertDates().get(days.getSelectedItem())), hourAndMin[0]);
        fillWheel(mins, times.getMins().get(times.getConvertDates().get(days.getSelectedItem())).get(hourAndMin[0]), hourAndMin[1]);
        hours.setListener(item -> {
            String day = times.getConvertDates().get(days.getSelectedItem());
            fillWheel(mins, times.getMins().get(day).get(times.getHours().get(day).get(item)), null);
        });
        days.setListener(item -> {
            String day = times.getConvertDates().get(item);
            fillWheel(hours, times.getHours().get(day), null);
            fillWheel(mins, times.getMins().get(day).get(times.getHours().get(day).get(0)), null);
        });
        setButtons(view, getString(R.string.cancel), getString(R.string.ok), v -> {
            closeDialog();
            if (callback != null) {
                callback.onChooseTimeClickOk(days.getSelectedItem(), hours.getSelectedItem(), mins.getSelectedItem());
            }
        }, null);
        showDialogNow();
    }

    private static void fillWheel(LoopView wheel, List<String> items, String chosen) {
        List<String> list = items == null ? new ArrayList<String>() : items;
        wheel.setArrayList(list);
        wheel.setInitPosition(Math.max(0, list.indexOf(chosen)));
    }

    /**
     * Hides the soft keyboard of the window the token belongs to.
     */
    public void closeKeyboard(IBinder windowToken) {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    /**
     * A one-wheel date picker over the given labels, starting at the first.
     */
    public void showChooseDateDialog(List<String> dates, OnShowChooseTimeDialogCallback callback) {
        showCarParkOption(null, dates, 0, callback);
    }

    /**
     * A coupon that could not be used: its name and where it can be used, in the app language.
     */
    public void showCouponDetail(CouponListEntity.OffersBean coupon, int layoutId) {
        View view = newDialog(layoutId, true);
        CouponListEntity.OfferBean offer = coupon.getOffer();
        String lang = LocaleManger.getCurrentLanguage(this, 0);
        if (offer != null) {
            ((CustomTextView) view.findViewById(R.id.tv_coupon_name)).setText(
                    inLanguage(lang, offer.getName_tc(), offer.getName_sc(), offer.getName()));
            ((CustomTextView) view.findViewById(R.id.tv_coupon_description)).setText(
                    inLanguage(lang, offer.getDescription_tc(), offer.getDescription_sc(), offer.getDescription()));
        }
        view.findViewById(R.id.tv_ok).setOnClickListener(v -> closeDialog());
        showDialogNow();
    }

    private static String inLanguage(String lang, String tc, String sc, String en) {
        String text = "tc".equals(lang) ? tc : "sc".equals(lang) ? sc : en;
        return text == null ? "" : text;
    }

    /**
     * A small bubble with text under the anchor; a tap outside closes it.
     */
    public void showPopupWindow(View anchor, String text) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        View content = LayoutInflater.from(this).inflate(R.layout.popup_tip, null);
        ((CustomTextView) content.findViewById(R.id.tv_tip)).setText(text);
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        content.setOnClickListener(v -> popupWindow.dismiss());
        popupWindow.showAsDropDown(anchor);
    }

    public void showSparkingPopupWindow(View anchor, String text) {
        showPopupWindow(anchor, text);
    }

    /**
     * Closes the car parking screen on top (its payment finished or timed out), so the car park
     * screen under it shows and reloads.
     */
    public void removeAndUpdateCarParkingUI() {
        closeDialog();
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        }
    }

    private View newDialog(int layoutId, boolean cancelable) {
        closeDialog();
        dialog = new Dialog(this, R.style.customIOSDialog);
        View view = LayoutInflater.from(this).inflate(layoutId, null);
        dialog.setContentView(view);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 280, getResources().getDisplayMetrics());
            window.setAttributes(lp);
        }
        return view;
    }

    private void setButtons(View view, String cancel, String ok, View.OnClickListener okListener, View.OnClickListener cancelListener) {
        CustomTextView tvCancel = (CustomTextView) view.findViewById(R.id.tv_cancel);
        CustomTextView tvOk = (CustomTextView) view.findViewById(R.id.tv_ok);
        tvCancel.setText(cancel);
        tvOk.setText(ok);
        tvCancel.setOnClickListener(cancelListener == null ? v -> closeDialog() : cancelListener);
        tvOk.setOnClickListener(okListener == null ? v -> closeDialog() : okListener);
    }

    private void boldMessage(CustomTextView tv, boolean bold) {
        if (bold) {
            tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        }
    }

    private void showDialogNow() {
        if (dialog == null || isFinishing()) {
            return;
        }
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ----- member session -----

    /**
     * Ends a member session the server no longer accepts: the token checks stop, the stored
     * token, member id, profile and email are cleared, and (after the message, when asked for)
     * every screen but MainActivity closes and the welcome screen opens for a new login.
     */
    public void handlerAccessTokenExpire(final Activity activity, String msg, boolean showDialog) {
        ServiceUtils.stopTokenExpireService(activity);
        CoreData.ACCESS_TOKEN = "";
        CoreData.ACCESS_MagentoId = "";
        SharedPreferencesUtils.setAccessToken(activity, "");
        SharedPreferencesUtils.setMagentoId(activity, "");
        SharedPreferencesUtils.setMyProfileDetails(activity, "");
        SharedPreferencesUtils.setLoginEmail(activity, "");
        SharedPreferencesUtils.setIsEmailComfirmed(activity, false);
        if (showDialog) {
            showCenterNewOneBtnDialog(msg, getString(R.string.ok), true, v -> {
                closeDialog();
                toLogin(activity);
            });
        } else {
            toLogin(activity);
        }
    }

    private void toLogin(Activity activity) {
        ActivityManager.getInstance().clearAllWithoudMainActivity();
        activity.startActivity(new Intent(activity, WelcomeActivity.class));
    }

    /**
     * Tells the user that the favourites saved on this device did not reach the member account;
     * they stay on the device for the next try.
     */
    public void showUPLoadAgainDialog() {
        showCenterNewOneBtnDialog(getString(R.string.registration_upload_failure), getString(R.string.confrim), false, null);
    }

    /**
     * True while shop or art favourites saved on this device have not been uploaded to the member
     * account: the Member tab uploads them before anything else.
     */
    public boolean exitDataNotUpload() {
        return CommonUtil.getSavedShopListFromDb(this).length > 0 || CommonUtil.getSavedArtListFromDb(this).length > 0;
    }

    // ----- push registrations, notification channel, installation id -----

    /**
     * Registers this device's push tokens for the airport notices, unless the user turned them
     * off in Settings. A "1" answer records them as on.
     */
    public void RegAirportNotice() {
        final Context context = getApplicationContext();
        if (!SharedPreferencesUtils.getAllowReceiveAirportPush(context)) {
            return;
        }
        PushSettingObject pushSettingObject = new PushSettingObject(
                SharedPreferencesUtils.getBaiduUserId(context),
                SharedPreferencesUtils.getBaiduUser(context),
                CoreData.BAIDU_DT,
                Build.VERSION.RELEASE,
                LocaleManger.getCurrentLanguage(context, 1),
                SharedPreferencesUtils.getFcmToken(context),
                CoreData.ACCESS_MagentoId,
                CoreData.INSTALLATION_ID);
        String param = "params=" + EncryptionUtils.encryptPushSetting(pushSettingObject);
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), param);
        String url = Environment.DOMAIN_API_FLIGHT() + "HkiaPush/api/regnotification";
        apiInterface.REG_AIRPORT_NOTICE(url, body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() == null) return;
                try {
                    JSONArray result = new JSONArray(response.body().string());
                    if (result.length() != 0 && "1".equals(result.get(0).toString())) {
                        SharedPreferencesUtils.setInitAllowReceiveAirportPush(context, true);
                        SharedPreferencesUtils.setAllowReceiveAirportPush(context, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    public void createNotificationChannel(String channelId, String channelName, int importance) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(new NotificationChannel(channelId, channelName, importance));
            }
        }
    }

    /**
     * Keeps the installation id in shared storage, so a reinstall can read it back
     * (readUUIDFile). Needs the storage permission; without it nothing is written.
     */
    public void writeUUIDFile() {
        String id = SharedPreferencesUtils.getRandomUUID(this);
        if (TextUtils.isEmpty(id) || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        File file = new File(android.os.Environment.getExternalStorageDirectory(), UUID_FILE);
        if (id.equals(readUUIDFile())) {
            return;
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(id.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The installation id writeUUIDFile kept, or "" when there is none.
     */
    public String readUUIDFile() {
        File file = new File(android.os.Environment.getExternalStorageDirectory(), UUID_FILE);
        if (!file.isFile()) {
            return "";
        }
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int n = in.read(bytes);
            return n <= 0 ? "" : new String(bytes, 0, n, StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            return "";
        }
    }

    // ----- in-app notification bar on screens other than MainActivity -----

    /**
     * Lays the notification bar over this screen's content; call after setContentView.
     */
    public void initNotificationBar() {
        FrameLayout content = (FrameLayout) findViewById(android.R.id.content);
        View bar = LayoutInflater.from(this).inflate(R.layout.view_in_app_notification, content, false);
        content.addView(bar);
        rl_notification = (RelativeLayout) bar.findViewById(R.id.el_main_activity_notification);
        iv_main_activity_notification_img = (IconFontTextView) bar.findViewById(R.id.iv_main_activity_notification_img);
        tv_not_title = (CustomTextView) bar.findViewById(R.id.tv_main_activity_notification_title);
        tv_not_content = (CustomTextView) bar.findViewById(R.id.tv_main_activity_notification_content);
        rl_notification.setVisibility(View.GONE);
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return !pushObjectList.isEmpty();
            }
        });
        openAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mid2bot);
        openAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isShowingDialogFlag = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The bar stays 20 seconds unless it is tapped or swiped away first.
                rl_notification.postDelayed(notificationRun, 20000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        closeAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bot2mid);
        closeAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rl_notification.setVisibility(View.GONE);
                if (!pushObjectList.isEmpty()) {
                    pushObjectList.remove(0);
                }
                isShowingDialogFlag = false;
                if (!pushObjectList.isEmpty()) {
                    showHeadNotification();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Queues a push for the bar; it shows at once unless another one is on screen. A tap opens
     * MainActivity with the push's intent, which routes it; an upward swipe closes the bar.
     */
    public void showOtherNotificationBar(InAppPushObject pushObject) {
        if (rl_notification == null) {
            initNotificationBar();
        }
        pushObjectList.add(pushObject);
        if (!isShowingDialogFlag) {
            showHeadNotification();
        }
    }

    private void showHeadNotification() {
        SoundPoolUtil.getInstance().startSoundRing(this);
        final InAppPushObject head = pushObjectList.get(0);
        iv_main_activity_notification_img.setText(head.type == CoreData.INAPP_PUSH_BAGGAGE ? R.string.icon_smart_baggage_old : R.string.icon_home_notice);
        tv_not_title.setText(head.title);
        tv_not_content.setText(head.content);
        rl_notification.setOnTouchListener(new View.OnTouchListener() {
            float downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (gestureDetector.onTouchEvent(event)) {
                    hideNotificationBar();
                    pushObjectList.remove(head);
                    if (!pushObjectList.isEmpty()) {
                        showHeadNotification();
                    }
                    if (head.intent != null && head.type != CoreData.INAPP_PUSH_TYPE_WIFI) {
                        startActivity(head.intent);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downY = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        && downY - event.getY() > 0.3 * rl_notification.getHeight()) {
                    rl_notification.removeCallbacks(notificationRun);
                    closeAnim.cancel();
                    rl_notification.startAnimation(closeAnim);
                }
                return true;
            }
        });
        rl_notification.setVisibility(View.VISIBLE);
        rl_notification.startAnimation(openAnim);
    }

    private void hideNotificationBar() {
        openAnim.cancel();
        closeAnim.cancel();
        rl_notification.removeCallbacks(notificationRun);
        rl_notification.setVisibility(View.GONE);
        isShowingDialogFlag = false;
    }
}
