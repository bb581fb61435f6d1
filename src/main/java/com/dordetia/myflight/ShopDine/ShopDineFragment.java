/*
 * Hosts the four-page shop and dine pager (promotion, shop, dine, entertainment) and loads the
 * brand catalogue that three of those pages list. onCreateView clears brandsObject, starts an
 * async fetch through PMPMapSDK, then finds the views and builds the adapter. When the JSON
 * arrives, brandsObjectFilter splits brands into shop, dine and entertainment lists by category
 * id, sorts them, seeds empty search histories and tells the adapter to push the data to its
 * pages. Results live in public static fields that the adapter reads directly, so each load
 * replaces what every reader sees. The current page is mirrored into
 * ShopKeywordSearchFragment.shopDineType and CoreData.SHOP_DINE_POSITION so onResume and other
 * screens can restore it.
 */
package com.dordetia.myflight.ShopDine;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.flyco.tablayout.OnTabSelectListener;
import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.Gson;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._AbstractFragment;
import com.dordetia.myflight.CommonUI.CustomViewPager;
import com.dordetia.myflight.CommonUI.ViewPagerScrollListener;
import com.dordetia.myflight.R;
import com.dordetia.myflight.ShopDine.Dine.DineListFragment;
import com.dordetia.myflight.ShopDine.Entertainment.EntertainmentListFragment;
import com.dordetia.myflight.ShopDine.Promotion.PromotionListFragment;
import com.dordetia.myflight.ShopDine.Search.ShopKeywordSearchFragment;
import com.dordetia.myflight.ShopDine.Shop.ShopListFragment;
import com.dordetia.myflight.Utils.BrandsCompareHelper;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.SCCharacterParser;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.object.BrandsObject;
import com.dordetia.myflight.Utils.object.PromotionListResponseObject;
import com.fensara.mapsdk.external.JSONResponseCallback;
import com.fensara.mapsdk.external.PMPMapSDK;

import java.util.ArrayList;

public class ShopDineFragment extends _AbstractFragment {

    View rootView ;
    SlidingTabLayout tl_type;
    /**
     * Static so other classes can reach the pager; it points at the views of the most recently
     * created instance.
     */
    public static CustomViewPager vp_list;
    /**
     * Filled by toKeywordFragment from the promotion page just before a keyword search is opened.
     */
    public static ArrayList<PromotionListResponseObject> promotionListResponseObject;
    ShopDineListTabAdapter shopdineListTabAdapter;
    /**
     * Parsed brand data; null means no load has finished, and getBrandGson only fetches while it
     * is null.
     */
    public static BrandsObject brandsObject;
    public static ArrayList<BrandsObject.Areas> areaObjectList;

    /**
     * Rebuilt by brandsObjectFilter; a brand whose categories span several groups appears in more
     * than one of these lists as the same object.
     */
    public static ArrayList<BrandsObject.Brands> dineObject;
    public static ArrayList<BrandsObject.Brands> entertainmentObject;
    public static ArrayList<BrandsObject.Brands> shopObject;
    /**
     * Category groups 0, 1 and 2 of brandsObject.categories, taken in dine, shop and entertainment
     * field order as assigned in brandsObjectFilter.
     */
    public static ArrayList<BrandsObject.CategoriesCategory> dinCeategoriesObjectList;
    public static ArrayList<BrandsObject.CategoriesCategory> shopCategoriesObjectList;
    public static ArrayList<BrandsObject.CategoriesCategory> entertainmentCategoriesObjectList;
    /**
     * Ids of every area in the order brandsObject.areas lists them; the base of the default
     * location search histories.
     */
    ArrayList<Integer> areasIdList;
    /**
     * Three inner lists of category ids from getShopCategoryId(0..2): index 0 is shop, 1 dine, 2
     * entertainment.
     */
    ArrayList<ArrayList> categoriesIdList;


    private ViewPagerScrollListener viewPagerScrollListener;

    /**
     * Read from the showBackArrow argument in onCreateView; stays false when there are no
     * arguments.
     */
    boolean shouldShowBackButton = false;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setRetainInstance(false);
        // Each new instance starts on the promotion page.
        CoreData.SHOP_DINE_POSITION = 0;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Restarts the promotion page's handler only when the fragment is shown again with page 0
        // on screen; hiding it does nothing here.
        if (!hidden){
            if (vp_list.getCurrentItem() == 0){
                PromotionListFragment.startHandler();
            }
        }

        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {


        super.onResume();
        // Clears the shared flight search word whenever this screen comes back.
        CoreData.FLIGHT_HISTORY_SEARCH_WORD = "";


        if (shouldShowBackButton) {
            // Failures here, such as a host that is not MainActivity, are swallowed and the arrow
            // is simply not shown.
            try {
                ((MainActivity) getActivity()).setTopToolBarBackArrow();
            } catch (Exception e) {

            }
        }

        // Returns to the tab last viewed, which the page and tab listeners store in
        // ShopKeywordSearchFragment.shopDineType.
        if (vp_list != null)
        vp_list.setCurrentItem(ShopKeywordSearchFragment.shopDineType);

    }

    @Override
    public void onStop() {
       super.onStop();
    }

    @Override
    protected int setShowBottomBarIndex(){
        return 2;
    }

    @Override
    protected int setTopToolBar(){
        return CoreData.TOPBAR_SHOP_DINE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        rootView = inflater.inflate(R.layout.fragment_shop_dine, container, false);
        // Clearing the cached data makes getBrandGson fetch again for every new view.
        brandsObject = null;
        // The fetch starts before findView creates shopdineListTabAdapter, which
        // brandsObjectFilter calls, so the callback must arrive after findView has run.
        getBrandGson();
        findView(rootView);


        try {
            // getArguments() may be null; the exception is ignored and the flag stays false.
            shouldShowBackButton = getArguments().getBoolean("showBackArrow", false);
        } catch (Exception e){
        }

        return rootView;
    }

    public void setViewPager() {


        // Passed through the adapter to the promotion page; onScroll(false) disables swiping
        // between the four pages and onScroll(true) turns it back on.
        viewPagerScrollListener = new ViewPagerScrollListener() {
            @Override
            public void onScroll(boolean baseCanScroll) {
                if (baseCanScroll){
                    vp_list.setPagingEnabled(true);
                } else {
                    vp_list.setPagingEnabled(false);
                }
            }
        };


        // The child fragment manager ties the pages' lifecycle to this fragment.
        shopdineListTabAdapter = new ShopDineListTabAdapter(getChildFragmentManager(), getContext(), viewPagerScrollListener);
        vp_list.setAdapter(shopdineListTabAdapter);


        vp_list.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                // SHOP_DINE_POSITION and shopDineType both get the new page, so onResume can
                // reselect it.
                CoreData.SHOP_DINE_POSITION = position;
                ShopKeywordSearchFragment.shopDineType = position;


                // Positions 0 to 3 follow the adapter's order: promotion, shop, dine,
                // entertainment.
                if (position == 0){
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SHOP_DINE_PROMOTION_TOP);
                } else if (position == 1){
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SHOP_DINE_SHOP_TOP);
                } else if (position == 2){
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SHOP_DINE_DINE_TOP);
                } else if (position == 3){
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SHOP_DINE_ENTER_TOP);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        tl_type.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Tab taps record the page in shopDineType only; SHOP_DINE_POSITION is updated by
                // onPageSelected.
                ShopKeywordSearchFragment.shopDineType = position;
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        // Bound after the adapter is set so the strip can read the four page titles.
        tl_type.setViewPager(vp_list);
        vp_list.setCurrentItem(0);

        vp_list.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent arg1) {
                // Returning false leaves the touch unconsumed, so the pager still handles swipes.
                return false;
            }
        });
    }


    public void findView(View rootView) {
        vp_list = (CustomViewPager) rootView.findViewById(R.id.vp_fragment_search);
        tl_type = (SlidingTabLayout) rootView.findViewById(R.id.shop_dine_tl);

        // setViewPager needs both views found above.
        setViewPager();

    }

    public void getBrandGson() {

        // The loading dialog opened here is closed in brandsObjectFilter when parsing yields an
        // object, and before the alert otherwise.
        if (brandsObject == null) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showLoadingDialog();
            }
            // The callback parses the JSON with Gson; a null result, such as from empty input,
            // shows an alert instead of filling the lists.
            PMPMapSDK.getBrandsDataAsync(new JSONResponseCallback() {
                @Override
                public void onJSONResponse(String s) {
                    brandsObject = new Gson().fromJson(s, BrandsObject.class);
                    if (brandsObject == null) {


                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).closeLoadingDialog();
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                            alertDialogBuilder.setMessage(" PMPMapSDK getBrandsDataAsync null");
                            alertDialogBuilder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int arg1) {
                                    // On OK, if the fragment is still attached, it simulates a
                                    // click on the bottom tab view ll_menu_main_bottom_tab1
                                    // through MainActivity.onClick.
                                    if (notFinish()) {
                                        if (isAdded()) {
                                            View shopDine = getActivity().findViewById(R.id.ll_menu_main_bottom_tab1);
                                            if (shopDine != null){
                                                ((MainActivity)getActivity()).onClick(shopDine);
                                            }
                                        }
                                    }
                                    // Any failure while dismissing is only printed.
                                    try {
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();

                        }
                    } else {
                            brandsObjectFilter();
                    }
                }
            });
        }
    }


    /**
     * Seeds each of the six saved search histories only while it is empty, so user-edited
     * histories are kept. Location histories are copies of areasIdList with 999 in front and the
     * values 4 and 5 inserted at indexes 4 and 5.
     */
    public void initSearchHistory() {
        if (getActivity() != null) {

                if (SharedPreferencesUtils.getShopLocationSearchHistory(getContext()).isEmpty()) {
                    // With area ids [10, 20, 30, 40] the list becomes [999, 10, 20, 30, 40], then
                    // [999, 10, 20, 30, 4, 40], then [999, 10, 20, 30, 4, 5, 40]; add(4, ...)
                    // needs at least three area ids or it throws IndexOutOfBoundsException.
                    ArrayList<Integer> locationHistoryList = new ArrayList<>(areasIdList);
                    locationHistoryList.add(0, 999);
                    locationHistoryList.add(4, 4);
                    locationHistoryList.add(5, 5);
                    SharedPreferencesUtils.setShopLocationSearchHistory(getActivity(), locationHistoryList);
                }
                if (SharedPreferencesUtils.getDineLocationSearchHistory(getContext()).isEmpty()) {
                    ArrayList<Integer> locationHistoryList = new ArrayList<>(areasIdList);
                    locationHistoryList.add(0, 999);
                    locationHistoryList.add(4, 4);
                    locationHistoryList.add(5, 5);
                    SharedPreferencesUtils.setDineLocationSearchHistory(getActivity(), locationHistoryList);
                }
                if (SharedPreferencesUtils.getEntertainmentLocationSearchHistory(getContext()).isEmpty()) {
                    ArrayList<Integer> locationHistoryList = new ArrayList<>(areasIdList);
                    locationHistoryList.add(0, 999);
                    locationHistoryList.add(4, 4);
                    locationHistoryList.add(5, 5);
                    SharedPreferencesUtils.setEntertainmentLocationSearchHistory(getActivity(), locationHistoryList);
                }

                if (SharedPreferencesUtils.getShopCategoriesSearchHistory(getActivity()).isEmpty()) {
                    // Unlike the location lists this takes the inner list itself, so the 999 is
                    // also added to categoriesIdList.get(0); it runs after brandsObjectFilter's
                    // matching loop has finished with that list.
                    ArrayList<Integer> categoryhistoryList = categoriesIdList.get(0);
                    categoryhistoryList.add(0, 999);
                    SharedPreferencesUtils.setShopCategoriesSearchHistory(getActivity(), categoryhistoryList);
                }
                if (SharedPreferencesUtils.getDineCategoriesSearchHistory(getActivity()).isEmpty()) {
                    ArrayList<Integer> categoryhistoryList = categoriesIdList.get(1);
                    categoryhistoryList.add(0, 999);
                    SharedPreferencesUtils.setDineCategoriesSearchHistory(getActivity(), categoryhistoryList);
                }
                if (SharedPreferencesUtils.getEntertainmentCategoriesSearchHistory(getActivity()).isEmpty()) {
                    ArrayList<Integer> categoryhistoryList = categoriesIdList.get(2);
                    categoryhistoryList.add(0, 999);
                    SharedPreferencesUtils.setEntertainmentCategoriesSearchHistory(getActivity(), categoryhistoryList);
                }
            }

    }

    /**
     * Rebuilds every derived list from brandsObject and does nothing if it is null. It needs
     * non-null brands and areas and at least three category groups, or it throws before the
     * loading dialog is closed.
     */
    public void brandsObjectFilter() {

        if (brandsObject != null) {
            ArrayList<BrandsObject.Brands> bobj = brandsObject.brands;

            // Fresh lists are created on each call, so anything still holding the old static lists
            // keeps the old data.
            areasIdList = new ArrayList<>();
            categoriesIdList = new ArrayList<>();
            shopObject = new ArrayList<>();
            dineObject = new ArrayList<>();
            entertainmentObject = new ArrayList<>();

            areaObjectList = brandsObject.areas;
            for (BrandsObject.Areas a : areaObjectList) {
                areasIdList.add(a.id);
            }

            shopCategoriesObjectList = brandsObject.categories.get(0).category;
            dinCeategoriesObjectList = brandsObject.categories.get(1).category;
            entertainmentCategoriesObjectList = brandsObject.categories.get(2).category;

            // Index i of categoriesIdList holds the ids of group i, which is what the matching
            // loop below checks.
            for (int i = 0; i < 3; i++) {
                categoriesIdList.add(brandsObject.getShopCategoryId(i));
            }


            SCCharacterParser parser = SCCharacterParser.getInstance();


            // Example: a brand with categories [12, 40], where 12 is a shop id and 40 a dine id,
            // is added once to shopObject and once to dineObject.
            for (BrandsObject.Brands b : bobj) {
                for (Integer categoryId : b.categories) {
                    if (categoriesIdList.get(0).contains(categoryId)) {
                        // The contains check stops a brand from joining one list twice when
                        // several of its ids fall in the same group; letterType and chinese are
                        // recomputed for each list it joins.
                        if (!shopObject.contains(b)) {
                            b.letterType = BrandsCompareHelper.getNameType(b.name);
                            // Only names of type 3 get a spelling from the parser stored in
                            // chinese.
                            if (b.letterType == 3) {
                                b.chinese = BrandsCompareHelper.getSpelling(b.name, parser);
                            }
                            shopObject.add(b);
                        }
                    }
                    if (categoriesIdList.get(1).contains(categoryId)) {
                        if (!dineObject.contains(b)) {
                            b.letterType = BrandsCompareHelper.getNameType(b.name);
                            if (b.letterType == 3) {
                                b.chinese = BrandsCompareHelper.getSpelling(b.name, parser);
                            }
                            dineObject.add(b);
                        }
                    }
                    if (categoriesIdList.get(2).contains(categoryId)) {
                        if (!entertainmentObject.contains(b)) {
                            b.letterType = BrandsCompareHelper.getNameType(b.name);
                            if (b.letterType == 3) {
                                b.chinese = BrandsCompareHelper.getSpelling(b.name, parser);
                            }
                            entertainmentObject.add(b);
                        }
                    }
                }
            }


            // Sorting waits until every brand has been collected; brandSort's result replaces each
            // field.
            dineObject = BrandsCompareHelper.brandSort(dineObject);
            shopObject = BrandsCompareHelper.brandSort(shopObject);
            entertainmentObject = BrandsCompareHelper.brandSort(entertainmentObject);


            // Histories are seeded before the pages pull the new lists, and the loading dialog
            // closes last.
            initSearchHistory();
            shopdineListTabAdapter.updateObjectToFragment();


            if (getActivity() instanceof MainActivity) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).closeLoadingDialog();
                }

            }
        }
    }

    /**
     * Opens the keyword search of whichever page is showing and sets the top bar field's hint and
     * accessibility description to that page's search text.
     */
    public void toKeywordFragment() {
        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SHOP_DINE_SHOP_SEARCH);
        int position = vp_list.getCurrentItem();
        // Runs for every page, so the promotion fragment must be registered at index 0 even when
        // another page is open.
        promotionListResponseObject = ((PromotionListFragment)shopdineListTabAdapter.getRegisteredFragment(0)).promotionListResponseObject;
        // Each case casts the registered fragment to the type the adapter places at that index.
        switch (position){
            //promotion
            case 0:
                ((PromotionListFragment)shopdineListTabAdapter.getRegisteredFragment(position)).toPromotionKeywordSearchFragment();

                if (getActivity() != null) {
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SHOP_DINE_PROMO_SEARCH);
                    ((MainActivity) getActivity()).et_top_bar.setContentDescription(getActivity().getResources().getString(R.string.keyword_promotion_search));
                    ((MainActivity) getActivity()).et_top_bar.setHint(getActivity().getResources().getString(R.string.keyword_promotion_search));
                }
                break;
            //shop
            case 1:
                ((ShopListFragment)shopdineListTabAdapter.getRegisteredFragment(position)).toShopKeywordSearchFragment();

                if (getActivity() != null) {
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SHOP_DINE_SHOP_SEARCH_DETAIL);
                    ((MainActivity) getActivity()).et_top_bar.setContentDescription(getActivity().getResources().getString(R.string.keyword_shop_search));
                    ((MainActivity) getActivity()).et_top_bar.setHint(getActivity().getResources().getString(R.string.keyword_shop_search));
                }
                break;
            case 2:
                ((DineListFragment)shopdineListTabAdapter.getRegisteredFragment(position)).toShopKeywordSearchFragment();

                if (getActivity() != null) {
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SHOP_DINE_DINE_SEARCH_DETAIL);
                    ((MainActivity) getActivity()).et_top_bar.setContentDescription(getActivity().getResources().getString(R.string.keyword_dine_search));
                    ((MainActivity) getActivity()).et_top_bar.setHint(getActivity().getResources().getString(R.string.keyword_dine_search));
                }
                break;
            case 3:
                ((EntertainmentListFragment)shopdineListTabAdapter.getRegisteredFragment(position)).toShopKeywordSearchFragment();

                if (getActivity() != null) {


                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SHOP_DINE_ENTER_SEARCH_DETAIL);
                    ((MainActivity) getActivity()).et_top_bar.setContentDescription(getActivity().getResources().getString(R.string.keyword_enterainment_search));
                    ((MainActivity) getActivity()).et_top_bar.setHint(getActivity().getResources().getString(R.string.keyword_enterainment_search));
                }
                break;


        }

    }

}
