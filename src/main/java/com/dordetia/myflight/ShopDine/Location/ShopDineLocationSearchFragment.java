/*
 * Builds the screen where the user picks shop and dine locations. On the first view creation it
 * reads a JSON list of areas from the "areaObjectList" argument with Gson. findView then sets a
 * hint, adds the "all", restricted and non-restricted entries, loads the saved selection and hands
 * both lists to ShopDineLocationSearchAdapter. Later calls reuse the cached view, so the list is
 * parsed and extended once per fragment instance.
 */
package com.dordetia.myflight.ShopDine.Location;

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

public class ShopDineLocationSearchFragment extends _AbstractFragment {
    View rootView;
    CustomTextView hint;
    RecyclerView shopdinesearchListView;
    LinearLayoutManager linearLayoutManager;
    /**
     * Public so other code can reach the adapter and the selection it holds.
     */
    public ShopDineLocationSearchAdapter shopDineLocationSearchAdapter;
    public ArrayList<BrandsObject.Areas> areasObject;

    public String recordId;

    @Override
    protected int setTopToolBar(){

        return CoreData.TOPBAR_SHOP_DINE_LOCATION_SEARCH;

    }


    @Override
    protected int setShowBottomBarIndex() {
        return 3;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is not retained across configuration changes, so a new instance reads its
        // arguments and saved selection again.
        setRetainInstance(false);

    }

    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view and its data are built only on the first call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_shop_dine_search, container, false);
            Gson gson = new Gson();
            String json = getArguments().getString("areaObjectList");

            Type type = new TypeToken<ArrayList<BrandsObject.Areas>>(){}.getType();

            areasObject = gson.fromJson(json, type);

            findView(rootView);
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SHOP_DINE_FLITER_LOCATION);

        } else {
            // A cached view may still be attached to the previous container, and adding a view
            // that already has a parent throws, so it is detached before being returned.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }

        return rootView;
    }

    public void findView(View view) {
        hint = (CustomTextView) view.findViewById(R.id.tv_view_shop_dine_search_hint);
        // Values other than 1, 2 and 3 leave the hint text from the layout.
        switch (CoreData.SHOP_DINE_POSITION) {
            case 1:
                hint.setText(R.string.txt_select_shop_place);
                break;
            case 2:
                hint.setText(R.string.txt_select_dine_place);
                break;
            case 3:
                hint.setText(R.string.txt_select_entertainment_place);
                break;
        }

        shopdinesearchListView = (RecyclerView) view.findViewById(R.id.lv_shop_dine_search);
        // The "all" entry goes first because the adapter treats position 0 as the select-all row,
        // and 999 is the id the adapter checks for.
        BrandsObject.Areas allArea = new BrandsObject.Areas();
        allArea.id=999;
        allArea.name=getActivity().getString(R.string.alllocation);
        areasObject.add(0,allArea);
        // Restricted and non-restricted entries are appended after the parsed areas with the fixed
        // ids 4 and 5.
        BrandsObject.Areas area4 = new BrandsObject.Areas();
        area4.id=4;
        area4.name=getActivity().getString(R.string.restricted_area);
        areasObject.add(area4);
        BrandsObject.Areas area5 = new BrandsObject.Areas();
        area5.id=5;
        area5.name=getActivity().getString(R.string.non_restricted_area);
        areasObject.add(area5);
        // The saved selection list is passed straight to the adapter, which edits and saves it in
        // place.
        ArrayList<Integer> searchHistory= SharedPreferencesUtils.getShopLocationSearchHistory(getContext());
        shopDineLocationSearchAdapter = new ShopDineLocationSearchAdapter(getActivity(), areasObject, searchHistory, LocaleManger.getCurrentLanguage(getActivity(), 0));
        linearLayoutManager = new LinearLayoutManager(getActivity());
        shopdinesearchListView.setLayoutManager(linearLayoutManager);
        shopdinesearchListView.setAdapter(shopDineLocationSearchAdapter);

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
