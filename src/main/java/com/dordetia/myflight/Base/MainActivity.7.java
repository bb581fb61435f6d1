package com.dordetia.myflight.Base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zenmeria.arsignagecamerasdk.ARSignageTranslationFragment;
import com.dordetia.myflight.Home.HomeFragment;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.LogUtils;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.object.MapGetPOIMapping;
import com.dordetia.myflight.Utils.object.PromotionHomeResponseObject;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.fensara.mapsdk.app.PMPMapFragment;
import com.fensara.mapsdk.app.PMPPOIDetailFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressLint("SetJavaScriptEnabled")
@Instrumented
public class MainActivity extends _AbstractActivity implements View.OnClickListener {


    FragmentManager fragmentManager;
    Context context;
    View crazy_ads_view;
    ImageView iv_crazy_ads_img;
    PromotionHomeResponseObject.CrazyAdvertisement crazyAdsObject = null;
    private AppCompatButton btn_i_have_known;
    private AppCompatButton btn_close_ad;
    LinearLayout rl_crazy_ads;

    public void initCrazyAds(boolean iHomeFragment) {
        // The ad is requested only when asked for the home screen and the main frame still holds a
        // HomeFragment.
        if (iHomeFragment) {
            Fragment frag = fragmentManager.findFragmentById(R.id.frame_main_activity);
            if (frag instanceof HomeFragment) {
                setCrazyAds();
            } else {
                // else ads late response, don't show.
                LogUtils.debug("MainActivity", "ads too late reply, don't show");
            }
        }
    }

    public void setCrazyAds() {
        ApiInterface adsNotification = ApiClient.getClient().create(ApiInterface.class);
        adsNotification.GET_CRAZY_ADS(Environment.DOMAIN_API_CMS() + CoreData.CRAZY_ADS, SharedPreferencesUtils.getBaiduUser(this), "android", LocaleManger.getCurrentLanguage(MainActivity.this, 0)).enqueue(new Callback<PromotionHomeResponseObject>() {
            @Override
            public void onResponse(Call<PromotionHomeResponseObject> call, Response<PromotionHomeResponseObject> response) {
                // Each level of the response is null-checked; a missing body, result or empty list
                // quietly shows nothing, and a failed request does the same.
                if (response.body() != null) {
                    if (response.body().result != null) {
                        // Only the first entry of crazy_ad_new is used, and an ad without a banner
                        // URL is never shown.
                        if (response.body().result.crazy_ad_new != null && !response.body().result.crazy_ad_new.isEmpty()) {
                            crazyAdsObject = response.body().result.crazy_ad_new.get(0).advertisement;
                            if (crazyAdsObject != null && !TextUtils.isEmpty(crazyAdsObject.banner)) {

                                showCrazyAds();
                                btn_close_ad.setTag(crazyAdsObject.id);
                                // The close button carries only the ad id, while this button and
                                // the image carry the whole ad object, so click handlers can read
                                // what they need from the tag.
                                btn_i_have_known.setTag(crazyAdsObject);
                                iv_crazy_ads_img.setTag(crazyAdsObject);
                                btn_close_ad.setTag(crazyAdsObject.id);
                                btn_close_ad.setVisibility(View.VISIBLE);
                                // Only allow_ignore equal to 1 shows this button; any other value
                                // hides it, leaving just the close button.
                                btn_i_have_known.setVisibility(crazyAdsObject.allow_ignore == 1 ? View.VISIBLE : View.GONE);
                                Glide
                                        .with(MainActivity.this)
                                        .load(crazyAdsObject.banner)
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .into(iv_crazy_ads_img);
                                iv_crazy_ads_img.setContentDescription(crazyAdsObject.name);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<PromotionHomeResponseObject> call, Throwable t) {
            }
        });
    }

    public void showCrazyAds() {
        // Any exception, such as one from a view not yet bound, is printed and swallowed so
        // showing the ad never crashes the screen.
        try {
            crazy_ads_view.setVisibility(View.VISIBLE);
            rl_crazy_ads.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideCrazyAds() {
        try {
            crazy_ads_view.setVisibility(View.GONE);
            rl_crazy_ads.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getPOIID() {
        String url = Environment.DOMAIN_API_CMS() + CoreData.MAP_POI_MAPPING_URL;
        apiInterface.GET_POI_MAPPING_LIST(url).enqueue(new Callback<MapGetPOIMapping>() {
            @Override
            public void onResponse(Call<MapGetPOIMapping> call, Response<MapGetPOIMapping> response) {
                // Closing the dialog is guarded so a failure there cannot stop the mapping from
                // being stored.
                try {
                    closeLoadingDialog();
                } catch (Exception e) {
                }

                // The body is stored as is and may be null, in which case getPOIIDByCatKey returns
                // an empty string.
                CoreData.mapGetPOIMapping = response.body();
            }

            @Override
            public void onFailure(Call<MapGetPOIMapping> call, Throwable t) {
                try {
                    closeLoadingDialog();
                } catch (Exception e) {
                }
                showOneBtnDialog(context.getString(R.string.msg_network_config), context.getString(R.string.confrim));
            }
        });
    }

    /**
     * Returns the brand_id of the first matching entry when its type is the brand type and
     * brand_id is set, otherwise its poi_id. Returns an empty string when the mapping is not
     * loaded, key is null, nothing matches, or any exception occurs.
     */
    public String getPOIIDByCatKey(String type, String key) {
        try {
            if (CoreData.mapGetPOIMapping == null) {
                return "";
            } else if (type != null && key != null) {
                for (int i = 0; i < CoreData.mapGetPOIMapping.result.size(); i++) {
                    if (CoreData.mapGetPOIMapping.result.get(i).category.equals(type) && CoreData.mapGetPOIMapping.result.get(i).map_key.equals(key)) {
                        String type_ = CoreData.MAP_TYPE_POI_ID;
                        // A null type on an entry drops into the catch and falls back to the POI
                        // id.
                        try {
                            if (CoreData.mapGetPOIMapping.result.get(i).type.equals(CoreData.MAP_TYPE_BRAND_ID))
                                if (CoreData.mapGetPOIMapping.result.get(i).brand_id != null)
                                    type_ = CoreData.MAP_TYPE_BRAND_ID;
                        } catch (Exception e) {
                        }
                        if (type_.equals(CoreData.MAP_TYPE_BRAND_ID))
                            return CoreData.mapGetPOIMapping.result.get(i).brand_id;
                        else
                            return CoreData.mapGetPOIMapping.result.get(i).poi_id;
                    }
                }
            } else if (type == null && key != null) {
                for (int i = 0; i < CoreData.mapGetPOIMapping.result.size(); i++) {
                    if ((CoreData.mapGetPOIMapping.result.get(i).map_key.equals(key) && CoreData.mapGetPOIMapping.result.get(i).category.equals(type) && CoreData.mapGetPOIMapping.result.get(i).map_key.equals(key))) {
                        String type_ = CoreData.MAP_TYPE_POI_ID;
                        try {
                            if (CoreData.mapGetPOIMapping.result.get(i).type.equals(CoreData.MAP_TYPE_BRAND_ID))
                                if (CoreData.mapGetPOIMapping.result.get(i).brand_id != null)
                                    type_ = CoreData.MAP_TYPE_BRAND_ID;
                        } catch (Exception e) {
                        }
                        if (type_.equals(CoreData.MAP_TYPE_BRAND_ID))
                            return CoreData.mapGetPOIMapping.result.get(i).brand_id;
                        else
                            return CoreData.mapGetPOIMapping.result.get(i).poi_id;
                    }

                }
            }


        } catch (Exception e) {
            return "";
        }
        return "";
    }

    public void callMapFragmentWithBrandId(String brandId) {
        PMPMapFragment mapFragment = new PMPMapFragment();
        Bundle bundle = new Bundle();
        // The argument key string is what the fragment receives; renaming it changes what it gets.
        bundle.putString("BRAND_ID", brandId);
        mapFragment.setArguments(bundle);
        // The top bar is hidden before the fragment is added so it shows full screen.
        setTopToolBar(CoreData.TOPBAR_HIDE);
        // Unlike the other map entry points, this hides the current fragment instead of plainly
        // adding on top.
        addFragmentWithHideCurrentFragment(mapFragment);
    }

    public void callMapFragmentWithCategory(String category) {
        PMPMapFragment mapFragment = new PMPMapFragment();
        Bundle bundle = new Bundle();
        bundle.putString("POI_CATEGORY_ID", category);
        mapFragment.setArguments(bundle);
        setTopToolBar(CoreData.TOPBAR_HIDE);
        addFragment(mapFragment);
    }

    public void callPOIDetailFragment(String poiId) {
        PMPPOIDetailFragment mapFragment = new PMPPOIDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("PMP_POI_ID", poiId);
        mapFragment.setArguments(bundle);
        setTopToolBar(CoreData.TOPBAR_HIDE);
        addFragment(mapFragment);
    }

    public void callBrandDetailFragment(String id) {
        PMPPOIDetailFragment mapFragment = new PMPPOIDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("PMP_BRAND_ID", id);
        mapFragment.setArguments(bundle);
        setTopToolBar(CoreData.TOPBAR_HIDE);
        addFragment(mapFragment);
    }

    public void callARSignageTranslationFragment() {
        ARSignageTranslationFragment arSignageTranslationActivity = new ARSignageTranslationFragment();

        // Language codes map to IDs: tc to 2, sc to 3, jp to 4, kr to 5, anything else to 1.
        if (LocaleManger.getCurrentLanguage(this, 0).equals("tc"))
            arSignageTranslationActivity.setLangID(2);
        else if (LocaleManger.getCurrentLanguage(this, 0).equals("sc"))
            arSignageTranslationActivity.setLangID(3);
        else if (LocaleManger.getCurrentLanguage(this, 0).equals("jp"))
            arSignageTranslationActivity.setLangID(4);
        else if (LocaleManger.getCurrentLanguage(this, 0).equals("kr"))
            arSignageTranslationActivity.setLangID(5);
        else
            arSignageTranslationActivity.setLangID(1);
        setTopToolBar(CoreData.TOPBAR_HIDE);
        setShowBottomMenu(4);
        addFragment(arSignageTranslationActivity);
    }
}
