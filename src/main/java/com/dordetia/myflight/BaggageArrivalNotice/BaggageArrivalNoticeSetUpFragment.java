/*
 * Runs the flight-picking step of setting up a baggage arrival notice. A date comes either from
 * the fragment arguments or from the PopDateHelper picker. It is turned into a year-month-day
 * request that getFlightList posts, encrypted, to the flight search API. searchNearPositionById
 * then finds a row to scroll to, and updateList flattens the dated sections into the adapter.
 * Typing filters the adapter, and tapping a row (after a notification-permission check) or
 * confirming a single typed match calls getFlightDetail. That call may open
 * BaggageArrivalBindTagFragment. All API calls and dialogs go through the hosting MainActivity, so
 * the fragment must be attached to one.
 */
package com.dordetia.myflight.BaggageArrivalNotice;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordetia.myflight.BaggageArrivalNotice.Adapter.BaggageArrivalFlightSearchAdapter;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._AbstractFragment;
import com.dordetia.myflight.CommonUI.FixedRecyclerView;
import com.dordetia.myflight.CommonUI.RecyclerItemClickListener;
import com.dordetia.myflight.CommonUI.RecyclerViewNoBugLinearLayoutManager;
import com.dordetia.myflight.FlightSearch.FilterResultCallback;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CommonHKIA;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.DateTimeUtil;
import com.dordetia.myflight.Utils.DateUtils;
import com.dordetia.myflight.Utils.EncryptionUtils;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.PickerDate.DatePickerUtil;
import com.dordetia.myflight.Utils.PickerDate.PopDateHelper;
import com.dordetia.myflight.Utils.StringUtils;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageSetupObject;
import com.dordetia.myflight.Utils.object.FlightDetailRequestObject;
import com.dordetia.myflight.Utils.object.FlightDetailResponseObject;
import com.dordetia.myflight.Utils.object.FlightRequestObject;
import com.dordetia.myflight.Utils.object.FlightResponseObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BaggageArrivalNoticeSetUpFragment extends _AbstractFragment {

    /**
     * Set in onCreate to the hosting activity and cast to MainActivity throughout for dialogs, the
     * API interface and fragment navigation.
     */
    Context mContext;
    /**
     * strDate is the selected date in its display format and changes when a new date is picked;
     * orgDate keeps the date from the arguments so searchNearPositionById can tell whether the
     * selection is still that date; flightNo starts from the arguments and then follows the edit
     * box text.
     */
    String strDate, orgDate, flightNo;

    @Override
    protected int setTopToolBar() {
        return CoreData.TOPBAR_BAGGAGE_BACK;
    }

    LinearLayout ll_all;
    TextView txt_date;
    EditText edt_flight;

    /**
     * Date picker popup; it is built with isModify, so the arguments must be read before findView
     * runs.
     */
    PopDateHelper popDateHelper;

    View rootView;
    View view;
    FixedRecyclerView lv_fragment_flight;

    RecyclerViewNoBugLinearLayoutManager linearLayoutManager;
    BaggageArrivalFlightSearchAdapter mAdapter;
    private RecyclerItemClickListener recyclerItemClickListener;

    /**
     * Row the user last tapped; it is kept in a field because the permission dialogs read it again
     * after the user returns from settings.
     */
    FlightResponseObject.FlightInfo flightInfo;
    /**
     * Last non-null list response, reused to rebuild the list when the flight box is cleared.
     */
    FlightResponseObject flightResponseObject;

    ArrayList<FlightResponseObject.FlightInfo> flightList;
    FlightRequestObject requestObj;
    FlightDetailResponseObject flightDetailResponseObject;

    boolean isFirstTime;

    /**
     * Empty override: visibility changes trigger nothing here and the superclass implementation is
     * not called.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    }

    @Override
    protected int setShowBottomBarIndex() {
        return 3;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured here because findView builds the picker and adapter with mContext before any
        // view exists.
        mContext = getActivity();
    }

    /**
     * Taken from the "tagList" argument and only handed on, unchanged, to
     * BaggageArrivalBindTagFragment.
     */
    private ArrayList<BaggageSetupObject.ResultEntity.Tag_infoEntity.OtherEntity> wantBindList;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_baggage_arrival_notice_alert_setting, container, false);

        if (getArguments() != null) {
            Bundle b = getArguments();
            isModify = b.getBoolean("isModify");
            strDate = b.getString("strDate");
            // Both fields read the same "strDate" key, so they start equal; only strDate changes
            // later.
            orgDate = b.getString("strDate");
            flightNo = b.getString("flightNo");

            isFirstTime = b.getBoolean("firstTime");

            wantBindList = (ArrayList<BaggageSetupObject.ResultEntity.Tag_infoEntity.OtherEntity>) b.getSerializable("tagList");
        }


        // findView must run first: setListener uses popDateHelper, the text views, the adapter and
        // the layout manager it creates.
        findView(rootView);
        setListener();

        return rootView;
    }

    private void findView(View rootView) {
        this.view = rootView.findViewById(R.id.view);
        this.ll_all = (LinearLayout) rootView.findViewById(R.id.ll_all);
        this.txt_date = (TextView) rootView.findViewById(R.id.txt_date);
        this.edt_flight = (EditText) rootView.findViewById(R.id.edt_flight);


        popDateHelper = new PopDateHelper(mContext, isModify);
        lv_fragment_flight = (FixedRecyclerView) rootView.findViewById(R.id.lv_fragment_flight);
        flightList = new ArrayList<>();
        mAdapter = new BaggageArrivalFlightSearchAdapter(mContext, flightList);
        // Only the list overload does work. tmp is set only when the flight box is non-blank and
        // the filter leaves exactly one FlightInfo; for example, one remaining row becomes tmp,
        // while two rows or an empty box give null.
        mAdapter.setFilterCallback(new FilterResultCallback() {
            @Override
            public void afterFilter(List resultList) {
                if (!StringUtils.isBlank(edt_flight.getText().toString()) && resultList.size() == 1 && resultList.get(0) != null && resultList.get(0) instanceof FlightResponseObject.FlightInfo) {
                    tmp = (FlightResponseObject.FlightInfo) resultList.get(0);
                } else {
                    tmp = null;
                }
            }

            @Override
            public void afterFilter(int foundIndex) {

            }

            @Override
            public void clearText() {

            }

            @Override
            public void onUpdateTime(long currentTime) {

            }
        });
        // Kept in a field because the text watcher and updateList scroll through it directly.
        linearLayoutManager = new RecyclerViewNoBugLinearLayoutManager(mContext);
        lv_fragment_flight.setAdapter(mAdapter);
        lv_fragment_flight.setLayoutManager(linearLayoutManager);

        CommonHKIA.changeViewSize(mContext, ll_all);
    }

    /**
     * requestDate is rebuilt as year-month-day after every date parse; isToday records whether the
     * chosen date is the picker's today entry and gates scrolling in updateList.
     */
    String requestDate = "";
    boolean isToday = false;
    boolean isModify = false;

    private void setListener() {

        // With no date argument the picker opens at once. It preselects item 0 in modify mode and
        // item 1 otherwise, the same index the else branch treats as today.
        if (StringUtils.isBlank(strDate)) {
            if (isModify) {
                popDateHelper.setCurrentItem(0);
            } else {
                popDateHelper.setCurrentItem(1);
            }
            popDateHelper.show(txt_date);
        } else {
            // The pattern follows the language code: "en", "kr" and "jp" get their own formats,
            // and any other code falls through to the Taiwan pattern. The chosen format is handed
            // to DateTimeParse with strDate.
            SimpleDateFormat sdf = LocaleManger.getCurrentLanguage(mContext, 0).equals("en") ? new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH) :
                    LocaleManger.getCurrentLanguage(mContext, 0).equals("kr") ? new SimpleDateFormat("yyyy년MM월dd일", Locale.KOREA) :
                            LocaleManger.getCurrentLanguage(mContext, 0).equals("jp") ? new SimpleDateFormat("yyyy年MM月dd日", Locale.JAPAN) : new SimpleDateFormat("yyyy年MM月dd日", Locale.TAIWAN);
            String lastString = "";
            List<String> dateList = DatePickerUtil.getDateList(mContext, isModify);
            // If the picker's today entry contains the passed date, the label gets the today word
            // appended after a space; the picker listener later strips that suffix again.
            if (dateList.get(isModify ? 0 : 1).contains(strDate)) {
                isToday = true;
                lastString = mContext.getResources().getString(R.string.today_word);
            } else {
                isToday = false;
            }
            txt_date.setText(strDate + " " + lastString);

            // DateTimeParse leaves its result in DateTimeUtil's static mYear, mMonth and mDay, so
            // they must be read right after this call and before anything else parses a date.
            DateTimeUtil.DateTimeParse(strDate, sdf);
            requestDate = DateTimeUtil.mYear + "-" + DateTimeUtil.mMonth + "-" + DateTimeUtil.mDay;
            setFlightRequestObj();
            // Passing true matters: getFlightList sends nothing unless showLoadingDialog is true.
            getFlightList(true);
        }


        // The message content is ignored; any message focuses the flight box and asks for the soft
        // keyboard. getFlightList posts one 64 ms after a list arrives, and that response callback
        // runs only after this assignment, once setListener has returned.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                edt_flight.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(edt_flight, InputMethodManager.SHOW_IMPLICIT);
            }
        };

        popDateHelper.setOnClickOkListener(new PopDateHelper.OnClickOkListener() {
            @Override
            public void onClickOk(String date) {

                // The "later" entry does not search. The first listener, paired with the continue
                // text, resets to the home fragment and opens BaggageArrivalListFragment; the
                // second only closes the dialog.
                if (date.equals(getString(R.string.baggage_alert_setting_date_later))) {
                    CommonHKIA.showAlertDialog(mContext,
                            getString(R.string.baggage_dialog_set_notification_later),
                            getString(R.string.baggage_dialog_set_notification_later_continue),
                            getString(R.string.baggage_dialog_set_notification_later_back),
                            true,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ((MainActivity) mContext).replaceHomeFragment();
                                    ((MainActivity) mContext).addFragment(new BaggageArrivalListFragment());
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, true

                    );
                } else {
                    SimpleDateFormat sdf = LocaleManger.getCurrentLanguage(mContext, 0).equals("en") ? new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH) :
                            LocaleManger.getCurrentLanguage(mContext, 0).equals("kr") ? new SimpleDateFormat("yyyy년MM월dd일", Locale.KOREA) :
                                    LocaleManger.getCurrentLanguage(mContext, 0).equals("jp") ? new SimpleDateFormat("yyyy年MM月dd日", Locale.JAPAN) : new SimpleDateFormat("yyyy年MM月dd日", Locale.TAIWAN);
                    txt_date.setText(date);
                    // Picker labels for today end in a space plus the today word, so everything
                    // from the last space on is cut off; the label keeps the suffix, but strDate
                    // and the parse get only the date.
                    if (date.contains(mContext.getResources().getString(R.string.today_word))) {
                        isToday = true;
                        date = date.substring(0, date.lastIndexOf(" "));
                    } else {
                        isToday = false;
                    }
                    // Stored so that reopening the picker preselects this date and
                    // searchNearPositionById compares against it.
                    strDate = date;

                    DateTimeUtil.DateTimeParse(date, sdf);
                    requestDate = DateTimeUtil.mYear + "-" + DateTimeUtil.mMonth + "-" + DateTimeUtil.mDay;
                    setFlightRequestObj();
                    getFlightList(true);
                }

            }
        });
        txt_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popDateHelper.setDateCurrentItem(strDate);
                popDateHelper.show(txt_date);
            }
        });
        // Sets the emoji filter as the edit box's only input filter.
        edt_flight.setFilters(new InputFilter[]{CommonHKIA.EMOJI_FILTER});
        edt_flight.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME actions may deliver a null event, hence the null check before reading the
                // Enter key code. Returning false lets the editor's default handling run as well.
                if ((actionId == EditorInfo.IME_ACTION_SEND ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        event != null &&
                                event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // tmp is non-null only while the filter shows exactly one flight, so Done with
                    // several matches does nothing.
                    if (tmp != null) {
                        getFlightDetail(tmp.flight, tmp.recordId);
                    }
                }
                return false;
            }
        });
        edt_flight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the box re-runs the position search on the cached response, which also
                // rebuilds the adapter list and scrolls to the nearest flight; any non-blank text
                // scrolls to the top instead.
                mAdapter.filterList(s.toString());
                flightNo = s.toString();
                if (StringUtils.isBlank(flightNo)) {
                    if (null != flightResponseObject) {
                        searchNearPositionById(flightResponseObject);
                    }
                } else {
                    linearLayoutManager.scrollToPosition(0);
                }
            }
        });

        recyclerItemClickListener = new RecyclerItemClickListener(mContext, lv_fragment_flight, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position refers to the adapter's current, possibly filtered, list.
                flightInfo = mAdapter.getItemFromList(position);
                checkNotificationPermissions();
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        });
        lv_fragment_flight.addOnItemTouchListener(recyclerItemClickListener);
        lv_fragment_flight.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Hides the keyboard when the user starts dragging the list, but only while
                // MainActivity reports it shown, the fragment is alive and the box holds focus.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && MainActivity.isShowingIMM && notFinish() && isAdded() && edt_flight != null) {
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (edt_flight.hasFocus()) {
                        imm.hideSoftInputFromWindow(edt_flight.getWindowToken(), 0);
                    }
                }
            }
        });
    }

    public void setFlightRequestObj() {
        // Rebuilt after every date change; getFlightList encrypts whichever object is current when
        // it runs.
        requestObj = new FlightRequestObject(requestDate, "", LocaleManger.getCurrentLanguage(mContext, 1), "", "true", "arr");
    }

    public void getFlightList(final Boolean showLoadingDialog) {
        // The whole request sits inside this check, so a detached fragment or a false argument
        // sends nothing. Errors from showing the loading dialog are swallowed.
        if (notFinish() && isAdded() && showLoadingDialog) {
            try {
                ((MainActivity) mContext).showLoadingDialog();

            } catch (Exception e) {

            }
            String encryptedParams = EncryptionUtils.encryptFlight(requestObj);
            // The encrypted request travels as a text/plain body of the form "params=<encrypted>".
            RequestBody body = RequestBody.create(MediaType.parse("text/plain"), "params=" + encryptedParams);
            String url = Environment.DOMAIN_API_FLIGHT() + ("Hkia/api/searchFlightInfoSection");
            Call<FlightResponseObject> loadList = ((MainActivity) mContext).apiInterface.GET_FLIGHT_LIST(url, body);

            loadList.enqueue(new Callback<FlightResponseObject>() {
                @Override
                public void onResponse(Call<FlightResponseObject> call, Response<FlightResponseObject> response) {
                    // Responses arriving after the fragment is gone are dropped. A null body
                    // returns after the dialog closes, leaving the old list in place.
                    if (notFinish() && isAdded()) {
                        if (showLoadingDialog) {
                            ((MainActivity) mContext).closeLoadingDialog();
                        }
                        if (null == response.body()) {
                            return;
                        }
                        flightResponseObject = response.body();
                        if (null != flightResponseObject) {
                            searchNearPositionById(flightResponseObject);
                            mHandler.sendEmptyMessageDelayed(1, 64);
                        }
                    }
                }

                @Override
                public void onFailure(Call<FlightResponseObject> call, Throwable t) {
                    // A network failure closes the loading dialog and shows the network message;
                    // any exception from these dialog calls is ignored.
                    if (notFinish() && isAdded()) {
                        if (showLoadingDialog) {
                            try {
                                ((MainActivity) (mContext)).closeLoadingDialog();
                                ((MainActivity) mContext).showOneBtnDialog(getContext().getString(R.string.msg_network_config), getContext().getString(R.string.confrim));
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Single filter match set by the adapter callback and read by the Done key handler.
     */
    private FlightResponseObject.FlightInfo tmp;
    private Handler mHandler;
    BaggageSetupObject mTagListBean = new BaggageSetupObject();

    /**
     * 检查当前时间最近可显示的航班ID
     */
    int nearFlightIndex = 0;

    /**
     * True when the section on the selected date is also on the date first passed in, which allows
     * scrolling even if that date is not today.
     */
    private boolean isMatchDate = false;

    /**
     * With a flight number, only sections whose scheduled date equals strDate are searched for
     * that flight. Otherwise, the record whose recordId equals the response's nearindex is
     * searched across all sections. Either way, the result is a flattened index for updateList.
     */
    public void searchNearPositionById(FlightResponseObject flightResponseObject) {
        nearFlightIndex = 0;
        if (!TextUtils.isEmpty(flightNo)) {
            int index = 0;
            boolean isHaveDate = false;
            for (int i = 0; i < flightResponseObject.sectionList.size(); i++) {
                // Each section date is converted with the flag true, while the selected and
                // original dates use false, before the times are compared.
                long delayTime = DateUtils.converToBindTagTime(flightResponseObject.sectionList.get(i).scheduledDate, LocaleManger.getCurrentLanguage(mContext, 0), true);
                long selectTime = DateUtils.converToBindTagTime(strDate, LocaleManger.getCurrentLanguage(mContext, 0), false);
                long originTime = DateUtils.converToBindTagTime(orgDate, LocaleManger.getCurrentLanguage(mContext, 0), false);
                // index grows only in the else branch, so it counts records of non-matching
                // sections. Example: section A has 3 records and no date match, section B matches
                // with the flight at j=2, giving 3 + 2 = 5, which is B's third row in the
                // flattened list.
                if (delayTime == selectTime) {
                    isHaveDate = delayTime == originTime;

                    for (int j = 0; j < flightResponseObject.sectionList.get(i).recordList.size(); j++) {
                        if (TextUtils.equals(flightResponseObject.sectionList.get(i).recordList.get(j).flight, flightNo)) {
                            // nearFlightIndex is reset before the loop. If nothing matches, it
                            // stays 0.
                            nearFlightIndex = index + j;
                            break;
                        }
                    }
                } else {
                    // Adds this section's record count so a match in a later section gets its
                    // flattened position.
                    if (flightResponseObject.sectionList.get(i).recordList != null) {
                        index += flightResponseObject.sectionList.get(i).recordList.size();
                    }
                }
            }
            isMatchDate = isHaveDate;
        } else {
            // Here every section's count is added. Example: sections of 4 and 3 records with
            // nearindex at j=1 of the second give 4 + 1 = 5. break leaves only the inner loop, so
            // a later duplicate recordId would overwrite the index.
            int index = 0;
            for (int i = 0; i < flightResponseObject.sectionList.size(); i++) {
                for (int j = 0; j < flightResponseObject.sectionList.get(i).recordList.size(); j++) {
                    if (flightResponseObject.sectionList.get(i).recordList.get(j).recordId.equals(flightResponseObject.nearindex)) {
                        nearFlightIndex = index + j;
                        break;
                    }
                }
                index += flightResponseObject.sectionList.get(i).recordList.size();
            }
        }
        // The list is always rebuilt after the index is found, even when nothing matched.
        updateList(flightResponseObject);
    }

    /**
     * 添加航班数据
     *
     * @param flightResponseObject
     */
    public void updateList(FlightResponseObject flightResponseObject) {
        try {
            // Sections are flattened in order, and only each section's first record gets the
            // section's scheduledDate in displayTime. With sections of 2 and 3 records, positions
            // 0 and 2 carry dates. The response's own records are changed, so the cached response
            // keeps these values.
            ArrayList<FlightResponseObject.FlightInfo> recordList = new ArrayList<>();
            for (int i = 0; i < flightResponseObject.sectionList.size(); i++) {
                String date = flightResponseObject.sectionList.get(i).scheduledDate;
                for (int j = 0; j < flightResponseObject.sectionList.get(i).recordList.size(); j++) {
                    recordList.add(flightResponseObject.sectionList.get(i).recordList.get(j));
                    if (j == 0) {
                        recordList.get(recordList.size() - 1).displayTime = date;
                    }
                }
            }

            mAdapter.updateList(recordList);

            // This checks the unfiltered response, not the adapter filter: a non-blank box plus
            // exactly one record overall asks for its detail at once. The local tmp shadows the
            // field.
            if (!StringUtils.isBlank(edt_flight.getText().toString()) && recordList.size() == 1 && recordList.get(0) != null) {
                FlightResponseObject.FlightInfo tmp = recordList.get(0);
                getFlightDetail(tmp.flight, tmp.recordId);
            }

            if (nearFlightIndex > 0) {
                int startIndex = nearFlightIndex;
                // Scrolls to the found row only on today or the originally passed date, and to the
                // top otherwise; the second call puts the row at the top edge with no offset.
                if (isToday || isMatchDate) {
                    lv_fragment_flight.scrollToPosition(startIndex);
                    linearLayoutManager.scrollToPositionWithOffset(startIndex, 0);
                } else {
                    lv_fragment_flight.scrollToPosition(0);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Posts the encrypted detail request. A cancelled flight shows a cancellation message. Result
     * code "100" with a baggage status containing "W" shows the flight_laned message. Other "100"
     * results open BaggageArrivalBindTagFragment with the response, "alert", isModify,
     * wantBindList and isFirstTime. Everything else ends in showErrorDialog.
     */
    public void getFlightDetail(String flight, String recordId) {
        if (notFinish() && isAdded()) {
            try {
                ((MainActivity) mContext).showLoadingDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
            FlightDetailRequestObject requestObject = new FlightDetailRequestObject(flight,
                    LocaleManger.getCurrentLanguage(mContext, 1), recordId);
            String encryptedParams = EncryptionUtils.encryptFlightDetail(requestObject);
            RequestBody body = RequestBody.create(MediaType.parse("text/plain"),
                    "params=" + encryptedParams);
            String url = Environment.DOMAIN_API_FLIGHT() + ("Hkia/api/getFlightInfoDetail");
            Call<FlightDetailResponseObject> loadList = ((MainActivity) mContext).apiInterface.GET_FLIGHT_DETAIL(url, body);
            loadList.enqueue(new Callback<FlightDetailResponseObject>() {
                @Override
                public void onResponse(Call<FlightDetailResponseObject> call, Response<FlightDetailResponseObject> response) {
                    if (null != response.body()) {
                        try {
                            if (null != response.body()) {
                                flightDetailResponseObject = response.body();
                                // The cancel flag is parsed from a string and checked before the
                                // result code, so a cancelled flight never reaches the bind step.
                                if (Boolean.parseBoolean(flightDetailResponseObject.data.cancel)) {
                                    ((MainActivity) mContext).closeLoadingDialog();
                                    ((MainActivity) mContext).showOneBtnDialog(mContext.getString(R.string.flight_cancelled), mContext.getString(R.string.confrim));
                                    return;
                                }

                                if (flightDetailResponseObject.result.resultCode.equals("100")) {

                                    if (flightDetailResponseObject.data.statusAndLocation.baggageStatusCode.contains("W")) {
                                        try {
                                            ((MainActivity) getActivity()).closeLoadingDialog();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        CommonHKIA.showAlertDialog(
                                                mContext
                                                , mContext.getString(R.string.flight_laned)
                                                , getContext().getString(R.string.confrim)
                                                , ""
                                                , false
                                                , new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.cancel();
                                                    }
                                                }
                                                , null
                                                , false
                                        );
                                    } else {
                                        try {
                                            ((MainActivity) getActivity()).closeLoadingDialog();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        ((MainActivity) getActivity()).addFragment(BaggageArrivalBindTagFragment.newInstance(response.body(), "alert", isModify, wantBindList, isFirstTime));
                                    }

                                } else {
                                    // Any result code other than "100" counts as a failed bind.
                                    showErrorDialog();
                                    return;
                                }
                            } else {
                                showErrorDialog();
                            }
                        } catch (Exception e) {
                            // Runtime errors, such as a missing nested field in the response, also
                            // end in the failure dialog.
                            showErrorDialog();
                            e.printStackTrace();
                        }
                    } else {
                        showErrorDialog();
                    }
                }

                @Override
                public void onFailure(Call<FlightDetailResponseObject> call, Throwable t) {
                    // A network failure shows the same bind-failed dialog as a bad response.
                    showErrorDialog();
                }
            });
        }
    }

    /**
     * 显示绑定失败弹窗
     */
    private void showErrorDialog() {
        // The loading dialog is closed first in every case. The alert is skipped when detached,
        // since the fragment's getString throws there.
        try {
            ((MainActivity) mContext).closeLoadingDialog();
        } catch (Exception e) {
        }
        if (!isAdded()) {
            return;
        }
        CommonHKIA.showAlertDialog(
                mContext
                , getString(R.string.baggage_setup_bind_failed)
                , mContext.getString(R.string.confrim)
                , ""
                , false
                , new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }
                , null
                , true);
    }

    private void checkNotificationPermissions() {
        // The detail request is sent only once notifications are enabled; otherwise the user is
        // first sent towards settings.
        if (NotificationManagerCompat.from(mContext).areNotificationsEnabled()) {
            if (flightInfo != null) {
                getFlightDetail(flightInfo.flight, flightInfo.recordId);
            }
        } else {
            showNotificationPermissionsGoToSetting();
        }
    }

    private void showNotificationPermissionsGoToSetting() {
        // The second button opens the app's settings and queues a follow-up dialog at once, so the
        // check repeats after the user returns.
        CommonHKIA.showAlertDialog(mContext
                , mContext.getString(R.string.baggage_dialog_notification)
                , this.mContext.getString(R.string.cancel)
                , mContext.getString(R.string.scanner_to_setting)
                , true
                , (dialog, which) -> dialog.cancel()
                , (dialog, which) -> {
                    dialog.cancel();
                    goToSetting();
                    showNotificationPermissionsAlreadyTurn();
                }
                , false);
    }

    /**
     * Confirming re-checks the permission: if enabled, it continues with the stored row; if not,
     * it shows the settings prompt again. This loop ends only when notifications are enabled or
     * the user cancels.
     */
    private void showNotificationPermissionsAlreadyTurn() {
        CommonHKIA.showAlertDialog(mContext
                , mContext.getString(R.string.baggage_dialog_notification_turn)
                , this.mContext.getString(R.string.baggage_dialog_notification_turn_yes)
                , ""
                , false
                , (dialog, which) -> {
                    dialog.cancel();
                    // 判断当前的通知权限
                    if (NotificationManagerCompat.from(mContext).areNotificationsEnabled()) {
                        if (flightInfo != null) {
                            getFlightDetail(flightInfo.flight, flightInfo.recordId);
                        }
                    } else {
                        showNotificationPermissionsGoToSetting();
                    }
                }
                , null
                , false);
    }

    /**
     * 进入系统设置修改权限
     */
    private void goToSetting() {
        // Opens the system details page for this app, identified by a "package:" URI built from
        // the package name.
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.setData(Uri.fromParts("package", mContext.getPackageName(), null));
        mContext.startActivity(i);
    }
}
