/*
 * Shows the shop-and-dine keyword search screen: a four-tab strip (promotion, shop, dine,
 * entertainment) over one RecyclerView whose adapter is rebuilt whenever the tab, the brand data
 * or the promotion list changes. The static shopDineType holds the selected tab and drives every
 * branch. setAdapter is the hub: for tab 0 it uses the promotion list, and for tabs 1 to 3 it
 * takes the per-type brand lists held statically on ShopDineFragment and narrows them through
 * filter() with the location and category choices saved in SharedPreferences. Brand data is
 * fetched through the map SDK only when ShopDineFragment has none cached, then split by
 * brandsObjectFilter. Promotions come through Retrofit, and the typed keyword is kept in
 * tempKeyword so each new adapter is filtered again.
 */
package com.dordetia.myflight.ShopDine.Search;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.flyco.tablayout.OnTabSelectListener;
import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._AbstractFragment;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.ShopDine.Promotion.PromotionKeywordSearchAdapter;
import com.dordetia.myflight.ShopDine.ShopDineFragment;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.object.BrandsObject;
import com.dordetia.myflight.Utils.object.PromotionListResponseObject;
import com.fensara.mapsdk.external.JSONResponseCallback;
import com.fensara.mapsdk.external.PMPMapSDK;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShopKeywordSearchFragment extends _AbstractFragment {

    View V;
    /**
     * Area list from the arguments, replaced by the SDK's area list once brandsObjectFilter runs;
     * setLocationCategoryText reads it, so it must be non-null by the time filter() reaches that
     * call.
     */
    ArrayList<BrandsObject.Areas> areaObjectList;
    /**
     * Starts as the brands passed in the arguments, but setAdapter overwrites it for tabs 1 to 3
     * with the full per-type list and filter() then replaces that with the narrowed copy; the
     * location and category buttons only open their screens while it is non-null.
     */
    ArrayList<BrandsObject.Brands> shopObjectList;
    /**
     * Category list for the current tab, taken from ShopDineFragment in setAdapter and passed as
     * JSON to the category screen.
     */
    ArrayList<BrandsObject.CategoriesCategory> categoriesObjectList;
    /**
     * Three category-id lists built in brandsObjectFilter; index 0 sorts brands into shop, 1 into
     * dine and 2 into entertainment.
     */
    ArrayList<ArrayList> categoriesIdList;
    /**
     * Promotions for tab 0; null until they arrive from the arguments or from getPromotionList,
     * which requests them again for as long as this stays null.
     */
    ArrayList<PromotionListResponseObject> promotionListResponseObject;
    ArrayList<Integer> areasIdList;
    ShopKeywordSearchAdapter shopKeywordSearchAdapter;
    PromotionKeywordSearchAdapter promotionKeywordSearchAdapter;
    RelativeLayout btn_categoriesSearch;
    RelativeLayout btn_locationSearch;
    RecyclerView shopListView;
    LinearLayoutManager linearLayoutManager;
    CustomTextView noResultView;
    CustomTextView locationTextview;
    CustomTextView categoryTextview;
    SlidingTabLayout tl_type;
    LinearLayout ll_view_location_categories;
    /**
     * Selected tab: 0 promotion, 1 shop, 2 dine, 3 entertainment; static so it outlives this
     * fragment's view while a location or category screen is open.
     */
    public static int shopDineType = 0;
    /**
     * Set just before opening the location or category screen so that the next onCreateView keeps
     * shopDineType instead of reading it from the arguments; cleared there after one use.
     */
    public static boolean isGotoLocation = false;
    public static boolean isPromotionAdapter = true;
    /**
     * Tab labels by position, filled in onCreateView in the same order as the shopDineType values.
     */
    String[] tabTitles = new String[4];
    /**
     * Last keyword passed to filterWord; setAdapter reapplies it to every adapter it builds, so a
     * tab switch does not lose the search.
     */
    String tempKeyword = "";

    @Override
    protected int setShowBottomBarIndex() {
        return 2;
    }

    @Override
    protected int setTopToolBar() {
        return CoreData.TOPBAR_SHOP_DINE_KEYWORD_SEARCH;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is not retained across configuration changes, so a recreated fragment
        // rebuilds its lists from the arguments and the statics.
        setRetainInstance(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A keyword left in CoreData by another screen is shown in the top bar and applied once,
        // then cleared so a later resume does not apply it again.
        if (!CoreData.FLIGHT_HISTORY_SEARCH_WORD.isEmpty()) {
            ((MainActivity) getActivity()).et_top_bar.setText(CoreData.FLIGHT_HISTORY_SEARCH_WORD);
            filterWord(CoreData.FLIGHT_HISTORY_SEARCH_WORD);
            CoreData.FLIGHT_HISTORY_SEARCH_WORD = "";
            // Moving the cursor in the top bar is best effort; any exception from it is ignored.
            try {
                ((MainActivity) getActivity()).et_top_bar.CustomSetSelection();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        V = inflater.inflate(R.layout.fragment_shop_keyword_search, container, false);

        // Coming back from the location or category screen keeps the tab that was active;
        // otherwise the caller's shopDineType argument picks it. getArguments() must not be null
        // here.
        if (isGotoLocation) {
            isGotoLocation = false;
        } else {
            shopDineType = getArguments().getInt("shopDineType");

        }

        // The promotion JSON is optional; when it is absent the list stays null and
        // getPromotionList fetches it once tab 0 is selected.
        if (getArguments().getString("promotionListResponseObject") != null) {
            promotionListResponseObject = new Gson().fromJson(getArguments().getString("promotionListResponseObject"), new TypeToken<ArrayList<PromotionListResponseObject>>() {
            }.getType());
        }
        // Gson returns null for a missing key, which leaves the list null.
        shopObjectList = new Gson().fromJson(getArguments().getString("shopObjectList"), new TypeToken<ArrayList<BrandsObject.Brands>>() {
        }.getType());
        areaObjectList = new Gson().fromJson(getArguments().getString("areaObjectList"), new TypeToken<ArrayList<BrandsObject.Areas>>() {
        }.getType());

        // The order must match the shopDineType values, because the tab listener indexes tabTitles
        // by position and setCurrentTab takes shopDineType as a position.
        tabTitles[0] = getActivity().getResources().getString(R.string.promotion);
        tabTitles[1] = getActivity().getResources().getString(R.string.shop);
        tabTitles[2] = getActivity().getResources().getString(R.string.dine);
        tabTitles[3] = getActivity().getResources().getString(R.string.entertainment);

        // Fetches brands only when ShopDineFragment has none cached; the callback calls
        // setAdapter, which uses the views that findView looks up.
        getBrandGson();
        findView(V);
        return V;
    }

    public void findView(final View V) {
        noResultView = V.findViewById(R.id.tv_fragment_keyword_shop);
        shopListView = V.findViewById(R.id.lv_fragment_keyword_shop);

        linearLayoutManager = new LinearLayoutManager(getActivity());
        shopListView.setLayoutManager(linearLayoutManager);

        tl_type = V.findViewById(R.id.td_fragment__shop_search);
        btn_locationSearch = V.findViewById(R.id.rl_view_shop_location);
        btn_categoriesSearch = V.findViewById(R.id.rl_view_shop_categories);
        ll_view_location_categories = V.findViewById(R.id.ll_view_location_categories);
        locationTextview = V.findViewById(R.id.tv_view_shop_location);
        categoryTextview = V.findViewById(R.id.tv_view_shop_categories);

        // First fill of the list for the starting tab, done before the listeners are attached.
        setAdapter();

        btn_locationSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (shopObjectList != null) {

                    // Marks the return trip so onCreateView keeps the current tab.
                    isGotoLocation = true;

                    ShopDineLocationSearchFragment shopDineLocationSearchFragment = new ShopDineLocationSearchFragment();
                    Bundle bundle = new Bundle();

                    // The area list and tab travel as JSON and an int, the same form in which this
                    // fragment reads its own arguments.
                    bundle.putString("areaObjectList", new Gson().toJson(areaObjectList));
                    bundle.putInt("shopDineType", shopDineType);
                    shopDineLocationSearchFragment.setArguments(bundle);
                    if (getActivity() != null)
                        ((MainActivity) getActivity()).addFragment(shopDineLocationSearchFragment);
                }

            }
        });

        btn_categoriesSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shopObjectList != null) {
                    isGotoLocation = true;
                    ShopDineCategoriesSearchFragment shopDineCategoriesSearchFragment = new ShopDineCategoriesSearchFragment();
                    Bundle bundle = new Bundle();

                    // The category screen gets only the current tab's categories, as chosen in the
                    // last setAdapter.
                    bundle.putString("categoriesObjectList", new Gson().toJson(categoriesObjectList));
                    bundle.putInt("shopDineType", shopDineType);
                    shopDineCategoriesSearchFragment.setArguments(bundle);
                    if (getActivity() != null)
                        ((MainActivity) getActivity()).addFragment(shopDineCategoriesSearchFragment);
                }
            }
        });

        // Tab changes rebuild the list and report the new tab to MainActivity for its
        // accessibility text and keyword record.
        tl_type.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {

                // Reselecting the current type does nothing, so the list is not rebuilt or
                // recorded twice.
                if (shopDineType != position) {
                    synchronized (this) {
                        shopDineType = position;

                    }

                    // Tab 0 goes through getPromotionList, which uses the held promotions or
                    // fetches them first; the other tabs rebuild straight from the brand lists.
                    if (position == 0) {
                        getPromotionList(true);
                    } else {
                        setAdapter();
                    }

                    String contentDescription = "";
                    String tabText = "";
                    // The label is compared with each localized string to pick an accessibility
                    // description and a fixed English name for the keyword record; an unmatched
                    // label leaves both empty.
                    String text = tabTitles[position];

                    if (text.equals(mContext.getResources().getString(R.string.promotion))) {
                        contentDescription = mContext.getResources().getString(R.string.keyword_promotion_search);
                        tabText = "Promotion";
                    } else if (text.equals(mContext.getResources().getString(R.string.entertainment))) {
                        contentDescription = mContext.getResources().getString(R.string.keyword_enterainment_search);
                        tabText = "Entertainment";
                    } else if (text.equals(mContext.getResources().getString(R.string.shop))) {
                        contentDescription = mContext.getResources().getString(R.string.keyword_shop_search);
                        tabText = "Shop";
                    } else if (text.equals(mContext.getResources().getString(R.string.dine))) {
                        contentDescription = mContext.getResources().getString(R.string.keyword_dine_search);
                        tabText = "Dine";
                    }

                    ((MainActivity) mContext).onShopDineTabChange(contentDescription);

                    ((MainActivity) mContext).uploadRecordSearchKeyword(tabText, false, "");
                }
            }

            @Override
            public void onTabReselect(int position) {
            }
        });

        // Tabs are built from tabTitles with no pager attached. setCurrentTab then marks the tab
        // held in shopDineType; any selection it reports is ignored by the listener because the
        // position is unchanged.
        tl_type.setViewPager(null, tabTitles);
        tl_type.setCurrentTab(shopDineType);
    }

    /**
     * Maps the current page of ShopDineFragment's pager to an English tab name, from 0 Promotion
     * through 3 Entertainment. Returns an empty string when the pager or its adapter is missing,
     * or when the page is outside 0 to 3.
     */
    public String getTabViewText() {
        String tabText = "";
        if (ShopDineFragment.vp_list != null && ShopDineFragment.vp_list.getAdapter() != null) {
            if (ShopDineFragment.vp_list.getCurrentItem() == 0) {
                tabText = "Promotion";
            } else if (ShopDineFragment.vp_list.getCurrentItem() == 1) {
                tabText = "Shop";
            } else if (ShopDineFragment.vp_list.getCurrentItem() == 2) {
                tabText = "Dine";
            } else if (ShopDineFragment.vp_list.getCurrentItem() == 3) {
                tabText = "Entertainment";
            }
        }

        return tabText;
    }

    /**
     * Writes the saved location and category choices for the current tab into the two filter
     * labels. Tab 0 has no saved choices, so both labels end up empty; areaObjectList and
     * categoriesObjectList must be non-null.
     */
    public void setLocationCategoryText() {
        if (getActivity() != null) {
            ArrayList<BrandsObject.Areas> Areases = areaObjectList;
            ArrayList<Integer> locationSearchList;
            switch (shopDineType) {
                case 1:
                    locationSearchList = SharedPreferencesUtils.getShopLocationSearchHistory(mContext);
                    break;
                case 2:
                    locationSearchList = SharedPreferencesUtils.getDineLocationSearchHistory(mContext);
                    break;
                case 3:
                    locationSearchList = SharedPreferencesUtils.getEntertainmentLocationSearchHistory(mContext);
                    break;
                default:
                    locationSearchList = new ArrayList<>();
                    break;
            }

            // A 999 in the saved list shows the all-locations text and skips the per-area names.
            if (locationSearchList.contains(999)) {
                locationTextview.setText(getActivity().getString(R.string.all_location));
            } else {
                int AreaID;
                ArrayList<String> areaString = new ArrayList<>();

                // Names follow the order of areaObjectList, not the order of the saved ids; saved
                // ids with no matching area add nothing.
                for (int i = 0; i < Areases.size(); i++) {
                    AreaID = Areases.get(i).id;

                    if (locationSearchList.contains(AreaID)) {
                        areaString.add(Areases.get(i).name);
                    }
                }

                // Saved 4 and 5 add the restricted and non-restricted labels after the area names.
                // Example: saved [2, 5] with area 2 named Gate gives Gate followed by the
                // non-restricted label, joined by a comma.
                if (locationSearchList.contains(4)) {
                    areaString.add(getActivity().getResources().getString(R.string.restricted_area));
                }
                if (locationSearchList.contains(5)) {
                    areaString.add(getActivity().getResources().getString(R.string.non_restricted_area));
                }

                locationTextview.setText(TextUtils.join(",", areaString));
            }

            ArrayList<BrandsObject.CategoriesCategory> categories = categoriesObjectList;
            ArrayList<Integer> categorySearchList;

            switch (shopDineType) {
                case 1:
                    categorySearchList = SharedPreferencesUtils.getShopCategoriesSearchHistory(mContext);
                    break;
                case 2:
                    categorySearchList = SharedPreferencesUtils.getDineCategoriesSearchHistory(mContext);
                    break;
                case 3:
                    categorySearchList = SharedPreferencesUtils.getEntertainmentCategoriesSearchHistory(mContext);
                    break;
                default:
                    categorySearchList = new ArrayList<>();
                    break;
            }

            int CategoryID;
            ArrayList<String> categoryString = new ArrayList<>();

            // As with locations, 999 shows the all-categories text; otherwise the names of
            // matching categories are comma-joined in list order, and a failure reading a name
            // just skips it.
            if (categorySearchList.contains(999)) {
                categoryTextview.setText(getActivity().getString(R.string.all_categories));
            } else {
                for (int i = 0; i < categories.size(); i++) {
                    CategoryID = categories.get(i).id;
                    if (categorySearchList.contains(CategoryID)) {
                        try {
                            categoryString.add(categories.get(i).name);
                        } catch (Exception e) {
                        }

                    }
                }
                categoryTextview.setText(TextUtils.join(",", categoryString));
            }
        }
    }

    /**
     * Rebuilds the list adapter for shopDineType. The bar holding the location and category
     * buttons is hidden for promotions and shown for the brand tabs.
     */
    private void setAdapter() {

        ll_view_location_categories.setVisibility(View.GONE);

        if (shopDineType == 0) {
            // The promotion list may still be null here, for instance after a failed fetch.
            promotionKeywordSearchAdapter = new PromotionKeywordSearchAdapter(getActivity(), promotionListResponseObject, LocaleManger.getCurrentLanguage(getActivity(), 0), this);
            shopListView.setAdapter(promotionKeywordSearchAdapter);

            // Reapplies the saved keyword and records the promotion category; with no keyword,
            // curFraCategory keeps whatever value it had before.
            if (!TextUtils.isEmpty(tempKeyword)) {
                promotionKeywordSearchAdapter.filterList(tempKeyword);
                curFraCategory = "Promotion";

                ((MainActivity) getActivity()).uploadRecordSearchKeyword(curFraCategory, false, "");
            }

        } else {
            ll_view_location_categories.setVisibility(View.VISIBLE);

            // Each brand tab starts from the full per-type lists held on ShopDineFragment, so
            // filter() always narrows the complete set rather than an earlier result.
            switch (shopDineType) {
                case 1: {
                    curFraCategory = "Shop";
                    categoriesObjectList = ShopDineFragment.shopCategoriesObjectList;
                    shopObjectList = ShopDineFragment.shopObject;
                    filter();
                    break;
                }
                case 2: {
                    curFraCategory = "Dine";
                    categoriesObjectList = ShopDineFragment.dinCeategoriesObjectList;
                    shopObjectList = ShopDineFragment.dineObject;
                    filter();
                    break;
                }
                case 3: {
                    curFraCategory = "Entertainment";
                    categoriesObjectList = ShopDineFragment.entertainmentCategoriesObjectList;
                    shopObjectList = ShopDineFragment.entertainmentObject;
                    filter();
                    break;
                }
            }
            // The adapter gets the narrowed list. With an empty keyword it keeps that whole list;
            // otherwise filterList runs before the adapter is attached to the view.
            shopKeywordSearchAdapter = new ShopKeywordSearchAdapter(getActivity(), shopObjectList, areaObjectList, LocaleManger.getCurrentLanguage(getActivity(), 0), this, curFraCategory);
            if (!TextUtils.isEmpty(tempKeyword)) {
                shopKeywordSearchAdapter.filterList(tempKeyword);
            }
            shopListView.setAdapter(shopKeywordSearchAdapter);
        }
    }

    @Override
    public void onDestroy() {
        ((MainActivity) getActivity()).uploadRecordSearchKeyword(curFraCategory, false, "");
        super.onDestroy();
    }

    /**
     * Applies a keyword to whichever adapters exist and keeps it for the next setAdapter. Both
     * adapters are filtered because the promotion adapter stays assigned after a switch to a brand
     * tab.
     */
    public void filterWord(String s) {
        tempKeyword = s;
        if (promotionKeywordSearchAdapter != null)
            promotionKeywordSearchAdapter.filterList(s);
        if (shopKeywordSearchAdapter != null)
            shopKeywordSearchAdapter.filterList(s);
    }

    /**
     * Narrows shopObjectList for the current tab to brands that pass the saved location choice and
     * then the saved category choice, refreshes the filter labels, and stores the result back in
     * shopObjectList. Does nothing if shopObjectList is null or the fragment is detached.
     */
    public void filter() {
        if (shopObjectList != null && getActivity() != null) {
            ArrayList<Integer> locationSearchHistoryList;

            switch (shopDineType) {
                case 1:
                    locationSearchHistoryList = SharedPreferencesUtils.getShopLocationSearchHistory(getContext());
                    break;
                case 2:
                    locationSearchHistoryList = SharedPreferencesUtils.getDineLocationSearchHistory(getContext());
                    break;
                case 3:
                    locationSearchHistoryList = SharedPreferencesUtils.getEntertainmentLocationSearchHistory(getContext());
                    break;
                default:
                    locationSearchHistoryList = new ArrayList<>();
                    break;
            }

            // Location pass: a brand is copied into tempobj on the first shop that qualifies, and
            // the inner loop then breaks. A brand with no shops is never kept, and an empty saved
            // list keeps nothing.
            ArrayList<BrandsObject.Brands> bobj = shopObjectList;
            ArrayList<BrandsObject.Brands> tempobj = new ArrayList<>();

            // 4 and 5 in the location history select restricted and non-restricted areas
            for (BrandsObject.Brands brandsbrand : bobj) {
                for (int z = 0; z < brandsbrand.shops.size(); z++) {
                    // With 4 and 5 and nothing else saved, every brand that has a shop is kept;
                    // with other ids as well, only a shop whose area_id is saved qualifies.
                    // Example: saved [4, 5, 12] keeps a brand with a shop in area 12.
                    if (locationSearchHistoryList.contains(4) && locationSearchHistoryList.contains(5)) {
                        if (locationSearchHistoryList.size() == 2) {
                            if (!tempobj.contains(brandsbrand)) {
                                tempobj.add(brandsbrand);
                                break;
                            }
                        } else if (locationSearchHistoryList.contains(brandsbrand.shops.get(z).area_id)) {
                            if (!tempobj.contains(brandsbrand)) {
                                tempobj.add(brandsbrand);
                                break;
                            }
                        }
                    } else if (locationSearchHistoryList.contains(4) && !locationSearchHistoryList.contains(5)) {
                        if (locationSearchHistoryList.contains(brandsbrand.shops.get(z).area_id)) {
                            if (brandsbrand.shops.get(z).restricted) {
                                if (!tempobj.contains(brandsbrand)) {
                                    tempobj.add(brandsbrand);
                                    break;
                                }
                            }
                        } else {
                            if (brandsbrand.shops.get(z).restricted) {
                                if (!tempobj.contains(brandsbrand)) {
                                    tempobj.add(brandsbrand);
                                    break;
                                }
                            }
                        }
                    } else if (locationSearchHistoryList.contains(5) && !locationSearchHistoryList.contains(4)) {
                        if (locationSearchHistoryList.contains(brandsbrand.shops.get(z).area_id)) {
                            if (!brandsbrand.shops.get(z).restricted) {
                                if (!tempobj.contains(brandsbrand)) {
                                    tempobj.add(brandsbrand);
                                    break;
                                }
                            }
                        } else {
                            if (!brandsbrand.shops.get(z).restricted) {
                                if (!tempobj.contains(brandsbrand)) {
                                    tempobj.add(brandsbrand);
                                    break;
                                }
                            }
                        }
                    } else {
                        // With neither 4 nor 5 saved, a brand is kept if any of its shops has an
                        // area_id in the saved list.
                        if (locationSearchHistoryList.contains(brandsbrand.shops.get(z).area_id)) {
                            if (!tempobj.contains(brandsbrand)) {
                                tempobj.add(brandsbrand);
                                break;
                            }
                        }
                    }
                }
            }


            ArrayList<Integer> categorySearchList;

            switch (shopDineType) {
                case 1:
                    categorySearchList = SharedPreferencesUtils.getShopCategoriesSearchHistory(getContext());
                    break;
                case 2:
                    categorySearchList = SharedPreferencesUtils.getDineCategoriesSearchHistory(getContext());
                    break;
                case 3:
                    categorySearchList = SharedPreferencesUtils.getEntertainmentCategoriesSearchHistory(getContext());
                    break;
                default:
                    categorySearchList = new ArrayList<>();
                    break;
            }

            Boolean remove;

            // Category pass: a brand survives only if at least one of its category ids is in the
            // tab's saved list, so an empty saved list or a brand with no categories removes it.
            // Removal goes through the iterator to avoid a ConcurrentModificationException.
            // Example: saved [10] keeps a brand with categories [3, 10].
            for (Iterator<BrandsObject.Brands> it = tempobj.iterator(); it.hasNext(); ) {
                BrandsObject.Brands brandsbrand = it.next();
                remove = true;
                for (int k = 0; k < brandsbrand.categories.size(); k++) {
                    if (categorySearchList.contains(brandsbrand.categories.get(k)) && tempobj.contains(brandsbrand)) {
                        remove = false;
                        break;
                    }
                }
                if (remove)
                    it.remove();
            }

            // The labels are updated from the saved choices before the narrowed list replaces
            // shopObjectList; setAdapter then builds its adapter from that list.
            setLocationCategoryText();
            shopObjectList = tempobj;
        }
    }

    /**
     * Loads brand data once through the map SDK when ShopDineFragment has none cached, showing the
     * activity's loading dialog until the response arrives. When data is already cached, nothing
     * is fetched here.
     */
    public void getBrandGson() {
        if (ShopDineFragment.brandsObject == null) {

            if (getActivity() != null) {
                ((MainActivity) getActivity()).showLoadingDialog();
            }
            PMPMapSDK.getBrandsDataAsync(new JSONResponseCallback() {
                @Override
                public void onJSONResponse(String response) {
                    // The loading dialog opened above is closed whatever the response holds.
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).closeLoadingDialog();
                    }
                    // A null parse result leaves the cache null, so the next fragment instance
                    // asks the SDK again.
                    ShopDineFragment.brandsObject = new Gson().fromJson(response, BrandsObject.class);

                    // With no data, an alert is shown whose OK button forwards the first
                    // bottom-tab view to MainActivity.onClick before closing the dialog.
                    if (ShopDineFragment.brandsObject == null) {
                        if (getActivity() != null) {
                            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                            alertDialogBuilder.setMessage(" PMPMapSDK " + "getBrandsDataAsync" + " null");
                            alertDialogBuilder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    View view = getActivity().findViewById(R.id.ll_menu_main_bottom_tab1);
                                    ((MainActivity) getActivity()).onClick(view);
                                    dialog.dismiss();
                                }
                            });
                            final AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                        }
                    } else {
                        // Valid data is split into the per-type lists, and the list is rebuilt
                        // only for the brand tabs, since tab 0 shows promotions.
                        brandsObjectFilter();
                        if (getActivity() != null && shopDineType != 0) {
                            setAdapter();
                        }
                    }
                }
            });
        }
    }

    /**
     * Splits the cached brand data into the static shop, dine and entertainment lists on
     * ShopDineFragment and replaces areaObjectList with the SDK's areas. Brands are first sorted
     * by name, ignoring case, in place in the shared list, so each per-type list keeps that order.
     */
    public void brandsObjectFilter() {
        if (ShopDineFragment.brandsObject != null) {
            ArrayList<BrandsObject.Brands> bobj = ShopDineFragment.brandsObject.brands;
            Collections.sort(bobj, new Comparator<BrandsObject.Brands>() {
                @Override
                public int compare(BrandsObject.Brands o1, BrandsObject.Brands o2) {
                    return o1.name.compareToIgnoreCase(o2.name);
                }
            });

            areasIdList = new ArrayList<Integer>();
            categoriesIdList = new ArrayList<ArrayList>();
            // The three lists are new objects on each call, so anything still holding the earlier
            // lists keeps their old contents.
            ShopDineFragment.shopObject = new ArrayList<BrandsObject.Brands>();
            ShopDineFragment.dineObject = new ArrayList<BrandsObject.Brands>();
            ShopDineFragment.entertainmentObject = new ArrayList<BrandsObject.Brands>();

            areaObjectList = ShopDineFragment.brandsObject.areas;

            for (BrandsObject.Areas areas : areaObjectList) {
                areasIdList.add(areas.id);
            }

            // Index i of categoriesIdList holds getShopCategoryId(i); the loop below reads 0 for
            // shop, 1 for dine and 2 for entertainment.
            for (int i = 0; i < 3; i++) {
                categoriesIdList.add(ShopDineFragment.brandsObject.getShopCategoryId(i));
            }

            // A brand joins every group that any of its categories falls in, and the contains
            // checks stop it being added twice when several of its categories hit one group.
            // Example: categories [7, 20], with 7 in group 0 and 20 in group 1, put the brand in
            // both the shop and dine lists.
            for (BrandsObject.Brands brands : bobj) {
                for (Integer categoryId : brands.categories) {
                    if (categoriesIdList.get(0).contains(categoryId)) {
                        if (!ShopDineFragment.shopObject.contains(brands)) {
                            ShopDineFragment.shopObject.add(brands);
                        }
                    }
                    if (categoriesIdList.get(1).contains(categoryId)) {
                        if (!ShopDineFragment.dineObject.contains(brands)) {
                            ShopDineFragment.dineObject.add(brands);
                        }
                    }
                    if (categoriesIdList.get(2).contains(categoryId)) {
                        if (!ShopDineFragment.entertainmentObject.contains(brands)) {
                            ShopDineFragment.entertainmentObject.add(brands);
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows promotions for tab 0. The adapter is built at once when a list is already held;
     * otherwise it is built after a Retrofit request to the CMS for the current language.
     */
    public void getPromotionList(final Boolean showLoadingDialog) {

        if (promotionListResponseObject != null) {
            setAdapter();
        } else {

            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            Call<ArrayList<PromotionListResponseObject>> call = apiService.GET_PROMOTION_LIST(CoreData.CMS_URL + "api/getLocalPromos", LocaleManger.getCurrentLanguage(getActivity(), 0));
            call.enqueue(new Callback<ArrayList<PromotionListResponseObject>>() {
                @Override
                public void onResponse(Call<ArrayList<PromotionListResponseObject>> call, Response<ArrayList<PromotionListResponseObject>> response) {
                    // Retrofit delivers this on the main thread on Android, and body() is null for
                    // an unsuccessful HTTP status, which leaves the list null. setAdapter reads
                    // shopDineType, so it builds for whichever tab is current when the reply
                    // lands.
                    promotionListResponseObject = response.body();

                    if (getActivity() != null) {
                        setAdapter();
                    }
                }

                // On failure the promotion tab shows no results and the list stays null, so the
                // next switch to the promotion tab sends the request again.
                @Override
                public void onFailure(Call<ArrayList<PromotionListResponseObject>> call, Throwable t) {
                    if (getActivity() != null && shopDineType == 0) {
                        setAdapter();
                    }
                }
            });
        }
    }

    /**
     * Covers a fragment shown again through show/hide rather than resume: a pending keyword from
     * CoreData is put in the top bar, applied once and then cleared.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && !CoreData.FLIGHT_HISTORY_SEARCH_WORD.isEmpty()) {
            ((MainActivity) getActivity()).et_top_bar.setText(CoreData.FLIGHT_HISTORY_SEARCH_WORD);
            filterWord(CoreData.FLIGHT_HISTORY_SEARCH_WORD);
            CoreData.FLIGHT_HISTORY_SEARCH_WORD = "";
        }
    }

    /**
     * Shows either the no-result text or the list, never both; true shows the list.
     */
    public void updateLayout(Boolean haveContent) {
        if (haveContent) {
            noResultView.setVisibility(View.GONE);
            shopListView.setVisibility(View.VISIBLE);
        } else {
            noResultView.setVisibility(View.VISIBLE);
            shopListView.setVisibility(View.GONE);
        }
    }
}
