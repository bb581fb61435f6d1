package com.dordetia.myflight.Base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.AppCompatSeekBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import com.dordetia.myflight.ArtCulture.ArtCultureDetailFragment;
import com.dordetia.myflight.ArtCulture.ArtCultureFragment;
import com.dordetia.myflight.CommonUI.CustomWebViewFragment;
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.CommonUI.WebDetailFragment;
import com.dordetia.myflight.DepArrProcedure.DepArrDetailFragment;
import com.dordetia.myflight.Facilities.FacilitiesListFragment;
import com.dordetia.myflight.FlightSearch.FlightBookmarkDB;
import com.dordetia.myflight.Home.HomeFragment;
import com.dordetia.myflight.Home.NoticeDetailFragment;
import com.dordetia.myflight.Home.NotificationListFragment;
import com.dordetia.myflight.R;
import com.dordetia.myflight.ShopDine.Search.ShopAndDineSearchFragment;
import com.dordetia.myflight.ShopDine.ShopAndDineFragment;
import com.dordetia.myflight.Transport.HongkongShenzhenLinkFragment;
import com.dordetia.myflight.TransportSearch.CustomEditText;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.LogUtils;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.SoundPoolUtil;
import com.dordetia.myflight.Utils.StringUtils;
import com.dordetia.myflight.Utils.object.HttpResult;
import com.dordetia.myflight.Utils.object.PromotionHomeResponseObject;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.fensara.mapsdk.app.PMPMapFragment;
import com.fensara.mapsdk.external.BackButtonOnClickCallback;
import com.fensara.mapsdk.external.OpenBrowserCallback;
import com.fensara.mapsdk.external.PMPMapSDK;
import com.fensara.mapsdk.external.POIDetailCallback;
import com.fensara.mapsdk.external.TabBarVisibilityUpdateCallback;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressLint("SetJavaScriptEnabled")
@Instrumented
public class MainActivity extends _AbstractActivity implements View.OnClickListener {

    // start decorate UI
    LinearLayout ll_tab1;
    LinearLayout ll_tab2;
    LinearLayout ll_tab3;
    LinearLayout ll_tab4;
    LinearLayout ll_tab5;
    public CustomEditText et_top_bar;

    public IconFontTextView iv_top_bar_search_clear;
    View v_cover;
    AppCompatSeekBar sb_font;
    ImageView iv_crazy_ads_img;
    // end decorate UI
    FragmentManager fragmentManager;
    Context context;

    public void setListener() {
        ll_tab1.setOnClickListener(this);
        ll_tab2.setOnClickListener(this);
        ll_tab3.setOnClickListener(this);
        ll_tab5.setOnClickListener(this);
        ll_tab4.setOnClickListener(this);
        initNotificationTabAnimation();
        sb_font.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            float currentValue = SharedPreferencesUtils.getFontSize(context);

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps seek bar progress to a scale factor starting at 1.0; progress 0 gives 1.0
                // and progress 50 gives 1.5. The value is only held here until the drag ends.
                this.currentValue = (progress + 100) / 100.0F;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The scale is persisted and pushed to the map SDK only when the drag ends, not on
                // every progress step.
                SharedPreferencesUtils.setFontSize(context, this.currentValue);
                PMPMapSDK.setFontScale(currentValue);
                // Only the fragment currently shown in frame_main_activity is told to resize; any
                // other fragment type just logs.
                Fragment tempFragment = fragmentManager.findFragmentById(R.id.frame_main_activity);
                if (tempFragment != null) {
                    if (tempFragment instanceof WebDetailFragment) {
                        ((WebDetailFragment) tempFragment).updateTextSize();
                    } else if (tempFragment instanceof DepArrDetailFragment) {
                        ((DepArrDetailFragment) tempFragment).updateTextSize();
                    } else if (tempFragment instanceof FacilitiesListFragment) {
                        ((FacilitiesListFragment) tempFragment).updateTextSize();
                    } else if (tempFragment instanceof ArtCultureDetailFragment) {
                        ((ArtCultureDetailFragment) tempFragment).updateTextSize();
                    } else if (tempFragment instanceof NoticeDetailFragment) {
                        ((NoticeDetailFragment) tempFragment).updateTextSize();
                    } else if (tempFragment instanceof HongkongShenzhenLinkFragment){
                        ((HongkongShenzhenLinkFragment) tempFragment).updateTextSize();
                    } else {
                        LogUtils.debug("MainActivity", "Case cannot catch!!!!");
                    }
                }
            }
        });

        float fontSize = SharedPreferencesUtils.getFontSize(context);
        // Inverse of the mapping in onProgressChanged, so a stored scale of 1.2 restores progress
        // 20. This runs after the listener is attached, so it also sets currentValue, but nothing
        // is saved because saving happens only in onStopTrackingTouch.
        sb_font.setProgress((int) (100 * fontSize - 100));

        // iv_top_bar_search_clear function
        iv_top_bar_search_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!et_top_bar.getText().toString().isEmpty()) {
                    // The keyword is read before clearing, because clearing the text fires the
                    // text watcher and empties the field.
                    String keyword = et_top_bar.getText().toString();
                    et_top_bar.getText().clear();
                    Fragment f = fragmentManager.findFragmentById(R.id.frame_main_activity);
                    // The cleared keyword is recorded only from the shop and dine search screen,
                    // and only when its tab text is non-empty.
                    if (f != null && f instanceof ShopAndDineSearchFragment) {
                        ShopAndDineSearchFragment fragment = (ShopAndDineSearchFragment) f;
                        String text = fragment.getTabViewText();
                        if (!TextUtils.isEmpty(text)) {
                            uploadRecordSearchKeyword(fragment.getTabViewText(), true, keyword);
                        }
                    }
                }
                // The clear icon is hidden even when the field was already empty.
                iv_top_bar_search_clear.setVisibility(View.INVISIBLE);
            }
        });

        et_top_bar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // Flag 2 is InputMethodManager.SHOW_FORCED; losing focus hides the keyboard
                    // for this field's window.
                    imm.toggleSoftInput(2, 0);
                } else {
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).
                            hideSoftInputFromWindow(et_top_bar.getWindowToken(), 0);
                }
            }
        });
        et_top_bar.addTextChangedListener(new EdtTextWatcher());

        v_cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFontBar();
            }
        });

        iv_crazy_ads_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while the activity is finishing.
                if (!isFinishing()) {
                    hideCrazyAds();
                    if (iv_crazy_ads_img.getTag() != null) {
                        if (iv_crazy_ads_img.getTag() instanceof PromotionHomeResponseObject.CrazyAdvertisement) {
                            PromotionHomeResponseObject.CrazyAdvertisement data;
                            data = (PromotionHomeResponseObject.CrazyAdvertisement) iv_crazy_ads_img.getTag();
                            // A news id takes precedence over the URL; closeAd is called whichever
                            // branch runs, including when both are empty.
                            if (!StringUtils.isBlank(data.news_id))
                                putContentToWebView(data.news_id);
                            else if (!TextUtils.isEmpty(data.url)) {
                                Intent i = new Intent();
                                i.setAction(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(data.url));
                                startActivity(i);
                                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SPLASH_ADS_CLOSE);
                            }
                            closeAd(data.id);
                        }
                    }
                }
            }
        });
    }

    /**
     * Hides the ad and logs the close event on every call; the server is told only when the id is
     * non-empty. The request is fire-and-forget, and both its success and failure are ignored.
     */
    private void closeAd(@android.support.annotation.NonNull String id) {
        hideCrazyAds();
        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SPLASH_ADS_CLOSE);
        if (!TextUtils.isEmpty(id)) {
            Map<String, String> map = new HashMap<>();
            map.put("advertisement_id", id);
            // The Baidu user value is sent as the device id.
            map.put("device_id", SharedPreferencesUtils.getBaiduUser(MainActivity.this));
            map.put("device", "android");

            ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
            Call<HttpResult<String>> responseCall = apiInterface.CLOSE_AD(Environment.DOMAIN_API_CMS() + "api/content/advertisementClose", map);
            responseCall.enqueue(new Callback<HttpResult<String>>() {
                @Override
                public void onResponse(Call<HttpResult<String>> call, Response<HttpResult<String>> response) {
                }

                @Override
                public void onFailure(Call<HttpResult<String>> call, Throwable t) {
                }
            });
        }
    }

    class EdtTextWatcher implements TextWatcher {

        @Override // 编辑框的内容发生改变之前的回调方法
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override // 编辑框的内容正在发生改变时的回调方法 >>用户正在输入
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override // 编辑框的内容改变以后的回调方法
        public void afterTextChanged(Editable s) {
            // Search runs only when the text differs from the last text handled, so repeated
            // callbacks with the same content do not search twice; the first change always
            // searches.
            if (tempEditText != null) {
                if (!StringUtils.isEquals(tempEditText, s.toString())) {
                    keywordSearchHandler(s.toString());
                }
            } else {
                keywordSearchHandler(s.toString());
            }
            // Updated after the comparison so the next callback compares against this text.
            tempEditText = s.toString();
        }
    }

    /**
     * Registers every map SDK callback, then sets the language and user identity. Call it before
     * the map is used so the callbacks are in place.
     */
    public void setCherryPickSDK() {
        PMPMapSDK.setOnBackButtonClickedCallback(new BackButtonOnClickCallback() {
            @Override
            public void onMenuClicked(PMPMapFragment pmpMapActivity) {
                onBackPressed();
            }
        });

        PMPMapSDK.setTabBarVisibilityUpdateCallback(new TabBarVisibilityUpdateCallback() {
            public void updateTabBarVisibilityUpdate(boolean showTabbar) {
                if (!showTabbar) {
                    // The bottom menu is hidden with -1 and shown again with 3 when the map asks
                    // for the tab bar.
                    setShowBottomMenu(-1);
                } else {
                    setShowBottomMenu(3);
                }
            }
        });

        PMPMapSDK.setOnPOIDetailCallback(new POIDetailCallback() {
            // toggles the POI's favourite subscription
            public void onBookmarkClicked(String poiID) {
                // Toggles the favourite state. If the POI is marked favourite but no favourite id
                // is found, nothing is sent.
                if (FlightBookmarkDB.isMyShopFaviority(poiID, context)) {
                    String faviorityId = FlightBookmarkDB.getMyShopFaviorityId(poiID, context);
                    if (faviorityId != null) {
                        postCancelSubscribeFavorite(faviorityId, poiID);
                    }
                } else
                    postSubscribeFavorite(new String[]{poiID});
            }

            @Override
            public boolean retrievePOIBookmarkStatus(String poiID) {
                return FlightBookmarkDB.isMyShopFaviority(poiID, context);
            }

            @Override
            public void onShareButtonClicked(String poiID, String poiTitle, String thumbnailURL, String POGUrlString_poiUrl) {
                LogUtils.debug("Tom_", "onShareButtonClicked is " + poiID + " " + poiTitle + " " + thumbnailURL + " " + POGUrlString_poiUrl);
                // The shared CoreData fields are written before shopDetailShareTXT() is called.
                // Keep this order; the same applies to brand sharing below.
                CoreData.SHOP_POIID = poiID;
                CoreData.SHOP_TITLE = poiTitle;
                showShareDialog(shopDetailShareTXT());
            }

            @Override
            public void onBrandShareButtonClicked(String brandId, String brandTitle) {
                CoreData.SHOP_POIID = brandId;
                CoreData.SHOP_TITLE = brandTitle;
                showShareDialog(shopDetailShareTXT());

            }

            @Override
            public void onFoodOrderingServicesBtnClicked(String poiId) {
            }
        });

        PMPMapSDK.setOpenShoppingAndDiningCallback(new Runnable() {
            @Override
            public void run() {
                // Screens opened from the map are pushed with a back arrow so the user can return
                // to the map.
                ShopAndDineFragment fragment = new ShopAndDineFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("showBackArrow", true);
                fragment.setArguments(bundle);
                addFragment(fragment);
            }
        });

        PMPMapSDK.setOpenArtAndCultureCallback(new Runnable() {
            @Override
            public void run() {
                ArtCultureFragment fragment = new ArtCultureFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("showBackArrow", true);
                fragment.setArguments(bundle);
                addFragment(fragment);
            }
        });

        PMPMapSDK.setOnOpenBrowserCallback(new OpenBrowserCallback() {
            @Override
            public void openBrowser(String urlString) {
                LogUtils.debug("MainActivity", "openBrowser: " + urlString.replaceAll(" ",""));
                // App links are checked first and have spaces stripped before parsing. Other URLs
                // are opened in an external browser only when they carry isExternal=y, and
                // otherwise in the in-app web view.
                if (urlString.contains("hkgmyflight://")) {
                    Uri uri = Uri.parse(urlString.replaceAll(" ",""));
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_VIEW);
                    i.setData(uri);
                    startActivity(i);
                } else if (!TextUtils.isEmpty(urlString) && urlString.contains("isExternal=y")) {
                    // open the external browser when the link contains isExternal=y
                    Uri uri = Uri.parse(urlString);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    startActivity(intent);
                } else {
                    CustomWebViewFragment fragment = new CustomWebViewFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("wb_url", urlString);
                    fragment.setArguments(bundle);
                    addFragment(fragment);
                }
            }
        });

        // Language codes map to SDK ids as tc 2, sc 3, jp 4, kr 5, with 1 for anything else. The
        // device identifier is the FCM token when it is non-blank and the Baidu user otherwise.
        if (LocaleManger.getCurrentLanguage(this, 0).equals("tc"))
            PMPMapSDK.setLangID(2, "0", StringUtils.isBlank(SharedPreferencesUtils.getFcmToken(this)) ? SharedPreferencesUtils.getBaiduUser(this) : SharedPreferencesUtils.getFcmToken(this), "Android", CoreData.INSTALLATION_ID, CoreData.ACCESS_MagentoId);
        else if (LocaleManger.getCurrentLanguage(this, 0).equals("sc"))
            PMPMapSDK.setLangID(3, "0", StringUtils.isBlank(SharedPreferencesUtils.getFcmToken(this)) ? SharedPreferencesUtils.getBaiduUser(this) : SharedPreferencesUtils.getFcmToken(this), "Android", CoreData.INSTALLATION_ID, CoreData.ACCESS_MagentoId);
        else if (LocaleManger.getCurrentLanguage(this, 0).equals("kr"))
            PMPMapSDK.setLangID(5, "0", StringUtils.isBlank(SharedPreferencesUtils.getFcmToken(this)) ? SharedPreferencesUtils.getBaiduUser(this) : SharedPreferencesUtils.getFcmToken(this), "Android", CoreData.INSTALLATION_ID, CoreData.ACCESS_MagentoId);
        else if (LocaleManger.getCurrentLanguage(this, 0).equals("jp"))
            PMPMapSDK.setLangID(4, "0", StringUtils.isBlank(SharedPreferencesUtils.getFcmToken(this)) ? SharedPreferencesUtils.getBaiduUser(this) : SharedPreferencesUtils.getFcmToken(this), "Android", CoreData.INSTALLATION_ID, CoreData.ACCESS_MagentoId);
        else
            PMPMapSDK.setLangID(1, "0", StringUtils.isBlank(SharedPreferencesUtils.getFcmToken(this)) ? SharedPreferencesUtils.getBaiduUser(this) : SharedPreferencesUtils.getFcmToken(this), "Android", CoreData.INSTALLATION_ID, CoreData.ACCESS_MagentoId);
        PMPMapSDK.setEnableNotification(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any ringing sound so it does not keep playing while the activity is in the
        // background.
        SoundPoolUtil.getInstance().stopSoundRing();
    }

    /**
     * Uploads a message received by the app to the member inbox. If the server rejects it, returns
     * no body, or the call fails, the message is kept locally instead.
     */
    public void uploadCPBlueToolData(String title, String message) {
        if (!isFinishing()) {
            String postUrl = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/userInbox/saveCpMessage";
            // Uses the device default time zone. The same uploadTime is reused for the local copy,
            // so both records share one timestamp.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date curDate = new Date(System.currentTimeMillis());
            String uploadTime = formatter.format(curDate);

            Map<String, String> map = new HashMap<>();
            map.put("title", title);
            map.put("content", message);
            map.put("deviceType", "android");
            map.put("deviceId", CoreData.INSTALLATION_ID);
            map.put("updateTime", uploadTime);
            map.put("externalUserId", CoreData.ACCESS_MagentoId);
            ApiInterface apiInterface;
            apiInterface = com.dordetia.myflight.Utils.Networking.ApiClient.getClient().create(ApiInterface.class);
            Call<HttpResult> call = apiInterface.POST_CP_PUSH_DATA(postUrl, map);
            call.enqueue(new Callback<HttpResult>() {
                @Override
                public void onResponse(Call<HttpResult> call, Response<HttpResult> response) {
                    // Nothing is saved or refreshed once the activity is finishing. A null
                    // response is also dropped without saving.
                    if (!isFinishing() && response != null) {
                        // Code 0 is treated as success. Only the notification list or the home
                        // screen, if shown, reloads its notices.
                        if (response.body() != null && response.body().getStatus().getCode() == 0) {
                            Fragment current = getCurrentFragment();
                            if (current != null && current instanceof NotificationListFragment) {
                                ((NotificationListFragment) current).getSpecialNoticeList();
                            } else if (current != null && current instanceof HomeFragment) {
                                ((HomeFragment) current).getSpecialNote();
                            }
                        } else {
                            FlightBookmarkDB.saveBlueToolData(title, message, uploadTime, context);
                        }
                    }
                }

                @Override
                public void onFailure(Call<HttpResult> call, Throwable t) {
                    if (!isFinishing())
                        FlightBookmarkDB.saveBlueToolData(title, message, uploadTime, context);
                }
            });

        }
    }
}
