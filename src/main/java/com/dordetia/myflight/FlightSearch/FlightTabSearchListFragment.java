/*
 * Hosts two flight lists, arrivals as page 0 and departures as page 1, in a ViewPager under a tab
 * bar and a date picker, plus a keyword box that filters them. Typed text is debounced and handed
 * to the visible list. Each list reports its match count through a callback, which falls back
 * first to the other list and then to an encrypted searchFlightByCriteria request whose per-date
 * results mark days on the picker and steer later date changes. CoreData.FLIGHT_SELECT_DATE is
 * shared state: an index into the local dates list, where 1 is today. A handler is armed for the
 * next midnight, and a QR scanner path posts scanned values to a detail endpoint and opens a
 * detail page.
 */
package com.dordetia.myflight.FlightSearch;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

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
import com.dordetia.myflight.TransportSearch.CustomEditText;
import com.dordetia.myflight.Utils.CommonHKIA;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.DateUtils;
import com.dordetia.myflight.Utils.EncryptionUtils;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.LogUtils;
import com.dordetia.myflight.Utils.object.FlightDetailResponseObject;
import com.dordetia.myflight.Utils.object.FlightRequestObject;
import com.dordetia.myflight.Utils.object.FlightScanSearchRequestObject;
import com.dordetia.myflight.Utils.object.FlightSearchRequestObject;
import com.dordetia.myflight.Utils.object.FlightSearchResponseObject;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements ScannerResultCallback so a ScannerFragment that has this fragment as its target can
 * hand scanned data back to onScannerHaveResult.
 */
public class FlightTabSearchListFragment extends _NewAbstractFragment implements ScannerFragment.ScannerResultCallback {

    //從上個頁面進來帶入什麼頁面
    protected int curIdx;
    /**
     * Filled once in initView with exactly two children, arrivals at index 0 and departures at
     * index 1. The filter callbacks, onDestroy and the pager all use get(0) and get(1), so they
     * rely on that order and size.
     */
    private List<FlightListFragmentNew> list;
    private FlightTabListAdapter mAdapter;
    private SlidingTabLayout tl_type;
    private DatePickerLayoutFlight datePickerLayout;
    private ViewPager vp_list;
    private AppBarLayout abl_flight_search;
    /**
     * The last debounced search text. Page and date changes reuse it to rebuild the top toolbar
     * without reading the edit box again.
     */
    private String mEdtTextString = "";
    private CustomEditText edt_search_flight;
    private IconFontTextView if_search_flight_clear, if_search_icon;
    /**
     * Holds 16 English date strings for day offsets -1 to 14, so index 0 is yesterday, 1 is today
     * and 15 is fourteen days ahead. Picker positions and CoreData.FLIGHT_SELECT_DATE index into
     * it.
     */
    private List<String> dates = new ArrayList<>();
    private FlightRecordTimeUpdateHandler mHandler;
    /**
     * Last-updated labels per page: slot 0 is written by the arrivals callback and slot 1 by the
     * departures callback, matching pager positions in onPageSelected.
     */
    private String[] lastUpdateTimeList = new String[2];
    private CustomTextView txt_last_update;
    private IconFontTextView if_update_flight;
    /**
     * Maps a date string from the search API to its result. onDateChange uses it to pick the
     * arrivals or departures page. It is emptied whenever showOrHideRedPoint gets an empty list
     * and before each new API result is stored.
     */
    Map<String, FlightSearchResponseObject.ResultBean> exitResultDate = new HashMap<>();
    private DatePickerLayoutFlight.OnDateChangeCallback onDateChangeCallback;

    @Override
    protected int setShowBottomBarIndex() {
        return 1;
    }

    @Override
    protected int setTopToolBar() {
        return CoreData.TOPBAR_FLIGHT_KEYWORD_SEARCH;
    }

    @Override
    protected View inflaterLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_flight_search_list, container, false);
    }

    /**
     * Rebuilds the picker, then selects the index one below CoreData.FLIGHT_SELECT_DATE, clamped
     * at 0. For example, 3 selects 2, while 0 stays 0.
     */
    public void dateChanged() {
        datePickerLayout.setupLayout(CoreData.DATE_PICKER_FLIGHT);
        // The selection is posted with a 32 ms delay rather than made inline, so it runs after
        // setupLayout has returned.
        datePickerLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                datePickerLayout.selectDate(CoreData.FLIGHT_SELECT_DATE - 1 < 0 ? 0 : CoreData.FLIGHT_SELECT_DATE - 1);
            }
        }, 32);
    }

    /**
     * dateIdx is an index into the dates list (1 is today) and tabIdx picks the first page (0
     * arrivals, 1 departures). initView reads both back, defaulting each to 1.
     */
    public static FlightTabSearchListFragment newInstance(int dateIdx, int tabIdx) {
        FlightTabSearchListFragment fragment = new FlightTabSearchListFragment();
        Bundle b = new Bundle();
        b.putInt("dateIdx", dateIdx);
        b.putInt("tabIdx", tabIdx);
        fragment.setArguments(b);
        return fragment;
    }

    @SuppressLint("CheckResult")
    @Override
    protected void initView(View view) {
        abl_flight_search = view.findViewById(R.id.abl_flight_search);
        // Maps the app bar state to CoreData.appBarState (0 expanded, 1 collapsed, 2 in between).
        // The toolbar search layout is hidden only when the bar is fully expanded.
        abl_flight_search.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                if (state == State.EXPANDED) {
                    //                展開
                    CoreData.appBarState = 0;
                    ((MainActivity) mContext).hideTopToolBarSearchLayout();
                } else if (state == State.COLLAPSED) {
//                摺疊
                    CoreData.appBarState = 1;
                    ((MainActivity) mContext).showTopToolBarSearchLayout();
                } else {
//                中間狀態
                    CoreData.appBarState = 2;
                    ((MainActivity) mContext).showTopToolBarSearchLayout();
                }
            }
        });

        vp_list = view.findViewById(R.id.vp_fragment_search);
        tl_type = view.findViewById(R.id.tl_fragment_search);
        txt_last_update = view.findViewById(R.id.txt_tips);
        if_update_flight = view.findViewById(R.id.if_update_flight);
        if_update_flight.setCustomContentDescription(mContext.getResources().getString(R.string.accessibility_refresh_button));
        // throttleFirst lets only the first tap in each one-second window through. That tap forces
        // a reload of the list on the page currently shown.
        RxView.clicks(if_update_flight).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(@NonNull Object o) throws Exception {
                 if(list != null && !list.isEmpty()) {
                     list.get(vp_list.getCurrentItem()).forceUpdateFlightList();
                 }
            }
        });

        curIdx = getArguments().getInt("tabIdx", 1);
        // Written before the date list is built and the children are created, because both
        // newInstance calls below read it as their date index.
        CoreData.FLIGHT_SELECT_DATE = getArguments().getInt("dateIdx", 1);
        edt_search_flight = view.findViewById(R.id.edt_search_flight);
        if_search_flight_clear = view.findViewById(R.id.if_search_flight_clear);
        if_search_icon = view.findViewById(R.id.if_search_icon);

        //新的搜尋list其實可以先放 date 並初始化fragment
        int start = -1; //-1 為昨天 0 為今天 1 為明天
        // Inserts at i + 1 so offset -1 lands at index 0. For i from -1 to 14 this gives 16
        // entries, so dates.get(1) is DateUtils.getDateAsEng(0).
        for (int i = start; i < 15; i++) {
            dates.add(i + 1, DateUtils.getDateAsEng(i));
        }

        list = new ArrayList<>();
        FlightListFragmentNew arrivalFragment = FlightListFragmentNew.newInstance(true, CoreData.FLIGHT_SELECT_DATE, dates.get(CoreData.FLIGHT_SELECT_DATE), true);
        FlightListFragmentNew deptFragment = FlightListFragmentNew.newInstance(false, CoreData.FLIGHT_SELECT_DATE, dates.get(CoreData.FLIGHT_SELECT_DATE), true);

        // Arrival-side filter results. A zero count on the arrivals page passes the same text on
        // to departures. A zero count reached while departures is shown means neither list
        // matched, so the server search runs.
        arrivalFragment.setCallback(new FilterResultCallback() {
            @Override
            public void clearText() {

            }

            @Override
            public void onUpdateTime(long displayTime) {
                // Always writes slot 0 and shows it straight away; onPageSelected later restores
                // whichever slot belongs to the page being shown.
                lastUpdateTimeList[0] = mContext.getResources().getString(R.string.flight_last_updated) + DateUtils.timeMillisToFlightDate(FlightTabSearchListFragment.this.getActivity(), displayTime) + "(HKT)";
                txt_last_update.setText(lastUpdateTimeList[0]);
            }

            @Override
            public void afterFilter(List list) {
            }

            @Override
            public void afterFilter(int result) {
                //0 時先篩選另一個列表或呼叫搜尋api
                if (result == 0) {
                    if (curIdx == 0) {
                        list.get(1).filterList(edt_search_flight.getText().toString());
                        String msg = mContext.getResources().getString(R.string.flight_scan_result_not_found);
                        list.get(0).showOrHideNoResultText(true, msg);
                    } else {
                        CommonHKIA.hideSlidingTabLayout(tl_type, 1);
                        CommonHKIA.hideSlidingTabLayout(tl_type, 0);
                        searchInfoForApi(edt_search_flight.getText().toString());
                    }
                } else if (curIdx == 1 && !TextUtils.isEmpty(edt_search_flight.getText())) {
                    showOrHideRedPoint(new ArrayList<Integer>());
                    String msg = mContext.getResources().getString(R.string.flight_scan_result_not_found);
                    list.get(1).showOrHideNoResultText(true, msg);
                    if (list.get(0).canSwitch) {
                        vp_list.setCurrentItem(0);
                    } else {
                        CommonHKIA.showSlidingTabLayout(tl_type, 0);
                        CommonHKIA.hideSlidingTabLayout(tl_type, 1);
                    }
                } else {
                    CommonHKIA.hideSlidingTabLayout(tl_type, 0);
                    CommonHKIA.hideSlidingTabLayout(tl_type, 1);
                    showOrHideRedPoint(new ArrayList<Integer>());
                    list.get(0).showOrHideNoResultText(false, "");
                    list.get(1).showOrHideNoResultText(false, "");
                    list.get(0).canSwitch = false;
                    list.get(1).canSwitch = false;
                }
            }
        });
        // Mirror of the arrivals callback with the indices swapped. A zero departure count on the
        // departures page filters arrivals, and a zero count seen while arrivals is shown starts
        // the server search.
        deptFragment.setCallback(new FilterResultCallback() {
            @Override
            public void clearText() {

            }

            @Override
            public void onUpdateTime(long displayTime) {
                lastUpdateTimeList[1] = mContext.getResources().getString(R.string.flight_last_updated) + DateUtils.timeMillisToFlightDate(FlightTabSearchListFragment.this.getActivity(), displayTime) + "(HKT)";
                txt_last_update.setText(lastUpdateTimeList[1]);
            }

            @Override
            public void afterFilter(List list) {
            }

            @Override
            public void afterFilter(int result) {
                //0 時先篩選另一個列表或呼叫搜尋api
                if (result == 0) {
                    if (curIdx == 1) {
                        list.get(0).filterList(edt_search_flight.getText().toString());
                        String msg = mContext.getResources().getString(R.string.flight_scan_result_not_found);
                        list.get(1).showOrHideNoResultText(true, msg);
                    } else {
                        CommonHKIA.hideSlidingTabLayout(tl_type, 1);
                        CommonHKIA.hideSlidingTabLayout(tl_type, 0);
                        searchInfoForApi(edt_search_flight.getText().toString());
                    }
                } else if (curIdx == 0 && !TextUtils.isEmpty(edt_search_flight.getText())) {
                    showOrHideRedPoint(new ArrayList<Integer>());
                    String msg = mContext.getResources().getString(R.string.flight_scan_result_not_found);
                    list.get(0).showOrHideNoResultText(true, msg);
                    // Departures has matches while arrivals is shown: switch to page 1 if allowed,
                    // otherwise flag tab 1 in the tab bar instead.
                    if (list.get(1).canSwitch) {
                        vp_list.setCurrentItem(1);
                    } else {
                        CommonHKIA.hideSlidingTabLayout(tl_type, 0);
                        CommonHKIA.showSlidingTabLayout(tl_type, 1);
                    }
                } else {
                    CommonHKIA.hideSlidingTabLayout(tl_type, 1);
                    CommonHKIA.hideSlidingTabLayout(tl_type, 0);
                    showOrHideRedPoint(new ArrayList<Integer>());
                    list.get(0).showOrHideNoResultText(false, "");
                    list.get(1).showOrHideNoResultText(false, "");
                    list.get(0).canSwitch = false;
                    list.get(1).canSwitch = false;
                }
            }
        });

        list.add(arrivalFragment);
        list.add(deptFragment);

        mAdapter = new FlightTabListAdapter(getChildFragmentManager(), mContext, list);
        vp_list.setAdapter(mAdapter);
        tl_type.setViewPager(vp_list);
        // Setting the page before the change listener is attached means the initial selection does
        // not trigger onPageSelected's auto-update or toolbar refresh.
        vp_list.setCurrentItem(curIdx);
        changeEdtHint(curIdx);
        // Defers selecting the stored date by 32 ms; datePickerLayout is assigned further down in
        // initView, so the field is only read once this runnable runs.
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
                curIdx = position;
                CoreData.FLIGHT_LAST_POSITION = position;
                // A page with no data yet is reloaded at once, and the label drops its time part
                // until the list's onUpdateTime callback supplies one. Otherwise the cached label
                // for that position is shown.
                if (!list.get(position).hadData()) {
//                    若沒資料 自動update
                    list.get(position).forceUpdateFlightList();
                    txt_last_update.setText(mContext.getString(R.string.flight_last_updated));
                } else {
                    txt_last_update.setText(lastUpdateTimeList[position]);
                }

                changeEdtHint(curIdx);
                // The toolbar date uses FLIGHT_SELECT_DATE - 1 as a day offset, because index 1 in
                // the dates list is offset 0. For example, index 1 renders today.
                setTopToolBarContent(mEdtTextString, DateUtils.getFullDateAsAString(CoreData.FLIGHT_SELECT_DATE - 1, mContext));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // debounce waits until the text has been still for 200 ms and delivers on the main thread.
        // The callback exits if the fragment is finishing or detached.
        RxTextView.textChanges(edt_search_flight).debounce(200, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe(new Consumer<CharSequence>() {
            @Override
            public void accept(@NonNull CharSequence charSequence) throws Exception {
                if (!notFinish() || !isAdded()) {
                    return;
                }
                if (mAdapter != null) {
                    // Empty text resets the search state: icons swap back, tab indicators and red
                    // points clear, and no-result messages hide. The list the user can see scrolls
                    // back to its nearFlightIndex, while the other gets
                    // searchNearPositionById("").
                    if (charSequence.length() == 0) {
                        //關閉x
                        if_search_flight_clear.setVisibility(View.INVISIBLE);
                        //打開放大鏡
                        if_search_icon.setVisibility(View.VISIBLE);
                        edt_search_flight.setSingleLine(false);
                        for (int i = 0; i < tl_type.getTabCount(); i++) {
                            CommonHKIA.hideSlidingTabLayout(tl_type, i);
                        }
                        //清空紅點
                        showOrHideRedPoint(new ArrayList<Integer>());

                        list.get(0).showOrHideNoResultText(false, "");
                        list.get(1).showOrHideNoResultText(false, "");
                        list.get(0).setText("");
                        list.get(1).setText("");
                        list.get(0).canSwitch = false;
                        list.get(1).canSwitch = false;
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getUserVisibleHint()) {
                                list.get(i).srollToOrigin(list.get(i).nearFlightIndex);
                            } else {
                                list.get(i).searchNearPositionById("");
                            }
                        }
                    } else {
                        // Non-empty text keeps the field on one line, moves the cursor to the end,
                        // and scrolls both lists to the top before filtering.
                        if_search_flight_clear.setVisibility(View.VISIBLE);
                        if_search_icon.setVisibility(View.INVISIBLE);
                        edt_search_flight.setSingleLine(true);
                        edt_search_flight.setSelection(edt_search_flight.getText().length());
                        //回到最上面
                        for (int i = 0; i < list.size(); i++) {
                            list.get(i).srollToOrigin(0);
                        }
                    }
                    // Runs for empty and non-empty text alike. Both lists get the current text and
                    // canSwitch set to true, so the next filter callback may change pages.
                    list.get(0).canSwitch = true;
                    list.get(1).canSwitch = true;
                    list.get(0).setText(charSequence.toString());
                    list.get(1).setText(charSequence.toString());
                    mEdtTextString = charSequence.toString();

                    // Only the visible list is filtered here; the other list is reached only
                    // through the afterFilter fallback chain above.
                    list.get(vp_list.getCurrentItem()).filterList(charSequence.toString());
                    setTopToolBarContent(charSequence.toString(), DateUtils.getFullDateAsAString(CoreData.FLIGHT_SELECT_DATE - 1, mContext));
                }
            }
        });

        edt_search_flight.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Search and Done only hide the keyboard and consume the event. Other actions
                // return false so the default handling still applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    closeIMM();
                    return true;
                }
                return false;
            }
        });

        if_search_flight_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text makes the debounced watcher run its empty-text reset about 200
                // ms later.
                edt_search_flight.getText().clear();
                if_search_flight_clear.setVisibility(View.INVISIBLE);
            }
        });

        onDateChangeCallback = new DatePickerLayoutFlight.OnDateChangeCallback() {
            @Override
            public void onDateChange(int currentDate) {
//                这邊想法是一開始就有 result。所以只要result可以拿得到就可以切fragment。
                if (!TextUtils.isEmpty(edt_search_flight.getText().toString()) && !exitResultDate.isEmpty()) {
                    String date = dates.get(currentDate);
                    // If the picked date has a result, both lists reload and the pager moves to
                    // arrivals when isArr is set, or to departures when isDep is set. If the entry
                    // has neither flag set, the lists are not reloaded.
                    if (!TextUtils.isEmpty(date) && exitResultDate.get(date) != null) {
                        FlightSearchResponseObject.ResultBean temp = exitResultDate.get(date);
                        if (temp.isArr()) {
                            for (int i = 0; i < list.size(); i++) {
                                list.get(i).destroyList();
                                list.get(i).setCurDate(currentDate, dates.get(currentDate));
                            }
                            if (curIdx != 0)
                                vp_list.setCurrentItem(0);
                        } else if (temp.isDep()) {
                            for (int i = 0; i < list.size(); i++) {
                                list.get(i).destroyList();
                                list.get(i).setCurDate(currentDate, dates.get(currentDate));
                            }
                            if (curIdx != 1)
                                vp_list.setCurrentItem(1);
                        }
                    }else {
                        for (int i = 0; i < list.size(); i++) {
                            list.get(i).destroyList();
                            list.get(i).setCurDate(currentDate, dates.get(currentDate));
                        }
                    }
                } else {
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).destroyList();
                        list.get(i).setCurDate(currentDate, dates.get(currentDate));
                    }
                }
                setTopToolBarContent(mEdtTextString, DateUtils.getFullDateAsAString(CoreData.FLIGHT_SELECT_DATE - 1, mContext));
            }

        };
        datePickerLayout = view.findViewById(R.id.dpl_fragment_flight);
        // The date listener is registered before setupLayout so that any selection setupLayout
        // makes is also reported to onDateChange.
        datePickerLayout.setUpOnDateChangeListener(onDateChangeCallback);

        datePickerLayout.setupLayout(CoreData.DATE_PICKER_FLIGHT);

        //        右上角update time
        mHandler = new FlightRecordTimeUpdateHandler(this);

        // Sets the calendar to today at 00:00:00 and adds one day, giving the next midnight.
        // millisDiff is the wait until then; for example, at 23:00 it is about 3,600,000 ms.
        Calendar targetCal = Calendar.getInstance();
        targetCal.set(targetCal.get(Calendar.YEAR), targetCal.get(Calendar.MONTH), targetCal.get(Calendar.DATE), 0, 0, 0);
        targetCal.add(Calendar.DATE, 1);

        long millisDiff = targetCal.getTimeInMillis() - System.currentTimeMillis();
        mHandler.sendEmptyMessageDelayed(FlightRecordTimeUpdateHandler.DATE_CHANGED_DELAY_TASK, millisDiff);
    }

    public void popInputKeyword() {
        try {
            // Does nothing once the fragment is finishing, detached or has no view. Any exception
            // from the keyboard call is printed and swallowed.
            if (!notFinish() || !isAdded() || edt_search_flight == null) {
                return;
            }
            // Focus is requested first because showSoftInput targets the view that currently holds
            // focus.
            edt_search_flight.requestFocus();
            ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(edt_search_flight, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void closeIMM() {
        try {
            if (!notFinish() || !isAdded() || edt_search_flight == null) {
                return;
            }
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden only if the search box holds focus, using that view's window
            // token.
            if (edt_search_flight.hasFocus()) {
                imm.hideSoftInputFromWindow(edt_search_flight.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void changeEdtHint(int curIdx) {
        // Hint follows the page: 0 gets the arrivals hint, and any other index gets the general
        // flight search hint.
        if (curIdx == 0) {
            edt_search_flight.setHint(mContext.getString(R.string.keyword_flight_search_arr));
        } else {
            edt_search_flight.setHint(mContext.getString(R.string.keyword_flight_search));
        }
    }

    private void filterAdapter(String text) {
    }

    /**
     * Keyword search on the server, used when neither local list matches. The text and the current
     * language are encrypted into a "params=" form sent as text/plain, and the response marks
     * matching dates on the picker.
     */
    private void searchInfoForApi(String text) {
        if (!notFinish() || !isAdded()) {
            return;
        }
        ((MainActivity) getActivity()).showLoadingDialog();
        FlightSearchRequestObject obj = new FlightSearchRequestObject(text, LocaleManger.getCurrentLanguage(mContext, 1));
        String params = "params=" + EncryptionUtils.encryptFlightSearch(obj);
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), params);
        String url = Environment.DOMAIN_API_FLIGHT() + "Hkia/api/searchFlightByCriteria";
        ((MainActivity) mContext).apiInterface.GET_FLIGHT_SEARCH_LIST(url, body).enqueue(new Callback<FlightSearchResponseObject>() {
            @Override
            public void onResponse(Call<FlightSearchResponseObject> call, Response<FlightSearchResponseObject> response) {
                if (!notFinish() || !isAdded()) {
                    return;
                }
                ((MainActivity) getActivity()).closeLoadingDialog();
                // A missing body, a null result or an empty result all end in
                // showSearchApiNoFoundTxt(1). That clears the tab indicators and red points and
                // puts the not-found text on both lists.
                if (response.body() == null) {
                    showSearchApiNoFoundTxt(1);
                } else {
                    // Old per-date results are dropped before the new ones are stored, so
                    // onDateChange sees only this search's dates.
                    exitResultDate.clear();
                    FlightSearchResponseObject responseObj = response.body();
                    if (responseObj == null) {
                        showSearchApiNoFoundTxt(1);
                    } else {
                        if (responseObj.getResult() == null) {
                            showSearchApiNoFoundTxt(1);
                        } else if (responseObj.getResult().size() > 0) {
                            ArrayList<Integer> listIdx = new ArrayList<>();
                            // Entries with an empty date are skipped. Each other entry is stored
                            // by its date string, and its position in the dates list is collected
                            // for a red point.
                            for (FlightSearchResponseObject.ResultBean item : response.body().getResult()) {
                                if (!TextUtils.isEmpty(item.getDate())) {
                                    exitResultDate.put(item.getDate(), item);
                                    listIdx.add(dates.indexOf(item.getDate()));
                                }
                            }
                            // Passing 0 skips the tab and red-point reset, so the red points set
                            // next survive while both lists still show not-found text.
                            showSearchApiNoFoundTxt(0);
                            /// 照日期的index有結果的就顯示紅點
                            showOrHideRedPoint(listIdx);
                        } else {
                            showSearchApiNoFoundTxt(1);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<FlightSearchResponseObject> call, Throwable t) {
                // On a network failure the loading dialog closes, red points clear and all tab
                // indicators are reset. The no-result messages are left as they were.
                if (!notFinish() || !isAdded()) {
                    return;
                }
                ((MainActivity) getActivity()).closeLoadingDialog();
                showOrHideRedPoint(new ArrayList<Integer>());
                for (int i = 0; i < tl_type.getTabCount(); i++) {
                    CommonHKIA.hideSlidingTabLayout(tl_type, i);
                }
            }
        });
    }

    /**
     * The argument is only compared with 0. Any other value also resets both tab indicators and
     * the red points, which empties exitResultDate. Every value puts the not-found message on all
     * lists.
     */
    private void showSearchApiNoFoundTxt(int curIdx) {
        boolean isArr = curIdx == 0;
        if (!isArr) {
            CommonHKIA.hideSlidingTabLayout(tl_type, 0);
            CommonHKIA.hideSlidingTabLayout(tl_type, 1);
            showOrHideRedPoint(new ArrayList<Integer>());
        }

        String msg = mContext.getResources().getString(R.string.flight_scan_result_not_found);
        for (int i = 0; i < list.size(); i++) {
            list.get(i).showOrHideNoResultText(true, msg);
        }
    }

    //    重置menu內容
    private void setTopToolBarContent(String strKeyword, String strDate) {
        if (!notFinish() || !isAdded()) {
            return;
        }
        ((MainActivity) mContext).setTopToolBarSearchKeyWords(strKeyword, strDate + "(" + (vp_list.getCurrentItem() == 0 ? mContext.getResources().getString(R.string.arrivals) : mContext.getResources().getString(R.string.departures)) + ")");
    }

    //    顯示紅點
    private void showOrHideRedPoint(ArrayList<Integer> list) {
        if (datePickerLayout != null) {
            // An empty list means no date has results, so exitResultDate is also cleared. Later
            // date changes then reload plainly instead of switching pages.
            if (list.size() <= 0) {
                exitResultDate.clear();
            }
            datePickerLayout.setDateLayoutHaveResult(list);
        }
    }

    /**
     * Builds a date-list request for the given day offset in yyyymmdd form, with the current
     * language, "true", and "arr" or "dep" taken from curIdx.
     */
    public FlightRequestObject setFlightRequestObj(int curSelectDate) {
        String date = DateUtils.getFullDateAsAString_yyyymmdd(curSelectDate);
        return new FlightRequestObject(date, "", LocaleManger.getCurrentLanguage(mContext, 1), "", "true", curIdx == 0 ? "arr" : "dep");
    }

    @Override
    public void onDestroy() {
        // Removes the pending midnight message so the handler does not fire for a destroyed
        // fragment.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.clear();
        }
        // Detaches both filter callbacks so the child lists can no longer call into this
        // fragment's views after destruction.
        if (list != null && !list.isEmpty()) {
            list.get(0).setCallback(null);
            list.get(1).setCallback(null);
        }

        if (mAdapter != null) {
            mAdapter.clear();
            mAdapter.notifyDataSetChanged();
        }

        // The toolbar search layout is reset only while the fragment is still attached, since
        // mContext is cast to MainActivity.
        if (notFinish() && isAdded()) {
            ((MainActivity) mContext).hideTopToolBarSearchLayout();
            ((MainActivity) mContext).setTopToolBarSearchKeyWords("", "");
        }
        super.onDestroy();
    }

    //region SCANNER Function
    @Override
    public void onScannerHaveResult(String[] data) {
        LogUtils.debug("Nova", "onScannerHaveResult before");
        // The scanner screen is removed first, so the dialog or the detail page appears over this
        // fragment rather than over the scanner.
        if(getActivity() != null){
            ((MainActivity) getActivity()).removeTopFragment();
        }
        // data must hold at least two entries. If either of the first two is empty, a one-button
        // "no result" dialog shows instead of a request.
        if (TextUtils.isEmpty(data[0]) || TextUtils.isEmpty(data[1])) {
            if(getActivity() != null) {
                ((MainActivity) getActivity()).showOneBtnDialog(getActivity().getResources().getString(R.string.scanner_no_result), getActivity().getResources().getString(R.string.ok));
            }
        } else {
            getScanFlight(new FlightScanSearchRequestObject(getActivity(), data[0], data[1]));
        }
    }

    public void getScanFlight(FlightScanSearchRequestObject obj) {
        // A failure to show the loading dialog is ignored so the request is still sent.
        try {
            ((MainActivity) getActivity()).showLoadingDialog();
        } catch (Exception e) {
        }
        // The scan object is encrypted into a "params=" text/plain body for
        // getFlightInfoDetailScan. The raw body is parsed by hand below instead of by a converter.
        String params = "params=" + EncryptionUtils.encryptFlightScan(obj);
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), params);
        String url = Environment.DOMAIN_API_FLIGHT() + "Hkia/api/getFlightInfoDetailScan";

        ((MainActivity) getActivity()).apiInterface.SCAN_FLIGHT(url, body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!notFinish() || !isAdded()) {
                    return;
                }
                ((MainActivity) getActivity()).closeLoadingDialog();
                if (response.body() == null) {
                    return;
                }

                FlightDetailResponseObject responseObject = null;
                try {
                    Gson gson = new Gson();
                    // string() reads the response body in one pass. If reading fails the object
                    // stays null and the method returns without any dialog, after the loading
                    // dialog was already closed.
                    responseObject = gson.fromJson(response.body().string(), FlightDetailResponseObject.class);
                } catch (IOException e) {
                }
                if (responseObject == null || responseObject.result == null)
                    return;
                // Only resultCode "100" opens the detail page, using data.arrival as the arrival
                // flag. Any other code offers the retry dialog.
                if (TextUtils.equals(responseObject.result.resultCode, "100")) {
                    toFlightDeatilFragment(responseObject, responseObject.data.arrival);
                } else {
                    showTwoButtonDialog();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (!notFinish() || !isAdded()) {
                    return;
                }
                ((MainActivity) getActivity()).closeLoadingDialog();
                ((MainActivity) getActivity()).showOneBtnDialog(getActivity().getString(R.string.msg_network_config), getActivity().getString(R.string.confrim));
            }
        });
    }

    //取得航班資料後開結果頁並帶資料
    public void toFlightDeatilFragment(FlightDetailResponseObject responseObject, String isArrival) {
        FlightDetailFragment fragment = new FlightDetailFragment();
        Bundle b = new Bundle();
        Gson gson = new Gson();
        // The whole response travels to the detail page as JSON in the arguments, so
        // FlightDetailResponseObject must stay serialisable by Gson.
        b.putString("FlightDetailResponseObject", gson.toJson(responseObject));
        // isArrival must be non-null. Only the exact string "true" counts as arrival; any other
        // value, such as "TRUE", is treated as departure for both LATEST_INDEX and isArrive.
        FlightKeywordSearchFragment.LATEST_INDEX = isArrival.equals("true") ? FlightKeywordSearchFragment.ARR_INDEX : FlightKeywordSearchFragment.DEP_INDEX;

        if (isArrival.equals("true")) {
            b.putBoolean("isArrive", true);
        } else {
            b.putBoolean("isArrive", false);
        }
        fragment.setArguments(b);
        if(getActivity() != null) {
            ((MainActivity) getActivity()).addFragment(fragment);
        }
    }

    //create the util which can go to QR-code scanner
    public void toScannerFragment() {
        Bundle b = new Bundle();
        ScannerFragment fragment = new ScannerFragment();
        fragment.setArguments(b);
        // Setting this fragment as target, with request code 1, gives the scanner a reference back
        // to this ScannerResultCallback.
        fragment.setTargetFragment(FlightTabSearchListFragment.this, 1);
        if(getActivity() != null) {
            ((MainActivity) getActivity()).addFragment(fragment);
        }
    }

    public void showTwoButtonDialog() {
        // Without an attached activity there is no context for the dialog, so nothing is shown.
        if (getActivity() == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getActivity().getString(R.string.flight_scan_result_not_found));

        builder.setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setNegativeButton(getActivity().getString(R.string.try_again), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // "Try again" closes the dialog and opens a fresh scanner; the OK button only
                // closes the dialog.
                dialog.cancel();
                toScannerFragment();
            }
        });
        builder.show();
    }
//endregion
}
