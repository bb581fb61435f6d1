/*
 * Car park information screen: a two-page pager with a space page and a charge page, plus a
 * shortcut that offers smart parking or instant parking. initView builds the pages and fires one
 * fetch at once. A Handler then polls both car park endpoints and the road condition endpoint
 * every CoreData.update_rate while the fragment is resumed; onResume starts it, and onPause and
 * onStop clear it. Network results are pushed into the child fragments by list position, so the
 * order of the fragments list is what ties each response to its page.
 */
package com.dordetia.myflight.CarPark;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.flyco.tablayout.SlidingTabLayout;
import com.dordetia.myflight.Base.HKIAApplication;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._AbstractActivity;
import com.dordetia.myflight.Base._NewAbstractFragment;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.Home.HomeShortcutView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.SmartParking.SmartParkingFragment;
import com.dordetia.myflight.SmartParking.phase2.InstantParkingFragment;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.LayoutUtils;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.StringUtils;
import com.dordetia.myflight.Utils.object.CarParkResponseObject;
import com.dordetia.myflight.Utils.object.CarParkSpaceEntity;
import com.dordetia.myflight.Utils.object.CustomizeMenuObject;
import com.dordetia.myflight.Utils.object.HttpResult;
import com.dordetia.myflight.Utils.object.RoadConditionDescriptionEntity;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CarParkInformationFragment extends _NewAbstractFragment {
    /**
     * Child pages in pager order. Index 0 must be the CarParkSpaceFragment and index 1 the
     * CarParkChargeFragment, because the network callbacks cast them by position.
     */
    private List<Fragment> fragments;
    private SlidingTabLayout tab;
    private ViewPager viewpager;
    private HomeShortcutView hsv_smart_park_shortcut;
    private CarParkPageAdapter adapter;
    private CustomTextView tvCancel, tvDone;
    /**
     * Handler and runnable of the refresh loop. Both stay null until initView runs, which is why
     * onResume and the pause and stop methods check for null.
     */
    private Handler updateContentHandler;
    private Runnable updateContentRunnable;
    @Override
    protected int setTopToolBar() {
        return CoreData.TOPBAR_CAR_PARK;
    }

    @Override
    protected View inflaterLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_car_park_information, container, false);
    }

    @Override
    protected void initView(View view) {
        // The optional type argument picks the starting tab below. Without arguments it stays
        // empty and the pager opens on its first page.
        String type = "";
        if(getArguments() != null){
            type = getArguments().getString("type");
        }
        tab = (SlidingTabLayout) this.view.findViewById(R.id.car_park_tab);
        viewpager = (ViewPager) this.view.findViewById(R.id.viewpager);
        hsv_smart_park_shortcut = (HomeShortcutView) this.view.findViewById(R.id.hsv_smart_park_shortcut);
        hsv_smart_park_shortcut.setup(new CustomizeMenuObject("\ue882",getContext().getString(R.string.smart_parking_serivece), SmartParkingFragment.class.getSimpleName(),false));
        hsv_smart_park_shortcut.setTextColor(0xFFFFFFFF);
        hsv_smart_park_shortcut.setImageViewTextColor(0xFFFFFFFF);
        hsv_smart_park_shortcut.setText(R.string.smart_parking_serivece);
        hsv_smart_park_shortcut.setBoldtextStyle();
        hsv_smart_park_shortcut.changeBackgroundResource(R.drawable.parking_background_circle_shadow);
        fragments = new ArrayList<>();
        fragments.add(new CarParkSpaceFragment());
        fragments.add(new CarParkChargeFragment());
        // The child fragment manager ties the pages to this fragment's lifecycle rather than to
        // the activity's.
        adapter = new CarParkPageAdapter(getChildFragmentManager(), fragments);
        viewpager.setAdapter(adapter);
        tab.setViewPager(viewpager);
        tvCancel = (CustomTextView) this.view.findViewById(R.id.tv_cancel_choose_car_park_services);
        tvDone = (CustomTextView) this.view.findViewById(R.id.tv_done_choose_car_park_services);

        hsv_smart_park_shortcut.setCanClick(false);
        // Forces the shortcut to a 100dp square, converted to pixels for the current screen
        // density.
        RelativeLayout.LayoutParams smartPkParams = (RelativeLayout.LayoutParams) hsv_smart_park_shortcut.getLayoutParams();
        smartPkParams.width = LayoutUtils.getDpAsPixel(mContext,100);
        smartPkParams.height = LayoutUtils.getDpAsPixel(mContext,100);
        hsv_smart_park_shortcut.setLayoutParams(smartPkParams);

        // throttleFirst passes only the first click in each one-second window, so a quick double
        // tap opens the option dialog once.
        RxView.clicks(hsv_smart_park_shortcut)
                .throttleFirst(1000L, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object button) {
                        List<String> options = new ArrayList<>();
                        options.add(mContext.getResources().getString(R.string.smart_parking));
                        options.add(mContext.getResources().getString(R.string.smart_parking_online_payment));
                        ((MainActivity) mContext).showCarParkOption(mContext.getResources().getString(R.string.smart_parking_serivece), options, 0, new _AbstractActivity.OnShowChooseTimeDialogCallback() {
                            @Override
                            public void onChooseTimeClickOk( int which) {
                                // Option 0 is smart parking and logs an analytics event first; any
                                // other index opens instant parking.
                                if(which ==0){
                                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SMART_CAR_PARK);
                                    SmartParkingFragment fragment = new SmartParkingFragment();
                                    ((MainActivity) getActivity()).addFragment(fragment);
                                }else {
                                    InstantParkingFragment fragment = new InstantParkingFragment();
                                    ((MainActivity) getActivity()).addFragment(fragment);
                                }
                            }

                            @Override
                            public void onChooseTimeClickOk(int position, int from, int to) {

                            }
                        });
                    }
                });

        // The first car park load happens here at once. Road conditions are first requested only
        // when the polling runnable fires.
        getCarparkAPI();

        updateContentHandler = new Handler();
        updateContentRunnable = new Runnable() {
            @Override
            public void run() {
                // Exceptions from either request are caught so that the re-post below still runs
                // and polling continues.
                try {
                    getCarparkAPI();
                    getRoadConditionStatus();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Re-posting itself makes the runnable repeat every CoreData.update_rate
                // milliseconds until its callbacks are removed.
                updateContentHandler.postDelayed(this, CoreData.update_rate);
            }
        };



        // MYFLIGHT_CARPARK_AVAILABILITY selects the space tab and MYFLIGHT_CARPARK_PRICE the
        // charge tab. Any other value leaves the current tab.
        if(!StringUtils.isBlank(type)){
            if(TextUtils.equals(type,CoreData.MYFLIGHT_CARPARK_AVAILABILITY)){
                tab.setCurrentTab(0);
            }else if(TextUtils.equals(type,CoreData.MYFLIGHT_CARPARK_PRICE)){
                tab.setCurrentTab(1);
            }
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        if(updateContentHandler!=null&&updateContentRunnable!=null){
            // Starts polling one second after each resume. onPause removes it again, so each pause
            // and resume pair keeps a single loop running.
            updateContentHandler.postDelayed(updateContentRunnable, 1000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(updateContentHandler!=null){
            // Passing null removes every pending callback and message. This stops the polling
            // loop, including a run that is already scheduled.
            updateContentHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(updateContentHandler!=null){
            updateContentHandler.removeCallbacksAndMessages(null);
        }
    }

    private class CarParkPageAdapter extends FragmentPagerAdapter {

        private List<Fragment> list;
        /**
         * Tab titles by position; getPageTitle indexes this array directly with the pager
         * position.
         */
        private String[] titles = {getResources().getString(R.string.car_park_space), getResources().getString(R.string.car_park_charge), getResources().getString(R.string.smart_parking_instant_parking_and_payment)};
        public CarParkPageAdapter(FragmentManager fm, List<Fragment> list) {
            super(fm);
            this.list = list;
        }

        @Override
        public Fragment getItem(int position) {
            // Logs the space event for position 0 and the charge event for any other position.
            // FragmentPagerAdapter calls getItem only when it has to create that page's fragment,
            // so the event is not logged on every swipe.
            FlurryHelper.logFlurryEventWithNoPara( position ==0? FlurryHelper.FLURRY_PARK_SPACE:FlurryHelper.FLURRY_PARK_CHARGE);
            return list.get(position);
        }

        @Override
        public int getCount() {
            // A null list gives an empty pager instead of an exception.
            return list != null ? list.size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    /**
     * Fetches the road condition description in the locale from LocaleManger.getSparkingLanguage
     * and passes it to the space page. It shows the loading dialog before the call. The success
     * path closes the dialog and hands over the data only when both the body and its data are
     * present, while a failure closes it whenever the fragment is still attached.
     */
    public synchronized void getRoadConditionStatus(){
        if(notFinish() && isAdded()) {
            String url = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/roadCondition/getRoadConditionDescription";
            Map<String, String> params = new HashMap<>();
            String locale = LocaleManger.getSparkingLanguage(HKIAApplication.getInstance().getContext());
            params.put("locale", locale);
            ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
            final Call<HttpResult<RoadConditionDescriptionEntity>> call = api.GET_ROAD_CONDITION_STATUS(url, params);
            ((MainActivity)mContext).showLoadingDialog();
            call.enqueue(new Callback<HttpResult<RoadConditionDescriptionEntity>>() {
                             @Override
                             public void onResponse(Call<HttpResult<RoadConditionDescriptionEntity>> call, Response<HttpResult<RoadConditionDescriptionEntity>> response) {
                                 // Callbacks arrive after the request completes, when the fragment
                                 // may already have been removed; the guard avoids touching the
                                 // activity or the child pages then.
                                 if(notFinish() && isAdded()) {
                                     if (response.body() != null && response.body().getData() != null) {
                                         ((MainActivity) mContext).closeLoadingDialog();
                                         ((CarParkSpaceFragment) fragments.get(0)).setRoadCondition(response.body().getData());
                                     }
                                 }
                             }

                             @Override
                             public void onFailure(Call<HttpResult<RoadConditionDescriptionEntity>> call, Throwable t) {
                                 if(notFinish() && isAdded()) {
                                     ((MainActivity) mContext).closeLoadingDialog();
                                 }
                             }
                         }
            );
        }
    }

    public void getCarparkAPI() {
        // Requests run only while the fragment is attached, not finishing and visible to the user;
        // otherwise the call does nothing and no dialog is shown. One loading dialog covers the
        // two parallel requests, and each of their callbacks calls closeLoadingDialog when the
        // fragment is still attached.
        if(notFinish() && isAdded() && getUserVisibleHint()) {
            ((MainActivity)getActivity()).showLoadingDialog();
            String locale = LocaleManger.getCurrentLanguage(getActivity(),0);
            Map<String, String> param = new HashMap<>();
            param.put("lang", locale);
            // The space request carries the language in the URL query string, while the charge
            // request below sends it through the param map.
            final Call<CarParkSpaceEntity> carParkSpaceEntityCall = ApiClient.getClient().create(ApiInterface.class).GET_CAR_PARK_NEW(Environment.DOMAIN_API_CMS() + "api/content/GetCarParkInfo?lang="+locale);
            carParkSpaceEntityCall.enqueue(new Callback<CarParkSpaceEntity>() {
                            @Override
                            public void onResponse(Call<CarParkSpaceEntity> call, Response<CarParkSpaceEntity> response) {
                                if(notFinish() && isAdded()) {
                                    ((MainActivity)getActivity()).closeLoadingDialog();
                                    if (response != null && response.body() != null && notFinish() && isAdded()) {
                                        // Only a response with a non-null result reaches the space
                                        // page; a body without a result leaves the current data
                                        // shown.
                                        if (response.body().getResult() != null) {
                                            ((CarParkSpaceFragment) fragments.get(0)).setData(response.body());
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<CarParkSpaceEntity> call, Throwable t) {
                                t.printStackTrace();
                                if(notFinish() && isAdded()) {
                                    ((MainActivity)getActivity()).closeLoadingDialog();
                                }
                            }
                        });

            final Call<CarParkResponseObject> carParkResponseObjectCall = ApiClient.getClient().create(ApiInterface.class).GET_CAR_PARK(Environment.DOMAIN_API_CMS() + "api/getCarParkNew", param);
            carParkResponseObjectCall.enqueue(new Callback<CarParkResponseObject>() {
                            @Override
                            public void onResponse(Call<CarParkResponseObject> call, Response<CarParkResponseObject> response) {
                                if(notFinish() && isAdded()) {
                                    ((MainActivity)getActivity()).closeLoadingDialog();
                                    if (response != null && response.body() != null && notFinish() && isAdded()) {
                                        // The charge page receives only the charge part of the
                                        // result object.
                                        if (response.body().result!=null) {
                                            ((CarParkChargeFragment) fragments.get(1)).setData(response.body().result.charge);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<CarParkResponseObject> call, Throwable t) {
                                t.printStackTrace();
                                if(notFinish() && isAdded()) {
                                    ((MainActivity)getActivity()).closeLoadingDialog();
                                }
                            }
                        });
        }
    }
    @Override
    protected int setShowBottomBarIndex() {
        return 3;
    }
}
