/*
 * Shows car park availability. initView binds every view, then sets up an embedded Google map with
 * traffic shown and all gestures off, or hides the map block when the services check returns -1 or
 * no map fragment is found. setData then fills hourly and daily counts into buttons, switches
 * between the space list and a notice panel by the result's enable flag, shows an optional special
 * message, loads a banner image and joins content details into HTML for a WebView.
 * setRoadCondition updates a status text and image. Taps on car park images go through the hosting
 * MainActivity to a map by POI id, and the child map fragment follows this fragment's pause,
 * resume and destroy.
 */
package com.dordetia.myflight.CarPark;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._NewAbstractFragment;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CommonHKIA;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.LayoutUtils;
import com.dordetia.myflight.Utils.StringUtils;
import com.dordetia.myflight.Utils.object.CarParkSpaceEntity;
import com.dordetia.myflight.Utils.object.RoadConditionDescriptionEntity;
import com.jakewharton.rxbinding2.view.RxView;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Every view field is null until initView runs, so setData and setRoadCondition must only be
 * called after it.
 */
public class CarParkSpaceFragment extends _NewAbstractFragment {


    /**
     * Child map fragment from the layout; the field keeps its reference even after initView
     * removes the fragment, so the lifecycle methods also test isAdded.
     */
    private SupportMapFragment mapFragment;
    /**
     * Assigned only in the map-ready callback and null before it arrives, which is why onDestroy
     * checks it.
     */
    private GoogleMap mMap;
    /**
     * Result of CommonHKIA.checkGoogleService; the value -1 makes initView remove the map fragment
     * and hide the map block.
     */
    private int checkedInstallValue;

    /**
     * Outer scroll view; map and notice touch handlers turn its touch interception off and on so
     * inner content can scroll.
     */
    private ScrollView sv;

    private CustomTextView tvNotice;

    /**
     * Shows the joined content HTML; the condition toggle shows and hides it.
     */
    private WebView webMessageIntroduction;


    private AppCompatImageView ivCarPark1;
    private AppCompatImageView ivCarPark2;

    private AppCompatImageView ivCarPark3;
    private AppCompatImageView ivCarPark4;

    /**
     * Banner image whose height comes from LayoutUtils before Glide loads into it.
     */
    private AppCompatImageView ivCarkParkPhoto;


    /**
     * These buttons show availability as text, in hourly and daily pairs, each filled through
     * setText.
     */
    private AppCompatButton btnCarPark1Number;
    private AppCompatButton btnCarPark2Number;


    private AppCompatButton btnCarPark1NumberDaily;
    private AppCompatButton btnCarPark2NumberDaily;

    private AppCompatButton btnCarPark4Indoor;
    private AppCompatButton btnCarPark4Outdoor;
    private AppCompatButton btnCarPark4IndoorNumberDaily;
    private AppCompatButton btnCarPark4OutdoorNumberDaily;


    private AppCompatButton btnCarPark3Taxi;
    private AppCompatButton btnCarPark3TaxiDaily;
    private AppCompatButton btnCarPark3LGV;
    private AppCompatButton btnCarPark3LGVDaily;

    private AppCompatTextView tvLastUpdateTiem;
    /**
     * Its trailing icon glyph is the only record of whether the WebView is expanded; hideOrExpand
     * reads the glyph back as state.
     */
    private IconFontTextView iftvConditionCollapsedOrExpend;
    /**
     * Space list and special notice layout are shown one at a time, chosen by the result's enable
     * flag in setData.
     */
    private LinearLayout llSpaceLayout;

    private RelativeLayout rlSpecialNoticeLayout;

    private CustomTextView tvSpecialNotice;

    CustomTextView tvRoadConditionStatus;
    AppCompatImageView ivRoadCondition;

    /**
     * Stores the inflated layout in the inherited view field, which setData later searches for the
     * special notice block.
     */
    @Override
    protected View inflaterLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_car_park_space, container, false);
        return view;
    }

    /**
     * Adds nothing to the base class behaviour.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initView(View view) {

        sv = (ScrollView) view.findViewById(R.id.sv);
        tvNotice = (CustomTextView) view.findViewById(R.id.tv_notice);


        webMessageIntroduction = (WebView) view.findViewById(R.id.web_message_two);


        ivCarPark1 = (AppCompatImageView) view.findViewById(R.id.car_park_1_map);
        ivCarPark2 = (AppCompatImageView) view.findViewById(R.id.car_park_2_map);
        ivCarPark4 = (AppCompatImageView) view.findViewById(R.id.car_park_4_map);
        ivCarkParkPhoto = (AppCompatImageView) view.findViewById(R.id.iv_car_park_space);


        ivCarPark3 = (AppCompatImageView) view.findViewById(R.id.car_park_3_map);

        btnCarPark1Number = (AppCompatButton) view.findViewById(R.id.btn_car_park_1_avalible_park_number);
        btnCarPark2Number = (AppCompatButton) view.findViewById(R.id.btn_car_park_2_avalible_park_number);

        btnCarPark4Indoor = (AppCompatButton) view.findViewById(R.id.btn_car_park_4_indoor);
        btnCarPark4Outdoor = (AppCompatButton) view.findViewById(R.id.btn_car_park_4_outdoor);


        btnCarPark1NumberDaily = (AppCompatButton) view.findViewById(R.id.btn_car_park_1_avalible_park_number_daily);
        btnCarPark2NumberDaily = (AppCompatButton) view.findViewById(R.id.btn_car_park_2_avalible_park_number_daily);

        btnCarPark4IndoorNumberDaily = (AppCompatButton) view.findViewById(R.id.btn_car_park_4_indoor_avalible_park_number_daily);
        btnCarPark4OutdoorNumberDaily = (AppCompatButton) view.findViewById(R.id.btn_car_park_4_outdoor_avalible_park_number_daily);

        btnCarPark3Taxi = (AppCompatButton) view.findViewById(R.id.btn_car_park_3_avalible_park_number);
        btnCarPark3TaxiDaily = (AppCompatButton) view.findViewById(R.id.btn_car_park_3_avalible_park_number_daily);

        btnCarPark3LGV = (AppCompatButton) view.findViewById(R.id.btn_car_park_3_avalible_park_number_lvg);
        btnCarPark3LGVDaily = (AppCompatButton) view.findViewById(R.id.btn_car_park_3_avalible_park_number_daily_lgv);

        tvLastUpdateTiem = (AppCompatTextView) view.findViewById(R.id.tv_last_update_time);

        iftvConditionCollapsedOrExpend = (IconFontTextView) view.findViewById(R.id.iftv_condition_collapsed_or_expend);

        llSpaceLayout = (LinearLayout) view.findViewById(R.id.ll_space);
        rlSpecialNoticeLayout = (RelativeLayout) view.findViewById(R.id.rl_msg);
        tvSpecialNotice = (CustomTextView) view.findViewById(R.id.tv_specical_notice);

        tvRoadConditionStatus = (CustomTextView) view.findViewById(R.id.tv_road_condition_status);
        ivRoadCondition = (AppCompatImageView) view.findViewById(R.id.iv_road_condition_status_photo);

        LinearLayout llGoogleMap = (LinearLayout) view.findViewById(R.id.ll_google_map);

        // Looked up through the child fragment manager because the map fragment sits inside this
        // fragment's layout.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.fragment_view_map);
        checkedInstallValue = CommonHKIA.checkGoogleService(getActivity());
        // On -1 the map fragment is removed with commitAllowingStateLoss, so the removal does not
        // fail after state was saved; errors from the transaction are only logged.
        if (checkedInstallValue == -1) {
            if (null != mapFragment) {
                try {
                    getChildFragmentManager().beginTransaction().remove(mapFragment).commitAllowingStateLoss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            llGoogleMap.setVisibility(View.GONE);

        } else {

            if (mapFragment != null) {
                // Initializes the Maps SDK before getMapAsync so the camera factory can be used in
                // the callback.
                MapsInitializer.initialize(getActivity());

                mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        mMap = googleMap;
                        try {
                            mMap.setIndoorEnabled(true);
                            mMap.getUiSettings().setMyLocationButtonEnabled(false);

                            mMap.getUiSettings().setScrollGesturesEnabled(false);
                            // With all gestures off the map only moves when the code moves the
                            // camera.
                            mMap.getUiSettings().setAllGesturesEnabled(false);

                            mMap.setTrafficEnabled(true);
                            mMap.setBuildingsEnabled(true);

                            RxPermissions rxPermissions = new RxPermissions(getActivity());
                            // Runtime permissions exist only from API 23 (M); below that the
                            // install-time grant is enough, so the location layer is turned on
                            // directly.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (rxPermissions.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
                                    mMap.setMyLocationEnabled(true);
                                    initLocation();
                                } else {
                                    // Asks for the permission and turns on the location layer only
                                    // if the user grants it; a denial leaves it off.
                                    rxPermissions.requestEach(Manifest.permission.ACCESS_FINE_LOCATION)
                                            .subscribe(new Consumer<Permission>() {
                                                @Override
                                                public void accept(Permission permission) {
                                                    if (permission.granted) {
                                                        mMap.setMyLocationEnabled(true);
                                                        initLocation();
                                                    }

                                                }
                                            });
                                }
                            } else {
                                mMap.setMyLocationEnabled(true);
                                initLocation();
                            }
                            // Only the centre of the box spanned by these two corners is used,
                            // with a fixed zoom of 10.88; the bounds are not fitted to the screen.
                            LatLng southwest = new LatLng(22.31238937, 113.93635764);
                            LatLng northeast = new LatLng(22.35849652, 114.08137929);
                            LatLngBounds bounds = LatLngBounds.builder().include(southwest).include(northeast).build();
                            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(bounds.getCenter(), 10.88f));

                            // Keep the scroll view from taking over touches while the map moves
                            mMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                                @Override
                                public void onCameraMove() {
                                    if (null != sv) {
                                        sv.requestDisallowInterceptTouchEvent(true);
                                    }
                                }
                            });
                        } catch (Exception e) {

                            // Any failure during map setup is only logged, and the settings
                            // already applied stay in place.
                            e.printStackTrace();
                        }

                    }
                });

                // Bound only when the map fragment exists and the services check passed; a tap
                // opens RoadConditionsActivity.
                view.findViewById(R.id.iv_open_google_map).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(getActivity(), RoadConditionsActivity.class));
                    }
                });

            } else {
                // Services are available but the layout has no map fragment, so the map block is
                // hidden as well.
                llGoogleMap.setVisibility(View.GONE);
            }
        }



        iftvConditionCollapsedOrExpend.setText(getString(R.string.car_park_cond_use) + " " + "\uE806");
        // throttleFirst passes only the first click in each one-second window, so a quick double
        // tap toggles once.
        RxView.clicks(iftvConditionCollapsedOrExpend).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(@NonNull Object o) {
                hideOrExpand(iftvConditionCollapsedOrExpend, getString(R.string.car_park_cond_use), webMessageIntroduction);
            }
        });
    }

    private void initLocation() {
        mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
            }
        });
    }

    /**
     * Forwards the pause to the child map fragment before super, and only while that fragment is
     * still added and not detached, so a fragment removed in initView is skipped.
     */
    @Override
    public void onPause() {
        try {
            if (mapFragment != null && mapFragment.isAdded() && !mapFragment.isDetached()) {
                mapFragment.onPause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * Runs super first and then forwards the resume to the map fragment under the same added and
     * not-detached check.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (mapFragment != null && mapFragment.isAdded() && !mapFragment.isDetached()) {
                mapFragment.onResume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Clears the map's overlays and removes the child map fragment, skipping the commit when the
     * child manager is already destroyed.
     */
    @Override
    public void onDestroy() {
        if (mapFragment != null && mapFragment.isAdded() && !mapFragment.isDetached()) {
            if (mMap != null) {
                mMap.clear();
            }
            if (!getChildFragmentManager().isDestroyed()) {

                getChildFragmentManager().beginTransaction().remove(mapFragment).commitAllowingStateLoss();
            }
        }
        super.onDestroy();
    }

    private void hideOrExpand(@android.support.annotation.NonNull IconFontTextView iconFontTextView, String content, View view) {
        if (iconFontTextView.getText().toString().contains("\uE806")) {


            iconFontTextView.setText(content + "  " + "\uE803");

            if (null != view) {
                view.setVisibility(View.GONE);
            }
        } else {
            iconFontTextView.setText(content + "  " + "\uE806");
            if (null != view) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Clicks are throttled to one per second, and the code is captured for the handler and passed
     * on to goTOCarparkMap.
     */
    private void bindCPMapClickEvent(@android.support.annotation.NonNull View view, final @android.support.annotation.NonNull String code) {
        RxView.clicks(view).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(@NonNull Object o) {
                goTOCarparkMap(code);
            }
        });
    }


    /**
     * Does nothing when the map fragment was never found, the event is null or the views are not
     * bound yet. An empty description shows as blank text. A road status equal to "slow" picks the
     * slow image; any other value, null included, picks the normal one.
     */
    public void setRoadCondition(RoadConditionDescriptionEntity event) {
        if (mapFragment != null && null != event
                && null != tvRoadConditionStatus
                && null != ivRoadCondition) {
            tvRoadConditionStatus.setText(TextUtils.isEmpty(event.getConditionDecsription())?"":event.getConditionDecsription());
            ivRoadCondition.setImageResource(TextUtils.equals("slow", event.getRoadStatus()) ? R.drawable.road_condition_slow : R.drawable.road_condition_normal);

        }

    }

    /**
     * Does nothing when the result is null. A missing car park entry sets its buttons to empty
     * text, which setText shows as N/A; a null carpark or carpark3 node leaves those buttons with
     * their earlier text.
     */
    public void setData(@android.support.annotation.NonNull CarParkSpaceEntity ent) {
        if (null != ent.getResult()) {
            // When enabled, the space list shows and the notice layout hides; otherwise the
            // reverse happens and the enable message is shown.
            if (ent.getResult().isEnable()) {
                llSpaceLayout.setVisibility(View.VISIBLE);
                rlSpecialNoticeLayout.setVisibility(View.GONE);
                if (null != ent.getResult().getCarpark()) {
                    if (null != ent.getResult().getCarpark().getCarpark1()) {
                        setText(btnCarPark1Number, ent.getResult().getCarpark().getCarpark1().getHourly());
                        setText(btnCarPark1NumberDaily, ent.getResult().getCarpark().getCarpark1().getDaily());
                    } else {
                        setText(btnCarPark1Number, "");
                        setText(btnCarPark1NumberDaily, "");
                    }
                    if (null != ent.getResult().getCarpark().getCarpark2()) {

                        setText(btnCarPark2Number, ent.getResult().getCarpark().getCarpark2().getHourly());
                        setText(btnCarPark2NumberDaily, ent.getResult().getCarpark().getCarpark2().getDaily());
                    } else {
                        setText(btnCarPark2Number, "");
                        setText(btnCarPark2NumberDaily, "");
                    }

                    // Indoor and outdoor entries are checked separately, so a missing side still
                    // lets the other fill in.
                    if (null != ent.getResult().getCarpark().getCarpark4() && null != ent.getResult().getCarpark().getCarpark4().getIndoor()) {

                        setText(btnCarPark4Indoor, ent.getResult().getCarpark().getCarpark4().getIndoor().getHourly());
                        setText(btnCarPark4IndoorNumberDaily, ent.getResult().getCarpark().getCarpark4().getIndoor().getDaily());

                    } else {
                        setText(btnCarPark4Indoor, "");
                        setText(btnCarPark4IndoorNumberDaily, "");
                    }

                    if (null != ent.getResult().getCarpark().getCarpark4() && null != ent.getResult().getCarpark().getCarpark4().getOutdoor()) {
                        setText(btnCarPark4Outdoor, ent.getResult().getCarpark().getCarpark4().getOutdoor().getHourly());
                        setText(btnCarPark4OutdoorNumberDaily, ent.getResult().getCarpark().getCarpark4().getOutdoor().getDaily());
                    } else {
                        setText(btnCarPark4Outdoor, "");
                        setText(btnCarPark4OutdoorNumberDaily, "");
                    }

                }
                // carpark3 is read from the result itself, not from the carpark node used above.
                if (null != ent.getResult().getCarpark3()) {
                    if (null != ent.getResult().getCarpark3().getTaxi()) {
                        setText(btnCarPark3Taxi, ent.getResult().getCarpark3().getTaxi().getHourly());
                        setText(btnCarPark3TaxiDaily, ent.getResult().getCarpark3().getTaxi().getDaily());
                    } else {
                        setText(btnCarPark3Taxi, "");
                        setText(btnCarPark3TaxiDaily, "");
                    }
                    if (null != ent.getResult().getCarpark3().getLgv()) {
                        setText(btnCarPark3LGV, ent.getResult().getCarpark3().getLgv().getHourly());
                        setText(btnCarPark3LGVDaily, ent.getResult().getCarpark3().getLgv().getDaily());
                    } else {
                        setText(btnCarPark3LGV, "");
                        setText(btnCarPark3LGVDaily, "");
                    }
                }

                // Image clicks are bound here, after data arrives, rather than in initView; car
                // park 2's image is hidden but still bound. The codes "1" to "4" are the keys
                // goTOCarparkMap looks up.
                bindCPMapClickEvent(ivCarPark1, "1");
                ivCarPark2.setVisibility(View.GONE);
                bindCPMapClickEvent(ivCarPark2, "2");
                bindCPMapClickEvent(ivCarPark4, "4");
                bindCPMapClickEvent(ivCarPark3, "3");

                // The pattern uses the default locale and the device time zone. Date takes the
                // value as epoch milliseconds, so 86400000 prints 1970/01/02 00:00 on a device set
                // to UTC.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");

                tvLastUpdateTiem.setText(String.format(Locale.getDefault(), getString(R.string.car_park_last_update), sdf.format(new Date(ent.getResult().getLastUpdatedTime()))));
            } else {

                llSpaceLayout.setVisibility(View.GONE);
                rlSpecialNoticeLayout.setVisibility(View.VISIBLE);
                // An empty message shows the literal text "(null)"; anything else is rendered as
                // HTML.
                if (TextUtils.isEmpty(ent.getResult().getEnable_message())) {
                    tvNotice.setText("(null)");
                } else {
                    tvNotice.setText(Html.fromHtml(ent.getResult().getEnable_message()));
                }

                // ScrollingMovementMethod lets the notice scroll within its own bounds. The touch
                // listener stops the outer ScrollView from intercepting during a gesture and
                // releases it on ACTION_UP. Returning false lets the text view still handle the
                // event.
                tvNotice.setMovementMethod(ScrollingMovementMethod.getInstance());

                tvNotice.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            sv.requestDisallowInterceptTouchEvent(false);
                        } else {
                            sv.requestDisallowInterceptTouchEvent(true);
                        }
                        return false;
                    }
                });

            }
            // The special message is controlled by its own flag, whatever the enable flag says.
            if (ent.getResult().isShowMessage()) {
                view.findViewById(R.id.ll_special_notice).setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(ent.getResult().getMessage())) {
                    tvSpecialNotice.setText("(null)");
                } else {
                    tvSpecialNotice.setText(Html.fromHtml(ent.getResult().getMessage()));
                }
                tvSpecialNotice.setMovementMethod(ScrollingMovementMethod.getInstance());

                tvSpecialNotice.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            sv.requestDisallowInterceptTouchEvent(false);
                        } else {
                            sv.requestDisallowInterceptTouchEvent(true);
                        }
                        return false;
                    }
                });
            } else {
                view.findViewById(R.id.ll_special_notice).setVisibility(View.GONE);
            }

            if (null != ent.getResult().getContent()) {
                if (!TextUtils.isEmpty(ent.getResult().getContent().getImage())) {
                    // The image loads only while the fragment is still added. The fixed height is
                    // set before loading so centerCrop fills exactly that height.
                    if (notFinish() && isAdded()) {
                        ivCarkParkPhoto.getLayoutParams().height = LayoutUtils.getImageviewHeight();
                        Glide.with(this).load(ent.getResult().getContent().getImage()).centerCrop().into(ivCarkParkPhoto);

                    }
                }


                // Detail strings are joined in list order with no separator into one HTML
                // document. JavaScript is turned on, and a WebViewClient is set so that links open
                // inside the view.
                if (null != ent.getResult().getContent() && null != ent.getResult().getContent().getContents() && !(ent.getResult().getContent().getContents().isEmpty())) {
                    String string = "";

                    webMessageIntroduction.getSettings().setJavaScriptEnabled(true);

                    webMessageIntroduction.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                    webMessageIntroduction.setWebChromeClient(new WebChromeClient());
                    webMessageIntroduction.setWebViewClient(new WebViewClient());

                    for (CarParkSpaceEntity.ContentsBean contentsBean :
                            ent.getResult().getContent().getContents()) {

                        string += contentsBean.getDetail();
                    }
                    // loadDataWithBaseURL takes raw HTML with an explicit UTF-8 charset, so non-ASCII
                    // text is not misdecoded and '#' or '%' are not read as URL escapes.
                    webMessageIntroduction.loadDataWithBaseURL(null, string, "text/html", "utf-8", null);
                }
            }
        }

    }

    /**
     * Casting the context requires the fragment to be attached to a MainActivity.
     */
    public void toMapFragment(String[] poiIds) {
        ((MainActivity) getContext()).callMapFragmentByPoiId_strArr(poiIds);
    }

    /**
     * Looks up one POI id for the car park category and the given code, wraps it in a one-element
     * array and hands it to the map screen.
     */
    public void goTOCarparkMap(String code) {
        String pIdAry[] = {((MainActivity) getContext()).getPOIIDByCatKey(CoreData.MAP_CAT_CARPARK, code)};
        toMapFragment(pIdAry);
    }


    /**
     * Null or empty text shows "N/A"; other text is rendered as HTML. Text equal to one of the
     * listed words (the first three compared without case, the last two exactly) is replaced by
     * the car_park_full string in red, so "FULL" becomes red car_park_full text. Anything else,
     * such as "123", keeps its text in the date_fourteen_bg_select colour, which also clears an
     * earlier red. The method locks both this instance and the class.
     */
    private synchronized void setText(@android.support.annotation.NonNull AppCompatButton textView, String text) {
        synchronized (CarParkSpaceFragment.class) {
            if (textView != null) {


                textView.setText(TextUtils.isEmpty(text) ? "N/A" : Html.fromHtml(text));
                if (!StringUtils.isBlank(text) &&
                        (("满".equalsIgnoreCase(text)
                                || "滿".equalsIgnoreCase(text)
                                || "full".equalsIgnoreCase(text))
                                || "全部".equals(text)
                                || "만차".equals(text))) {

                    textView.setTextColor(Color.RED);
                    textView.setText(getResources().getString(R.string.car_park_full));
                } else {


                    textView.setTextColor(getContext().getResources().getColor(R.color.date_fourteen_bg_select));
                }

            }
        }
    }

    @Override
    protected int setTopToolBar() {
        // Tells the base class which top toolbar to show.
        return CoreData.TOPBAR_CAR_PARK;
    }


    @Override
    protected int setShowBottomBarIndex() {
        // Tells the base class which bottom bar index to show.
        return 3;
    }
}
