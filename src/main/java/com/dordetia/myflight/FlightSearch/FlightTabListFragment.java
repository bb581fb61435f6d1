/*
 * Shows flight lists for one chosen day as two ViewPager pages, arrivals at index 0 and departures
 * at index 1, under a sliding tab strip and a date picker. The chosen date slot and tab are kept
 * in the static fields CoreData.FLIGHT_SELECT_DATE and CoreData.FLIGHT_LAST_POSITION. initView
 * seeds them from the fragment arguments and onResume restores them. A date change passes the new
 * date to both pages and clears their lists. A page change shows that page's last-update text or
 * forces a reload. Scanner results are posted as an encrypted request, and the reply opens a
 * detail screen or offers a retry dialog.
 */
package com.dordetia.myflight.FlightSearch;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.Gson;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._NewAbstractFragment;
import com.dordetia.myflight.CommonUI.AppBarStateChangeListener;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.DatePickerLayoutFlight;
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.FlightSearch.adapter.FlightTabListAdapter;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Scanner.ScannerFragment;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.DateUtils;
import com.dordetia.myflight.Utils.EncryptionUtils;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.LogUtils;
import com.dordetia.myflight.Utils.object.FlightDetailResponseObject;
import com.dordetia.myflight.Utils.object.FlightScanSearchRequestObject;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FlightTabListFragment extends _NewAbstractFragment implements ScannerFragment.ScannerResultCallback {
    /**
     * Sixteen date labels; slot k holds DateUtils.getDateAsEng(k - 1), so slot 0 is offset -1 and
     * slot 1 is offset 0.
     */
    private List<String> dates;
    private FlightTabListAdapter mAdapter;
    private ViewPager vp_list;
    private SlidingTabLayout tl_type;
    /**
     * The two page fragments, arrivals first and departures second; index matches the ViewPager
     * position and lastUpdateTimeList.
     */
    private List<FlightListFragmentNew> list;
    private DatePickerLayoutFlight datePickerLayout;
    private CustomTextView txt_last_update;
    /**
     * Last-update text per page, same indexing as list, so switching tabs can show the stored text
     * without a reload.
     */
    private String[] lastUpdateTimeList = new String[2];
    /**
     * Holds the delayed date-changed message scheduled for the coming midnight; cleared in
     * onDestroy.
     */
    private FlightRecordTimeUpdateHandler mHandler;
    private IconFontTextView if_update_flight;
    private AppBarLayout abl_flight_search;
    private DatePickerLayoutFlight.OnDateChangeCallback onDateChangeCallback;

    @Override
    protected int setTopToolBar() {
        return CoreData.TOPBAR_FLIGHT_SEARCH;
    }

    @Override
    protected int setShowBottomBarIndex() {
        return 1;
    }

    @Override
    protected View inflaterLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_flight_search_new, container, false);
    }


    /**
     * Both values go into the arguments and are read back in initView; a missing key falls back to
     * 1, which is today's slot and the departures tab.
     */
    public static FlightTabListFragment newInstance(int dateIdx, int tabIndex) {
        FlightTabListFragment fragment = new FlightTabListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("dateIdx", dateIdx);
        bundle.putInt("tabIdx", tabIndex);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Rebuilds the picker, then after 32 ms selects the slot one before the current one, clamped
     * at 0: FLIGHT_SELECT_DATE 3 selects 2, and 1 or 0 select 0.
     */
    public void dateChanged() {
        datePickerLayout.setupLayout(CoreData.DATE_PICKER_FLIGHT);

        datePickerLayout.postDelayed(new Runnable() {
            @Override
            public void run() {

                datePickerLayout.selectDate((CoreData.FLIGHT_SELECT_DATE - 1) < 0 ? 0 : (CoreData.FLIGHT_SELECT_DATE - 1));
            }

        }, 32);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reselects only when the picker's position differs from the shared index, so an unchanged
        // date does not trigger onDateChange again.
        if (datePickerLayout.getCurrentPosition() != CoreData.FLIGHT_SELECT_DATE) {
            datePickerLayout.selectDate(CoreData.FLIGHT_SELECT_DATE);
        }
        // list and mAdapter are set in initView; the check guards a resume that comes before they
        // exist.
        if (list != null && mAdapter != null) {
            if (vp_list.getCurrentItem() != CoreData.FLIGHT_LAST_POSITION) {
                vp_list.setCurrentItem(CoreData.FLIGHT_LAST_POSITION);
            }
        }
    }

    // update the toolbar keyword with the date and the current tab
    private void setTopToolBarContent(String keyword, String date) {
        // Skipped when the activity is finishing or the fragment is detached, since mContext is
        // cast to MainActivity and getResources needs an attached fragment.
        if (notFinish() && isAdded())
            ((MainActivity) mContext).setTopToolBarSearchKeyWords(keyword, date + "(" + (vp_list.getCurrentItem() == 0 ? getResources().getString(R.string.arrivals) : getResources().getString(R.string.departures)) + ")");
    }

    @Override
    protected void initView(View view) {
        vp_list = (ViewPager) view.findViewById(R.id.vp_flightlist);
        tl_type = (SlidingTabLayout) view.findViewById(R.id.tl_fragment_search);

        txt_last_update = (CustomTextView) view.findViewById(R.id.txt_tips);

        if_update_flight = (IconFontTextView) view.findViewById(R.id.if_update_flight);
        // throttle clicks to prevent double clicks
        RxView.clicks(if_update_flight).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(@NonNull Object o) throws Exception {
                // Reloads only the visible page; an empty list would make get() throw.
                if (null != list && !list.isEmpty()) {
                    list.get(vp_list.getCurrentItem()).forceUpdateFlightList();
                }
            }
        });
        // These statics are shared state that other screens and onResume read, so they are
        // overwritten on every view creation.
        CoreData.FLIGHT_LAST_POSITION = getArguments().getInt("tabIdx", 1);
        CoreData.FLIGHT_SELECT_DATE = getArguments().getInt("dateIdx", 1);
        dates = new ArrayList<>();
        // i runs from -1 to 14, filling slots 0 to 15 in order; e.g. i = -1 goes to slot 0 and i =
        // 0 to slot 1.
        for (int i = -1; i < 15; i++) {
            dates.add(i + 1, (DateUtils.getDateAsEng(i)));
        }
        list = new ArrayList<>();

        // Both pages start on the same date slot; the boolean picks arrivals (true) or departures
        // (false).
        FlightListFragmentNew flA = FlightListFragmentNew.newInstance(true, CoreData.FLIGHT_SELECT_DATE, dates.get(CoreData.FLIGHT_SELECT_DATE), false);
        FlightListFragmentNew flD = FlightListFragmentNew.newInstance(false, CoreData.FLIGHT_SELECT_DATE, dates.get(CoreData.FLIGHT_SELECT_DATE), false);
        flA.setCallback(new FilterResultCallback<FlightDetailObjectNew>() {
            @Override
            public void afterFilter(int dataSize) {

            }

            @Override
            public void onUpdateTime(long updateTime) {
                // Index 0 belongs to the arrivals page, and the label is also shown at once in the
                // shared tips view.
                lastUpdateTimeList[0] = mContext.getResources().getString(R.string.flight_last_updated) + DateUtils.timeMillisToFlightDate(getActivity(), updateTime) + "(HKT)";
                txt_last_update.setText(lastUpdateTimeList[0]);
            }

            @Override
            public void afterFilter(List<FlightDetailObjectNew> allListTemp) {

            }

            @Override
            public void clearText() {
            }
        });

        flD.setCallback(new FilterResultCallback<FlightDetailObjectNew>() {
            @Override
            public void afterFilter(int dataSize) {
            }

            @Override
            public void onUpdateTime(long updateTime) {
                // Same as arrivals, but stored at index 1 for the departures page.
                lastUpdateTimeList[1] = mContext.getResources().getString(R.string.flight_last_updated) + DateUtils.timeMillisToFlightDate(getActivity(), updateTime) + "(HKT)";
                txt_last_update.setText(lastUpdateTimeList[1]);
            }

            @Override
            public void afterFilter(List<FlightDetailObjectNew> allListTemp) {

            }


            @Override
            public void clearText() {

            }
        });

        list.add(flA);
        list.add(flD);

        // The child fragment manager ties the pages' lifetimes to this fragment.
        mAdapter = new FlightTabListAdapter(getChildFragmentManager(), mContext, list);
        vp_list.setAdapter(mAdapter);

        tl_type.setViewPager(vp_list);

        // The callback gives each page the new slot and its date label, then clears its list so
        // stale flights for the old date are not shown.
        onDateChangeCallback = new DatePickerLayoutFlight.OnDateChangeCallback() {
            @Override
            public void onDateChange(int position) {
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setCurDate(position, dates.get(position));
                    list.get(i).destroyList();
                }
                // The toolbar reads CoreData.FLIGHT_SELECT_DATE rather than position, with the -1
                // turning the slot into a day offset.
                setTopToolBarContent("", DateUtils.getFullDateAsAString(CoreData.FLIGHT_SELECT_DATE - 1, mContext));
            }
        };

        datePickerLayout = (DatePickerLayoutFlight) view.findViewById(R.id.dpl_fragment_flight);
        // The listener is registered before setupLayout, so any selection the setup or the delayed
        // selectDate makes reaches onDateChangeCallback.
        datePickerLayout.setUpOnDateChangeListener(onDateChangeCallback);
        datePickerLayout.setupLayout(CoreData.DATE_PICKER_FLIGHT);


        // Posted with a 32 ms delay instead of called directly, so the selection runs after the
        // current message-queue pass and after setupLayout above.
        vp_list.postDelayed(new Runnable() {
            @Override
            public void run() {

                datePickerLayout.selectDate(CoreData.FLIGHT_SELECT_DATE);
            }

        }, 32);

        vp_list.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // A page that already loaded shows its stored update time; otherwise it is forced
                // to fetch, which later reports a time through onUpdateTime.
                if (list.get(position).hadData()) {
                    txt_last_update.setText(lastUpdateTimeList[position]);
                } else {
                    list.get(position).forceUpdateFlightList();
                }
                // Stored so onResume and the search screen return to the same tab.
                CoreData.FLIGHT_LAST_POSITION = position;

                // The toolbar suffix depends on the current item, so it is rebuilt after each page
                // change.
                setTopToolBarContent("", DateUtils.getFullDateAsAString(CoreData.FLIGHT_SELECT_DATE - 1, mContext));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // schedule a message for the coming midnight
        mHandler = new FlightRecordTimeUpdateHandler(this);
        Calendar calendar = Calendar.getInstance();
        // Sets today's date at 00:00:00, and adding one day gives the next midnight; e.g. at 22:30
        // the delay is about 1.5 hours in milliseconds.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        long delay = calendar.getTimeInMillis() - System.currentTimeMillis();
        mHandler.sendEmptyMessageDelayed(FlightRecordTimeUpdateHandler.DATE_CHANGED_DELAY_TASK, delay);

        setTopToolBarContent("", DateUtils.getFullDateAsAString(CoreData.FLIGHT_SELECT_DATE - 1, mContext));

        abl_flight_search = (AppBarLayout) view.findViewById(R.id.abl_flight_search);
        // appBarState records 0, 1 or 2 for expanded, collapsed or in between; the toolbar search
        // is hidden only when fully expanded.
        abl_flight_search.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                if (state == State.EXPANDED) {
                    CoreData.appBarState = 0;
                    //展开状态
                    ((MainActivity) mContext).hideTopToolBarSearchLayout();
                } else if (state == State.COLLAPSED) {
                    CoreData.appBarState = 1;
                    //折叠状态
                    ((MainActivity) mContext).showTopToolBarSearchLayout();
                } else {
                    CoreData.appBarState = 2;
                    //中间状态
                    ((MainActivity) mContext).showTopToolBarSearchLayout();
                }
            }
        });
    }

    /**
     * Registers this fragment as the target with request code 1, and this fragment implements
     * ScannerResultCallback, whose onScannerHaveResult handles the scan.
     */
    public void toScannerFragment() {
        Bundle data = new Bundle();
        ScannerFragment newFragment = new ScannerFragment();
        newFragment.setArguments(data);
        newFragment.setTargetFragment(FlightTabListFragment.this, 1);
        if (getActivity() != null) {
            ((MainActivity) getActivity()).addFragment(newFragment);
        }
    }

    /**
     * Logs an arrival or departure search event by the visible tab, then opens the search screen
     * with the picker position and the stored tab.
     */
    public void toKeywordFragment() {
        if (vp_list.getCurrentItem() == 0) {
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FLIGHT_ARRIVAL_SEARCH);
        } else {
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FLIGHT_DEPARTURE_SEARCH);
        }
        // Any exception while building or adding the search fragment is swallowed, so the tap
        // simply does nothing.
        try {
            FlightTabSearchListFragment dateFragment = FlightTabSearchListFragment.newInstance(datePickerLayout.getCurrentPosition(), CoreData.FLIGHT_LAST_POSITION);
            if (mContext != null) {
                ((MainActivity) mContext).addFragment(dateFragment);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        // Removing all messages drops the pending midnight task, so it cannot fire after
        // destruction.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.clear();
        }
        // Detaches both page callbacks so they no longer write to this fragment's views; this
        // assumes the list holds exactly the two pages built in initView.
        if (null != list && !list.isEmpty()) {
            list.get(0).setCallback(null);
            list.get(1).setCallback(null);
        }
        if (null != mAdapter) {
            mAdapter.clear();
            mAdapter.notifyDataSetChanged();
        }
        super.onDestroy();
    }

    @Override
    public void onScannerHaveResult(String[] results) {
        // The scanner screen is popped before the result is checked, so the user is back on the
        // list whether or not a flight is found.
        LogUtils.debug("Tom", "onScannerHaveResult before");
        if (getActivity() != null) {
            ((MainActivity) getActivity()).removeTopFragment();
        }
        // Both scanned fields must be non-empty to search; otherwise a one-button no-result dialog
        // is shown.
        if (!TextUtils.isEmpty(results[0]) && !TextUtils.isEmpty(results[1])) {
            getScanFlight(new FlightScanSearchRequestObject(getActivity(), results[0], results[1]));
        } else {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showOneBtnDialog(getActivity().getResources().getString(R.string.scanner_no_result), getActivity().getResources().getString(R.string.ok));
            }
        }
    }

    /**
     * Builds a text/plain body of "params=" plus the encrypted request and posts it
     * asynchronously; the loading dialog opened here is closed in both callbacks.
     */
    public void getScanFlight(FlightScanSearchRequestObject mFlightInfoObject) {
        try {
            ((MainActivity) getActivity()).showLoadingDialog();
        } catch (Exception e) {
        }
        String json = EncryptionUtils.encryptFlightScan(mFlightInfoObject);
        json = "params=" + json;
        RequestBody req = RequestBody.create(MediaType.parse("text/plain"), json);

        // The endpoint path is appended to the flight API domain from Environment.
        String hostName = Environment.DOMAIN_API_FLIGHT() + "Hkia/api/getFlightInfoDetailScan";
        ((MainActivity) getActivity()).apiInterface.SCAN_FLIGHT(hostName, req).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    ((MainActivity) getActivity()).closeLoadingDialog();
                } catch (Exception e) {
                }
                FlightDetailResponseObject fData = null;
                // A null body ends the call silently, with the loading dialog already closed and
                // no message shown.
                if (response.body() == null) {
                    return;
                }
                try {
                    Gson gson = new Gson();
                    // The body can be read only once. An IOException leaves fData null and shows
                    // the network error dialog instead.
                    String jsonString = response.body().string();
                    fData = gson.fromJson(jsonString, FlightDetailResponseObject.class);
                } catch (IOException e) {
                    try {
                        ((MainActivity) getActivity()).showOneBtnDialog(getActivity().getString(R.string.msg_network_config), getActivity().getString(R.string.confrim));
                    } catch (Exception ex) {
                    }
                }

                if (null != fData) {
                    // Only result code "100" counts as found and opens the detail screen with the
                    // arrival flag from the reply; any other code offers the retry dialog.
                    if (fData.result.resultCode.equals("100")) {
                        toFlightDeatilFragment(fData, fData.data.arrival);
                    } else {
                        showTwoButtonDialog();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // The dialog calls run in a try block, so a detached fragment whose getActivity()
                // returns null just skips them.
                try {
                    ((MainActivity) getActivity()).closeLoadingDialog();
                    ((MainActivity) getActivity()).showOneBtnDialog(getActivity().getString(R.string.msg_network_config), getActivity().getString(R.string.confrim));
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * The whole reply is passed as a JSON string under "FlightDetailResponseObject"; isArrive must
     * be non-null.
     */
    public void toFlightDeatilFragment(FlightDetailResponseObject data, String isArrive) {
        FlightDetailFragment newFragment = new FlightDetailFragment();
        Bundle args = new Bundle();
        Gson mGson = new Gson();
        String json = mGson.toJson(data);
        args.putString("FlightDetailResponseObject", json);
        // Only the exact string "true" marks an arrival; any other value, such as "false" or
        // "TRUE", is stored as departure.
        if (isArrive.equals("true")) {
            args.putBoolean("isArrive", true);
        } else {
            args.putBoolean("isArrive", false);
        }
        newFragment.setArguments(args);
        if (getActivity() != null) {
            ((MainActivity) getActivity()).addFragment(newFragment);
        }
    }

    /**
     * Returns early when detached, since the builder and strings need the activity.
     */
    public void showTwoButtonDialog() {
        if (getActivity() == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getActivity().getString(R.string.flight_scan_result_not_found));
        builder.setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        // Try again closes the dialog and reopens the scanner, so a new scan goes through
        // onScannerHaveResult again.
        builder.setNegativeButton(getActivity().getString(R.string.try_again), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                toScannerFragment();
            }
        });
        builder.show();
    }
}
