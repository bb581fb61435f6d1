/*
 * Builds the shop and dine screen: a pager with a sliding tab bar over four pages, which are
 * promotions, shop, dine and entertainment. Brand data comes as JSON from the map SDK. Gson parses
 * it, and brandsObjectFilter sorts the brands by first-level category into three sorted lists. On
 * a "create" load those lists also seed the stored search-filter defaults and build the pages. On
 * a "resume" load they are only rebuilt. The selected tab index lives in
 * CoreData.SHOP_DINE_POSITION and is restored on resume and on a bus refresh event.
 * toKeywordFragment opens a search page that receives the current lists.
 */
package com.dordetia.myflight.ShopDine;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.Gson;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._NewAbstractFragment;
import com.dordetia.myflight.CommonUI.CustomViewPager;
import com.dordetia.myflight.CommonUI.ViewPagerScrollListener;
import com.dordetia.myflight.R;
import com.dordetia.myflight.ShopDine.Integration.ShopDineIntegrationFragment;
import com.dordetia.myflight.ShopDine.Promotion.PromotionListFragment;
import com.dordetia.myflight.ShopDine.Search.ShopAndDineSearchFragment;
import com.dordetia.myflight.Utils.BrandsCompareHelper;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.MainBus;
import com.dordetia.myflight.Utils.SCCharacterParser;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.StringUtils;
import com.dordetia.myflight.Utils.object.BrandsObject;
import com.dordetia.myflight.Utils.object.ShopAndDineSearchObject;
import com.fensara.mapsdk.external.PMPMapSDK;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ShopAndDineFragment extends _NewAbstractFragment {
    View view;
    SlidingTabLayout tl_type;

    CustomViewPager vp_list;
    ShopAndDineAdapter shopAndDineAdapter;
    List<Fragment> fragmentList;
    PromotionListFragment mPromotionListFragment;
    Context mContext;
    ShopDineIntegrationFragment mShopFragment;
    ShopDineIntegrationFragment mDineFragment;
    ShopDineIntegrationFragment mEntertainmentFragment;
    Disposable mDisposable;
    /**
     * Holds the last parsed result from the SDK, and stays null when parsing yields nothing.
     */
    BrandsObject mBrandsList = null;
    ArrayList<BrandsObject.Brands> mShopList;
    ArrayList<BrandsObject.Brands> mDineList;
    ArrayList<BrandsObject.Brands> mEntertainmentList;
    ArrayList<BrandsObject.Areas> mLocationList;
    ArrayList<BrandsObject.CategoriesCategory> mShopCategoryList;
    ArrayList<BrandsObject.CategoriesCategory> mDineCategoryList;
    ArrayList<BrandsObject.CategoriesCategory> mEntertainmentCategoryList;
    ArrayList<Integer> mLocationIdList;
    /**
     * Holds three lists of first-level category ids: index 0 is shop, 1 is dine and 2 is
     * entertainment.
     */
    ArrayList<ArrayList> mCategoryIdList;

    AlertDialog alertDialog;
    ViewPagerScrollListener viewPagerScrollListener;

    boolean shouldShowBackButton = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // The "create" type makes brandsObjectFilter build the pages once the asynchronous data
        // arrives.
        getBrandGson("create");

        // listen for requests to restore the selected tab
        MainBus.getInstance().getBusObservable().subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(refreshPosition);
    }

    @Override
    protected View inflaterLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This loading dialog is closed at the end of initFragment, or before the alert when the
        // brand data parses to null.
        if (getActivity() != null)
        ((MainActivity) getActivity()).showLoadingDialog();
        return inflater.inflate(R.layout.fragment_shop_dine, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        CoreData.FLIGHT_HISTORY_SEARCH_WORD = "";
        if (shouldShowBackButton) {
            try {
                ((MainActivity) getActivity()).setTopToolBarBackArrow();
            } catch (Exception e) {

            }
        }
        getBrandGson("resume");
        if(vp_list != null){
            // Returns to the tab last stored by onPageSelected or set elsewhere in CoreData.
            vp_list.setCurrentItem(CoreData.SHOP_DINE_POSITION);
        }

    }

    /**
     * find View by ID
     *
     * @param rootView
     */
    @Override
    protected void initView(View rootView) {
        vp_list = (CustomViewPager) rootView.findViewById(R.id.vp_fragment_search);
        tl_type = (SlidingTabLayout) rootView.findViewById(R.id.shop_dine_tl);
        try {
            // If the fragment has no arguments, the exception is swallowed and the back arrow
            // stays off.
            shouldShowBackButton = getArguments().getBoolean("showBackArrow", false);
        }catch (Exception e) {

        }
    }

    /**
     * Set viewpager
     */
    private void initFragment() {

        // The promotion page can switch pager swiping on or off through this listener.
        viewPagerScrollListener = isEnabled -> {
            if (isEnabled) {
                vp_list.setPagingEnabled(true);
            } else {
                vp_list.setPagingEnabled(false);
            }
        };

        fragmentList = new ArrayList<>();
        mPromotionListFragment = new PromotionListFragment();
        mPromotionListFragment.setViewPagerScrollListener(viewPagerScrollListener);
        Bundle shopFragmentBundle = new Bundle();
        Bundle dineFragmentBundle = new Bundle();
        Bundle enterainmentFragmentBundle = new Bundle();
        shopFragmentBundle.putString("type", "SHOP");

        mShopFragment = new ShopDineIntegrationFragment();
        mShopFragment.setArguments(shopFragmentBundle);
        mShopFragment.initData("SHOP", mShopList, mShopCategoryList, mLocationList);

        dineFragmentBundle.putString("type", "DINE");

        mDineFragment = new ShopDineIntegrationFragment();
        mDineFragment.setArguments(dineFragmentBundle);
        mDineFragment.initData("DINE", mDineList, mDineCategoryList, mLocationList);

        enterainmentFragmentBundle.putString("type", "ENTERTAINMENT");
        mEntertainmentFragment = new ShopDineIntegrationFragment();
        mEntertainmentFragment.setArguments(enterainmentFragmentBundle);
        mEntertainmentFragment.initData("ENTERTAINMENT", mEntertainmentList, mEntertainmentCategoryList, mLocationList);

        // The order of adds fixes the page indices 0 to 3 that onPageSelected and
        // toKeywordFragment switch on.
        fragmentList.add(mPromotionListFragment);
        fragmentList.add(mShopFragment);
        fragmentList.add(mDineFragment);
        fragmentList.add(mEntertainmentFragment);
        shopAndDineAdapter = new ShopAndDineAdapter(getChildFragmentManager(), mContext, fragmentList);
        vp_list.setAdapter(shopAndDineAdapter);
        tl_type.setViewPager(vp_list);
        vp_list.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Storing the index lets onResume and the bus refresh come back to the same tab.
                CoreData.SHOP_DINE_POSITION = i;

                if (i == 0) {
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SHOP_DINE_PROMOTION_TOP);
                } else if (i == 1) {
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SHOP_DINE_SHOP_TOP);
                } else if (i == 2) {
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SHOP_DINE_DINE_TOP);
                } else if (i == 3) {
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SHOP_DINE_ENTER_TOP);
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        vp_list.setCurrentItem(0);

        // A limit equal to the page count keeps all four pages alive off screen.
        vp_list.setOffscreenPageLimit(fragmentList.size());

        vp_list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves every touch for the pager to handle.
                return false;
            }
        });
        if (getActivity() instanceof MainActivity) {
            if(getActivity() != null)
            ((MainActivity) getActivity()).closeLoadingDialog();
        }
    }

    private void getBrandGson(String type) {
        // The callback either shows an alert when parsing gives null or passes the load type to
        // brandsObjectFilter. The alert's OK button clicks the first bottom-tab view through the
        // activity, but only while the fragment is still added and notFinish holds.
        PMPMapSDK.getBrandsDataAsync(jsonString -> {
            Gson gson = new Gson();
            // Gson returns null for null or empty JSON, which leads to the alert branch.
            mBrandsList = gson.fromJson(jsonString, BrandsObject.class);
            if (mBrandsList == null) {
                if (mContext != null) {
                    ((MainActivity) mContext).closeLoadingDialog();
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage("PMPMapSDK getBrandsDataAsync null");
                    builder.setNegativeButton("OK", (dialog, which) -> {
                        if (notFinish()
                                && isAdded()) {
                            View codeShare = getActivity().findViewById(R.id.ll_menu_main_bottom_tab1);
                            if (codeShare != null) {
                                ((MainActivity)mContext).onClick(codeShare);
                            }
                        }
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                    alertDialog = builder.create();
                    if (!alertDialog.isShowing()) {
                        alertDialog.show();
                    }
                }
                return;
            } else {
                brandsObjectFilter(type);
            }
        });
    }

    private void brandsObjectFilter(String type) {
        //all brands, total
        ArrayList<BrandsObject.Brands> allBrands = mBrandsList.brands;

        //location
        mLocationIdList = new ArrayList<>();

        //categories
        mCategoryIdList = new ArrayList<>();

        mShopList = new ArrayList<>();
        mDineList = new ArrayList<>();
        mEntertainmentList = new ArrayList<>();

        // Each area id is collected here, in area order, for the location defaults set in
        // initSearchHistory.
        mLocationList = mBrandsList.areas;
        for (BrandsObject.Areas a : mLocationList) {
            mLocationIdList.add(a.id);
        }

        //category level 1 only
        mShopCategoryList = mBrandsList.categories.get(0).category;
        mDineCategoryList = mBrandsList.categories.get(1).category;
        mEntertainmentCategoryList = mBrandsList.categories.get(2).category;

        //construct category id list
        for(int i=0;i<3;i++){
            //get first level category id list
            mCategoryIdList.add(mBrandsList.getShopCategoryId(i));
        }

        SCCharacterParser parser = SCCharacterParser.getInstance();

        //fill mShopList, mDineList, mEntertainmentList by category
        for (BrandsObject.Brands brand : allBrands) {
            ArrayList<Integer> brandCardIdList = brand.categories;

            // A brand can carry several category ids and can belong to more than one list. The
            // contains checks keep a brand at most once in each list.
            for (Integer id : brandCardIdList) {
                //compare the two list than we know the which list (shop, dine or Enterainment) belongs this category id
                if (mCategoryIdList.get(0).contains(id) && !mShopList.contains(brand)) {
                    // Brands whose name type is 3 also get a spelling from the parser, stored in
                    // brand.chinese next to the name.
                    brand.letterType = BrandsCompareHelper.getNameType(brand.name);
                    if (brand.letterType == 3)
                        brand.chinese = BrandsCompareHelper.getSpelling(brand.name, parser);
                    mShopList.add(brand);
                }
                if (mCategoryIdList.get(1).contains(id) && !mDineList.contains(brand)) {
                    brand.letterType = BrandsCompareHelper.getNameType(brand.name);
                    if (brand.letterType == 3)
                        brand.chinese = BrandsCompareHelper.getSpelling(brand.name, parser);
                    mDineList.add(brand);
                }
                if (mCategoryIdList.get(2).contains(id) && !mEntertainmentList.contains(brand)) {
                    brand.letterType = BrandsCompareHelper.getNameType(brand.name);
                    if (brand.letterType == 3)
                        brand.chinese = BrandsCompareHelper.getSpelling(brand.name, parser);
                    mEntertainmentList.add(brand);
                }
            }

        }
        //sort each list
        mShopList = BrandsCompareHelper.brandSort(mShopList);
        mDineList = BrandsCompareHelper.brandSort(mDineList);
        mEntertainmentList = BrandsCompareHelper.brandSort(mEntertainmentList);

        // Only a non-"resume" load seeds defaults and builds the pages.
        if(!StringUtils.isEquals(type,"resume")) {
            initSearchHistory();
            initFragment();
        }

    }

    /**
     * put default setting for shop location and categories
     */

    public void initSearchHistory() {
        if (getActivity() != null) {
            // Defaults are written only when no location history is stored yet.
            if (SharedPreferencesUtils.getShopLocationSearchHistory(getContext()).isEmpty()) {
                // This is the same list object as mLocationIdList, so the inserts change the field
                // too. For example, ids [a,b,c,d] become [999,a,b,c,d], then [999,a,b,c,4,d], then
                // [999,a,b,c,4,5,d]. add(4, 4) needs at least three area ids.
                ArrayList<Integer> mArrayLocation = mLocationIdList;
                mArrayLocation.add(0, 999); //All added
                mArrayLocation.add(4, 4);
                mArrayLocation.add(5, 5);

                SharedPreferencesUtils.setShopLocationSearchHistory(getActivity(), mArrayLocation);
            }
            if (SharedPreferencesUtils.getShopCategoriesSearchHistory(getActivity()).isEmpty()) {
                // This is the shop entry of mCategoryIdList itself, so prepending 999 also changes
                // that stored list.
                ArrayList<Integer> mShopArraySave = mCategoryIdList.get(0);
                mShopArraySave.add(0, 999); //All added.
                SharedPreferencesUtils.setShopCategoriesSearchHistory(getActivity(), mShopArraySave);
            }
            if (SharedPreferencesUtils.getDineCategoriesSearchHistory(getActivity()).isEmpty()) {
                ArrayList<Integer> mDineArraySave = mCategoryIdList.get(1);
                mDineArraySave.add(0, 999); //All added.
                SharedPreferencesUtils.setDineCategoriesSearchHistory(getActivity(), mDineArraySave);
            }
            if (SharedPreferencesUtils.getEntertainmentCategoriesSearchHistory(getActivity()).isEmpty()) {
                ArrayList<Integer> mEntertainmentArraySave = mCategoryIdList.get(2);
                mEntertainmentArraySave.add(0, 999); //All added.
                SharedPreferencesUtils.setEntertainmentCategoriesSearchHistory(getActivity(), mEntertainmentArraySave);
            }
        }
    }


    public void toKeywordFragment() {
        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SHOP_DINE_SHOP_SEARCH);
        // The current page index picks the search hint and the analytics event, and it is passed
        // on as "position".
        int index = vp_list.getCurrentItem();

        switch (index) {
            case 0:
                if (getActivity() != null) {
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SHOP_DINE_PROMO_SEARCH);
                    ((MainActivity) getActivity()).et_top_bar.setContentDescription(getActivity().getResources().getString(R.string.keyword_promotion_search));
                    ((MainActivity) getActivity()).et_top_bar.setHint(getActivity().getResources().getString(R.string.keyword_promotion_search));
                }
                break;
            case 1:
                if (getActivity() != null) {
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SHOP_DINE_SHOP_SEARCH_DETAIL);
                    ((MainActivity) getActivity()).et_top_bar.setContentDescription(getActivity().getResources().getString(R.string.keyword_shop_search));
                    ((MainActivity) getActivity()).et_top_bar.setHint(getActivity().getResources().getString(R.string.keyword_shop_search));
                }
                break;
            case 2:
                if (getActivity() != null) {
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SHOP_DINE_DINE_SEARCH_DETAIL);
                    ((MainActivity) getActivity()).et_top_bar.setContentDescription(getActivity().getResources().getString(R.string.keyword_dine_search));
                    ((MainActivity) getActivity()).et_top_bar.setHint(getActivity().getResources().getString(R.string.keyword_dine_search));
                }
                break;
            case 3:
                if (getActivity() != null) {
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SHOP_DINE_ENTER_SEARCH_DETAIL);
                    ((MainActivity) getActivity()).et_top_bar.setContentDescription(getActivity().getResources().getString(R.string.keyword_enterainment_search));
                    ((MainActivity) getActivity()).et_top_bar.setHint(getActivity().getResources().getString(R.string.keyword_enterainment_search));
                }
                break;
            default:
                break;
        }
        Bundle keywordBundle = new Bundle();
        // Clears the stored keyword and the static search object so the search page opens empty.
        SharedPreferencesUtils.setShopAndDineSearchKeyWord(mContext, "");
        ShopAndDineSearchObject.mShopAndDineSearchObject =null;
        keywordBundle.putInt("position", index);
        ShopAndDineSearchFragment fragment = new ShopAndDineSearchFragment();
        fragment.setArguments(keywordBundle);
        // This reads mPromotionListFragment, so initFragment must have run before this is called.
        fragment.initData(mPromotionListFragment.mPromotionList, mShopList, mDineList, mEntertainmentList,
                mLocationList, mShopCategoryList, mDineCategoryList, mEntertainmentCategoryList);
        ((MainActivity) mContext).addFragment(fragment);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (refreshPosition != null) {
            refreshPosition.onComplete();
        }
        if (mDisposable != null) {
            // Disposing the subscription kept by onSubscribe ends the bus listening that began in
            // onCreate.
            mDisposable.dispose();
        }
    }


    /**
     * Receives bus events on the main thread. onSubscribe stores the Disposable so onDestroy can
     * end the subscription.
     */
    protected Observer<Object> refreshPosition = new Observer<Object>() {
        @Override
        public void onSubscribe(Disposable d) {
            mDisposable = d;
        }

        @Override
        public void onNext(Object o) {
            // Events reaching this observer must be Bundles. Only one whose "key" is
            // rxKey_refresh_shopAndDine moves the pager, and only once the view exists.
            Bundle bundle = (Bundle) o;
            if (bundle != null) {
                String mKey = bundle.getString("key");
                if (!TextUtils.isEmpty(mKey) && mKey.equals("rxKey_refresh_shopAndDine") && vp_list != null) {
                    vp_list.setCurrentItem(CoreData.SHOP_DINE_POSITION);
                }
            }
        }

        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onComplete() {
        }
    };

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // state is intentionally not saved
    }

    @Override
    protected int setShowBottomBarIndex() {
        return 3;
    }

    @Override
    protected int setTopToolBar() {
        return CoreData.TOPBAR_SHOP_DINE;
    }
}
