/*
 * Dispatches timed-refresh and day-change messages to the one fragment it holds, acting on a
 * message code only for the fragment types that expect it. Timed refreshes run immediately only
 * when the activity's current fragment is the matching page and the held fragment is visible;
 * otherwise the fragment's isNeedUploadData flag is set instead. Day changes call the fragment's
 * own date handler. The fragment is reachable through get() only while it is added and notFinish()
 * holds.
 */
package com.dordetia.myflight.FlightSearch;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._NewAbstractFragment;
import com.dordetia.myflight.Home.HomeFlightListFragment;
import com.dordetia.myflight.Home.HomeFragment;

public class FlightRecordTimeUpdateHandler extends Handler {
    // 定时刷新
    public static final int UPDATE_DELAY_TASK = 1;
    // 换天刷新
    public static final int DATE_CHANGED_DELAY_TASK = 2;
    // 航班在Home刷新
    public static final int UPDATE_DELAY_TASK_FOR_HOME = 3;

    /**
     * A strong reference, so clear() must be called to let the fragment be released.
     */
    private _NewAbstractFragment ref;

    public FlightRecordTimeUpdateHandler(_NewAbstractFragment fragment) {
        ref = fragment;
    }

    public void clear() {
        if (ref != null) {
            ref = null;
        }
    }

    public _NewAbstractFragment get() {
        // Checked on each call, so a fragment that is detached or finishing gets no further
        // messages.
        if (ref != null && ref.isAdded() && ref.notFinish()) {
            return ref;
        }
        return null;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Messages arriving after clear() or after the fragment leaves are dropped.
        if (msg == null || get() == null) {
            return;
        }

        // Branches go by the held fragment's type; FlightListFragmentNew reacts only to
        // UPDATE_DELAY_TASK.
        if (get() instanceof FlightListFragmentNew) {
            FlightListFragmentNew flightFragment = (FlightListFragmentNew) get();
            // 如果是Main页面 定时更新
            if (msg.what == UPDATE_DELAY_TASK) {
                if (flightFragment.getActivity() != null) {
                    if (flightFragment.getActivity() instanceof MainActivity) {
                        Fragment frag = ((MainActivity) flightFragment.getActivity())
                                .getCurrentFragment();
                        // Either tab list page counts as current for this fragment; any other page
                        // only sets the flag.
                        if((frag instanceof FlightTabListFragment) ||
                                (frag instanceof FlightTabSearchListFragment )){
                            if(flightFragment.getUserVisibleHint()){
                                flightFragment.forceUpdateFlightList();
                            }else{
                                flightFragment.isNeedUploadData = true;
                            }
                        }else{
                            flightFragment.isNeedUploadData = true;
                        }
                    }
                }
            }
        } else if (get() instanceof HomeFlightListFragment) {
            HomeFlightListFragment homeFlightListFragment = (HomeFlightListFragment) get();
            // 如果是Home页面 定时更新 (与换天更新进行区分)
            if (msg.what == UPDATE_DELAY_TASK_FOR_HOME) {
                if (homeFlightListFragment.getActivity() != null) {
                    if (homeFlightListFragment.getActivity() instanceof MainActivity) {
                        Fragment frag = ((MainActivity) homeFlightListFragment.getActivity())
                                .getCurrentFragment();
                        if (frag instanceof HomeFragment) {
                            if(homeFlightListFragment.getUserVisibleHint()){
                                homeFlightListFragment.forceUpdateFlightList();
                            }else{
                                homeFlightListFragment.isNeedUploadData = true;
                            }
                        }else{
                            homeFlightListFragment.isNeedUploadData = true;
                        }
                    }
                }
            }
            // A day change on Home is acted on only while HomeFragment is current; otherwise it is
            // dropped without setting a flag.
            if (msg.what == DATE_CHANGED_DELAY_TASK) {
                if (homeFlightListFragment.getActivity() != null) {
                    if (homeFlightListFragment.getActivity() instanceof MainActivity) {
                        Fragment frag = ((MainActivity) homeFlightListFragment.getActivity())
                                .getCurrentFragment();
                        if (frag instanceof HomeFragment) {
                            homeFlightListFragment.classicChangeDate();
                        }
                    }
                }
            }
        } else if (get() instanceof FlightTabListFragment) {
            FlightTabListFragment flightTabListFragment = (FlightTabListFragment) get();
            // 换天更新
            if (msg.what == DATE_CHANGED_DELAY_TASK) {
                flightTabListFragment.dateChanged();
            }
        } else if (get() instanceof FlightTabSearchListFragment) {
            FlightTabSearchListFragment flightTabSearchListFragment = (FlightTabSearchListFragment) get();
            // 换天更新
            if (msg.what == DATE_CHANGED_DELAY_TASK) {
                flightTabSearchListFragment.dateChanged();
            }
        }
    }
}
