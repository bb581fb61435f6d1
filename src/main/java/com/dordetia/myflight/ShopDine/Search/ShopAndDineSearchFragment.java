/*
 * Runs a four-tab keyword search over promotions, shops, dining and entertainment, each tab a
 * ShopDineIntegrationSearchFragment held in a ViewPager. The caller must pass the data lists
 * through initData before the view is built, because initFragment hands those fields to the pages.
 * A keyword goes through inputSearch, which stores it in shared preferences, resets the shared
 * ShopAndDineSearchObject and asks every page to filter. Each page reports its match count through
 * a FilterResultCallback into that object, and propertyChange collects the four counts to pick a
 * tab and set the tab markers. onDestroy clears the stored keyword and the shared object.
 */
package com.dordetia.myflight.ShopDine.Search;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flyco.tablayout.SlidingTabLayout;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._NewAbstractFragment;
import com.dordetia.myflight.CommonUI.CustomViewPager;
import com.dordetia.myflight.CommonUI.ViewPagerScrollListener;
import com.dordetia.myflight.FlightSearch.FilterResultCallback;
import com.dordetia.myflight.R;
import com.dordetia.myflight.ShopDine.ShopAndDineAdapter;
import com.dordetia.myflight.Utils.CommonHKIA;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.StringUtils;
import com.dordetia.myflight.Utils.object.BrandsObject;
import com.dordetia.myflight.Utils.object.PromotionListResponseObject;
import com.dordetia.myflight.Utils.object.ShopAndDineSearchObject;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

public class ShopAndDineSearchFragment extends _NewAbstractFragment implements  PropertyChangeListener  {
    Context mContext;

    /**
     * Static, so every instance and any outside reader share one pager reference, and each
     * initView overwrites it.
     */
    public static CustomViewPager vp_list;
    SlidingTabLayout tl_type;
    /**
     * Starts as the tab index from the "position" argument, then follows the selected page so
     * setCuePoint knows which tab is current.
     */
    int positionFromShopAndDine = 0;
    ShopAndDineAdapter shopAndDineAdapter;
    ArrayList<PromotionListResponseObject> mPromotionList;
    ArrayList<BrandsObject.Brands> mShopList;
    ArrayList<BrandsObject.Brands> mDineList;
    ArrayList<BrandsObject.Brands> mEntertainmentList;
    ArrayList<BrandsObject.Areas> mLocationList;
    ArrayList<BrandsObject.CategoriesCategory> mShopCategoryList;
    ArrayList<BrandsObject.CategoriesCategory> mDineCategoryList;
    ArrayList<BrandsObject.CategoriesCategory> mEntertainmentCategoryList;

    /**
     * Shared search state: the current keyword, the per-tab result counts and flags that the pages
     * and this fragment read and write.
     */
    ShopAndDineSearchObject mSearchBean;

    ShopDineIntegrationSearchFragment mPromotionFragment;
    ShopDineIntegrationSearchFragment mShopFragment;
    ShopDineIntegrationSearchFragment mDineFragment;
    ShopDineIntegrationSearchFragment mEntertainmentFragment;

    List<Fragment> fragmentList;
    ViewPagerScrollListener viewPagerScrollListener;

    /**
     * Counts copied from change events, with -1 meaning the tab has not reported yet;
     * propertyChange acts only when none of the four is -1.
     */
    int mPromotionDataSize = -1;
    int mShopDataSize = -1;
    int mDineDataSize = -1;
    int mEntertainmentDataSize = -1;
    /**
     * Reused buffer holding the four counts in tab order (promotion, shop, dine, entertainment) so
     * propertyChange can loop by tab index.
     */
    ArrayList<Integer> mSearchDataSizeList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = getActivity();
        // Needs arguments to be set, or getArguments() is null; a missing "position" key reads as
        // 0, the promotion tab.
        positionFromShopAndDine = getArguments().getInt("position");
        mSearchBean = ShopAndDineSearchObject.getInstance();
    }

    @Override
    protected View inflaterLayout(LayoutInflater inflater, ViewGroup parentViewGroup, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop_dine, parentViewGroup, false);
        return view;
    }

    @Override
    protected void initView(View view) {
        // Shows the loading dialog here and initFragment closes it when setup ends; the cast needs
        // the host activity to be MainActivity.
        if (mContext != null) {
            ((MainActivity) mContext).showLoadingDialog();
        }
        vp_list = view.findViewById(R.id.vp_fragment_search);
        tl_type = view.findViewById(R.id.shop_dine_tl);
        initFragment();
    }

    /**
     * Copies each list into a new ArrayList, so later changes to the caller's lists do not reach
     * the pages; a null argument makes addAll throw. Must run before initView.
     */
    public void initData(ArrayList<PromotionListResponseObject> promotionList, ArrayList<BrandsObject.Brands> shopList,
                         ArrayList<BrandsObject.Brands> dineList, ArrayList<BrandsObject.Brands> entertainmentList,
                         ArrayList<BrandsObject.Areas> locationList, ArrayList<BrandsObject.CategoriesCategory> shopCategoryList,
                         ArrayList<BrandsObject.CategoriesCategory> dineCategoryList, ArrayList<BrandsObject.CategoriesCategory> enterCategoryList) {
        mPromotionList = new ArrayList<>();
        mPromotionList.addAll(promotionList);

        mShopList = new ArrayList<>();
        mShopList.addAll(shopList);

        mDineList = new ArrayList<>();
        mDineList.addAll(dineList);

        mEntertainmentList = new ArrayList<>();
        mEntertainmentList.addAll(entertainmentList);

        mLocationList = new ArrayList<>();
        mLocationList.addAll(locationList);

        mShopCategoryList = new ArrayList<>();
        mShopCategoryList.addAll(shopCategoryList);

        mDineCategoryList = new ArrayList<>();
        mDineCategoryList.addAll(dineCategoryList);

        mEntertainmentCategoryList = new ArrayList<>();
        mEntertainmentCategoryList.addAll(enterCategoryList);
    }

    private void initFragment() {
        // Turns the enabled flag into the pager's paging switch, for pages that need to lock
        // horizontal swiping.
        viewPagerScrollListener = enabled -> {
            if (enabled)
                vp_list.setPagingEnabled(true);
            else
                vp_list.setPagingEnabled(false);
        };
        fragmentList = new ArrayList<>();
        Bundle shopbundle = new Bundle();
        Bundle dinebundle = new Bundle();
        Bundle entertainmentbundle = new Bundle();
        Bundle promobundle = new Bundle();

        // Each page gets its type both as the "type" argument and through initData; the shop, dine
        // and entertainment pages share the same location list object.
        shopbundle.putString("type", "SHOP");
        mShopFragment = new ShopDineIntegrationSearchFragment();
        mShopFragment.setArguments(shopbundle);
        mShopFragment.initData("SHOP", null, mShopList, mShopCategoryList, mLocationList);
        dinebundle.putString("type", "DINE");
        mDineFragment = new ShopDineIntegrationSearchFragment();
        mDineFragment.setArguments(dinebundle);
        mDineFragment.initData("DINE", null, mDineList, mDineCategoryList,  mLocationList);
        promobundle.putString("type", "PROMOTION");
        mPromotionFragment = new ShopDineIntegrationSearchFragment();
        mPromotionFragment.setArguments(promobundle);
        // The promotion page only gets the promotion list; its brand, category and location inputs
        // are null.
        mPromotionFragment.initData("PROMOTION", mPromotionList, null, null, null);
        entertainmentbundle.putString("type", "ENTERTAINMENT");
        mEntertainmentFragment = new ShopDineIntegrationSearchFragment();
        mEntertainmentFragment.setArguments(entertainmentbundle);
        mEntertainmentFragment.initData("ENTERTAINMENT", null,
                mEntertainmentList, mEntertainmentCategoryList,mLocationList);

        // Adding order fixes the tab indexes: 0 promotion, 1 shop, 2 dine, 3 entertainment, which
        // the switches and index checks below rely on.
        fragmentList.add(mPromotionFragment);
        fragmentList.add(mShopFragment);
        fragmentList.add(mDineFragment);
        fragmentList.add(mEntertainmentFragment);

        mPromotionFragment.setPromotionCallback(new FilterResultCallback() {
            @Override
            public void clearText() {

            }

            @Override
            public void afterFilter(int size) {
                // Writes the count only if the stored keyword still equals the object's input, so
                // a result from an older keyword is dropped and does not mix with the current
                // search.
                String lastSearchString = SharedPreferencesUtils.getShopAndDineSearchKeyWord(mContext);
                if (mSearchBean != null && StringUtils.isEquals(lastSearchString, mSearchBean.getInput())) {
                    mSearchBean.setPromotionDataSize(size);
                }
            }

            @Override
            public void afterFilter(List list) {

            }

            @Override
            public void onUpdateTime(long time) {

            }
        });

        // Same rule as the promotion callback, but registered through setShopAndDineCallback and
        // written to the shop count.
        mShopFragment.setShopAndDineCallback(new FilterResultCallback() {
            @Override
            public void clearText() {

            }

            @Override
            public void afterFilter(int size) {
                String lastSearchString = SharedPreferencesUtils.getShopAndDineSearchKeyWord(mContext);
                if (mSearchBean != null && StringUtils.isEquals(lastSearchString, mSearchBean.getInput())) {
                    mSearchBean.setShopDataSize(size);
                }
            }

            @Override
            public void afterFilter(List list) {

            }

            @Override
            public void onUpdateTime(long time) {

            }
        });
        mDineFragment.setShopAndDineCallback(new FilterResultCallback() {
            @Override
            public void clearText() {

            }

            @Override
            public void afterFilter(int size) {
                String lastSearchString = SharedPreferencesUtils.getShopAndDineSearchKeyWord(mContext);
                if (mSearchBean != null && StringUtils.isEquals(lastSearchString, mSearchBean.getInput())) {
                    mSearchBean.setDineDataSize(size);
                }
            }

            @Override
            public void afterFilter(List list) {

            }

            @Override
            public void onUpdateTime(long time) {

            }
        });
        mEntertainmentFragment.setShopAndDineCallback(new FilterResultCallback() {
            @Override
            public void clearText() {

            }

            @Override
            public void afterFilter(int size) {
                String lastSearchString = SharedPreferencesUtils.getShopAndDineSearchKeyWord(mContext);
                if (mSearchBean != null && StringUtils.isEquals(lastSearchString, mSearchBean.getInput())) {
                    mSearchBean.setEntertainmentDataSize(size);
                }
            }

            @Override
            public void afterFilter(List list) {

            }

            @Override
            public void onUpdateTime(long time) {

            }
        });

        // The adapter uses the child fragment manager because the pages are nested inside this
        // fragment.
        shopAndDineAdapter = new ShopAndDineAdapter(getChildFragmentManager(), mContext, fragmentList);
        vp_list.setAdapter(shopAndDineAdapter);
        tl_type.setViewPager(vp_list);
        vp_list.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int pos) {
                // Records the selected tab in the global CoreData field and locally, before
                // inputSearch and setCuePoint read the local value.
                CoreData.SHOP_DINE_POSITION = pos;
                positionFromShopAndDine = CoreData.SHOP_DINE_POSITION;
                // Passes the stored keyword, so the "keyword changed" check fails and inputSearch
                // only runs setCuePoint to update the tab markers for the new tab.
                inputSearch(false, SharedPreferencesUtils.getShopAndDineSearchKeyWord(mContext));
                if (pos == 0) {
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SHOP_DINE_PROMO_SEARCH);
                }else if (pos == 1) {
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SHOP_DINE_SHOP_SEARCH);
                }  else if (pos == 2) {
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SHOP_DINE_DINE_SEARCH_DETAIL);
                } else if (pos ==3){
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SHOP_DINE_ENTER_SEARCH_DETAIL);
                }
                changeEditTextViewHint(pos);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // Selects the starting tab after the page listener is attached, so a change to a tab other
        // than 0 goes through onPageSelected.
        vp_list.setCurrentItem(positionFromShopAndDine);
        // A limit equal to the page count keeps all four pages retained off screen, so filterWord
        // reaches pages the user is not looking at.
        vp_list.setOffscreenPageLimit(fragmentList.size());
        vp_list.setOnTouchListener((v, event) -> {
            // Returning false leaves the touch to the pager's own handling.
            return false;
        });
        // Sets the hint for the starting tab directly, which covers tab 0 where selecting the
        // current item raises no page change.
        changeEditTextViewHint(positionFromShopAndDine);

        if (mSearchBean != null){
            // From here on, changes to the shared search object come to propertyChange.
            mSearchBean.addPropertyChangeListener(this);
        }

        if (mContext != null) {
            ((MainActivity) mContext).closeLoadingDialog();
        }
    }

    /**
     * Maps the tab index to a hint and a label, passes the hint to the activity and logs the label
     * as a search record; an index outside 0 to 3 sends two empty strings.
     */
    private void changeEditTextViewHint(int position) {
        String hintText = "";
        String uploadParam = "";
        switch (position) {
            case 0:
                hintText = mContext.getResources().getString(R.string.keyword_promotion_search);
                uploadParam = getString(R.string.promotion);
                break;
            case 1:
                hintText = mContext.getResources().getString(R.string.keyword_shop_search);
                uploadParam = getString(R.string.shop);
                break;
            case 2:
                hintText = mContext.getResources().getString(R.string.keyword_dine_search);
                uploadParam = getString(R.string.dine);
                break;
            case 3:
                hintText = mContext.getResources().getString(R.string.keyword_enterainment_search);
                uploadParam = getString(R.string.entertainment);
                break;
            default:
                break;
        }
        ((MainActivity) mContext).onShopDineTabChange(hintText);
        ((MainActivity) mContext).uploadRecordSearchKeyword(uploadParam,false,"");
    }

    /**
     * Searches when forced or when the keyword differs from the stored one, for example "tea"
     * against a stored "": it stores "tea", resets the shop, dine and entertainment counts to -1
     * and the flags, then filters every page. Otherwise it only refreshes the tab markers.
     */
    public void inputSearch(boolean isForceSearch, String inputString) {
        if ((isForceSearch) || (!StringUtils.isEquals(inputString, SharedPreferencesUtils.getShopAndDineSearchKeyWord(mContext)))) {
            SharedPreferencesUtils.setShopAndDineSearchKeyWord(mContext, inputString);
            if (mSearchBean != null) {
                mSearchBean.setCurrentPosition(vp_list.getCurrentItem());
                mSearchBean.setInput(inputString);
                mSearchBean.setShopDataSize(-1);
                mSearchBean.setDineDataSize(-1);
                mSearchBean.setEntertainmentDataSize(-1);
                mSearchBean.setCurrentHaveData(false);
                mSearchBean.setJump(false);
                // Every case makes the same call, so when the current item is 0 to 3 each page i
                // is filtered, not just the visible one.
                for (int i = 0; i < fragmentList.size(); i++) {
                    int position = vp_list.getCurrentItem();
                    switch (position) {
                        case 0:
                            ((ShopDineIntegrationSearchFragment) fragmentList.get(i)).filterWord(inputString);
                            break;
                        case 1:
                            ((ShopDineIntegrationSearchFragment) fragmentList.get(i)).filterWord(inputString);
                            break;
                        case 2:
                            ((ShopDineIntegrationSearchFragment) fragmentList.get(i)).filterWord(inputString);
                            break;
                        case 3:
                            ((ShopDineIntegrationSearchFragment) fragmentList.get(i)).filterWord(inputString);
                            break;
                        default:
                            break;
                    }
                }
            }
        } else {
            setCuePoint();
        }
    }

    /**
     * Filters only the page on screen, unlike inputSearch, which filters all four.
     */
    private void originalSearch(String inputString) {
        int position = vp_list.getCurrentItem();
        switch (position) {
            case 0:
                ((ShopDineIntegrationSearchFragment) fragmentList.get(vp_list.getCurrentItem())).filterWord(inputString);
                break;
            case 1:
                ((ShopDineIntegrationSearchFragment) fragmentList.get(vp_list.getCurrentItem())).filterWord(inputString);
                break;
            case 2:
                ((ShopDineIntegrationSearchFragment) fragmentList.get(vp_list.getCurrentItem())).filterWord(inputString);
                break;
            case 3:
                ((ShopDineIntegrationSearchFragment) fragmentList.get(vp_list.getCurrentItem())).filterWord(inputString);
                break;
            default:
                break;
        }
    }

    /**
     * Gives the label of the current tab, or "" when the pager or its adapter is not set or the
     * index is outside 0 to 3.
     */
    public String getTabViewText() {
        if (vp_list != null) {
            CustomViewPager viewPager = vp_list;
            if (viewPager.getAdapter() != null) {
                if (vp_list.getCurrentItem() == 0) {
                    return getString(R.string.promotion);
                } else if (vp_list.getCurrentItem() == 1) {
                    return getString(R.string.shop);
                } else if (vp_list.getCurrentItem() == 2) {
                    return getString(R.string.dine);
                } else if (vp_list.getCurrentItem() == 3) {
                    return getString(R.string.entertainment);
                }
            }
        }
        return "";
    }

    @Override
    protected int setTopToolBar() {
        return CoreData.TOPBAR_SHOP_DINE_KEYWORD_SEARCH_NEW;
    }

    @Override
    protected int setShowBottomBarIndex() {
        return 3;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the stored keyword means the next instance treats any non-empty input as new,
        // and nulling the shared object drops this session's counts and listener.
        SharedPreferencesUtils.setShopAndDineSearchKeyWord(mContext, "");
        ShopAndDineSearchObject.mShopAndDineSearchObject = null;
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Sorts each event by property name into the matching local count; events with any other
        // name leave the counts as they are.
        if (StringUtils.isEquals(event.getPropertyName(), "promotionDateSize")) {
            mPromotionDataSize = (int) event.getNewValue();
        } else {
            if (StringUtils.isEquals(event.getPropertyName(), "shopDataSize")) {
                mShopDataSize = (int) event.getNewValue();
            }else if (StringUtils.isEquals(event.getPropertyName(),"dineDataSize")){
                mDineDataSize = (int) event.getNewValue();
            } else{
                if (StringUtils.isEquals(event.getPropertyName(),"enterDataSize")){
                    mEntertainmentDataSize = (int) event.getNewValue();
                }
            }
        }

        // Acts only when all four tabs have reported, then rebuilds the list in tab order.
        if (mPromotionDataSize != -1 && mShopDataSize != -1 & mDineDataSize != -1 & mEntertainmentDataSize != -1) {
            mSearchDataSizeList.clear();
            mSearchDataSizeList.add(mPromotionDataSize);
            mSearchDataSizeList.add(mShopDataSize);
            mSearchDataSizeList.add(mDineDataSize);
            mSearchDataSizeList.add(mEntertainmentDataSize);
            int index = -1;
            mSearchBean.setCurrentHaveData(false);
            boolean isHaveData = false;
            // Finds the first tab with results, marks whether the current tab has any, and calls
            // hideShopSlidingTabLayout for each empty tab. Example: counts [0,5,0,2] on tab 0 give
            // index 1 and no data on the current tab, with tabs 0 and 2 hidden.
            for(int i=0;i<mSearchDataSizeList.size();i++) {
                if (mSearchDataSizeList.get(i) > 0) {
                    if (index == -1){
                        index = i;
                    }
                    // Keeps the stored position in step with the pager so the comparison below
                    // checks the tab really on screen.
                    if (mSearchBean.getCurrentPosition() != vp_list.getCurrentItem()){
                        mSearchBean.setCurrentPosition(vp_list.getCurrentItem());
                    }
                    if (i == mSearchBean.getCurrentPosition()){
                        isHaveData = true;
                        mSearchBean.setCurrentHaveData(true);
                    }
                }else {
                    CommonHKIA.hideShopSlidingTabLayout(tl_type, i);
                }
            }

            // When the current tab has results, the hide call runs for all four tabs so none is
            // marked.
            if (isHaveData){
                for (int i=0;i<mSearchDataSizeList.size();i++){
                    CommonHKIA.hideShopSlidingTabLayout(tl_type, i);
                }
            }else {
                // With a non-blank keyword and no results on the current tab, it jumps to the
                // first tab that has results (tab 1 in the example); that page change runs
                // onPageSelected and then setCuePoint.
                if (!StringUtils.isBlank(mSearchBean.getInput())) {
                    if (index >= 0){
                        vp_list.setCurrentItem(index);
                    }
                }else {
                    for (int i=0;i<mSearchDataSizeList.size();i++){
                        CommonHKIA.hideShopSlidingTabLayout(tl_type, i);
                    }
                }
            }

            if (mSearchBean != null) {
                // Marks the round of counting as finished; inputSearch sets this back to false
                // when a new search starts.
                mSearchBean.setJump(true);
            }
        }
    }

    /**
     * When the current tab has no results for the stored non-blank keyword, the current tab is
     * hidden and show runs for each other tab with a count above 0. A count of -1 is not above 0,
     * so a tab that has not reported gets no show call. In any other case all four tabs are
     * hidden.
     */
    private void setCuePoint(){
        if (mSearchBean != null){
            if (!mSearchBean.isCurrentHaveData() && !StringUtils.isBlank(mSearchBean.getInput()) && StringUtils.isEquals(mSearchBean.getInput(),SharedPreferencesUtils.getShopAndDineSearchKeyWord(mContext))){
                // Uses the tracked position, which onPageSelected updates before it reaches here.
                switch (positionFromShopAndDine){
                    case 0:
                        CommonHKIA.hideShopSlidingTabLayout(tl_type,0);
                        if (mSearchBean.getShopDataSize() > 0){
                            CommonHKIA.showShopSlidingTabLayout(tl_type,1);
                        }
                        if (mSearchBean.getDineDataSize() > 0){
                            CommonHKIA.showShopSlidingTabLayout(tl_type,2);
                        }
                        if (mSearchBean.getEntertainmentDataSize() > 0){
                            CommonHKIA.showShopSlidingTabLayout(tl_type,3);
                        }
                        break;
                    case 1:
                        CommonHKIA.hideShopSlidingTabLayout(tl_type,1);
                        if (mSearchBean.getPromotionDataSize() > 0){
                            CommonHKIA.showShopSlidingTabLayout(tl_type,0);
                        }
                        if (mSearchBean.getDineDataSize() > 0){
                            CommonHKIA.showShopSlidingTabLayout(tl_type,2);
                        }
                        if (mSearchBean.getEntertainmentDataSize() > 0){
                            CommonHKIA.showShopSlidingTabLayout(tl_type,3);
                        }
                        break;
                    case 2:
                        CommonHKIA.hideShopSlidingTabLayout(tl_type,2);
                        if (mSearchBean.getPromotionDataSize() > 0){
                            CommonHKIA.showShopSlidingTabLayout(tl_type,0);
                        }
                        if (mSearchBean.getShopDataSize() > 0){
                            CommonHKIA.showShopSlidingTabLayout(tl_type,1);
                        }
                        if (mSearchBean.getEntertainmentDataSize() > 0){
                            CommonHKIA.showShopSlidingTabLayout(tl_type,3);
                        }
                        break;
                    case 3:
                        CommonHKIA.hideShopSlidingTabLayout(tl_type,3);
                        if (mSearchBean.getPromotionDataSize() > 0){
                            CommonHKIA.showShopSlidingTabLayout(tl_type,0);
                        }
                        if (mSearchBean.getShopDataSize() > 0){
                            CommonHKIA.showShopSlidingTabLayout(tl_type,1);
                        }
                        if (mSearchBean.getDineDataSize() > 0){
                            CommonHKIA.showShopSlidingTabLayout(tl_type,2);
                        }
                        break;
                }
            }else {
                CommonHKIA.hideShopSlidingTabLayout(tl_type,0);
                CommonHKIA.hideShopSlidingTabLayout(tl_type,1);
                CommonHKIA.hideShopSlidingTabLayout(tl_type,2);
                CommonHKIA.hideShopSlidingTabLayout(tl_type,3);
            }
        }
    }

}
