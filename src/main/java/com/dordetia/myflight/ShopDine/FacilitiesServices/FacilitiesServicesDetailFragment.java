/*
 * Shows the detail screen for one brand and the list of its shops. onCreateView turns the brand
 * from a JSON argument back into an object with Gson and reads an optional "type" argument.
 * findView then fills the header name and image and connects a RecyclerView to a
 * FacilitiesServicesListAdapter over the brand's shops. updateTextSize applies the stored font
 * setting again to the header and the rows, so it must run only after findView has set those
 * views.
 */
package com.dordetia.myflight.ShopDine.FacilitiesServices;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.dordetia.myflight.Base._AbstractFragment;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.object.BrandsObject;

public class FacilitiesServicesDetailFragment extends _AbstractFragment {

    /**
     * Set in onCreateView before findView, which reads its name and shops.
     */
    public BrandsObject.Brands brandsObject;
    public String recordId;
    /**
     * Passed on to the adapter to choose the analytics event for map taps. It is empty when no
     * "type" argument is given.
     */
    public String type = "";
    public boolean isArrive;
    RecyclerView detailListView;
    FacilitiesServicesListAdapter facilitiesServicesListAdapter;
    LinearLayoutManager linearLayoutManager;
    ImageView detailImage;
    CustomTextView name;

    View V;


    @Override
    protected int setShowBottomBarIndex() {
        return 2;
    }

    @Override
    protected int setTopToolBar() {
        return CoreData.TOPBAR_FACILITIES_SERVICES_DETAIL;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        V = inflater.inflate(R.layout.fragment_facilities_services_detail, container, false);
        // getArguments() is used without a null check, so the fragment must be created with
        // arguments that hold this key.
        brandsObject = new Gson().fromJson(getArguments().getString("FacilitiesServicesDetailResponseObject"), BrandsObject.Brands.class);
        try {
            // The "" default keeps type non-null, because the adapter calls equals on it.
            type = getArguments().getString("type", "");
        } catch (Exception e) {

        }
        findView(V);

        return V;
    }

    public void findView(View V) {
        name = (CustomTextView) V.findViewById(R.id.tv_view_detail_name);
        detailImage = (ImageView) V.findViewById(R.id.iv_facilities_services_detail);

        // Only the first shop's image is shown, so an empty shops list throws here.
        Glide.with(getActivity()).load(brandsObject.shops.get(0).image_url).into(detailImage);
        detailListView = (RecyclerView) V.findViewById(R.id.lv_facilities_services_detail);
        // The adapter keeps this fragment so its phone and email taps can start activities through
        // it.
        facilitiesServicesListAdapter = new FacilitiesServicesListAdapter(getActivity(), brandsObject.shops, LocaleManger.getCurrentLanguage(getActivity(), 0), this, type);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        detailListView.setLayoutManager(linearLayoutManager);
        detailListView.setAdapter(facilitiesServicesListAdapter);

        // Multiplies the small text size in pixels by 1 plus the stored font value. A stored 0
        // keeps the base size and a stored 1 doubles it.
        name.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.text_size_small) * (1 + SharedPreferencesUtils.getFontSize(getActivity())));
        name.setText(brandsObject.name);

    }

    /**
     * Depends on findView having set name and the adapter. notifyDataSetChanged rebinds the
     * visible rows, and onBindViewHolder reads the font value again for each of them.
     */
    public void updateTextSize() {
        name.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.text_size_small) * (1 + SharedPreferencesUtils.getFontSize(getActivity())));
        try {
            facilitiesServicesListAdapter.notifyDataSetChanged();
        }catch (Exception e){

        }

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
