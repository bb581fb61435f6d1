package com.dordetia.myflight.Base;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.api.GoogleApiClient;
import com.dordetia.myflight.R;
import com.dordetia.myflight.BaggageArrivalNotice.BaggageArrivalAddTagFragment;
import com.dordetia.myflight.BaggageArrivalNotice.BaggageArrivalEditDetailFragment;
import com.dordetia.myflight.BaggageArrivalNotice.BaggageArrivalFirstUseFragment;
import com.dordetia.myflight.BaggageArrivalNotice.BaggageArrivalListFragment;
import com.dordetia.myflight.BaggageArrivalNotice.BaggageArrivalNoticeSetUpFragment;
import com.dordetia.myflight.BaggageArrivalNotice.BaggageArrivalReadyRegisterFragment;
import com.dordetia.myflight.BaggageArrivalNotice.BaggageArrivalSendEmailFragment;
import com.dordetia.myflight.BaggageArrivalNotice.BaggageArrivalVerificationFragment;
import com.dordetia.myflight.BaggageArrivalNotice.BaggageArrivalWelcomeBackFragment;
import com.dordetia.myflight.ChatBot.ChatBotFragment;
import com.dordetia.myflight.CommonUI.WebDetailFragment;
import com.dordetia.myflight.Home.HomeFragment;
import com.dordetia.myflight.ShopDine.Category.ShopDineCategoriesSearchFragment;
import com.dordetia.myflight.ShopDine.Location.ShopDineLocationSearchFragment;
import com.dordetia.myflight.SmartParking.SmartParkingFragment;
import com.dordetia.myflight.SmartParking.phase2.InstantParkingFragment;
import com.dordetia.myflight.TransportSearch.CustomEditText;
import com.dordetia.myflight.Utils.CommonHKIA;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.LogUtils;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.SoftKeyBoardListener;
import com.dordetia.myflight.Utils.StringUtils;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageSetupObject;
import com.dordetia.myflight.Utils.object.ChooseBookCarParkTime;
import com.dordetia.myflight.Utils.object.MainTransportObject;
import com.dordetia.myflight.Utils.object.ShopAndDineSearchObject;
import com.dordetia.myflight.Utils.object.SmartParkInfoEntity;
import com.newrelic.agent.android.instrumentation.Instrumented;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

@SuppressLint("SetJavaScriptEnabled")
@Instrumented
public class MainActivity extends _AbstractActivity implements View.OnClickListener {
    Context context;
    FragmentManager fragmentManager;


    private BroadcastReceiver receiver;


    ImageView iv_crazy_ads_img;

    private SoftKeyBoardListener mKeyListener;// 监听键盘

    Dialog shareDialog;
    CallbackManager callbackManager;
    ShareDialog fbshareDialog;

    /**
     * Must run before shareToFacebook, because the share dialog it uses is created here.
     */
    public void initFacebook() {
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        fbshareDialog = new ShareDialog(this);
    }

    public void shareToFacebook(ShareLinkContent shareLinkContent) {
        // When the share dialog cannot show link content, the call does nothing and gives no
        // feedback.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            fbshareDialog.show(shareLinkContent);
        }
    }

    HomeFragment homeFragment;

    /**
     * Closes the Flurry session opened in onStart. The Google API client is only disconnected when
     * it is connected.
     */
    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    public GoogleApiClient mGoogleApiClient;

    /**
     * Clears the stored wifi-dialog date, so the dialog can be shown again on the next launch.
     */
    @Override
    protected void onDestroy() {
        SharedPreferencesUtils.setLastShowWifiDialogDate(context,"");
        LogUtils.debug("Lifecycle", "Lifecycle test!! onDestory");
        // Stops any pending notification runnable from running after the activity is gone.
        if (rl_notification != null && notificationRun != null) {
            rl_notification.removeCallbacks(notificationRun);
        }
        if (shareDialog != null) {
            shareDialog.hide();
            shareDialog.dismiss();
        }

        if (mKeyListener != null) {
            mKeyListener.clear();
        }
        if (mMainDisposable != null) {
            mMainDisposable.dispose();
        }

        //shopanddine
        SharedPreferencesUtils.setShopAndDineSearchKeyWord(this, "");
        ShopAndDineSearchObject.mShopAndDineSearchObject = null;

        // super.onDestroy runs last, after every listener, callback and disposable owned here has
        // been released.
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Failures while removing fragments or unregistering receivers are logged and swallowed,
        // so super.finish always runs.
        try {
            // Removing fragments through a destroyed FragmentManager would throw, so that step is
            // skipped.
            if (fragmentManager != null && !fragmentManager.isDestroyed()) {
                removeAllFragment();
            }
            if (receiver != null) {
                unregisterReceiver(receiver);
            }

            //Unregister wifi
            CoreData.WIFICONNECTOR.unRegWifiReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.finish();
    }

    @Override
    protected void onStart() {
        // Each onStart opens a Flurry session that onStop closes, and counts a page view and the
        // splash event.
        super.onStart();
        FlurryAgent.onStartSession(this, CoreData.FLURRY_KEY);
        FlurryAgent.setLogEnabled(true);
        FlurryAgent.setLogEvents(true);
        FlurryAgent.setLogLevel(Log.DEBUG);
        FlurryAgent.onPageView();
        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_HOME_SPLASH);
        LogUtils.debug("Lifecycle", "Lifecycle test!! onStart");
    }


    /**
     * Back handling depends on the fragment in frame_main_activity. Only the
     * InstantParkingFragment reset consumes the key by returning true; every other case, including
     * the fragment removals, still falls through to super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Fragment fragment = fragmentManager.findFragmentById(R.id.frame_main_activity);
            if (fragment != null) {
                if (fragment instanceof BaggageArrivalReadyRegisterFragment) {//RegisteredFragment不需要保存

                    // Removes two fragments, this page and the one below it, so the user does not
                    // return to the page before registration.
                    removeTopFragment();
                    removeTopFragment();

                } else if (fragment instanceof BaggageArrivalAddTagFragment) {//NewTagFragment需alert
                    CommonHKIA.showAlertDialog(context, getString(R.string.baggage_dialog_unSave),
                            getString(R.string.yes), getString(R.string.no), true
                            , new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // The same double removal as for the ready-register page, but
                                    // only after the user confirms; choosing no keeps the page.
                                    removeTopFragment();
                                    removeTopFragment();

                                }
                            }, null, true);
                } else if (fragment instanceof SmartParkingFragment) {
                    // The parking page first undoes its own inner state; when it has nothing to
                    // undo, the key falls through to super.
                    if (((SmartParkingFragment) fragment).hideOrShow()) {
                        ((SmartParkingFragment) fragment).showIntrondutionAndHideChoosePark(((SmartParkingFragment) fragment).isInEditOrder());
                    }
                } else if (fragment instanceof InstantParkingFragment) {
                    boolean needReeset = ((InstantParkingFragment) fragment).needReset();
                    if (needReeset) {
                        ((InstantParkingFragment) fragment).resetUI(false);
                        return true;
                    }
                } else if (fragment instanceof ShopDineLocationSearchFragment) {//返回时做历史记录的存储
                    ShopDineLocationSearchFragment f = (ShopDineLocationSearchFragment) fragment;
                    // The adapter stores the search history and returns whether leaving is
                    // allowed; when it returns false the page stays on top.
                    boolean canCallBack = f.shopDineLocationSearchAdapter.setShopDineSearchHistory(true);
                    if (canCallBack) {
                        removeTopFragment();
                    }

                } else if (fragment instanceof ShopDineCategoriesSearchFragment) {//返回时做历史记录的存储
                    ShopDineCategoriesSearchFragment f = (ShopDineCategoriesSearchFragment) fragment;
                    boolean canCallBack = f.shopDineCategoriesSearchAdapter.setShopDineSearchHistory(true);
                    if (canCallBack) {
                        removeTopFragment();
                    }
                }

            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * SmartParkingFragment receives every touch event. Other fragments only get the keyboard check
     * on ACTION_DOWN, and only when some view has focus.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {
            Fragment fragment = fragmentManager.findFragmentById(R.id.frame_main_activity);
            if (fragment != null) {
                if (fragment instanceof SmartParkingFragment) {
                    ((SmartParkingFragment) fragment).listenerTouchEvent(event);
                } else {
                    if (getCurrentFocus() != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                        View v = getCurrentFocus();
                        if (fragment instanceof BaggageArrivalAddTagFragment
                                || fragment instanceof BaggageArrivalEditDetailFragment
                                || fragment instanceof BaggageArrivalNoticeSetUpFragment
                                || fragment instanceof BaggageArrivalSendEmailFragment
                                || fragment instanceof BaggageArrivalVerificationFragment
                                || fragment instanceof BaggageArrivalWelcomeBackFragment) {
                            // Limited to the baggage pages that hold text input; other fragments
                            // keep the keyboard open on outside taps.
                            if (isShouldHideKeyboard(v, event)) {
                                hideKeyboard(v.getWindowToken());
                            }
                        }
                    }
                }
            }
            return super.dispatchTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Only acts when SmartParkingFragment is the fragment in frame_main_activity; otherwise the
     * booking and time are dropped and the title is left as it was.
     */
    public void changedAleadyPayBooking(SmartParkInfoEntity smartParkInfoEntity, ChooseBookCarParkTime chooseBookCarParkTime) {
        Fragment fragment = fragmentManager.findFragmentById(R.id.frame_main_activity);
        if (fragment instanceof SmartParkingFragment) {
            setTitle(R.string.smart_parking);
            ((SmartParkingFragment) fragment).updateBookParking(smartParkInfoEntity, chooseBookCarParkTime);
        }

    }

    /**
     * Returns true only when the focused view is a CustomEditText and the touch lies outside it.
     * Any other focused view returns false.
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if (v != null && v instanceof CustomEditText) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            // The bounds are strict. With left 100 and width 200, right is 300, and a touch at
            // rawX 300 counts as outside and hides the keyboard.
            if (event.getRawX() > left && event.getRawX() < right
                    && event.getRawY() > top && event.getRawY() < bottom) {
                // 点击EditText的事件，忽略它。

                return false;
            } else {
                return true;
            }
        }
        // 如果焦点不是EditText则忽略，这个发生在视图刚绘制完，第一个焦点不在EditText上，和用户用轨迹球选择其他的焦点
        return false;
    }

    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED on screen.
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /*********************************************************
     * Baggage Arrival Notice Code => Start
     **********************************************************************/
    private void getTagList() {
        try {
            showLoadingDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String host = Environment.DOMAIN_API_CMS() + "api/baggage/getTagList";
        Map<String, String> params = new HashMap<>();
        // The request is only sent when the user token, the FCM token and the installation id are
        // all non-blank.
        if (!StringUtils.isBlank(SharedPreferencesUtils.getBaiduUser(context))
                && !StringUtils.isBlank(SharedPreferencesUtils.getFcmToken(context))
                && !StringUtils.isBlank(CoreData.INSTALLATION_ID)) {
            params.put("token", SharedPreferencesUtils.getBaiduUser(context));
            params.put("token_gcm", SharedPreferencesUtils.getFcmToken(context));
            params.put("token_type", "baidu");
            params.put("lang", LocaleManger.getCurrentLanguage(context, 0));
            params.put("new_device_id", CoreData.INSTALLATION_ID);
            params.put("member_id", CoreData.ACCESS_MagentoId);

            Call<BaggageSetupObject> call2 = ApiClient.getClient().create(ApiInterface.class).GET_BAGGAGE_LIST(host, params);

            call2.enqueue(new retrofit2.Callback<BaggageSetupObject>() {
                @Override
                public void onResponse(Call<BaggageSetupObject> call, Response<BaggageSetupObject> response) {
                    // Responses that arrive after the activity starts finishing are ignored. This
                    // keeps the dialog and fragment work off a closing activity.
                    if (!isFinishing()) {
                        try {
                            BaggageSetupObject baggageSetupObject = response.body();
                            closeLoadingDialog();
                            if (baggageSetupObject != null) {
                                // Status 0 opens the baggage flow. Any other status offers a
                                // retry, and the retry calls getTagList again, which shows the
                                // loading dialog again.
                                if (baggageSetupObject.getStatus() == 0) {
                                    _AbstractFragment fragment;
                                    // A new device goes to the first-use page; a known device goes
                                    // to the tag list.
                                    if (baggageSetupObject.getResult().getNew_device()) {
                                        fragment = new BaggageArrivalFirstUseFragment();
                                    } else {
                                        fragment = new BaggageArrivalListFragment();
                                    }
                                    //set tag list data to shardPreference
                                    if (baggageSetupObject.getResult().getTag_info() != null) {
                                        // Example: 0 airline tags and 3 other tags store isAirline
                                        // false and isHave true. When tag_info is null, both
                                        // stored flags keep their earlier values.
                                        int airlineCount = baggageSetupObject.getResult().getTag_info().getAirline().size();
                                        int airportCount = baggageSetupObject.getResult().getTag_info().getOther().size();
                                        if (airlineCount > 0) {
                                            //is airline data
                                            SharedPreferencesUtils.setBaggageListDataIsAirline(context, true);
                                        } else {
                                            //is airport data
                                            SharedPreferencesUtils.setBaggageListDataIsAirline(context, false);
                                        }
                                        if (airlineCount <= 0 && airportCount <= 0) {
                                            //because all count is 0 ,so is have data end false
                                            SharedPreferencesUtils.setBaggageListDataIsHave(context, false);
                                        } else {//have any tag airport or airline
                                            //is have tag data
                                            SharedPreferencesUtils.setBaggageListDataIsHave(context, true);
                                        }
                                    }
                                    addFragment(fragment);
                                } else {
                                    CommonHKIA.showAlertDialog(context, context.getString(R.string.msg_network_problem), context.getString(R.string.ok),
                                            context.getString(R.string.cancel), true, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.cancel();
                                                    getTagList();
                                                }
                                            }, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.cancel();
                                                }
                                            }, false);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<BaggageSetupObject> call, Throwable t) {
                    try {
                        if (!isFinishing()) {
                            closeLoadingDialog();
                            CommonHKIA.showAlertDialog(MainActivity.this,
                                    MainActivity.this.getResources().getString(R.string.msg_network_problem),
                                    MainActivity.this.getResources().getString(R.string.ok),
                                    MainActivity.this.getResources().getString(R.string.cancel),
                                    true, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                            getTagList();
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    }, false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            // 205 is the request code whose result carries the "info" parcel, the "time" parcel
            // and the "cancel" and "hide" flags.
            if (requestCode == 205) {
                if (homeFragment != null) {
                    final SmartParkInfoEntity smartParkInfoEntity = data.getParcelableExtra("info");
                    final ChooseBookCarParkTime chooseBookCarParkTime = data.getParcelableExtra("time");
                    boolean isCancel = data.getBooleanExtra("cancel", false);
                    boolean isHideNoAction = data.getBooleanExtra("hide", false);
                    if (smartParkInfoEntity != null) {

                        // Cancelled or hidden results only refresh the home card; any other result
                        // opens the parking page with the booking.
                        if(isCancel||isHideNoAction){// if status is Cancel
                            if (homeFragment != null) {
                                homeFragment.updateSmartInfo();
                            }
                        }else {// open booking page
                            addFragment(new SmartParkingFragment());

                            // The delay lets the SmartParkingFragment added just above become the
                            // fragment in frame_main_activity. changedAleadyPayBooking only acts
                            // when it finds that fragment, so calling it at once could do nothing.
                            iv_crazy_ads_img.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    changedAleadyPayBooking(smartParkInfoEntity, chooseBookCarParkTime);
                                }
                            }, 256);
                        }

                    }
                }
            } else if (requestCode == 100) {
                if (resultCode == RESULT_OK && data != null) {
                    Fragment fragment = fragmentManager.findFragmentById(R.id.frame_main_activity);
                    if(fragment instanceof ChatBotFragment){
                        ArrayList<String> result = data
                                .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                        ((ChatBotFragment)fragment).setMicInputMessage(result.get(0));
                    }


                }
            }
        }
    }

    public void askSpeechInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // A language tag containing TW is sent with HK instead, e.g. "zh-TW" becomes "zh-HK";
        // other tags pass through unchanged.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, LocaleManger.getCurrentLanguage(this,1).contains("TW")?
                LocaleManger.getCurrentLanguage(this,1).replace("TW","HK"):
                LocaleManger.getCurrentLanguage(this,1));
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                "Hi speak something");
        try {
            // When no speech recognizer is installed, the exception is swallowed and nothing is
            // shown to the user.
            startActivityForResult(intent, 100);
        } catch (ActivityNotFoundException a) {

        }
    }

    /**
     * Returns whatever fragment currently fills frame_main_activity, or null when none is
     * attached.
     */
    public Fragment getCurrentFragment() {
        return fragmentManager.findFragmentById(R.id.frame_main_activity);
    }

    /**
     * Loads the local transport information and opens the page for the given type
     **/
    public void getContent(final String type) {
        ((MainActivity) context).showLoadingDialog();
        String host = Environment.DOMAIN_API_CMS() + "api/getInformationByGroup";
        Map<String, String> params = new HashMap<>();
        params.put("type", "local_transport");
        params.put("lang", LocaleManger.getCurrentLanguage(context, 0));
        ((MainActivity) context).apiInterface.GET_MAIN_TRANSPORT_LIST(host, params).enqueue(new retrofit2.Callback<MainTransportObject>() {
            @Override
            public void onResponse(Call<MainTransportObject> call, Response<MainTransportObject> response) {
                // The activity is checked again because the response can arrive after it has
                // started finishing.
                if (context != null && context instanceof MainActivity && !((MainActivity) context).isFinishing())
                    if (response.body() != null && response.body().result != null && response.body().result.group != null && !response.body().result.group.isEmpty()) {
                        // The page is only opened when at least two groups come back.
                        if (response.body().result.group.size() >= 2) {
                            closeLoadingDialog();
                            if (!StringUtils.isBlank(type)) {
                                // Maps the type to the index used by gotoPage: AEL 0, bus 1, taxi
                                // 2. An unknown or blank type closes the dialog and opens nothing.
                                if (TextUtils.equals(type, CoreData.MYFLIGHT_LOCAL_SPORT_AEL)) {
                                    gotoPage(response.body(), 0);
                                } else if (TextUtils.equals(type, CoreData.MYFLIGHT_LOCAL_SPORT_BUS)) {
                                    gotoPage(response.body(), 1);
                                } else if (TextUtils.equals(type, CoreData.MYFLIGHT_LOCAL_SPORT_TAXI)) {
                                    gotoPage(response.body(), 2);
                                }
                            }
                        }
                    }
            }

            @Override
            public void onFailure(Call<MainTransportObject> call, Throwable t) {
                if (context != null && context instanceof MainActivity && !((MainActivity) context).isFinishing())
                    ((MainActivity) context).closeLoadingDialog();
            }
        });
    }

    /**
     * Only the first group is searched. The first node whose key matches the type opens the detail
     * page; with no match nothing opens.
     */
    public void gotoPage(MainTransportObject result, int type) {
        if (result != null && result.result != null && result.result.group != null && result.result.group.size() > 0) {
            for (int i = 0; i < result.result.group.get(0).contents.size(); i++) {
                MainTransportObject.Contents node = result.result.group.get(0).contents.get(i);
                if (type == 0) {
                    if (TextUtils.equals(node.key, "airport_express")) {
                        gotoDetailPage(node.title, node.detail, node.image, false);
                        break;
                    }
                } else if (type == 1) {
                    if (TextUtils.equals(node.key, "public_bus")) {
                        gotoDetailPage(node.title, node.detail, node.image, false);
                        break;
                    }
                } else if (type == 2) {
                    if (TextUtils.equals(node.key, "taxi")) {
                        gotoDetailPage(node.title, node.detail, node.image, false);
                        break;
                    }
                }
            }
        }
    }

    /**
     * "left_btn" is only put into the bundle when showLeftNavi is true, so its absence means no
     * left navigation button.
     */
    public void gotoDetailPage(String title, String detail, String Imagefile,boolean showLeftNavi) {
        WebDetailFragment web = new WebDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("web_detail_title", title);
        bundle.putString("web_detail_html", detail);
        bundle.putString("web_detail_image", Imagefile);
        if(showLeftNavi){
            bundle.putInt("left_btn",1);
        }
        web.setArguments(bundle);
        // Hides the current fragment instead of replacing it, so going back returns to it.
        addFragmentWithHideCurrentFragment(web);
    }

}
