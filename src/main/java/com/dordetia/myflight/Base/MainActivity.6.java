package com.dordetia.myflight.Base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.zenmeria.arsignagecamerasdk.ARSignageTranslationFragment;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.CustomWebViewFragment;
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.FlightSearch.FlightTabSearchListFragment;
import com.dordetia.myflight.Home.HomeFragment;
import com.dordetia.myflight.R;
import com.dordetia.myflight.ShopDine.Search.ShopAndDineSearchFragment;
import com.dordetia.myflight.Transport.FerryCoachSearchFragment;
import com.dordetia.myflight.TransportSearch.CustomEditText;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.LogUtils;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.ObjectUtils;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.object.PromotionHomeResponseObject;
import com.dordetia.myflight.Weather.WeatherSearchFragment;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.fensara.mapsdk.app.PMPMapFragment;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Single host activity: every screen is shown in frame_main_activity. It drives the toolbar,
 * search box and bottom menu, and sends search and access history to the CMS API.
 */
@SuppressLint("SetJavaScriptEnabled")
@Instrumented
public class MainActivity extends _AbstractActivity implements View.OnClickListener {
    Context context;

    //Top Tool bar
    Toolbar tb_top_bar;
    CustomTextView tv_top_bar_title;
    public IconFontTextView iv_top_bar_left;

    //Top tool bar search box
    public CustomEditText et_top_bar;
    public IconFontTextView iv_top_bar_search_clear;

    //Top tool bar detail of Weather / FLight
    CustomTextView tv_top_bar_main, tv_top_bar_status, tv_top_bar_location;

    //Top tool bar search details of Weather / FLight
    CustomTextView tv_top_bar_search_keyword, tv_top_bar_search_date;

    //Middle Layout
    FrameLayout fl_fragment_container;

    /**
     * Only the three add methods check this for null. Every other fragment method assumes it is
     * set.
     */
    FragmentManager fragmentManager;

    //bottom menu Layout
    LinearLayout ll_bottom_menu;

    //control top tool bar edit text details / search layout
    LinearLayout ll_top_bar_details;
    LinearLayout ll_top_bar_search;

    // crazy ad img
    ImageView iv_crazy_ads_img;
    /**
     * Null until getHomeInfo succeeds. putContentToWebView depends on it.
     */
    PromotionHomeResponseObject promotionHomeResponseObject;


    //动态label
    CustomTextView tv_tab1, tv_tab2, tv_tab3, tv_tab4, tv_tab5;
    CustomTextView tv_set_txt_size;


    public void uploadRecordSearchKeyword(String searchKeywordCat, boolean isToSlide, String Tabkeyword) {
        // With isToSlide the tab keyword is sent even when the search box is empty. Otherwise the
        // typed text is sent. The call is fire and forget: the response is ignored and failures
        // are only logged.
        if (!TextUtils.isEmpty(et_top_bar.getText().toString()) || isToSlide) {
            Map<String, String> params = ObjectUtils.getDefaultParams(getApplicationContext());
            params.put("search_keyword", isToSlide ? Tabkeyword : et_top_bar.getText().toString());
            params.put("search_category", searchKeywordCat);

            Call<ResponseBody> uploadKeywordCatApi = apiInterface.SAVE_SEARCH_HISTORY(Environment.DOMAIN_API_CMS() + "api/baggage/SaveSearchHistory", params);
            uploadKeywordCatApi.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    t.printStackTrace();
                }
            });
        }
    }

    public void onShopDineTabChange(CharSequence text) {
        et_top_bar.setContentDescription(text);
        et_top_bar.setHint(text);
    }

    public void setTopToolBarBackArrow() {
        iv_top_bar_left.setVisibility(View.VISIBLE);
        iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
        iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeTopFragment();
            }
        });
    }

    public void setTopToolBarTitle(String title) {
        tv_top_bar_title.setText(title);
    }


    public void setTopToolBarBackgroundColor(int color) {
        tb_top_bar.setBackgroundColor(color);
    }

    public void setTopToolBarDetails(String main, String status, String location) {
        tv_top_bar_main.setText(main);
        tv_top_bar_status.setText(status);
        tv_top_bar_location.setText(location);
    }

    public void setTopFlightSearchHint(String hintText) {
        et_top_bar.setHint(hintText);
    }

    public void showTopToolBarDetailsLayout() {
        tv_top_bar_title.setVisibility(View.GONE);
        ll_top_bar_details.setVisibility(View.VISIBLE);
    }

    public void hideTopToolBarDetailsLayout() {
        tv_top_bar_title.setVisibility(View.VISIBLE);
        ll_top_bar_details.setVisibility(View.GONE);
    }

    public void setTopToolBarSearchKeyWords(String keyword, String dateFrom) {
        tv_top_bar_search_keyword.setText(keyword);
        tv_top_bar_search_date.setText(dateFrom);
    }

    public void showTopToolBarSearchLayout() {
        tv_top_bar_title.setVisibility(View.GONE);
        ll_top_bar_search.setVisibility(View.VISIBLE);
        ll_bottom_menu.setVisibility(View.GONE);
    }

    public void hideTopToolBarSearchLayout() {
        tv_top_bar_title.setVisibility(View.VISIBLE);
        ll_top_bar_search.setVisibility(View.GONE);
        setShowBottomMenu(0);
    }

    /**
     * An empty keyword hides the clear icon with INVISIBLE so the layout keeps its space. A non
     * empty keyword moves the cursor to the end. Fragment types not listed here ignore the
     * keyword.
     */
    public void keywordSearchHandler(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            iv_top_bar_search_clear.setVisibility(View.INVISIBLE);
            et_top_bar.setSingleLine(false);
        } else {
            iv_top_bar_search_clear.setVisibility(View.VISIBLE);
            et_top_bar.setSingleLine(true);
            et_top_bar.setSelection(et_top_bar.getText().toString().length());
        }

        Fragment fragment = fragmentManager.findFragmentById(R.id.frame_main_activity);
        if (fragment != null) {
            if (fragment instanceof FerryCoachSearchFragment) {
                ((FerryCoachSearchFragment) fragment).filterWord(keyword);

            } else if (fragment instanceof ShopAndDineSearchFragment) {
                ((ShopAndDineSearchFragment) fragment).inputSearch(false,keyword);
            } else if (fragment instanceof WeatherSearchFragment) {
                ((WeatherSearchFragment) fragment).filterSearchResult(keyword);
            }
        }

    }

    /**
     * Flight search is driven through its own input popup instead of keywordSearchHandler.
     */
    public void showSearchFlightEt() {
        //Flight
        Fragment fragment = getCurrentFragment();
        if (null != fragment) {
            if (fragment instanceof FlightTabSearchListFragment) {
                ((FlightTabSearchListFragment) fragment).popInputKeyword();
            }
        }
    }

    public void closeSearchFlightEt() {
        //Flight
        Fragment fragment = getCurrentFragment();
        if (null != fragment) {
            if (fragment instanceof FlightTabSearchListFragment) {
                ((FlightTabSearchListFragment) fragment).closeIMM();
            }
        }
    }

    public void changeFragment(Fragment fragment) {
        // The top entry is popped before the new one is pushed, so the stack depth stays the same.
        // The pop also runs checkUploadRecordSearch while the leaving fragment is still current.
        removeTopFragment();

        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.frame_main_activity, fragment);
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }


    //With Remove old
    public void addBaseFragment(Fragment fragment) {
        if (fragmentManager == null) return;
        removeAllFragment();
        System.gc();
        // No back stack entry is added, so this fragment becomes the root that back navigation
        // returns to.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame_main_activity, fragment);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        fragmentTransaction.commitAllowingStateLoss();
    }

    // Shows a loading dialog for about a second while an AR signage fragment opens
    public void addFragment(Fragment fragment) {
        if (fragmentManager == null) return;
        boolean isARSignage = fragment instanceof ARSignageTranslationFragment;
        if (isARSignage)
            showLoadingDialog();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame_main_activity, fragment);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        fragmentTransaction.addToBackStack(fragment.getClass().getSimpleName());
        fragmentTransaction.commitAllowingStateLoss();

        // The dialog is closed on a fixed one second timer posted to the ads image view, not when
        // the fragment is ready.
        if (isARSignage)
            iv_crazy_ads_img.postDelayed(() -> closeLoadingDialog(), 1000);
    }

    public void addFragment(final Fragment fragment, boolean isBackgroundTransparent) {
        // The transaction runs 128 ms later on the container's message queue. Committing with
        // state loss allowed keeps it from throwing if the state was saved in the meantime.
        fl_fragment_container.postDelayed(new Runnable() {
            @Override
            public void run() {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.frame_main_activity, fragment);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
                fragmentTransaction.addToBackStack(fragment.getClass().getSimpleName());
                fragmentTransaction.commitAllowingStateLoss();
            }
        }, 128);
    }

    /**
     * Hide the last fragment then show the new fragment which is added to backStack
     */
    public void addFragmentWithHideCurrentFragment(Fragment fragment) {
        if (fragmentManager != null) {
            boolean isMap = fragment instanceof PMPMapFragment;
            if (isMap)
                showLoadingDialog();

            // The new fragment is added over the current one, which is hidden rather than
            // replaced, so it keeps its view and state. Popping this entry removes the new
            // fragment and shows the hidden one again.
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (!fragmentManager.getFragments().isEmpty() && fragmentManager.findFragmentById(R.id.frame_main_activity) != null) {
                fragmentTransaction.hide(fragmentManager.findFragmentById(R.id.frame_main_activity));
            }
            fragmentTransaction.add(R.id.frame_main_activity, fragment);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
            fragmentTransaction.addToBackStack(fragment.getClass().getSimpleName());
            fragmentTransaction.commitAllowingStateLoss();

            // As in addFragment, the loading dialog is closed after one second whatever the map's
            // state.
            if (isMap)
                iv_crazy_ads_img.postDelayed(() -> closeLoadingDialog(), 1000);
        }
    }


    public void replaceHomeFragment() {
        addBaseFragment(new HomeFragment());
    }

    public void removeTopFragment() {
        if (fragmentManager.getBackStackEntryCount() > 0) {
            try {
                // This runs before the pop so that getCurrentFragment still returns the fragment
                // being left.
                checkUploadRecordSearch();

               fragmentManager.popBackStack();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
    }

    private void checkUploadRecordSearch() {
        Fragment fragment = getCurrentFragment();
        if (null != fragment)
            if (fragment instanceof ShopAndDineSearchFragment) {

                ShopAndDineSearchFragment temp = (ShopAndDineSearchFragment) fragment;
                // The tab text is sent as the category. The keyword is the search box text, and
                // nothing is sent while the box is empty.
                if (!TextUtils.isEmpty(temp.getTabViewText())) {
                    uploadRecordSearchKeyword(temp.getTabViewText(),false,"");
                }
            }
    }

    public void uploadEnterFlightDetail(String accessDetail, String accessCat, String accessFlightDate) {
        if (!TextUtils.isEmpty(accessDetail)) {
            Map<String, String> params = ObjectUtils.getDefaultParams(getApplicationContext());
            params.put("access_detail", accessDetail);
            params.put("access_category", accessCat);
            try {
                // "MMMMM" parses a full English month name. The same formatter is then repointed
                // to "yyyy-MM-dd HH:mm", so the month name becomes a two digit number and the
                // English locale is kept.
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMMMM-yyyy HH:mm", Locale.ENGLISH);
                Date date2 = sdf.parse(accessFlightDate);
                sdf.applyPattern("yyyy-MM-dd HH:mm");
                params.put("access_flight_date", sdf.format(date2));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            Call<ResponseBody> mAccessFlightHistoryApi = apiInterface.SAVE_FLIGHT_ACCESS_HISTORY(Environment.DOMAIN_API_CMS() + "api/baggage/saveFlightAccessHistory", params);
            mAccessFlightHistoryApi.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    t.printStackTrace();
                }
            });
        }
    }


    public void uploadEnterAccessHistory(String accessDetail, String accessCat) {
        if (!TextUtils.isEmpty(accessDetail)) {
            Map<String, String> params = ObjectUtils.getDefaultParams(getApplicationContext());
            params.put("access_detail", accessDetail);
            params.put("access_category", accessCat);

            Call<ResponseBody> mAccessHistoryApi = apiInterface.SAVE_ACCESS_HISTORY(Environment.DOMAIN_API_CMS() + "api/baggage/saveAccessHistory", params);
            mAccessHistoryApi.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    t.printStackTrace();
                }
            });
            // Opening an item from the shop and dine search also records the typed keyword, using
            // accessCat as the search category.
            if (!TextUtils.isEmpty(et_top_bar.getText().toString())) {
                Fragment curFragment = fragmentManager.findFragmentById(R.id.frame_main_activity);
                if (curFragment != null && curFragment instanceof ShopAndDineSearchFragment) {
                    uploadRecordSearchKeyword(accessCat, false,"");
                }
            }
        }
    }

    public void removeAllFragment() {
        try {
            // popBackStack only queues the pop, so the count read below still includes the entries
            // it will remove. Map and AR entries among them are popped at once by the simple class
            // name that addFragment and addFragmentWithHideCurrentFragment gave them.
            fragmentManager.popBackStack(null, fragmentManager.POP_BACK_STACK_INCLUSIVE);

            //Also pop map and AR fragments left on the back stack
            int backCount = fragmentManager.getBackStackEntryCount();
            if (backCount > 0) {
                for (int i = 0; i < backCount; i++) {
                    FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(i);
                    if (entry != null) {
                        if (TextUtils.equals(entry.getName(), PMPMapFragment.class.getSimpleName())
                                || TextUtils.equals(entry.getName(), ARSignageTranslationFragment.class.getSimpleName()))
                            fragmentManager.popBackStackImmediate(entry.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                }
            }

            //Remove remaining map and AR fragments
            if (fragmentManager.getFragments() != null && fragmentManager.getFragments().size() > 0) {
                for (int i = 0; i < fragmentManager.getFragments().size(); ++i) {
                    Fragment fragment = fragmentManager.getFragments().get(i);
                    if (fragment != null)
                        if (fragment instanceof PMPMapFragment || fragment instanceof ARSignageTranslationFragment)
                            fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshFragment(Fragment fragment) {
        // Detaching and reattaching the same fragment rebuilds its view. The tab and font size
        // labels outside it are reloaded by hand because they are not part of that view.
        fragmentManager.beginTransaction().detach(fragment).attach(fragment).commitAllowingStateLoss();

        //reset bottom menu txt
        tv_tab1.setText(getString(R.string.main_menu_bottom_tab1));
        tv_tab2.setText(getString(R.string.main_menu_bottom_tab2));
        tv_tab3.setText(getString(R.string.main_menu_bottom_tab3));
        tv_tab5.setText(getString(R.string.main_menu_bottom_tab4));
        tv_tab4.setText(getString(R.string.main_menu_bottom_tab5));

        //reset top menu txt
        tv_set_txt_size.setText(getString(R.string.font_size));

    }

    public void callMapFragment() {
        setTopToolBar(CoreData.TOPBAR_HIDE);
        addFragmentWithHideCurrentFragment(new PMPMapFragment());
    }

    public void callMapFragmentByPoiId_strArr(String[] poiIdArr) {
        if (poiIdArr == null) return;
        PMPMapFragment pmpMapFragment = new PMPMapFragment();
        Intent intent = new Intent();
        intent.putExtra("POI_IDS", poiIdArr);
        // The Intent is only used to build the argument Bundle.
        pmpMapFragment.setArguments(intent.getExtras());
        setTopToolBar(CoreData.TOPBAR_HIDE);
        addFragmentWithHideCurrentFragment(pmpMapFragment);
    }

    public void callMapFragmentByPoiIDFloorName(String[] poiIdArr, String[] floor) {

        PMPMapFragment pmpMapFragment = new PMPMapFragment();
        Intent intent = new Intent();
        intent.putExtra("POI_IDS", poiIdArr);
        // Here FLOOR_NAME holds a String array, while the brand and category variants store a
        // single String. The map fragment has to read both types.
        if (floor != null) {
            intent.putExtra("FLOOR_NAME", floor);
        }
        pmpMapFragment.setArguments(intent.getExtras());
        setTopToolBar(CoreData.TOPBAR_HIDE);
        addFragmentWithHideCurrentFragment(pmpMapFragment);
    }


    public void callMapFragmentByBrandID(String brandId, String floorName) {
        if (brandId == null) return;
        PMPMapFragment pmpMapFragment = new PMPMapFragment();
        Intent intent = new Intent();
        intent.putExtra("BRAND_ID", brandId);
        if (floorName != null)
            intent.putExtra("FLOOR_NAME", floorName);
        pmpMapFragment.setArguments(intent.getExtras());
        setTopToolBar(CoreData.TOPBAR_HIDE);
        addFragmentWithHideCurrentFragment(pmpMapFragment);
    }

    public void callMapFragmentByPOI_CATEGORY_ID(String poiCategoryId, String floorName) {
        if (poiCategoryId == null) return;
        PMPMapFragment pmpMapFragment = new PMPMapFragment();
        Intent intent = new Intent();
        intent.putExtra("POI_CATEGORY_ID", poiCategoryId);
        if (floorName != null)
            intent.putExtra("FLOOR_NAME", floorName);
        pmpMapFragment.setArguments(intent.getExtras());
        setTopToolBar(CoreData.TOPBAR_HIDE);
        addFragmentWithHideCurrentFragment(pmpMapFragment);
    }

    /**
     * Same steps as callMapFragmentByPOI_CATEGORY_ID. Every map call already hides the current
     * fragment.
     */
    public void callMapFragmentByPOI_CATEGORY_IDWithHiddenFragment(String poiCategoryId, String floorName) {
        if (poiCategoryId == null) return;
        PMPMapFragment pmpMapFragment = new PMPMapFragment();
        Intent intent = new Intent();
        intent.putExtra("POI_CATEGORY_ID", poiCategoryId);
        if (floorName != null)
            intent.putExtra("FLOOR_NAME", floorName);
        pmpMapFragment.setArguments(intent.getExtras());
        setTopToolBar(CoreData.TOPBAR_HIDE);
        addFragmentWithHideCurrentFragment(pmpMapFragment);
    }

    public void callMapFragmentByPoiId_strArrWithAdd(String[] poiIdArr) {
        if (poiIdArr == null) return;
        PMPMapFragment pmpMapFragment = new PMPMapFragment();
        Intent intent = new Intent();
        intent.putExtra("POI_IDS", poiIdArr);
        pmpMapFragment.setArguments(intent.getExtras());
        setTopToolBar(CoreData.TOPBAR_HIDE);
        addFragmentWithHideCurrentFragment(pmpMapFragment);
    }

    public void putContentToWebView(String news_url) {
        // This returns early until getHomeInfo has stored a result, even when news_url is already
        // a full link.
        if (promotionHomeResponseObject == null || promotionHomeResponseObject.result == null || promotionHomeResponseObject.result.latest_news == null)
            return;
        hideCrazyAds();

        String detail = "";
        // A value without "http" is treated as a news id and resolved to its detail. If several
        // items share the id the last one wins, and if none match, detail stays empty and no page
        // opens.
        if (!news_url.contains("http")) {
            for (int i = 0; i < promotionHomeResponseObject.result.latest_news.contents.size(); i++) {
                if (promotionHomeResponseObject.result.latest_news.contents.get(i).id.equals(news_url)) {
                    detail = promotionHomeResponseObject.result.latest_news.contents.get(i).detail;
                }
            }
        } else {
            detail = news_url;
        }

        LogUtils.debug(MainActivity.class.getSimpleName(), "ads newsID:" + news_url + "details: " + detail);

        // go to webview
        if (!detail.equals("")) {
            CustomWebViewFragment customWebViewFragment = new CustomWebViewFragment();
            Bundle bundle = new Bundle();
            bundle.putString("wb_url", detail);
            bundle.putInt(CoreData.FULL_WB_TITLE, 1);
            customWebViewFragment.setArguments(bundle);
            addFragment(customWebViewFragment);
        }

    }

    public void getHomeInfo(final boolean isShowAD) {

        Map<String, String> params = new HashMap<>();
        params.put("lang", LocaleManger.getCurrentLanguage(this, 0));
        params.put("device", "android");
        // This local client shadows the inherited apiInterface field.
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<PromotionHomeResponseObject> tPromotionHomeApi = apiInterface.GET_PROMOTION_HOME(Environment.DOMAIN_API_CMS() + "api/getHomeInfo", params);
        tPromotionHomeApi.enqueue(new Callback<PromotionHomeResponseObject>() {
            @Override
            public void onResponse(Call<PromotionHomeResponseObject> call, Response<PromotionHomeResponseObject> response) {
                // Results that arrive after the activity starts finishing are dropped so views and
                // preferences are not touched.
                if (MainActivity.this.isFinishing()) return;

                // A null body replaces any earlier result, so putContentToWebView stops working
                // until the next successful call.
                promotionHomeResponseObject = response.body();
                if (promotionHomeResponseObject != null) {
                    // The feature flags are saved before initCrazyAds runs.
                    SharedPreferencesUtils.setWeatherShowOrNot(context, promotionHomeResponseObject.result.enable_weather);
                    SharedPreferencesUtils.setBaggageShowOrNot(context, promotionHomeResponseObject.result.enable_baggage);
                    SharedPreferencesUtils.setTransportShowOrNot(context, promotionHomeResponseObject.result.enable_transport);
                    initCrazyAds(isShowAD);
                }
            }

            @Override
            public void onFailure(Call<PromotionHomeResponseObject> call, Throwable t) {
                // On failure the previously stored result is kept.
                return;
            }

        });
    }


}
