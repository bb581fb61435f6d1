/*
 * Shows the entertainment brands held in static lists of ShopDineFragment, narrowed by the
 * location and category selections saved in shared preferences. It also opens the search screens
 * that edit those selections. onCreateView reads shopDineType from the arguments, and findView
 * wires the views and installs an empty adapter. getObject then picks up the shared lists, and
 * filter builds the visible list, updates the two selection labels and calls setList to install a
 * fresh adapter. The search entry points serialize the lists to JSON with Gson, pass them in a
 * Bundle, and set a static type on ShopKeywordSearchFragment before opening.
 */
package com.dordetia.myflight.ShopDine.Entertainment;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._AbstractFragment;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.FastScrollRecyclerViewItemDecoration;
import com.dordetia.myflight.R;
import com.dordetia.myflight.ShopDine.MapIndex;
import com.dordetia.myflight.ShopDine.Search.ShopDineCategoriesSearchFragment;
import com.dordetia.myflight.ShopDine.Search.ShopDineLocationSearchFragment;
import com.dordetia.myflight.ShopDine.Search.ShopKeywordSearchFragment;
import com.dordetia.myflight.ShopDine.ShopDineFragment;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.LogUtils;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.object.BrandsObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Each instance shows one list. It relies on the base class for mContext and curFraCategory.
 */
public class EntertainmentListFragment extends _AbstractFragment {

    View V;
    EntertainmentListAdapter entertainmentListAdapter;
    FastScrollRecyclerViewItemDecoration fastScrollDecoration;
    CustomTextView locationTextview, categoryTextview, noResultTextview;
    RecyclerView shopListView;
    RecyclerView.LayoutManager linearLayoutManager;
    /**
     * Builds the fast-scroll index maps: a default set for the empty list, and one for each
     * filtered brand list.
     */
    MapIndex mIndex = new MapIndex();
    RelativeLayout btn_locationSearch, btn_categoriesSearch;
    /**
     * Read from the "shopDineType" argument in onCreateView and forwarded to the location and
     * category search screens.
     */
    int shopDineType = 0;
    /**
     * Null until getObject runs. The search buttons and toShopKeywordSearchFragment do nothing
     * while it is null.
     */
    ArrayList<BrandsObject.Brands> shopObjectList;
    ArrayList<BrandsObject.CategoriesCategory> categoriesObjectList;
    ArrayList<BrandsObject.Areas> areaObjectList;

    ImageView shopbannerImageView;

    @Override
    protected int setShowBottomBarIndex() {
        return 2;
    }

    @Override
    protected int setTopToolBar() {
        return CoreData.TOPBAR_SHOP_DINE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is not retained, so a recreated instance rebuilds all of this state in
        // onCreateView from its arguments and the shared lists.
        setRetainInstance(false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only logs visibility. Any exception, including one from the base call, is swallowed.
        try {
            super.setUserVisibleHint(isVisibleToUser);
            if (isVisibleToUser) {
                // code on visible
                LogUtils.debug("Rowan", "Type:" + shopDineType + "_at setUserVisibleHint isVisible");

            } else {
                // code on invisible
                LogUtils.debug("Rowan", "Type:" + shopDineType + "_at setUserVisibleHint is NOT Visible");
            }
        } catch (Exception e) {

        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        V = inflater.inflate(R.layout.fragment_dine_list, container, false);

        // getArguments() must be non-null here; a missing key gives 0.
        shopDineType = getArguments().getInt("shopDineType");

        // Cleared so the click guards stay closed until getObject assigns the shared list.
        shopObjectList = null;
        // findView must run first, because filter reaches setList and setLocationCategoryText,
        // which use the views it looks up.
        findView(V);
        getObject();

        return V;
    }

    public void getObject() {
        // These are the shared lists themselves, so filter sees whatever ShopDineFragment holds
        // right now. If the brand list is null nothing is filtered, and the empty adapter from
        // findView stays.
        shopObjectList = ShopDineFragment.entertainmentObject;
        categoriesObjectList = ShopDineFragment.entertainmentCategoriesObjectList;
        areaObjectList = ShopDineFragment.areaObjectList;

        //Do Filter
        filter();
    }

    public void findView(View V) {
        shopListView = (RecyclerView) V.findViewById(R.id.lv_fragment_shop);
        locationTextview = (CustomTextView) V.findViewById(R.id.tv_view_shop_location);
        categoryTextview = (CustomTextView) V.findViewById(R.id.tv_view_shop_categories);
        shopbannerImageView = (ImageView) V.findViewById(R.id.iv_shop_banner);
        noResultTextview = (CustomTextView) V.findViewById(R.id.tv_fragment_shop);

        btn_locationSearch = (RelativeLayout) V.findViewById(R.id.rl_view_shop_location);
        btn_categoriesSearch = (RelativeLayout) V.findViewById(R.id.rl_view_shop_categories);

        btn_locationSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shopObjectList != null) {
                    // Writes a static field before the screen opens, so the keyword search
                    // screen's type changes for every reader, not only for this flow.
                    ShopKeywordSearchFragment.shopDineType = 3;
                    ShopDineLocationSearchFragment shopDineLocationSearchFragment = new ShopDineLocationSearchFragment();
                    final Bundle bundle = new Bundle();
                    // The receiver gets the area list as JSON text rather than a shared reference.
                    bundle.putString("areaObjectList", new Gson().toJson(areaObjectList));
                    bundle.putInt("shopDineType", shopDineType);
                    shopDineLocationSearchFragment.setArguments(bundle);
                    // The tap is dropped if the fragment is no longer attached to an activity.
                    if(getActivity() != null) {
                        ((MainActivity) getActivity()).addFragment(shopDineLocationSearchFragment);
                    }
                }

            }
        });

        btn_categoriesSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (shopObjectList != null) {
                    ShopKeywordSearchFragment.shopDineType = 3;
                    ShopDineCategoriesSearchFragment shopDineCategoriesSearchFragment = new ShopDineCategoriesSearchFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("categoriesObjectList", new Gson().toJson(categoriesObjectList));
                    bundle.putInt("shopDineType", shopDineType);
                    shopDineCategoriesSearchFragment.setArguments(bundle);
                    if(getActivity() != null) {
                        ((MainActivity) getActivity()).addFragment(shopDineCategoriesSearchFragment);
                    }
                }

            }
        });

        linearLayoutManager = new LinearLayoutManager(getActivity());
        shopListView.setLayoutManager(linearLayoutManager);
        // Null brand and area lists make getItemCount zero, so this placeholder shows no rows
        // until setList replaces it.
        entertainmentListAdapter = new EntertainmentListAdapter(getActivity(), null, null, LocaleManger.getCurrentLanguage(getActivity(), 0), mIndex.setDefaultIndexes(), curFraCategory);
        shopListView.setAdapter(entertainmentListAdapter);

        FastScrollRecyclerViewItemDecoration decoration = new FastScrollRecyclerViewItemDecoration(mContext);
        // Keeps exactly one fast-scroll decoration attached. On the first call the field is null
        // and nothing is removed.
        if (fastScrollDecoration != null)
            shopListView.removeItemDecoration(fastScrollDecoration);
        fastScrollDecoration = decoration;
        shopListView.addItemDecoration(decoration);
        shopListView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Fills the two filter labels from the saved selections. A 999 in a selection list chooses the
     * matching "all" text.
     */
    public void setLocationCategoryText() {
        if(getActivity() != null) {
            ArrayList<BrandsObject.Areas> Areases = areaObjectList;
            ArrayList<Integer> locationSearchList = SharedPreferencesUtils.getEntertainmentLocationSearchHistory(getActivity());

            if (locationSearchList.contains(999)) {
                locationTextview.setText(getActivity().getString(R.string.all_location));
            } else {
                ArrayList<String> areaString = new ArrayList<String>();
                // Names follow areaObjectList order, not selection order. This branch needs
                // areaObjectList to be non-null.
                for (int i = 0; i < Areases.size(); i++) {
                    int AreaID = Areases.get(i).id;
                    if (locationSearchList.contains(AreaID)) {
                        areaString.add(Areases.get(i).name);
                    }
                }

                // Ids 4 and 5 add the restricted and non-restricted labels after any area names.
                // For example, selections [1, 4] with area 1 named T1 give "T1," followed by the
                // restricted label.
                if (locationSearchList.contains(4)) {
                    areaString.add(getActivity().getResources().getString(R.string.restricted_area));
                }

                if (locationSearchList.contains(5)) {
                    areaString.add(getActivity().getResources().getString(R.string.non_restricted_area));
                }

                locationTextview.setText(TextUtils.join(",", areaString));
            }

            ArrayList<BrandsObject.CategoriesCategory> categories = categoriesObjectList;
            ArrayList<Integer> categorySearchList = SharedPreferencesUtils.getEntertainmentCategoriesSearchHistory(getActivity());
            ArrayList<String> categoryString = new ArrayList<String>();
            // Same rule as for locations: 999 shows the all-categories text, otherwise matching
            // category names are joined in categoriesObjectList order.
            if (categorySearchList.contains(999)) {
                categoryTextview.setText(getActivity().getString(R.string.all_categories));
            } else {
                for (int i = 0; i < categories.size(); i++) {
                    int CategoryID = categories.get(i).id;
                    if (categorySearchList.contains(CategoryID)) {
                        categoryString.add(categories.get(i).name);
                    }
                }

                categoryTextview.setText(TextUtils.join(",", categoryString));
            }
        }
    }


    /**
     * Makes two passes over the shared brands. The location pass keeps a brand on its first
     * matching shop, and the category pass then drops brands with no selected category. Brands
     * without shops never pass, and 999 gets no special handling here.
     */
    public void filter() {
        if (shopObjectList != null) {
            if(getActivity() != null) {
                //FILTER BY LOCATION
                ArrayList<Integer> locationSearchHistoryList = SharedPreferencesUtils.getEntertainmentLocationSearchHistory(getActivity());

                ArrayList<BrandsObject.Brands> bobj = shopObjectList;
                ArrayList<BrandsObject.Brands> tempobj = new ArrayList<BrandsObject.Brands>();

                for (Iterator<BrandsObject.Brands> it = bobj.iterator(); it.hasNext(); ) {
                    BrandsObject.Brands brandsbrand = it.next();
                    // Each brand is added at most once: the loop breaks on the first matching
                    // shop, and the contains checks guard against repeats.
                    for (int z = 0; z < brandsbrand.shops.size(); z++) {
                        // there is SHOP within RESTRICTED AREA
                        if ((locationSearchHistoryList.contains(4)) && (!locationSearchHistoryList.contains(5))) {
                            if (locationSearchHistoryList.contains(brandsbrand.shops.get(z).area_id) && brandsbrand.shops.get(z).restricted) {
                                if (!tempobj.contains(brandsbrand)) {
                                    tempobj.add(brandsbrand);
                                    break;
                                }
                            }
                        } else if ((!locationSearchHistoryList.contains(4)) && (locationSearchHistoryList.contains(5))) {
                            // there is SHOP within NON-RESTRICTED AREA
                            if (locationSearchHistoryList.contains(brandsbrand.shops.get(z).area_id) && !brandsbrand.shops.get(z).restricted) {
                                if (!tempobj.contains(brandsbrand)) {
                                    tempobj.add(brandsbrand);
                                    break;
                                }
                            }

                        } else {
                            // there is RESTRICTED AREA n NON-RESTRICTED AREA
                            if (locationSearchHistoryList.size() == 2) {
                                // With exactly [4, 5] selected, any brand with at least one shop
                                // is kept, whatever its areas.
                                if ((locationSearchHistoryList.contains(4)) && (locationSearchHistoryList.contains(5))) {
                                    if (!tempobj.contains(brandsbrand)) {
                                        tempobj.add(brandsbrand);
                                        break;
                                    }
                                } else {
                                    // Other two-id selections keep the brand when the shop's area
                                    // is selected, the same test as the fallback below.
                                    if (locationSearchHistoryList.contains(brandsbrand.shops.get(z).area_id) && !tempobj.contains(brandsbrand)) {
                                        tempobj.add(brandsbrand);
                                        break;
                                    }
                                }
                            }


                            // Fallback when both flags or neither are selected: a plain area
                            // match. For example, [1, 2] keeps a brand with any shop in area 1 or
                            // 2.
                            if (locationSearchHistoryList.contains(brandsbrand.shops.get(z).area_id) && !tempobj.contains(brandsbrand)) {
                                tempobj.add(brandsbrand);
                                break;
                            }
                        }


                    }
                }


                //FILTER BY CATEGORY
                ArrayList<Integer> categorySearchList = SharedPreferencesUtils.getEntertainmentCategoriesSearchHistory(getActivity());

                // Removing through the iterator avoids the ConcurrentModificationException that
                // tempobj.remove would raise during the loop.
                for (Iterator<BrandsObject.Brands> it = tempobj.iterator(); it.hasNext(); ) {
                    BrandsObject.Brands brandsbrand = it.next();
                    // Starts true, so a brand with an empty category list is removed.
                    Boolean remove = true;
                    for (int k = 0; k < brandsbrand.categories.size(); k++) {
                        if (categorySearchList.contains(brandsbrand.categories.get(k))) {
                            if (tempobj.contains(brandsbrand)) {
                                remove = false;
                                break;
                            }
                        }
                    }

                    if (remove) {
                        it.remove();
                    }
                }

                // The labels are refreshed before the list is replaced, and both use the same
                // saved selections.
                setLocationCategoryText();
                setList(tempobj);
            }

        }
    }

    /**
     * Always builds a fresh adapter instead of calling updateList. The fast-scroll index is
     * computed from bBrands, so the index matches the filtered rows. The no-result text is shown
     * only when bBrands is null or empty.
     */
    public void setList(ArrayList<BrandsObject.Brands> bBrands) {
        noResultTextview.setVisibility(bBrands == null || bBrands.isEmpty() ? View.VISIBLE : View.GONE);
        shopListView.setVisibility(View.VISIBLE);

        entertainmentListAdapter = new EntertainmentListAdapter(getActivity(), bBrands, areaObjectList, LocaleManger.getCurrentLanguage(getActivity(), 0), mIndex.setBrandsIndex(bBrands), curFraCategory);
        // A fresh layout manager carries no scroll state, so each filter shows the list from its
        // first row.
        linearLayoutManager = new LinearLayoutManager(getActivity());
        shopListView.setLayoutManager(linearLayoutManager);
        shopListView.setAdapter(entertainmentListAdapter);

        FastScrollRecyclerViewItemDecoration decoration = new FastScrollRecyclerViewItemDecoration(mContext);
        if (fastScrollDecoration != null)
            shopListView.removeItemDecoration(fastScrollDecoration);
        fastScrollDecoration = decoration;
        shopListView.addItemDecoration(decoration);
        shopListView.setItemAnimator(new DefaultItemAnimator());

    }

    /**
     * Unlike the location and category buttons, this passes type 3 in the bundle and sends the
     * full unfiltered brand list.
     */
    public void toShopKeywordSearchFragment(){
        if(shopObjectList != null){
            ShopKeywordSearchFragment shopKeywordSearchFragment = new ShopKeywordSearchFragment();
            final Bundle bundle = new Bundle();
            bundle.putInt("shopDineType",3);
            bundle.putString("shopObjectList", new Gson().toJson(shopObjectList));
            bundle.putString("areaObjectList", new Gson().toJson(areaObjectList));
            // The promotion key is present only when the shared promotion object is set, so the
            // receiver must allow it to be missing.
            if(ShopDineFragment.promotionListResponseObject != null){
                bundle.putString("promotionListResponseObject", new Gson().toJson(ShopDineFragment.promotionListResponseObject));
            }
            shopKeywordSearchFragment.setArguments(bundle);
            if(getActivity() != null) {
                ((MainActivity) getActivity()).addFragment(shopKeywordSearchFragment);
            }
        }
    }

    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setTopToolBar();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
