/*
 * Shows the category filter screen for one shop type. onCreateView reads the arguments
 * "categoriesObjectList" (a JSON array of categories) and "shopDineType". findView then loads the
 * saved selection for that type from shared preferences and hands both lists to
 * ShopDineCategoriesSearchAdapter, which edits and stores the selection from there. findView
 * switches on shopDineType, so the argument must be read before findView is called.
 */
package com.dordetia.myflight.ShopDine.Category;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dordetia.myflight.Base._AbstractFragment;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.object.BrandsObject;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ShopDineCategoriesSearchFragment extends _AbstractFragment {
    CustomTextView hint;

    View V;
    RecyclerView shopdinesearchListView;
    LinearLayoutManager linearLayoutManager;
    /**
     * The adapter puts its "all" row into this same list object, so after findView it is one entry
     * longer than the parsed JSON.
     */
    public ArrayList<BrandsObject.CategoriesCategory> categoryObjectList ;
    public ShopDineCategoriesSearchAdapter shopDineCategoriesSearchAdapter;
    public String recordId;
    /**
     * Only 1, 2 and 3 pick a stored selection. Any other value leaves the adapter's history null.
     */
    int shopDineType = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is not kept across configuration changes, so a new instance parses the
        // arguments again.
        setRetainInstance(false);
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        V = inflater.inflate(R.layout.fragment_shop_dine_search, container, false);
        Gson gson = new Gson();
        // getArguments() must be set, because it is used here without a null check.
        String arrlist = getArguments().getString("categoriesObjectList");
        // The TypeToken keeps the generic element type, so Gson builds CategoriesCategory objects
        // rather than generic maps.
        Type type = new TypeToken<ArrayList<BrandsObject.CategoriesCategory>>(){}.getType();
        categoryObjectList = (ArrayList<BrandsObject.CategoriesCategory>) gson.fromJson( arrlist, type);
        shopDineType = getArguments().getInt("shopDineType");
        findView(V);
        // The analytics event is logged each time the view is created, not once per fragment.
        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SHOP_DINE_FLITER_CATE);
        return V;
    }
    @Override
    protected int setTopToolBar() {
        return CoreData.TOPBAR_SHOP_DINE_CATEGORIES_SEARCH;
    }

    public void findView(View v){
        hint = (CustomTextView) v.findViewById(R.id.tv_view_shop_dine_search_hint);
        hint.setText(R.string.txt_select_categories);
        shopdinesearchListView = (RecyclerView) v.findViewById(R.id.lv_shop_dine_search);

        // Stays null when shopDineType matches none of the cases.
        ArrayList<Integer> searchHistory = null;

            switch (shopDineType) {
                case 1:
                    searchHistory = SharedPreferencesUtils.getShopCategoriesSearchHistory(getContext());
                    break;
                case 2:
                    searchHistory = SharedPreferencesUtils.getDineCategoriesSearchHistory(getContext());
                    break;
                case 3:
                    searchHistory = SharedPreferencesUtils.getEntertainmentCategoriesSearchHistory(getContext());
                    break;
            }

        // The adapter keeps these exact list objects, so its changes show up in categoryObjectList
        // and in the loaded history.
        shopDineCategoriesSearchAdapter = new ShopDineCategoriesSearchAdapter(getActivity(), categoryObjectList, searchHistory, shopDineType, LocaleManger.getCurrentLanguage(getActivity(), 0));
        linearLayoutManager = new LinearLayoutManager(getActivity());
        shopdinesearchListView.setLayoutManager(linearLayoutManager);
        shopdinesearchListView.setAdapter(shopDineCategoriesSearchAdapter);
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    @Override
    public void onStop() {
        super.onStop();
    }
    @Override
    protected int setShowBottomBarIndex() {
        return 3;
    }

}
