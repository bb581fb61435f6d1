/*
 * Shows two smart-parking pages, booking and managing bookings, in a ViewPager driven by a
 * SlidingTabLayout, with titles from string resources. The host activity calls the public methods
 * to query or reset the first page, a BookParkingFragment, and to forward touch events to the
 * second page. The page list is shared by reference with the adapter. updateBookParking drops the
 * second page and sets a new adapter, after which only position 0 exists. newInstance stores a
 * starting page index that initViewPager applies after a short delay.
 */
package com.dordetia.myflight.SmartParking;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.flyco.tablayout.SlidingTabLayout;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._NewAbstractFragment;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.object.ChooseBookCarParkTime;
import com.dordetia.myflight.Utils.object.SmartParkInfoEntity;

import java.util.ArrayList;
import java.util.List;

public class SmartParkingFragment extends _NewAbstractFragment {
    private View view;
    private ViewPager vp;
    private SlidingTabLayout tab;

    private SmartParkingTabAdapter adapter;
    private List<Fragment> list;
    private List<String> titles;
    /**
     * Starting page index read from the arguments; set back to 0 once the pager has been moved to
     * it.
     */
    private int idx;

    @Override
    protected int setTopToolBar() {
        return CoreData.TOP_BAR_SMART_PARKING_BACK;
    }

    @Override
    protected int setShowBottomBarIndex() {
        return 1;
    }

    @Override
    protected View inflaterLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_smart_parking, container, false);
    }

    @Override
    protected void initView(View view) {
        // An analytics event is logged each time the view is initialised.
        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SMART_CAR_PARK);
        tab = (SlidingTabLayout) view.findViewById(R.id.tab_smart_parking);
        vp = (ViewPager) view.findViewById(R.id.vp_smart_parking);
        initViewPager();
    }

    /**
     * Passing 1 opens the management page and 0 opens the booking page; any other value is handed
     * unchanged to setCurrentItem.
     */
    public static SmartParkingFragment newInstance(int idx){
        SmartParkingFragment fragment = new SmartParkingFragment ();
        Bundle bundle = new Bundle();
        bundle.putInt("idx", idx);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * List order fixes the positions, 0 for booking and 1 for management, and titles must follow
     * the same order because getPageTitle indexes titles by position.
     */
    private void initViewPager() {
        list = new ArrayList<>();
        list.add(new BookParkingFragment());
        list.add(new MyCarParkBookingFragment());
        titles = new ArrayList<>();
        titles.add(getResources().getString(R.string.smart_parking_book_parking));
        titles.add(getResources().getString(R.string.smart_parking_manager_booking));
        // The child fragment manager is used because the pages are nested inside this fragment.
        adapter = new SmartParkingTabAdapter(getChildFragmentManager(), list, titles);
        vp.setAdapter(adapter);
        tab.setViewPager(vp);
        tab.setVisibility(View.VISIBLE);

        // A fragment built without arguments stays on page 0.
        if(getArguments() != null){
            idx = getArguments().getInt("idx");

            // The page switch runs 64 ms later rather than immediately, and idx is cleared only
            // when a switch actually happened.
            vp.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(vp.getCurrentItem() != idx){
                        vp.setCurrentItem(idx);
                        idx = 0;
                    }
                }
            }, 64);
        }
    }

    /**
     * Returns false when the list is null or empty, as before initView has run; otherwise it casts
     * position 0 to BookParkingFragment without checking.
     */
    public boolean chooseViewIsVisible() {
        if (list != null && !list.isEmpty()){
            BookParkingFragment fragment = (BookParkingFragment) list.get(0);
            return fragment.chooseViewIsVisible();
        }
        return false;
    }

    public boolean hideOrShow() {
        if (list != null && !list.isEmpty()){
            BookParkingFragment fragment = (BookParkingFragment) list.get(0);
            return fragment.hideOrReset();
        }
        return false;
    }

    public boolean isInEditOrder(){
        if (list != null && !list.isEmpty()){
            BookParkingFragment fragment = (BookParkingFragment) list.get(0);
            return fragment.isInEditOrder();
        }
        return false;
    }

    /**
     * Unlike the query methods above, this checks the type before casting, so a non-booking page
     * at position 0 is skipped.
     */
    public void setResetUI(){
        if (list != null && !list.isEmpty()){
            if(list.get(0) != null && list.get(0) instanceof BookParkingFragment) {
                BookParkingFragment fragment = (BookParkingFragment) list.get(0);
                fragment.setInEditOrder();
            }
        }
    }

    /**
     * Either way, the main frame is replaced with this fragment, then a fresh instance is added
     * that starts on page 1 if isAddProsition is true and on page 0 if it is false.
     */
    public void showIntrondutionAndHideChoosePark(boolean isAddProsition) {
        if (vp.getAdapter() != null) {
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_main_activity, this).commitAllowingStateLoss();
            SmartParkingFragment smartParkingFragment = SmartParkingFragment.newInstance(isAddProsition == true? 1 : 0);
            ((MainActivity) getActivity()).addFragment(smartParkingFragment, false);
        }else {
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_main_activity, this).commitAllowingStateLoss();
            SmartParkingFragment smartParkingFragment = SmartParkingFragment.newInstance(isAddProsition == true? 1 : 0);
            ((MainActivity) getActivity()).addFragment(smartParkingFragment, false);
        }
    }

    /**
     * Needs initView to have run, since list is read without a null check. It moves to page 0,
     * hides the tabs and removes page 1 from the shared list. A new adapter is then set so the
     * pager picks up the count of 1, while titles still holds both entries.
     */
    public void updateBookParking(@NonNull SmartParkInfoEntity data, @NonNull ChooseBookCarParkTime smartParkingTime) {
        BookParkingFragment fragment = (BookParkingFragment) list.get(0);
        fragment.showEditInfo(data, smartParkingTime);
        vp.setCurrentItem(0);
        tab.setVisibility(View.GONE);
        if (list.size() > 1) {
            list.remove(1);
            adapter = new SmartParkingTabAdapter(getChildFragmentManager(), list, titles);
            vp.setAdapter(adapter);
        }
    }

    /**
     * Keeps the caller's lists by reference, so changes made to them by the fragment show through
     * here.
     */
    class SmartParkingTabAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragmentList;
        private List<String> titles;

        public SmartParkingTabAdapter(FragmentManager fm, List<Fragment> fragmentList, List<String> titles) {
            super(fm);
            this.fragmentList = fragmentList;
            this.titles = titles;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            // Reports no pages when no list was supplied.
            return fragmentList != null ? fragmentList.size() : 0;
        }
    }


    /**
     * Forwards the event only while page 1 is showing and holds a MyCarParkBookingFragment. After
     * updateBookParking has removed that page, nothing is forwarded.
     */
    public void listenerTouchEvent(MotionEvent event) {
        if (vp != null && vp.getAdapter() != null) {
            if (vp.getCurrentItem() == 1) {
                if (list != null && !list.isEmpty()){
                    if (list.size() > 1) {
                        if(list.get(1) != null && list.get(1) instanceof MyCarParkBookingFragment) {
                            MyCarParkBookingFragment fragment = (MyCarParkBookingFragment) list.get(1);
                            fragment.handleMotionEvent(event, vp);
                        }
                    }
                }
            }
        }
    }
}
