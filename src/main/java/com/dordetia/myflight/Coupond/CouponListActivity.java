/*
 * Shows the signed-in user's loyalty coupons in three tabs (active, used and expired), each a
 * MyCouponsFragment held in a ViewPager. initView builds the tabs, then fires four loyalty SDK
 * requests: the coupon list, plus three config values that only the first fragment receives.
 * getCouponList splits the parsed offers by status, filterSameData groups identical coupons under
 * one leader bean, and the results go to the fragments through updateData. All four callbacks
 * share one login-expiry path: isNeedLoginAgainDialog limits the dialog to one showing, and
 * sCouponLoginText makes onResume close the screen.
 */
package com.dordetia.myflight.Coupond;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dordetia.myflight.Base._AbstractActivity;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.SmartParking.HeaderWrapper;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.DateUtils;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.Networking.NetWorkUtils;
import com.dordetia.myflight.Utils.object.CouponBigDealNumber;
import com.dordetia.myflight.Utils.object.CouponListEntity;
import com.jakewharton.rxbinding2.view.RxView;

import hk.com.pelvovio.loyaltysdk.LoyaltyCallbacks;
import hk.com.pelvovio.loyaltysdk.LoyaltyClass;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CouponListActivity extends _AbstractActivity{
    private TabLayout tab;
    private ViewPager vp;
    private CouponTabAdapter adapter;
    /**
     * Fragments at indexes 0, 1 and 2 line up with the titles below and with update types 1, 2 and
     * 3. Index 0 also receives the big-deal, expiring and new-coupon values.
     */
    List<MyCouponsFragment> list;
    private List<String> titles;
    /**
     * These three lists are replaced with new instances on every successful load, so a refresh
     * never appends to the previous result.
     */
    List<CouponListEntity.OffersBean> activeList;
    List<CouponListEntity.OffersBean> expireList;
    List<CouponListEntity.OffersBean> usedList;

    private RelativeLayout rlUpdateCouponList;
    CustomTextView tvLastCouponTime;
    /**
     * Created lazily in getCouponList only. The other three requests use it without a null check,
     * so getCouponList has to run before them.
     */
    private LoyaltyClass couponSdk;
    /**
     * The four SDK callbacks share this flag, so only the first reply saying the login expired
     * shows the dialog.
     */
    boolean isNeedLoginAgainDialog = false;//为true不反复弹
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_tab_list);

        initView();

        initNotificationBar();
    }

    /**
     * The tab titles and fragments are added in the same order, so tab position i shows fragment
     * i. The adapter has to be set before setupWithViewPager so the tabs can read their titles
     * from it.
     */
    protected void initView() {
        tab = (TabLayout) findViewById(R.id.tab_coupon);
        vp = (ViewPager) findViewById(R.id.vp_coupon);
        rlUpdateCouponList = (RelativeLayout) findViewById(R.id.rl_update_coupon_list);
        tvLastCouponTime = (CustomTextView) findViewById(R.id.tv_coupon_time);

        titles = new ArrayList<>();
        titles.add(getResources().getString(R.string.coupon_shop_order_coupon_active));
        titles.add(getResources().getString(R.string.coupon_shop_order_coupon_used));
        titles.add(getResources().getString(R.string.coupon_shop_order_coupon_expired));

        list = new ArrayList<>();
        list.add(MyCouponsFragment.newInstance(0));
        list.add(MyCouponsFragment.newInstance(1));
        list.add(MyCouponsFragment.newInstance(2));

        activeList = new ArrayList<>();
        usedList = new ArrayList<>();
        expireList = new ArrayList<>();

        adapter = new CouponTabAdapter(getSupportFragmentManager(), list, titles);
        vp.setAdapter(adapter);
        tab.setupWithViewPager(vp);

        // Called first because it is where couponSdk is created, and the three config requests
        // that follow depend on it.
        getCouponList();

        getBigDealNumber();

        getNewCouponDay();
        getExpireCoupon();
        String lastUpdated = getResources().getString(R.string.flight_last_updated);
        // The label is filled right away with the current clock so it is never blank.
        // getCouponList writes it again after each successful load.
        tvLastCouponTime.setText(lastUpdated + DateUtils.getSystemClockForCoupon(CouponListActivity.this) + "(HKT)");
        // throttleFirst passes the first tap and drops further taps for 500 ms, so repeated
        // tapping does not start duplicate rounds of the four requests.
        RxView.clicks(rlUpdateCouponList).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe((v) -> {
            getCouponList();
            getBigDealNumber();

            getExpireCoupon();
            getNewCouponDay();
        });

        HeaderWrapper headerWrapper = new HeaderWrapper(CouponListActivity.this, R.string.coupon_my_coupon, HeaderWrapper.SHOW_BACK_TITLE);

        // The header's back icon just finishes the activity, with the same 500 ms tap throttle as
        // the refresh row.
        RxView.clicks(findViewById(R.id.iftv_smart_parking_header_back)).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe((v) -> finish());
    }

    /**
     * Asks the SDK for the big-deal value and gives it to the active-tab fragment. A login-expired
     * reply shows the one-time dialog instead, and an empty reply or a finishing activity is
     * ignored.
     */
    private void getBigDealNumber() {
        try {
            couponSdk.getConfigBurnBigDeal(CoreData.ACCESS_TOKEN, new LoyaltyCallbacks() {
                @Override
                public void onSuccess(@NonNull String o) {
                    if (isFinishing() || TextUtils.isEmpty(o)) {
                        return;
                    }
                    Gson gson = new Gson();
                    Type type = new TypeToken<CouponBigDealNumber>() {
                    }.getType();
                    CouponBigDealNumber proxysEntities = gson.fromJson(o, type);
                    if (proxysEntities != null) {
                        // The SDK reports an expired login as a normal success whose message is
                        // this exact text, so it is compared as a string and never arrives through
                        // onError.
                        if (TextUtils.equals(proxysEntities.getMessage(), "Please login again")) {
                            if (!isNeedLoginAgainDialog) {
                                isNeedLoginAgainDialog = true;
                                sCouponLoginText = "Please login again";
                                // The OK action finishes the activity. sCouponLoginText is already
                                // set, so onResume would also close the screen if the user came
                                // back to it.
                                showCenterNewOneBtnDialog(getResources().getString(R.string.registration_login_time_out), getResources().getString(R.string.ok), true, (view -> {
                                    closeDialog();
                                    finish();
                                }));
                            }
                        } else {
                            if (list != null && !list.isEmpty() && list.get(0) != null) {
                                // isDigitsOnly accepts only the characters 0 to 9. "500" is parsed
                                // to 500.0, while "12.5" or "-1" is dropped and the fragment keeps
                                // its previous value.
                                if (!TextUtils.isEmpty(proxysEntities.getValue()) && TextUtils.isDigitsOnly(proxysEntities.getValue()))
                                    list.get(0).setHightValue(Double.parseDouble(proxysEntities.getValue()));
                            }
                        }
                    }
                }

                @Override
                public void onError(@NonNull String s) {
                    if (isFinishing()) {
                        return;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as getBigDealNumber, but reads the expiring-coupon value and passes it to the
     * fragment as an int.
     */
    private void getExpireCoupon() {
        try {
            couponSdk.getConfigExpiringCoupon(CoreData.ACCESS_TOKEN, new LoyaltyCallbacks() {
                @Override
                public void onSuccess(@NonNull String o) {
                    if (isFinishing() || TextUtils.isEmpty(o)) {
                        return;
                    }
                    Gson gson = new Gson();
                    Type type = new TypeToken<CouponBigDealNumber>() {
                    }.getType();
                    CouponBigDealNumber proxysEntities = gson.fromJson(o,   type);
                    if (proxysEntities != null) {
                        if (TextUtils.equals(proxysEntities.getMessage(), "Please login again")) {
                            if (!isNeedLoginAgainDialog) {
                                isNeedLoginAgainDialog = true;
                                sCouponLoginText = "Please login again";
                                showCenterNewOneBtnDialog(getResources().getString(R.string.registration_login_time_out), getResources().getString(R.string.ok), true, (view -> {
                                    closeDialog();
                                    finish();
                                }));
                            }
                        }
                        if (list != null && !list.isEmpty() && list.get(0) != null) {
                            // Integer.parseInt only runs on strings that passed the digits-only
                            // check, for example "7" becomes 7.
                            if (!TextUtils.isEmpty(proxysEntities.getValue()) && TextUtils.isDigitsOnly(proxysEntities.getValue()))
                                list.get(0).setExpireCondition(Integer.parseInt(proxysEntities.getValue()));
                        }
                    }
                }

                @Override
                public void onError(@NonNull String s) {
                    if (isFinishing()) {
                        return;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onResume also runs right after onCreate. If any earlier reply has already set
     * sCouponLoginText to the login-expired text, the screen closes as soon as it appears or is
     * returned to.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (TextUtils.equals(sCouponLoginText, "Please login again")) {
            finish();
        }
    }

    /**
     * Same flow as getBigDealNumber for the new-coupon value. That value reaches the fragment only
     * when the message is not the login-expired text.
     */
    private void getNewCouponDay() {
        try {
            couponSdk.getConfigNewCoupon(CoreData.ACCESS_TOKEN, new LoyaltyCallbacks() {
                @Override
                public void onSuccess(@NonNull String o) {
                    if (isFinishing() || TextUtils.isEmpty(o)) {
                        return;
                    }
                    Gson gson = new Gson();

                    Type type = new TypeToken<CouponBigDealNumber>() {
                    }.getType();
                    CouponBigDealNumber proxysEntities = gson.fromJson(o, type);
                    if (proxysEntities != null) {
                        if (TextUtils.equals(proxysEntities.getMessage(), "Please login again")) {
                            if (!isNeedLoginAgainDialog) {
                                isNeedLoginAgainDialog = true;
                                sCouponLoginText = "Please login again";
                                showCenterNewOneBtnDialog(getResources().getString(R.string.registration_login_time_out), getResources().getString(R.string.ok), true, (view -> {
                                    closeDialog();
                                    finish();
                                }));
                            }
                        } else {
                            if (list != null && !list.isEmpty() && list.get(0) != null) {
                                if (!TextUtils.isEmpty(proxysEntities.getValue()) && TextUtils.isDigitsOnly(proxysEntities.getValue()))
                                    list.get(0).setNewCondition(Integer.parseInt(proxysEntities.getValue()));
                            }
                        }
                    }
                }

                @Override
                public void onError(@NonNull String s) {
                    if (isFinishing()) {
                        return;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads every offer, sorts it into the three tabs and refreshes the last-updated label.
     * Without a network, or on an SDK error, all three fragments get reqFail so none of them is
     * left waiting.
     */
    public void getCouponList() {
        if (!NetWorkUtils.isNetworkConnected(CouponListActivity.this)){
            list.get(0).reqFail();
            list.get(1).reqFail();
            list.get(2).reqFail();
            // One listener only closes the dialog. The other opens the system Wi-Fi settings
            // screen.
            showCenterNewTwoBtnDialog(getResources().getString(R.string.msg_network_problem),getResources().getString(R.string.wifi_setting), getResources().getString(R.string.ok), true, (v)-> closeDialog(),(v)->{
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            });
            // Returning here means couponSdk may still be null.
            return;
        }
        if (couponSdk == null)
            couponSdk = new LoyaltyClass(this);
        // Every completed path below closes this loading dialog: an empty reply, a login-expired
        // reply, a parsed list, a list with no data, or an error.
        showLoadingDialog();
        try {
            couponSdk.getCouponList(CoreData.ACCESS_TOKEN, new LoyaltyCallbacks() {
                @Override
                public void onSuccess(@NonNull String s) {
                    // An empty reply closes the loader and leaves whatever the fragments last
                    // showed.
                    if (TextUtils.isEmpty(s)){
                        closeLoadingDialog();
                        return;
                    }

                    Gson gson = new Gson();

                    Type type = new TypeToken<CouponListEntity>() {
                    }.getType();
                    CouponListEntity couponListEntity = gson.fromJson(s, type);
                    if (couponListEntity != null){
                        if (TextUtils.equals("Please login again", couponListEntity.getMessage())) {
                            closeLoadingDialog();
                            if (!isNeedLoginAgainDialog) {
                                isNeedLoginAgainDialog = true;
                                sCouponLoginText = "Please login again";
                                showCenterNewOneBtnDialog(getResources().getString(R.string.registration_login_time_out), getResources().getString(R.string.ok), true, (view -> {
                                    closeDialog();
                                    finish();
                                }));
                            }
                            return;
                        }
                        // If the reply has no data or no offers, it is treated as a failed
                        // request, and the else branch marks all three tabs with reqFail.
                        if(couponListEntity.getData() != null && couponListEntity.getData().getOffers() != null){
                            List<CouponListEntity.OffersBean> offersBeans = couponListEntity.getData().getOffers();

                            activeList = new ArrayList<>();
                            usedList = new ArrayList<>();
                            expireList = new ArrayList<>();

                            List<CouponListEntity.OffersBean> activeListForFind = new ArrayList<>();
                            List<String> stringList = new ArrayList<>();
                            List<CouponListEntity.OffersBean> usedListForFind = new ArrayList<>();
                            List<CouponListEntity.OffersBean> expireListForFind = new ArrayList<>();


                            // Offers that are null, have no status, or have a claimed date that is
                            // empty, the text "null" or "0" are skipped. Statuses other than
                            // Active, Used and Expired are skipped too.
                            for (CouponListEntity.OffersBean bean : offersBeans) {
                                if (bean != null) {
                                    if(!TextUtils.isEmpty(bean.getStatus()) && !TextUtils.isEmpty(bean.getClaimedDate()) && !TextUtils.equals("null", bean.getClaimedDate()) && !TextUtils.equals("0", bean.getClaimedDate())){
                                        if (TextUtils.equals(bean.getStatus(), "Active")) {
                                            // Active offers are also deduplicated by assetId: the
                                            // first bean with a given id wins and later ones are
                                            // dropped. Beans without an assetId never reach the
                                            // active tab. Used and expired offers are not
                                            // deduplicated this way.
                                            if (!TextUtils.isEmpty(bean.getAssetId()) && !stringList.contains(bean.getAssetId())) {
                                                stringList.add(bean.getAssetId());
                                                activeListForFind.add(bean);
                                            }
                                        } else if (TextUtils.equals(bean.getStatus(), "Used")) {
                                            usedListForFind.add(bean);

                                        } else if (TextUtils.equals(bean.getStatus(), "Expired")) {
                                            expireListForFind.add(bean);
                                        }
                                    }
                                }
                            }

                            // The last argument picks the matching rule in filterSameData: 1 for
                            // active, 2 for used, 3 for expired. The same numbers go to updateData
                            // below.
                            filterSameData(activeList, activeListForFind, 1);
                            filterSameData(usedList, usedListForFind, 2);
                            filterSameData(expireList, expireListForFind, 3);

                            list.get(0).updateData(activeList, 1);
                            list.get(1).updateData(usedList, 2);
                            list.get(2).updateData(expireList, 3);
                            String lastUpdated = getResources().getString(R.string.flight_last_updated);
                            tvLastCouponTime.setText(lastUpdated + DateUtils.getSystemClockForCoupon(CouponListActivity.this) + "(HKT)");
                            closeLoadingDialog();
                        }else{
                            closeLoadingDialog();
                            list.get(0).reqFail();
                            list.get(1).reqFail();
                            list.get(2).reqFail();
                        }
                    }
                }

                @Override
                public void onError(@NonNull String s) {
                    if (isFinishing()) {
                        return;
                    }
                    closeLoadingDialog();
                    list.get(0).reqFail();
                    list.get(1).reqFail();
                    list.get(2).reqFail();
                    showCenterNewOneBtnDialog(getResources().getString(R.string.msg_network_problem),
                            getResources().getString(R.string.ok), true, null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills data with one leader bean per group of matching coupons, comparing each unmarked bean
     * with every later one. Example: active A, B and C with the same face value, expiry,
     * conditional flag, name and assigned date, followed by D worth 100. A collects B and C in its
     * sameCouponList, B and C are marked, and data ends up as [A, D]. With any type other than 1
     * to 3, no grouping happens.
     */
    public void filterSameData(List<CouponListEntity.OffersBean> data, List<CouponListEntity.OffersBean> activeListForFind, int type) {
        for (int i = 0; i < activeListForFind.size(); i++) {
            CouponListEntity.OffersBean offersBean1 = activeListForFind.get(i);
            // A bean already placed in an earlier leader's group is neither a leader nor a
            // candidate again, so each bean appears only once in the output.
            if (offersBean1.isHadSameCoupon()) {
                continue;
            }
            // Beans without an offer have no face value or name to compare, so they are left out
            // of data entirely.
            if (offersBean1.getOffer() == null){
                continue;
            }
            double value1 = offersBean1.getOffer().getFaceValue();
            long expireDate1 = offersBean1.getExpireDate();

            // Only later positions are scanned, so each pair is compared once and the leader is
            // always the earliest bean of its group.
            for (int j = i + 1; j < activeListForFind.size(); j++) {
                CouponListEntity.OffersBean offersBean2 = activeListForFind.get(j);
                if (offersBean2.isHadSameCoupon()) {
                    continue;
                }
                if (offersBean2.getOffer() == null){
                    continue;
                }
                double value2 = offersBean2.getOffer().getFaceValue();

                long expireDate2 = offersBean2.getExpireDate();
                // The active rule groups by face value, expiry date, conditional flag, offer name
                // and assigned date. Face values are compared as exact doubles.
                if (type == 1) {
                    if (value2 == value1 && expireDate1 == expireDate2 && offersBean1.getOffer().getCouponNature().isConditionalOffer() == offersBean2.getOffer().getCouponNature().isConditionalOffer()
                            && TextUtils.equals(offersBean1.getOffer().getName(), offersBean2.getOffer().getName()) && offersBean1.getAssignedDate() == offersBean2.getAssignedDate()) {
                        if (offersBean1.getSameCouponList() == null) {
                            offersBean1.setSameCouponList(new ArrayList<>());
                        }
                        offersBean2.setHadSameCoupon(true);
                        offersBean1.getSameCouponList().add(offersBean2);
                    }
                } else if (type == 2) {

                    // The used rule adds the redeemed date, so identical coupons redeemed at
                    // different times stay in separate rows.
                    if (value2 == value1 && expireDate1 == expireDate2 && offersBean1.getOffer().getCouponNature().isConditionalOffer() == offersBean2.getOffer().getCouponNature().isConditionalOffer() && TextUtils.equals(offersBean1.getOffer().getName(), offersBean2.getOffer().getName()) && offersBean1.getAssignedDate() == offersBean2.getAssignedDate() && offersBean1.getRedeemedDate() == offersBean2.getRedeemedDate()) {
                        if (offersBean1.getSameCouponList() == null) {
                            offersBean1.setSameCouponList(new ArrayList<>());
                        }
                        offersBean2.setHadSameCoupon(true);
                        offersBean1.getSameCouponList().add(offersBean2);
                    }
                } else if (type == 3) {
                    // The extra expiry check repeats the one already at the start of the
                    // condition, so expired coupons group by the same keys as active ones.
                    if (value2 == value1 && expireDate1 == expireDate2 && offersBean1.getOffer().getCouponNature().isConditionalOffer() == offersBean2.getOffer().getCouponNature().isConditionalOffer() && TextUtils.equals(offersBean1.getOffer().getName(), offersBean2.getOffer().getName()) && offersBean1.getAssignedDate() == offersBean2.getAssignedDate() && offersBean1.getExpireDate() == offersBean2.getExpireDate()) {
                        if (offersBean1.getSameCouponList() == null) {
                            offersBean1.setSameCouponList(new ArrayList<>());
                        }
                        offersBean2.setHadSameCoupon(true);
                        offersBean1.getSameCouponList().add(offersBean2);
                    }

                }
            }
            // The leader is added after its scan, so data keeps the order in which the leaders
            // first appear in the input.
            data.add(offersBean1);

        }
    }

    /**
     * Serves the fragments the activity built in initView, so the updateData and reqFail calls the
     * activity makes through list reach the pages this adapter shows.
     */
    class CouponTabAdapter extends FragmentPagerAdapter {

        private List<String> titles;  //页卡表头
        private List<MyCouponsFragment> fragmentList; //页卡内容容器

        public CouponTabAdapter(FragmentManager fm, List<MyCouponsFragment> fragments, List<String> titles) {
            super(fm);
            this.fragmentList = fragments;
            this.titles = titles;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);//页卡标题
        }

        @Override
        public Fragment getItem(int position) {
            // Logs an analytics event with no parameters each time the pager asks for a page: one
            // event for position 0 and another for every other position.
            FlurryHelper.logFlurryEventWithNoPara(position == 0 ? FlurryHelper.FLURRY_SMART_CAR_PARK_INTRODUCTION : FlurryHelper.FLURRY_SMART_CAR_PARK_MY_PARKING_ORDERY);
            return fragmentList.get(position);//页卡内容
        }

        @Override
        public int getCount() {
            // A null fragment list gives zero pages, and no tabs.
            return fragmentList != null ? fragmentList.size() : 0;
        }
    }
}
