/*
 * Shows the area filter screen for shops, dining or entertainment. On first creation it parses the
 * areas JSON passed as an argument, stores the type in the static
 * ShopKeywordSearchFragment.shopDineType, adds two fixed areas, loads the saved selection for that
 * type and binds a ShopDineLocationSearchAdapter to the list. The inflated view is kept and
 * reused, so this setup runs once per fragment instance. Pressing back asks the adapter to save
 * the selection, and the screen is closed only when the save is accepted.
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

public class ShopDineLocationSearchFragment extends _AbstractFragment {
    CustomTextView hint;
    public String recordId;
    public ArrayList<BrandsObject.Areas> areasObject;
    public ShopDineLocationSearchAdapter shopDineLocationSearchAdapter;
    LinearLayoutManager linearLayoutManager;
    RecyclerView shopdinesearchListView;
    View rootView;

    @Override
    protected int setShowBottomBarIndex() {
        return  2 ;
    }

    @Override
    protected int setTopToolBar() {
        int retrunValue = CoreData.TOPBAR_SHOP_DINE_LOCATION_SEARCH;
        return retrunValue;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off instance retention, so the fields, rootView included, are not carried across a
        // configuration change.
        setRetainInstance(false);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and focused to receive key events, including the back
        // key handled below.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                // Acts on key-up only. The screen is popped only when setShopDineSearchHistory
                // returns true, so an empty selection keeps the user here with its dialog.
                if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP )
                {
                    if(shopDineLocationSearchAdapter != null){
                        if(shopDineLocationSearchAdapter.setShopDineSearchHistory()){
                            ((MainActivity)getActivity()).removeTopFragment();
                        }
                    }
                    return true;
                }
                // Returns true for every key, so all key events reaching this view are consumed.
                return true;
            }
        } );
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates and sets up only once. Later calls reuse the same view and detach it from its
        // old parent, because a view that still has a parent cannot be added to another.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_shop_dine_search, container, false);
            // The arguments must hold the areas as JSON under "areaObjectList" and the type under
            // "shopDineType".
            String areaObjectList = getArguments().getString("areaObjectList");
            areasObject = new Gson().fromJson(areaObjectList, new TypeToken<ArrayList<BrandsObject.Areas>>() {
            }.getType());
            // Must be set before findView, which picks the hint text and the saved selection from
            // this static value.
            ShopKeywordSearchFragment.shopDineType = getArguments().getInt("shopDineType");
            findView(rootView);

            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SHOP_DINE_FLITER_LOCATION);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }

        return rootView;
    }

    public void findView(View rootView) {
        hint = (CustomTextView) rootView.findViewById(R.id.tv_view_shop_dine_search_hint);

        // Types other than 1 to 3 keep the hint text from the layout.
        switch (ShopKeywordSearchFragment.shopDineType){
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

        shopdinesearchListView = (RecyclerView) rootView.findViewById(R.id.lv_shop_dine_search);


        // Adds the restricted (id 4) and non-restricted (id 5) areas after the parsed ones. This
        // runs only together with the first inflation, so the entries are not added twice.
        BrandsObject.Areas alllocation = new BrandsObject.Areas();
        alllocation.id = 4;
        alllocation.name = getActivity().getString(R.string.restricted_area);
        areasObject.add(alllocation);

        alllocation = new BrandsObject.Areas();
        alllocation.id = 5;
        alllocation.name = getActivity().getString(R.string.non_restricted_area);
        areasObject.add(alllocation);

        // Stays null when the type is not 1, 2 or 3.
        ArrayList<Integer> list = null;
        switch (ShopKeywordSearchFragment.shopDineType){
            case 1:
                list = SharedPreferencesUtils.getShopLocationSearchHistory(getContext());
                break;
            case 2:
                list = SharedPreferencesUtils.getDineLocationSearchHistory(getContext());
                break;
            case 3:
                list = SharedPreferencesUtils.getEntertainmentLocationSearchHistory(getContext());
                break;
        }

        shopDineLocationSearchAdapter = new ShopDineLocationSearchAdapter(getActivity(), areasObject, list,ShopKeywordSearchFragment.shopDineType, LocaleManger.getCurrentLanguage(getActivity(), 0));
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
