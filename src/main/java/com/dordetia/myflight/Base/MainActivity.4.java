package com.dordetia.myflight.Base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.Coupond.CouponListActivity;
import com.dordetia.myflight.FlightSearch.FlightTabSearchListFragment;
import com.dordetia.myflight.Home.HomeFragment;
import com.dordetia.myflight.Member.MemberFragment;
import com.dordetia.myflight.Member.WelcomeActivity;
import com.dordetia.myflight.More.MoreFragment;
import com.dordetia.myflight.R;
import com.dordetia.myflight.ShopDine.ShopAndDineFragment;
import com.dordetia.myflight.Utils.CommonUtil;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.LogUtils;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.newrelic.agent.android.instrumentation.Instrumented;
import java.util.ArrayList;

@SuppressLint("SetJavaScriptEnabled")

@Instrumented
public class MainActivity extends _AbstractActivity implements View.OnClickListener {

    HomeFragment homeFragment;

    Context context;

    LinearLayout ll_bottom_menu;
    /**
     * Icon and label lists are indexed by bar position 0 to 4, so each needs at least five entries
     * for updateBottomBarLayout.
     */
    ArrayList<IconFontTextView> iv_tab_list;
    ArrayList<CustomTextView> tv_tab_list;



	@Override
	public void onClick(View v) {
        Fragment fragment = getCurrentFragment();
        // Each tab returns early when its fragment is already current, so tapping the active tab
        // does not rebuild it.
        switch (v.getId()) {
            case R.id.ll_menu_main_bottom_tab1:
                if (fragment != null && fragment instanceof HomeFragment) {
                    return;
                }
                checkUploadRecordSearch();
                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_BOTTOM_HOME);
                // Home uses addBaseFragment without removeAllFragment first, unlike the other
                // tabs.
                updateBottomBarLayout(0);
                CoreData.FLIGHT_DETAIL_RECORD_ID_CLASSIC = "";
                homeFragment = new HomeFragment();
                addBaseFragment(homeFragment);
                break;
            case R.id.ll_menu_main_bottom_tab2:
                if (fragment != null && fragment instanceof FlightTabSearchListFragment) {
                    return;
                }
                checkUploadRecordSearch();
                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_BOTTOM_FLIGHT);
                updateBottomBarLayout(1);
                CoreData.FLIGHT_DETAIL_RECORD_ID = "";
                removeAllFragment();
                LogUtils.debug("Push-外部浏览器", "跳转FlightList:底部栏第二位");
                FlightTabSearchListFragment tFlightTabSearchListFragment = FlightTabSearchListFragment.newInstance(1, CoreData.FLIGHT_LAST_POSITION);
                addFragment(tFlightTabSearchListFragment);
                break;
            case R.id.ll_menu_main_bottom_tab3:
                if (fragment != null && fragment instanceof ShopAndDineFragment) {
                    return;
                }
                checkUploadRecordSearch();
                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_BOTTOM_SHOP_DINE);
                // The numbers passed to updateBottomBarLayout are list positions, not tab order:
                // Shop is 3, More is 4 and Member is 2.
                updateBottomBarLayout(3);
                removeAllFragment();
                addFragment(new ShopAndDineFragment());
                break;
            case R.id.ll_menu_main_bottom_tab4:
                if (fragment != null && fragment instanceof MoreFragment) {
                    return;
                }
                checkUploadRecordSearch();
                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_BOTTOM_MORE);
                updateBottomBarLayout(4);
                removeAllFragment();
                addFragment(new MoreFragment());
                break;
            case R.id.ll_menu_main_bottom_tab5:
                if (fragment != null && fragment instanceof MemberFragment) {
                    return;
                }
                // While local data is not uploaded, tapping Member starts the upload and stays on
                // the current tab.
                if(exitDataNotUpload()){
                    uploadLocalData(CommonUtil.getSavedShopListFromDb(this),CommonUtil.getSavedArtListFromDb(this),CommonUtil.getBookmarkFlight(this));
                    return;
                }

                // Without an access token, the Welcome screen opens and the bar selection is left
                // unchanged.
                if(TextUtils.isEmpty(CoreData.ACCESS_TOKEN)) {
                    startActivity(new Intent(this, WelcomeActivity.class));
                    return;
                }

                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_BOTTOM_MEMBER);
                updateBottomBarLayout(2);
                removeAllFragment();
                addFragment(new MemberFragment());
                break;
        }

	}

    /*
    If a coupon login message is pending and the member page is not shown, handle the expired access token.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The pending message is cleared only after it is handled, so it fires once. If no
        // fragment or the member page is showing, it stays pending for a later resume.
        if (!TextUtils.isEmpty(CouponListActivity.sCouponLoginText) && getCurrentFragment() != null &&
                !(getCurrentFragment() instanceof MemberFragment)) {
            handlerAccessTokenExpire(this, getResources().getString(R.string.registration_login_time_out), false);
            CouponListActivity.sCouponLoginText = "";
        }
    }

    public void setShowBottomMenu(int index) {
        // Only indexes 0 to 3 show the bar; 4 and above, or a negative index, hide it.
        if (index >= 0 && index < 4) {
            ll_bottom_menu.setVisibility(View.VISIBLE);
        }else{
            ll_bottom_menu.setVisibility(View.GONE);
        }
    }


    public void updateBottomBarLayout(int position) {

        // Every position except 4 (More) wipes the four shop, dine and entertainment search
        // histories.
        if(position !=4 ) {
            SharedPreferencesUtils.setShopLocationSearchHistory(context, new ArrayList<>());
            SharedPreferencesUtils.setShopCategoriesSearchHistory(context, new ArrayList<>());
            SharedPreferencesUtils.setDineCategoriesSearchHistory(context, new ArrayList<>());
            SharedPreferencesUtils.setEntertainmentCategoriesSearchHistory(context, new ArrayList<>());
        }

        for (int i = 0; i < 5; i++) {
            if(i==position) {
                iv_tab_list.get(i).setTextColor(getResources().getColor(R.color.accessibility_shortcut_view_text_blue_color));
                tv_tab_list.get(i).setTextColor(getResources().getColor(R.color.accessibility_shortcut_view_text_blue_color));
            }else {
                iv_tab_list.get(i).setTextColor(getResources().getColor(R.color.accessibility_gray_color));
                tv_tab_list.get(i).setTextColor(getResources().getColor(R.color.accessibility_gray_color));
            }
        }
    }


}
