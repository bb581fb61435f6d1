/*
 * Screen that lets the user choose categories for a shop, dine or entertainment filter.
 * onCreateView decodes a Gson category list and a type number from the arguments. findView then
 * loads the saved selection for that type and gives both to ShopDineCategoriesSearchAdapter, which
 * saves after every tap. The back key is caught in onResume, and the screen closes only when the
 * adapter accepts the current selection.
 */
package com.dordetia.myflight.ShopDine.Search;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._AbstractFragment;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.object.BrandsObject;

import java.util.ArrayList;

public class ShopDineCategoriesSearchFragment extends _AbstractFragment {
    /**
     * After findView this list also holds the 999 every-category entry at index 0, because the
     * adapter inserts it into this same object.
     */
    public ArrayList<BrandsObject.CategoriesCategory> categoryObjectList;
    public String recordId;
    public ShopDineCategoriesSearchAdapter shopDineCategoriesSearchAdapter;
    LinearLayoutManager linearLayoutManager;
    View V;
    CustomTextView hint;
    int shopDineType = 0;
    RecyclerView shopdinesearchListView;

    @Override
    protected int setShowBottomBarIndex() {
        return 2;
    }

    @Override
    protected int setTopToolBar() {
        final int retrunValue = CoreData.TOPBAR_SHOP_DINE_CATEGORIES_SEARCH;
        return retrunValue;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        //handle backkey event
        this.getView().setFocusableInTouchMode(true);
        // The root view must be focusable and focused for the key listener below to receive the
        // back key.
        this.getView().requestFocus();
        this.getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts on key release only. Saving here stores the current selection again; if the
                // selection is empty, the adapter shows its dialog and the screen stays open.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (shopDineCategoriesSearchAdapter != null && shopDineCategoriesSearchAdapter.setShopDineSearchHistory()) {
                        ((MainActivity) getActivity()).removeTopFragment();
                    }
                }
                // Every key event that reaches this view is consumed, including the back key's
                // down event, so the default back handling does not run from this view.
                return true;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        V = inflater.inflate(R.layout.fragment_shop_dine_search, container, false);
        // Turns the JSON string under categoriesObjectList into category objects; the arguments
        // must have been set by whatever opened this fragment.
        categoryObjectList = new Gson().fromJson(getArguments().getString("categoriesObjectList"), new TypeToken<ArrayList<BrandsObject.CategoriesCategory>>() {
        }.getType());
        // Has to be read before findView, which chooses the saved history by this type.
        shopDineType = getArguments().getInt("shopDineType");
        findView(V);
        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SHOP_DINE_FLITER_CATE);
        return V;
    }

    public void findView(View V) {
        hint = (CustomTextView) V.findViewById(R.id.tv_view_shop_dine_search_hint);
        hint.setText(R.string.txt_select_categories);

        shopdinesearchListView = (RecyclerView) V.findViewById(R.id.lv_shop_dine_search);
        ArrayList<Integer> list = null;
        // Types 1, 2 and 3 each load a saved selection from their own preference key.
        switch (shopDineType) {
            case 1: {
                list = SharedPreferencesUtils.getShopCategoriesSearchHistory(getContext());
                break;
            }
            case 2: {
                list = SharedPreferencesUtils.getDineCategoriesSearchHistory(getContext());
                break;
            }
            case 3: {
                list = SharedPreferencesUtils.getEntertainmentCategoriesSearchHistory(getContext());
                break;
            }
        }
        // The adapter edits this history list in place and adds the every-category row to
        // categoryObjectList.
        shopDineCategoriesSearchAdapter = new ShopDineCategoriesSearchAdapter(getActivity(), categoryObjectList, list, shopDineType, LocaleManger.getCurrentLanguage(getActivity(), 0));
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
}
