/*
 * Shows parking charges for several car parks, grouped by vehicle type, plus a banner image and
 * free HTML content. initView binds the inflated layout's views, makes three section headers fold
 * and unfold their fee panels, links each car park thumbnail to the map screen for that car park,
 * and requests the banner. Outside callers start the charge request through getCarparkAPI, whose
 * callback hands result.charge to setData to fill the hourly, daily and long-term price views and
 * the WebView. setData and the click handlers read the base class's view field, so they can only
 * run after the layout has been inflated. Every network callback checks notFinish() and isAdded()
 * before touching views or the host activity.
 */
package com.dordetia.myflight.CarPark;

import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._NewAbstractFragment;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.LayoutUtils;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.object.CarParkChargeObject;
import com.dordetia.myflight.Utils.object.CarParkResponseObject;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CarParkChargeFragment extends _NewAbstractFragment{
    /**
     * These three header fields are found by the same ids as the IconFontTextView fields below, so
     * each pair points at one widget: clicks are observed through these, and the text is rewritten
     * through the others.
     */
    private CustomTextView iftvPrivate;
    private CustomTextView iftvMoto;
    private CustomTextView iftvLGBV;
    /**
     * Header views whose text ends with a glyph that hideOrExpand reads back as the section's open
     * or closed state.
     */
    private IconFontTextView iftc_private_ce;
    private IconFontTextView iftc_moto_ce;
    private IconFontTextView iftc_urban_ce;

    /**
     * The banner's height is set in code when the charge banner request succeeds; wb receives the
     * joined HTML content from setData.
     */
    private AppCompatImageView ivBanner;
    private WebView wb;

    @Override
    protected int setTopToolBar() { return CoreData.TOPBAR_CAR_PARK; }
    @Override
    protected View inflaterLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_car_park_charge, container, false);
    }

    @Override
    protected void initView(View view) {
        iftvPrivate = view.findViewById(R.id.iftc_private_ce);
        iftvMoto = view.findViewById(R.id.iftc_moto_ce);
        iftvLGBV = view.findViewById(R.id.iftc_urban_ce);

        iftc_private_ce = view.findViewById(R.id.iftc_private_ce);
        iftc_moto_ce = view.findViewById(R.id.iftc_moto_ce);
        iftc_urban_ce = view.findViewById(R.id.iftc_urban_ce);

        wb = (WebView) view.findViewById(R.id.wv_charge);
        iftc_private_ce.setText(getString(R.string.car_park_private_car) + " \ue806");
        iftc_moto_ce.setText(getString(R.string.car_park_motorcycles) + " \ue806");
        iftc_urban_ce.setText(getString(R.string.car_park_taxi_light) + " \ue806");

        ivBanner = view.findViewById(R.id.iv_charge_banner);

        // throttleFirst lets through only the first click in each 300 ms window, so a quick double
        // tap toggles a section once instead of opening and closing it again; for example, taps at
        // 0 ms and 200 ms produce one toggle.
        RxView.clicks(iftvPrivate).throttleFirst(300, TimeUnit.MILLISECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(@NonNull Object object) {
                // The plain title is passed so hideOrExpand can rebuild the header text with the
                // other glyph; the panel is looked up through the base class's view field when the
                // click happens, not when it is bound.
                hideOrExpand(iftc_private_ce, getString(R.string.car_park_private_car), CarParkChargeFragment.this.view.findViewById(R.id.ll_private_cars_charges));
            }
        });
        RxView.clicks(iftvMoto).throttleFirst(300, TimeUnit.MILLISECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(@NonNull Object object) {
                hideOrExpand(iftc_moto_ce, getString(R.string.car_park_motorcycles), CarParkChargeFragment.this.view.findViewById(R.id.ll_motocycles));

            }
        });
        RxView.clicks(iftvLGBV).throttleFirst(300, TimeUnit.MILLISECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(@NonNull Object object) {
                hideOrExpand(iftc_urban_ce, getString(R.string.car_park_taxi_light), CarParkChargeFragment.this.view.findViewById(R.id.ll_lgbv));
            }
        });

        // Each thumbnail is bound to the key used for its POI lookup; the indoor and outdoor car
        // park 4 images share "4", and the car park 5 images use "carPark_5" while the sky city
        // images use "5".
        bindCPMapClickEvent(view.findViewById(R.id.iv_cp_cp1), "1");
        // The car park 2 thumbnail is hidden yet still bound, so making it visible again brings
        // back its map link with no other change.
        view.findViewById(R.id.iv_cp_cp2).setVisibility(View.GONE);
        bindCPMapClickEvent(view.findViewById(R.id.iv_cp_cp2), "2");
        bindCPMapClickEvent(view.findViewById(R.id.iv_cp_cp4_indoor), "4");
        bindCPMapClickEvent(view.findViewById(R.id.iv_cp_cp4_outdoor), "4");
        bindCPMapClickEvent(view.findViewById(R.id.iv_cp_cpskycity), "5");

        bindCPMapClickEvent(view.findViewById(R.id.iv_moto_cp_cp1), "1");
        view.findViewById(R.id.iv_moto_cp_cp2).setVisibility(View.GONE);
        bindCPMapClickEvent(view.findViewById(R.id.iv_moto_cp_cp2), "2");
        bindCPMapClickEvent(view.findViewById(R.id.iv_moto_cp_cp4_indoor), "4");
        bindCPMapClickEvent(view.findViewById(R.id.iv_moto_cp_cp4_outdoor), "4");
        bindCPMapClickEvent(view.findViewById(R.id.iv_moto_cp_cpskycity), "5");

        bindCPMapClickEvent(view.findViewById(R.id.iv_cp_car_park3), "3");

        bindCPMapClickEvent(view.findViewById(R.id.iv_cp_5), "carPark_5");
        bindCPMapClickEvent(view.findViewById(R.id.iv_moto_cp_5), "carPark_5");

        // The banner request is sent on every initView and is separate from getCarparkAPI: it
        // shows no loading dialog and does not touch the price views.
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<CarParkChargeObject> call = apiService.GET_CAR_PARK_CHARGE(Environment.DOMAIN_API_CMS() + "api/getCarParkCharge");
        call.enqueue(new Callback<CarParkChargeObject>() {
            @Override
            public void onResponse(Call<CarParkChargeObject> call, Response<CarParkChargeObject> response) {
                // The response can arrive after the fragment has been detached or its activity is
                // finishing, and Glide.with(this) and ivBanner both need an attached fragment, so
                // late responses are dropped.
                if(notFinish()&&isAdded()) {
                    // Every step from the response down to content.image is checked, so a missing
                    // body, result or content, or an empty image URL, leaves the banner as
                    // inflated.
                    if (response != null && response.body() != null&&
                            response.body().result != null&&response.body().result.content != null &&
                            !TextUtils.isEmpty(response.body().result.content.image)) {

                        // The height comes from LayoutUtils before loading, so centerCrop fills
                        // and crops the image to that fixed box; DiskCacheStrategy.ALL lets Glide
                        // keep it on disk for later loads.
                        ivBanner.getLayoutParams().height = LayoutUtils.getImageviewHeight();
                        Glide.with(CarParkChargeFragment.this).load(response.body().result.content.image)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .centerCrop()
                                .into(ivBanner);

                    }
                }
            }

            // A failed banner request is ignored: there is no retry and the banner keeps its
            // inflated state.
            @Override
            public void onFailure(Call<CarParkChargeObject> call, Throwable t) {
            }
        });

    }

    /**
     * Sends the charge request only when the activity is not finishing, the fragment is attached
     * and its user-visible hint is true; in any other case the call does nothing. The host
     * activity must be a MainActivity, because the loading dialog is shown through that cast.
     */
    public void getCarparkAPI() {
        if (notFinish()&&(isAdded())&&(getUserVisibleHint())) {

            ((MainActivity) getActivity()).showLoadingDialog();

            // The current language is sent as the "lang" parameter, so the server returns text in
            // that language.
            String lang = LocaleManger.getCurrentLanguage(getActivity(), 0);

            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("lang", lang);

            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            Call<CarParkResponseObject> call = apiService.GET_CAR_PARK(Environment.DOMAIN_API_CMS() + "api/getCarParkNew", parameters);
            call.enqueue(new Callback<CarParkResponseObject>() {
                @Override
                public void onResponse(Call<CarParkResponseObject> call, Response<CarParkResponseObject> response) {

                        // The loading dialog is closed before the body is checked, so a response
                        // with no body or no result still dismisses it.
                        if(notFinish()&&isAdded()) {
                            ((MainActivity) getActivity()).closeLoadingDialog();
                            if (response != null && response.body() != null && notFinish() && isAdded()) {
                                // result.charge can itself be null, in which case setData returns
                                // without changing any view.
                                if (response.body().result != null){
                                    setData(response.body().result.charge);
                                }

                            }
                        }


                }

                @Override
                public void onFailure(Call<CarParkResponseObject> call, Throwable t) {
                    // On failure the trace is printed and the dialog is closed only while the
                    // fragment is still attached; the price views keep whatever they showed
                    // before.
                    t.printStackTrace();
                    if(notFinish()&&isAdded()) {
                        ((MainActivity) getActivity()).closeLoadingDialog();
                    }

                }
            });
        }
    }

    /**
     * getContext() is cast to MainActivity, so this throws a ClassCastException if the fragment is
     * hosted by any other activity.
     */
    public void toMapFragment(String[] arrParkPOIs){
        ((MainActivity) getContext()).callMapFragmentByPoiId_strArr(arrParkPOIs);
    }

    /**
     * Resolves the car park key to a POI id through the host's car park category lookup and wraps
     * it in a one-element array, so a tap on either the indoor or the outdoor car park 4 image
     * opens the map at the same POI.
     */
    public void goTOCarparkMap(final String code){
        String poiId = ((MainActivity) getContext()).getPOIIDByCatKey(CoreData.MAP_CAT_CARPARK, code);
        String[] arrPOIIds = new String[]{poiId};
        toMapFragment(arrPOIIds);
    }

    /**
     * throttleFirst with one second means only the first tap of each burst opens the map; taps at
     * 0 s, 0.5 s and 1.2 s open it twice, at 0 s and at 1.2 s.
     */
    private void bindCPMapClickEvent(@android.support.annotation.NonNull View view, @android.support.annotation.NonNull final String code){
        RxView.clicks(view).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(@NonNull Object object) {
                goTOCarparkMap(code);
            }
        });
    }



    /**
     * Fills the price views for each car park in the private car, motorcycle and light goods
     * groups. A null charge returns at once, and a missing group or car park leaves its views
     * showing their previous text. Each price is parsed with Html.fromHtml, so markup sent by the
     * server is rendered; a null or empty price shows "N/A". The lookups go through the base
     * class's view field, so the layout must already be inflated.
     */
    public void setData(CarParkResponseObject.Charge charge){
        if (charge== null)
            return;
        if (charge.private_cars != null){
            if (charge.private_cars.carpark1 != null){
                ((CustomTextView)view.findViewById(R.id.tv_car_park_1_hourly_price)).setText(!TextUtils.isEmpty(charge.private_cars.carpark1.charge_hourly) ?Html.fromHtml(charge.private_cars.carpark1.charge_hourly) : "N/A");
                ((CustomTextView)view.findViewById(R.id.tv_car_park_1_daily_price)).setText(!TextUtils.isEmpty(charge.private_cars.carpark1.charge_daily) ? Html.fromHtml(charge.private_cars.carpark1.charge_daily) : "N/A");
                ((CustomTextView)view.findViewById(R.id.tv_car_park_1_long_term_price)).setText(!TextUtils.isEmpty(charge.private_cars.carpark1.charge_longterm) ? Html.fromHtml(charge.private_cars.carpark1.charge_longterm): "N/A");
            }
            if (charge.private_cars.carpark2 != null){
                ((CustomTextView)view.findViewById(R.id.tv_car_park_2_hourly_price)).setText(!TextUtils.isEmpty(charge.private_cars.carpark2.charge_hourly) ? Html.fromHtml(charge.private_cars.carpark2.charge_hourly) : "N/A");
                ((CustomTextView)view.findViewById(R.id.tv_car_park_2_daily_price)).setText(!TextUtils.isEmpty(charge.private_cars.carpark2.charge_daily) ? Html.fromHtml(charge.private_cars.carpark2.charge_daily) : "N/A");
                ((CustomTextView)view.findViewById(R.id.tv_car_park_2_long_term_price)).setText(!TextUtils.isEmpty(charge.private_cars.carpark2.charge_longterm) ? Html.fromHtml(charge.private_cars.carpark2.charge_longterm) : "N/A");
            }
            if (charge.private_cars.carpark4_indoor != null){
                ((CustomTextView)view.findViewById(R.id.tv_car_park_4_indoor_hourly_price)).setText(!TextUtils.isEmpty(charge.private_cars.carpark4_indoor.charge_hourly) ? Html.fromHtml(charge.private_cars.carpark4_indoor.charge_hourly) : "N/A");
                ((CustomTextView)view.findViewById(R.id.tv_car_park_4_indoor_daily_price)).setText(!TextUtils.isEmpty(charge.private_cars.carpark4_indoor.charge_daily) ? Html.fromHtml(charge.private_cars.carpark4_indoor.charge_daily) : "N/A");
                ((CustomTextView)view.findViewById(R.id.tv_car_park_4_indoor_long_term_price)).setText(!TextUtils.isEmpty(charge.private_cars.carpark4_indoor.charge_longterm) ? Html.fromHtml(charge.private_cars.carpark4_indoor.charge_longterm) : "N/A");
            }
            if (charge.private_cars.carpark4_outdoor != null){
                ((CustomTextView)view.findViewById(R.id.tv_car_park_4_outdoor_hourly_price)).setText(!TextUtils.isEmpty(charge.private_cars.carpark4_outdoor.charge_hourly) ? Html.fromHtml(charge.private_cars.carpark4_outdoor.charge_hourly) : "N/A");
                ((CustomTextView)view.findViewById(R.id.tv_car_park_4_outdoor_daily_price)).setText(!TextUtils.isEmpty(charge.private_cars.carpark4_outdoor.charge_daily) ? Html.fromHtml(charge.private_cars.carpark4_outdoor.charge_daily) : "N/A");
                ((CustomTextView)view.findViewById(R.id.tv_car_park_4_outdoor_long_term_price)).setText(!TextUtils.isEmpty(charge.private_cars.carpark4_outdoor.charge_longterm) ? Html.fromHtml(charge.private_cars.carpark4_outdoor.charge_longterm) : "N/A");
            }
            // Server key carpark5 fills the sky city views and carpark6 fills the car park 5
            // views, so the server's naming and the layout ids differ for these two entries.
            if (charge.private_cars.carpark5 != null){
                ((CustomTextView)view.findViewById(R.id.tv_car_park_skycity_hourly_price)).setText(!TextUtils.isEmpty(charge.private_cars.carpark5.charge_hourly) ? Html.fromHtml(charge.private_cars.carpark5.charge_hourly) : "N/A");
                ((CustomTextView)view.findViewById(R.id.tv_car_park_skycity_daily_price)).setText(!TextUtils.isEmpty(charge.private_cars.carpark5.charge_daily) ? Html.fromHtml(charge.private_cars.carpark5.charge_daily) : "N/A");
                ((CustomTextView)view.findViewById(R.id.tv_car_park_skycity_long_term_price)).setText(!TextUtils.isEmpty(charge.private_cars.carpark5.charge_longterm) ? Html.fromHtml(charge.private_cars.carpark5.charge_longterm) : "N/A");
            }
            if (charge.private_cars.carpark6 != null){
                ((CustomTextView)view.findViewById(R.id.tv_car_park_5_hourly_price)).setText(!TextUtils.isEmpty(charge.private_cars.carpark6.charge_hourly) ? Html.fromHtml(charge.private_cars.carpark6.charge_hourly) : "N/A");
                ((CustomTextView)view.findViewById(R.id.tv_car_park_5_daily_price)).setText(!TextUtils.isEmpty(charge.private_cars.carpark6.charge_daily) ? Html.fromHtml(charge.private_cars.carpark6.charge_daily) : "N/A");
                ((CustomTextView)view.findViewById(R.id.tv_car_park_5_long_term_price)).setText(!TextUtils.isEmpty(charge.private_cars.carpark6.charge_longterm) ? Html.fromHtml(charge.private_cars.carpark6.charge_longterm) : "N/A");
            }
            }
        // Motorcycle prices follow the same key-to-view mapping as private cars, with carpark5
        // going to the sky city views and carpark6 to the car park 5 views, but they write into
        // the moto-prefixed ids.
        if (charge.motorcycles != null){
            if (charge.motorcycles.carpark1 != null){
                ((CustomTextView)view.findViewById(R.id.tv_moto_car_park_1_hourly_price)).setText(!TextUtils.isEmpty(charge.motorcycles.carpark1.charge_hourly) ? Html.fromHtml(charge.motorcycles.carpark1.charge_hourly) : "N/A");
                ((CustomTextView)view.findViewById(R.id.tv_moto_car_park_1_daily_price)).setText(!TextUtils.isEmpty(charge.motorcycles.carpark1.charge_daily) ? Html.fromHtml(charge.motorcycles.carpark1.charge_daily) : "N/A");
                ((CustomTextView)view.findViewById(R.id.tv_moto_car_park_1_long_term_price)).setText(!TextUtils.isEmpty(charge.motorcycles.carpark1.charge_longterm) ? Html.fromHtml(charge.motorcycles.carpark1.charge_longterm) : "N/A");
            }
            if (charge.motorcycles.carpark2 != null){
                ((CustomTextView)view.findViewById(R.id.tv_moto_car_park_2_hourly_price)).setText(!TextUtils.isEmpty(charge.motorcycles.carpark2.charge_hourly) ? Html.fromHtml(charge.motorcycles.carpark2.charge_hourly) : "N/A");
                ((CustomTextView)view.findViewById(R.id.tv_moto_car_park_2_daily_price)).setText(!TextUtils.isEmpty(charge.motorcycles.carpark2.charge_daily) ? Html.fromHtml(charge.motorcycles.carpark2.charge_daily) : "N/A");
                ((CustomTextView)view.findViewById(R.id.tv_moto_car_park_2_long_term_price)).setText(!TextUtils.isEmpty(charge.motorcycles.carpark2.charge_longterm) ? Html.fromHtml(charge.motorcycles.carpark2.charge_longterm) : "N/A");
            }
            if (charge.motorcycles.carpark4_indoor != null){
                ((CustomTextView)view.findViewById(R.id.tv_moto_car_park_4_indoor_hourly_price)).setText(!TextUtils.isEmpty(charge.motorcycles.carpark4_indoor.charge_hourly) ? Html.fromHtml(charge.motorcycles.carpark4_indoor.charge_hourly) : "N/A");
                ((CustomTextView)view.findViewById(R.id.tv_moto_car_park_4_indoor_daily_price)).setText(!TextUtils.isEmpty(charge.motorcycles.carpark4_indoor.charge_daily) ? Html.fromHtml(charge.motorcycles.carpark4_indoor.charge_daily) : "N/A");
                ((CustomTextView)view.findViewById(R.id.tv_moto_car_park_4_indoor_long_term_price)).setText(!TextUtils.isEmpty(charge.motorcycles.carpark4_indoor.charge_longterm) ? Html.fromHtml(charge.motorcycles.carpark4_indoor.charge_longterm) : "N/A");
            }
            if (charge.motorcycles.carpark4_outdoor != null){
                ((CustomTextView)view.findViewById(R.id.tv_moto_car_park_4_outdoor_hourly_price)).setText(!TextUtils.isEmpty(charge.motorcycles.carpark4_outdoor.charge_hourly) ? Html.fromHtml(charge.motorcycles.carpark4_outdoor.charge_hourly) : "N/A");
                ((CustomTextView)view.findViewById(R.id.tv_moto_car_park_4_outdoor_daily_price)).setText(!TextUtils.isEmpty(charge.motorcycles.carpark4_outdoor.charge_daily) ? Html.fromHtml(charge.motorcycles.carpark4_outdoor.charge_daily) : "N/A");
                ((CustomTextView)view.findViewById(R.id.tv_moto_car_park_4_outdoor_long_term_price)).setText(!TextUtils.isEmpty(charge.motorcycles.carpark4_outdoor.charge_longterm) ? Html.fromHtml(charge.motorcycles.carpark4_outdoor.charge_longterm) : "N/A");
            }
            if (charge.motorcycles.carpark5 != null){
                ((CustomTextView)view.findViewById(R.id.tv_moto_car_park_skycity_hourly_price)).setText(!TextUtils.isEmpty(charge.motorcycles.carpark5.charge_hourly) ? Html.fromHtml(charge.motorcycles.carpark5.charge_hourly) : "N/A");
                ((CustomTextView)view.findViewById(R.id.tv_moto_car_park_skycity_daily_price)).setText(!TextUtils.isEmpty(charge.motorcycles.carpark5.charge_daily) ? Html.fromHtml(charge.motorcycles.carpark5.charge_daily) : "N/A");
                ((CustomTextView)view.findViewById(R.id.tv_moto_car_park_skycity_long_term_price)).setText(!TextUtils.isEmpty(charge.motorcycles.carpark5.charge_longterm) ? Html.fromHtml(charge.motorcycles.carpark5.charge_longterm) : "N/A");
            }
            if (charge.motorcycles.carpark6 != null){
                ((CustomTextView)view.findViewById(R.id.tv_moto_car_park_5_hourly_price)).setText(!TextUtils.isEmpty(charge.motorcycles.carpark6.charge_hourly) ? Html.fromHtml(charge.motorcycles.carpark6.charge_hourly) : "N/A");
                ((CustomTextView)view.findViewById(R.id.tv_moto_car_park_5_daily_price)).setText(!TextUtils.isEmpty(charge.motorcycles.carpark6.charge_daily) ? Html.fromHtml(charge.motorcycles.carpark6.charge_daily) : "N/A");
                ((CustomTextView)view.findViewById(R.id.tv_moto_car_park_5_long_term_price)).setText(!TextUtils.isEmpty(charge.motorcycles.carpark6.charge_longterm) ? Html.fromHtml(charge.motorcycles.carpark6.charge_longterm) : "N/A");
            }
        }
        // Light goods vehicles have prices for car park 3 only; a null group or a null carpark3
        // leaves those three views unchanged.
        if (charge.light_goods_vehicle != null && charge.light_goods_vehicle.carpark3 != null){
            ((CustomTextView)view.findViewById(R.id.tv_car_park_3_hourly_price)).setText(!TextUtils.isEmpty(charge.light_goods_vehicle.carpark3.charge_hourly) ? Html.fromHtml(charge.light_goods_vehicle.carpark3.charge_hourly) : "N/A");
            ((CustomTextView)view.findViewById(R.id.tv_car_park_3_daily_price)).setText(!TextUtils.isEmpty(charge.light_goods_vehicle.carpark3.charge_daily) ? Html.fromHtml(charge.light_goods_vehicle.carpark3.charge_daily) : "N/A");
            ((CustomTextView)view.findViewById(R.id.tv_car_park_3_long_term_price)).setText(!TextUtils.isEmpty(charge.light_goods_vehicle.carpark3.charge_longterm) ? Html.fromHtml(charge.light_goods_vehicle.carpark3.charge_longterm) : "N/A");
        }
        // The WebView is only reloaded when the content list has entries, so a null or empty list
        // keeps the page it already shows.
        if (charge.contents != null && charge.contents.size()>0){
            // join all content details into one HTML page
            String text="";
            Iterator iterator = charge.contents.iterator();
            while (iterator.hasNext()) {
                // Details are appended in list order with no separator, and Java string
                // concatenation turns a null detail into the text "null".
                text += ((CarParkResponseObject.ChargeContent) iterator.next()).detail;
            }
            // With a null base URL the page has no origin for relative links; the text is loaded
            // as UTF-8 HTML.
            wb.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
            // An ARGB colour with zero alpha makes the WebView fully transparent, so the fragment
            // background shows through behind the HTML.
            wb.setBackgroundColor(0x00000000);
        }
    }

    // toggles the section and swaps the arrow icon after the title
private void hideOrExpand(@android.support.annotation.NonNull IconFontTextView view, String replaceStr, View linearlayout) {

    if (view.getText().toString().contains("\ue806")) {
        view.setText(replaceStr + " \ue803");
        if (linearlayout != null)
            linearlayout.setVisibility(View.GONE);
    } else {
        view.setText(replaceStr + " \ue806");
        if (linearlayout != null)
            linearlayout.setVisibility(View.VISIBLE);
    }
}

    public void setCarParkChargeList(CarParkResponseObject.Charge chargeObj){
        if (chargeObj == null)
            return;



    }

    @Override
    protected int setShowBottomBarIndex() {
        return 3;
    }

}
