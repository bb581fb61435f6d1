/*
 * Shows the dine brands filtered by the user's saved location and category choices. onCreateView
 * inflates the layout once, wires the two search buttons and installs an empty adapter, then
 * getObject reads the shared brand, area and category lists kept as static fields on
 * ShopDineFragment. filter keeps brands whose shops match the location history, including the
 * restricted / non-restricted codes 4 and 5, then those with a matching category, updates the two
 * header texts and builds a fresh adapter through setList. The search buttons and
 * toShopKeywordSearchFragment pass the lists as Gson JSON strings in the new fragment's arguments.
 */
package com.dordetia.myflight.ShopDine.Dine;

import android.annotation.TargetApi;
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
import java.util.regex.Pattern;

public class DineListFragment extends _AbstractFragment {
    View V;
    RecyclerView shopListView;
    DineListAdapter dineListAdapter;
    FastScrollRecyclerViewItemDecoration fastScrollDecoration;
    RecyclerView.LayoutManager linearLayoutManager;
    CustomTextView locationTextview;
    CustomTextView categoryTextview;
    ImageView shopbannerImageView;
    RelativeLayout btn_locationSearch;
    RelativeLayout btn_categoriesSearch;
    ArrayList<BrandsObject.CategoriesCategory> categoriesObjectList;
    CustomTextView noResultTextview;
    /**
     * Builds the fast-scroll index: default indexes for the empty adapter in findView, and
     * brand-based indexes in setList.
     */
    MapIndex mIndex = new MapIndex();
    /**
     * Stays null until getObject copies ShopDineFragment.dineObject; every click handler and
     * filter check it so nothing opens before data exists.
     */
    ArrayList<BrandsObject.Brands> shopObjectList;
    ArrayList<BrandsObject.Areas> areaObjectList;
    /**
     * Read from the arguments in onCreateView; selectCate maps 1, 2 and 3 to the shop, dine and
     * entertainment category lists.
     */
    int shopDineType = 0;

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
        // Not retained across configuration changes, so the cached V below lives only as long as
        // this fragment instance.
        setRetainInstance(false);

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        // Any exception from super or the logging is swallowed and the method returns.
        try {
            super.setUserVisibleHint(isVisibleToUser);
            if (isVisibleToUser) {
                LogUtils.debug("Kim", "Type:" + shopDineType + "_at setUserVisibleHint isVisible");
            } else {
                LogUtils.debug("Kim", "Type:" + shopDineType + "_at setUserVisibleHint is NOT Visible");
            }
        } catch (Exception e) {
            return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired only on the first call; later calls return the same V so
        // the list and header state survive.
        if (V == null) {
            V = inflater.inflate(R.layout.fragment_dine_list, container, false);

            // getInt returns 0 when the key is missing, which selects no category list in
            // selectCate.
            shopDineType = getArguments().getInt("shopDineType");
            shopObjectList = null;
            findView(V);

            getObject();
        } else {
            // A view can have only one parent, so the cached V is detached from its old container
            // before it is returned again; otherwise adding it would throw IllegalStateException.
            ViewGroup parent = (ViewGroup) V.getParent();
            if (parent != null) {
                parent.removeView(V);
            }
        }
        return V;
    }

    /**
     * The order matters: selectCate must set categoriesObjectList before filter, because filter
     * calls setLocationCategoryText, which walks that list unless the category history contains
     * 999.
     */
    public void getObject() {
        shopObjectList = ShopDineFragment.dineObject;
        areaObjectList = ShopDineFragment.areaObjectList;
        selectCate();
        filter();
    }

    public void selectCate() {
        if (shopDineType == 1) {
            categoriesObjectList = ShopDineFragment.shopCategoriesObjectList;
        } else if (shopDineType == 2) {
            categoriesObjectList = ShopDineFragment.dinCeategoriesObjectList;
        } else if (shopDineType == 3) {
            categoriesObjectList = ShopDineFragment.entertainmentCategoriesObjectList;
        }
    }

    public void findView(View V) {
        shopListView = (RecyclerView) V.findViewById(R.id.lv_fragment_shop);
        locationTextview = (CustomTextView) V.findViewById(R.id.tv_view_shop_location);
        categoryTextview = (CustomTextView) V.findViewById(R.id.tv_view_shop_categories);
        shopbannerImageView = (ImageView) V.findViewById(R.id.iv_shop_banner);
        noResultTextview = (CustomTextView) V.findViewById(R.id.tv_fragment_shop);
        btn_locationSearch = (RelativeLayout) V.findViewById(R.id.rl_view_shop_location);
        btn_categoriesSearch = (RelativeLayout) V.findViewById(R.id.rl_view_shop_categories);
        // Acts only after getObject found brands. It sets the static
        // ShopKeywordSearchFragment.shopDineType to 2, which other screens share, and passes the
        // areas as JSON along with this fragment's own shopDineType.
        btn_locationSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (shopObjectList != null) {
                    ShopKeywordSearchFragment.shopDineType = 2;
                    ShopDineLocationSearchFragment shopDineLocationSearchFragment = new ShopDineLocationSearchFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("areaObjectList", new Gson().toJson(areaObjectList));
                    bundle.putInt("shopDineType", shopDineType);
                    shopDineLocationSearchFragment.setArguments(bundle);
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).addFragment(shopDineLocationSearchFragment);
                    }

                }
            }
        });
        btn_categoriesSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (shopObjectList != null) {
                    ShopKeywordSearchFragment.shopDineType = 2;
                    ShopDineCategoriesSearchFragment shopDineCategoriesSearchFragment = new ShopDineCategoriesSearchFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("categoriesObjectList", new Gson().toJson(categoriesObjectList));
                    bundle.putInt("shopDineType", shopDineType);
                    shopDineCategoriesSearchFragment.setArguments(bundle);
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).addFragment(shopDineCategoriesSearchFragment);
                    }

                }
            }
        });
        if (getActivity() != null) {

        }
        // A placeholder adapter with null lists shows no rows; setList replaces it once filtered
        // data exists.
        linearLayoutManager = new LinearLayoutManager(getActivity());
        shopListView.setLayoutManager(linearLayoutManager);
        dineListAdapter = new DineListAdapter(getActivity(), null, null,
                LocaleManger.getCurrentLanguage(getActivity(), 0), mIndex.setDefaultIndexes(), curFraCategory);
        shopListView.setAdapter(dineListAdapter);
        FastScrollRecyclerViewItemDecoration decoration = new FastScrollRecyclerViewItemDecoration(getContext());
        // The previous decoration is removed before the new one is added so only one fast-scroll
        // decoration draws on the list.
        if (fastScrollDecoration != null)
            shopListView.removeItemDecoration(fastScrollDecoration);
        fastScrollDecoration = decoration;
        shopListView.addItemDecoration(decoration);
        shopListView.setItemAnimator(new DefaultItemAnimator());

    }

    /**
     * Fills the two header texts from the saved histories. Example: location history [1,4] with
     * areas {1:"T1", 2:"T2"} gives "T1," followed by the restricted_area string; 999 anywhere
     * shows all_location instead. Area names follow the order of areaObjectList, not of the
     * history.
     */
    public void setLocationCategoryText() {

        if (getActivity() != null) {
            ArrayList<BrandsObject.Areas> Areases = areaObjectList;
            ArrayList<Integer> locationSearchList = SharedPreferencesUtils.getDineLocationSearchHistory(getActivity());
            if (locationSearchList.contains(999)) {
                locationTextview.setText(getActivity().getString(R.string.all_location));
            } else {
                ArrayList<String> areaString = new ArrayList<>();
                for (int i = 0; i < Areases.size(); i++) {
                    int AreaID = Areases.get(i).id;

                    if (locationSearchList.contains(AreaID)) {
                        areaString.add(Areases.get(i).name);
                    }
                }
                // Codes 4 and 5 are not area ids; they are appended as labels after the matched
                // area names.
                if (locationSearchList.contains(4)) {
                    areaString.add(getActivity().getResources().getString(R.string.restricted_area));
                }
                if (locationSearchList.contains(5)) {
                    areaString.add(getActivity().getResources().getString(R.string.non_restricted_area));
                }
                locationTextview.setText(TextUtils.join(",", areaString));
            }
            ArrayList<BrandsObject.CategoriesCategory> categories = categoriesObjectList;
            ArrayList<Integer> categorySearchList = SharedPreferencesUtils.getDineCategoriesSearchHistory(getActivity());
            ArrayList<String> categoryString = new ArrayList<>();
            if (categorySearchList.contains(999)) {
                categoryTextview.setText(getActivity().getString(R.string.all_categories));
            } else {
                // Categories are listed in the order of categoriesObjectList, and any history id
                // with no match is left out of the text.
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

    public void filter() {
        // Does nothing until brands are loaded and the fragment is attached; the header texts and
        // list then stay as they were.
        if (shopObjectList != null && getActivity() != null) {
            ArrayList<Integer> locationSearchHistoryList = SharedPreferencesUtils.getDineLocationSearchHistory(getContext());
            ArrayList<BrandsObject.Brands> bobj = shopObjectList;
            ArrayList<BrandsObject.Brands> tempobj = new ArrayList<>();
            Iterator<BrandsObject.Brands> it = bobj.iterator();
            BrandsObject.Brands brandsbrand;
            // A brand is considered shop by shop and added at most once, at its first matching
            // shop; brands with no shops are never added. Examples: history [1,4] keeps a brand
            // only if one of its area-1 shops is restricted; [1,5] only if one is not restricted;
            // [4,5] keeps every brand that has a shop; [1,2,4,5] keeps brands with a shop in area
            // 1 or 2.
            while (it.hasNext()) {
                brandsbrand = it.next();
                for (int z = 0; z < brandsbrand.shops.size(); z++) {
                    if (locationSearchHistoryList.contains(4) && !locationSearchHistoryList.contains(5)) {
                        if (locationSearchHistoryList.contains(brandsbrand.shops.get(z).area_id) && brandsbrand.shops.get(z).restricted) {
                            if (!tempobj.contains(brandsbrand)) {
                                tempobj.add(brandsbrand);
                                break;
                            }
                        }

                    } else {

                        if (!locationSearchHistoryList.contains(4) && locationSearchHistoryList.contains(5)) {

                            if (locationSearchHistoryList.contains(brandsbrand.shops.get(z).area_id) && !brandsbrand.shops.get(z).restricted) {
                                if (!tempobj.contains(brandsbrand)) {
                                    tempobj.add(brandsbrand);
                                    break;
                                }
                            }

                        } else {
                            // Only a two-entry history holding exactly 4 and 5 matches every brand
                            // regardless of area. Any other history with both or neither code
                            // falls through to the plain area match below.
                            if (locationSearchHistoryList.size() == 2) {

                                if (locationSearchHistoryList.contains(4) && locationSearchHistoryList.contains(5)) {
                                    if (!tempobj.contains(brandsbrand)) {
                                        tempobj.add(brandsbrand);
                                        break;
                                    }

                                } else {
                                    if (locationSearchHistoryList.contains(brandsbrand.shops.get(z).area_id)) {
                                        if (!tempobj.contains(brandsbrand)) {
                                            tempobj.add(brandsbrand);
                                            break;
                                        }
                                    }


                                }
                            }
                            if (locationSearchHistoryList.contains(brandsbrand.shops.get(z).area_id)) {
                                if (!tempobj.contains(brandsbrand)) {
                                    tempobj.add(brandsbrand);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            // Second pass: a brand survives only if at least one of its category ids is in the
            // category history. Removal goes through the iterator so the list can shrink while it
            // is walked without a ConcurrentModificationException.
            ArrayList<Integer> categorySearchList = SharedPreferencesUtils.getDineCategoriesSearchHistory(getActivity());
            it = tempobj.iterator();
            while (it.hasNext()) {
                brandsbrand = it.next();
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

            // The headers are refreshed on every filter run, before the list is rebuilt from the
            // surviving brands.
            setLocationCategoryText();
            setList(tempobj);
        }
    }

    /**
     * Shows the result list, and the no-result text only when bBrands is empty.
     */
    public void setList(ArrayList<BrandsObject.Brands> bBrands) {
        noResultTextview.setVisibility(bBrands.isEmpty() ? View.VISIBLE : View.GONE);
        shopListView.setVisibility(View.VISIBLE);
        // Replaces the adapter, layout manager and decoration with new instances each time, rather
        // than calling updateList, and builds the fast-scroll index from the same bBrands shown.
        dineListAdapter = new DineListAdapter(getActivity(), bBrands, areaObjectList,
                LocaleManger.getCurrentLanguage(getActivity(), 0), mIndex.setBrandsIndex(bBrands), curFraCategory);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        shopListView.setLayoutManager(linearLayoutManager);
        shopListView.setAdapter(dineListAdapter);
        FastScrollRecyclerViewItemDecoration decoration = new FastScrollRecyclerViewItemDecoration(getContext());
        if (fastScrollDecoration != null)
            shopListView.removeItemDecoration(fastScrollDecoration);
        fastScrollDecoration = decoration;
        shopListView.addItemDecoration(decoration);
        shopListView.setItemAnimator(new DefaultItemAnimator());
    }

    @TargetApi(19)
    public ArrayList<BrandsObject.Brands> sortBrandListForDine(ArrayList<BrandsObject.Brands> list) {
        if (list == null) {
            return new ArrayList<>();
        } else {

            ArrayList<BrandsObject.Brands> result = list;
            if (!LocaleManger.getCurrentLanguage(getActivity(), 0).equals("en")) {
                Pattern p = Pattern.compile("[^a-zA-Z]"); //match a non-alphabet char
                for (int i = 0; i < list.size(); i++) {
                    String firstChar = String.valueOf(list.get(i).name.charAt(0));
                    if (!p.matcher(firstChar).find()) {
                        break;
                    }
                }
                // move every item from index 24 onwards to the front of the list
                int first_chinese_index = 24;
                // Lists of 24 items or fewer give a count of zero or less, so nothing moves.
                // Example: 26 items a to z give 2 moves, z then y to the front, ending as y, z, a
                // to x, so the moved tail keeps its order.
                int numberOfSwapItem = result.size() - first_chinese_index;
                for (int j = 0; j < numberOfSwapItem; j++) {
                    BrandsObject.Brands tempObject = result.get(result.size() - 1);
                    result.remove(result.size() - 1);
                    result.add(0, tempObject);
                }
            }
            return result;
        }
    }

    /**
     * Always marks the search as dine (type 2) and passes brands and areas as JSON; the promotion
     * list is added only when ShopDineFragment has one.
     */
    public void toShopKeywordSearchFragment() {
        if (shopObjectList != null) {
            ShopKeywordSearchFragment shopKeywordSearchFragment = new ShopKeywordSearchFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("shopDineType", 2);
            bundle.putString("shopObjectList", new Gson().toJson(shopObjectList));
            bundle.putString("areaObjectList", new Gson().toJson(areaObjectList));
            if (ShopDineFragment.promotionListResponseObject != null) {
                bundle.putString("promotionListResponseObject", new Gson().toJson(ShopDineFragment.promotionListResponseObject));
            }
            shopKeywordSearchFragment.setArguments(bundle);
            if (getActivity() != null) {
                ((MainActivity) getActivity()).addFragment(shopKeywordSearchFragment);
            }

        }
    }

    @Override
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
