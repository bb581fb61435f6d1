/*
 * Runs the booking flow for airport car parking: an introduction screen, then a list of car parks
 * free for a chosen entry and exit window, then a reservation. A tap on "check available" fetches
 * the server time, and that time is passed to ChooseParkingTimeActivity. That activity's result
 * (request code 202) comes back into setChooseTime. setChooseTime posts the window, fills the
 * RecyclerView through CarParkAdapter, and an item tap either reserves on the server or, when the
 * window is unchanged while editing, goes straight to ParkDetailsInfoActivity. Shared state is
 * mInfo (the booking being edited, or null), mTime (the chosen window) and isInEditOrder. The
 * views are looked up in initView, so it must run before showEditInfo, setChooseTime or
 * setInEditOrder.
 */
package com.dordetia.myflight.SmartParking;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._NewAbstractFragment;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.Home.HomeFragment;
import com.dordetia.myflight.R;
import com.dordetia.myflight.SmartParking.adapter.CarParkAdapter;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.DateUtils;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.LayoutUtils;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.object.ChooseBookCarParkTime;
import com.dordetia.myflight.Utils.object.HttpResult;
import com.dordetia.myflight.Utils.object.SmartParkCheck;
import com.dordetia.myflight.Utils.object.SmartParkInfoEntity;
import com.dordetia.myflight.Utils.object.SmartParkPositionInfoEntity;
import com.dordetia.myflight.Utils.object.SmartParkReserve;
import com.jakewharton.rxbinding2.view.RxView;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BookParkingFragment extends _NewAbstractFragment {

    /**
     * Existing booking being modified; null for a new booking. It decides the same-time shortcut
     * and adds bookRefNo and email to the reserve request, and it is handed on to the time picker
     * and the details screen.
     */
    private SmartParkInfoEntity mInfo;
    /**
     * Set by showEditInfo and cleared by setInEditOrder; while true, chooseViewIsVisible and
     * hideOrReset both return true whatever the layout's visibility.
     */
    private boolean isInEditOrder = false;

    /**
     * Enters edit mode: stores the booking, shows its reference and amount in the preview line,
     * then loads car parks for the given window through setChooseTime. For example, reference AB1
     * and amount 50 give "<label> AB1 ($50)".
     */
    public void showEditInfo(@NonNull SmartParkInfoEntity mInfo, @NonNull ChooseBookCarParkTime time) {
        isInEditOrder = true;
        this.mInfo = mInfo;
        tvPreviewPrice.setVisibility(View.VISIBLE);
        String preText = getString(R.string.smart_parking_booking_reference_number) + " " + mInfo.getBookRefNo() + " ($" + mInfo.getAmt() + ")";
        tvPreviewPrice.setText(preText);
        tvPreviewPrice.setContentDescription(preText);
        setChooseTime(time);
    }

    /**
     * Compares the booking's stored entry and exit strings with the chosen window, both built as
     * day (yyyyMMdd) followed by HHmm. It returns true only when both match, and the exit is not
     * checked once the entry differs. mInfo must be non-null; the only caller checks that first.
     */
    private boolean checkOnSameTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        String start = format.format(mTime.getSelectEntryDate().getDate());
        String entryHourAndMin = mTime.getEntryHourAndMin();
        if (mInfo.getEntryDateTime().equals(start + entryHourAndMin)) {
            // The exit day is the last entry of the window's day list, so the list must not be
            // empty.
            start = format.format(mTime.getList().get(mTime.getList().size() - 1).getDate());
            String exitHourAndMin = mTime.getExitHourAndMin();
            return mInfo.getExitDateTime().equals(start + exitHourAndMin);
        }
        return false;
    }

    /**
     *
     * @return if true indicate could hide current layout & reset parking line name layout
     */
    public boolean chooseViewIsVisible() {
        // True when the choose layout is not built yet, is not showing, or edit mode is on; only a
        // visible choose layout outside edit mode gives false.
        return llChoosePark == null || llChoosePark.getVisibility() != View.VISIBLE || isInEditOrder;
    }

    public boolean isInEditOrder() {
        return isInEditOrder;
    }

    /**
     * Leaves edit mode and, if the choose layout is showing, swaps it back to the introduction.
     * llChoosePark must already be set by initView.
     */
    public void setInEditOrder() {
        isInEditOrder = false;
        if (llChoosePark.getVisibility() == View.VISIBLE) {
            llChoosePark.setVisibility(View.GONE);
            view.findViewById(R.id.ll_introdution).setVisibility(View.VISIBLE);
        }
    }

    public boolean hideOrReset() {
        // && binds tighter than ||, so edit mode alone returns true even when llChoosePark is
        // still null.
        return llChoosePark != null && llChoosePark.getVisibility() == View.VISIBLE || isInEditOrder;
    }

    /**
     * Switches to the choose layout, stores the window, fills the entry and exit labels, then
     * posts the window to the car park list endpoint. The loading dialog stays up until a callback
     * closes it.
     */
    public void setChooseTime(@NonNull ChooseBookCarParkTime time) {
        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SMART_CAR_PARK_CHOOSE_CAR_PARK);
        view.findViewById(R.id.ll_introdution).setVisibility(View.GONE);
        llChoosePark.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).showLoadingDialog();
        mTime = time;
        setText(mTime.getSelectEntryDate(), mTime.getEntryHourAndMin(), tvParkingEntryTime, tvParkingEntryHourMin);
        setText(mTime.getList().get(mTime.getList().size() - 1), mTime.getExitHourAndMin(), tvParkingExitTime, tvParkingExitHourMin);
        Map<String, String> params = new HashMap<>();
        // Both times are sent as yyyyMMddHHmm built by getTime. The entry uses the selected entry
        // day, and the exit uses the last day in the list.
        params.put("entryDateTime", getTime(mTime.getSelectEntryDate(), mTime.getEntryHourAndMin()));
        params.put("exitDateTime", getTime(mTime.getList().get(mTime.getList().size() - 1), mTime.getExitHourAndMin()));
        params.put("channel", "MYFLIGHT_APP");
        params.put("locale", LocaleManger.getSparkingLanguage(mContext));
        String path = Environment.DOMAIN_API_SPARKING() + CoreData.API_POST_GET_SMART_PARK_CAR_PARK_TIME_LIST;
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<HttpResult<SmartParkCheck>> call = apiInterface.SMART_PARK_GET_CHECK_LIST(path, params);
        call.enqueue(new Callback<HttpResult<SmartParkCheck>>() {
            @Override
            public void onResponse(Call<HttpResult<SmartParkCheck>> call, Response<HttpResult<SmartParkCheck>> response) {
                // Drops the response once the fragment is finishing or detached, which also leaves
                // the loading dialog to the activity.
                if (!notFinish() || !isAdded()) {
                    return;
                }
                ((MainActivity) getActivity()).closeLoadingDialog();
                // Only a non-null body reporting success reaches the list. Any other response goes
                // to the dialog branch below, which on dismiss sends the user back to Home and
                // then to SmartParkingFragment.
                if (response != null && response.body() != null && response.body().isSuccess()) {
                    HttpResult<SmartParkCheck> result = response.body();
                    // With null data nothing further happens; the loading dialog has already been
                    // closed.
                    if (result.getData() != null) {
                        // With no locations, any earlier list is cleared and nothing further
                        // happens. The status tip stays as it was.
                        if (result.getData().getParkingLocations() == null || result.getData().getParkingLocations().isEmpty()) {
                            recyclerviewChooseCarPark.setAdapter(null);
                            return;
                        }
                        tvChooseStatusTip.setVisibility(View.VISIBLE);
                        // The same-time flag is computed only when editing; with mInfo null it is
                        // false, so checkOnSameTime is never reached without a booking.
                        carParkAdapter = new CarParkAdapter<>(getContext(), R.layout.item_book_park_position, result.getData().getParkingLocations(), mInfo, mInfo != null ? checkOnSameTime() : false);
                        recyclerviewChooseCarPark.setAdapter(carParkAdapter);
                        carParkAdapter.setCallback(new CarParkAdapter.CarParkPositionCallback<SmartParkPositionInfoEntity>(){
                            @Override
                            public void onItemClick(SmartParkPositionInfoEntity item, boolean samegTime) {
                                ((MainActivity) getActivity()).showLoadingDialog();
                                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SMART_CAR_PARK_MODIFY_MY_PARKING_ORDERY);
                                if (samegTime) {
                                    SmartParkReserve reserve = new SmartParkReserve();
                                    reserve.setStatus("CHANGE_OK");
                                    reserve.setBookRefNo(mInfo.getBookRefNo());
                                    reserve.setRefNoForPay("");
                                    reserve.setEntryDateTime(mInfo.getEntryDateTime());
                                    reserve.setExitDateTime(mInfo.getExitDateTime());
                                    reserve.setParkingFee("0");
                                    reserve.setCurrency(mInfo.getCurrency());
                                    ((MainActivity) getActivity()).closeLoadingDialog();
                                    ParkDetailsInfoActivity.toHere(mInfo, mTime, item, reserve, BookParkingFragment.this);
                                } else {
                                    // Otherwise a confirm request is posted with the chosen window
                                    // and location. bookRefNo and email are added only in edit
                                    // mode, so a new booking sends neither.
                                    Map<String, String> params = new HashMap<>();
                                    params.put("entryDateTime", getTime(mTime.getSelectEntryDate(), mTime.getEntryHourAndMin()));
                                    params.put("exitDateTime", getTime(mTime.getList().get(mTime.getList().size() - 1), mTime.getExitHourAndMin()));
                                    params.put("channel", "MYFLIGHT_APP");
                                    params.put("parkingLocation", item.getParkingLocation());
                                    if (mInfo != null) {
                                        params.put("bookRefNo", mInfo.getBookRefNo());
                                        params.put("email", mInfo.getEmailAddress());
                                    }
                                    params.put("locale", LocaleManger.getSparkingLanguage(mContext));
                                    String path = Environment.DOMAIN_API_SPARKING() + CoreData.API_POST_SMART_PARK_CONFIRM_CAR_PARK_TIME;
                                    ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
                                    Call<HttpResult<SmartParkReserve>> call = apiInterface.SMART_PARK_BOOKING_RESERVE(path, params);
                                    call.enqueue(new Callback<HttpResult<SmartParkReserve>>() {
                                        @Override
                                        public void onResponse(Call<HttpResult<SmartParkReserve>> call, Response<HttpResult<SmartParkReserve>> response) {
                                            // The loading dialog is closed before the lifecycle
                                            // check, inside try, so a detached fragment only
                                            // prints the exception instead of leaving the dialog
                                            // up.
                                            try {
                                                ((MainActivity) getActivity()).closeLoadingDialog();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            if (!notFinish() || !isAdded()) {
                                                return;
                                            }
                                            // A successful body with data opens the details screen
                                            // with the server's reservation. Otherwise the
                                            // server's status message is shown if it has one, else
                                            // a generic "car park unavailable" text; either dialog
                                            // has no click action.
                                            if (response.body() != null && response.body().getData() != null && response.body().isSuccess()) {
                                                ParkDetailsInfoActivity.toHere(mInfo, mTime, item, response.body().getData(), BookParkingFragment.this);
                                            } else {
                                                if (response.body() != null && response.body().getStatus() != null && !TextUtils.isEmpty(response.body().getStatus().getMessage())) {
                                                    ((MainActivity) getActivity()).showNewOneBtnDialog(response.body().getStatus().getMessage(), getString(R.string.smart_parking_continue), null, true);
                                                } else {
                                                    ((MainActivity) getActivity()).showNewOneBtnDialog(getString(R.string.smart_parking_current_selected_cardpark_unavailable), getString(R.string.smart_parking_continue), null , true);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<HttpResult<SmartParkReserve>> call, Throwable t) {
                                            try {
                                                ((MainActivity) getActivity()).closeLoadingDialog();
                                                ((MainActivity) getActivity()).showNewOneBtnDialog(getString(R.string.smart_parking_current_selected_cardpark_unavailable), getString(R.string.smart_parking_continue), new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        view.findViewById(R.id.ll_introdution).setVisibility(View.VISIBLE);
                                                        llChoosePark.setVisibility(View.GONE);
                                                    }
                                                },  true);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onItemClick(Object o) {

                            }

                            @Override
                            public void onGoogleMapClick(SmartParkPositionInfoEntity data) {
                                if (data != null) {
                                    Intent intent = new Intent(getActivity(), ShowGoogleMapActivity.class);
                                    intent.putExtra("url", "https://assets.carpark.example/web/assets/img/" + data.getParkingMap());
                                    intent.putExtra("park_name", data.getParkingName());
                                    getActivity().startActivity(intent);
                                }
                            }

                            @Override
                            public void onTipClick(String name) {
                                try {
                                    if (name.contains("4") || name.contains("四") || name.contains("four")) {
                                        ((MainActivity) getActivity()).showLayoutClick(R.layout.car_park_4_dialog);
                                    } else {
                                        ((MainActivity) getActivity()).showLayoutClick(R.layout.skycity_car_park_dialog);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } else {
                    // Non-success response: the status tip is hidden and the server's message is
                    // shown if present, else a connection-failure text. Dismissing either dialog
                    // resets navigation to Home with SmartParkingFragment on top.
                    try {
                        tvChooseStatusTip.setVisibility(View.GONE);
                        ((MainActivity) getActivity()).closeLoadingDialog();
                        if (response.body() != null && response.body().getStatus() != null && !TextUtils.isEmpty(response.body().getStatus().getMessage())) {
                            ((MainActivity) getActivity()).showNewOneBtnDialog(response.body().getStatus().getMessage(), getString(R.string.ok), null, true);
                            ((MainActivity) getActivity()).setDialogDissmissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    ((MainActivity) getActivity()).closeDialog();
                                    ((MainActivity) getActivity()).addBaseFragment(new HomeFragment());
                                    ((MainActivity) getActivity()).addFragment(new SmartParkingFragment());
                                }
                            });
                        } else {
                            ((MainActivity) getActivity()).showNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok), null, true);
                            ((MainActivity) getActivity()).setDialogDissmissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    ((MainActivity) getActivity()).closeDialog();
                                    ((MainActivity) getActivity()).addBaseFragment(new HomeFragment());
                                    ((MainActivity) getActivity()).addFragment(new SmartParkingFragment());
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<HttpResult<SmartParkCheck>> call, Throwable t) {
                // Network failure has no lifecycle check; the try keeps a detached fragment from
                // crashing. The button and the dismiss listener both route back to Home and then
                // SmartParkingFragment.
                try {
                    ((MainActivity) getActivity()).closeLoadingDialog();
                    ((MainActivity) getActivity()).showNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((MainActivity) getActivity()).closeDialog();
                            ((MainActivity) getActivity()).addBaseFragment(new HomeFragment());
                            ((MainActivity) getActivity()).addFragment(new SmartParkingFragment());
                        }
                    }, true);
                    ((MainActivity) getActivity()).setDialogDissmissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            ((MainActivity) getActivity()).closeDialog();
                            ((MainActivity) getActivity()).addBaseFragment(new HomeFragment());
                            ((MainActivity) getActivity()).addFragment(new SmartParkingFragment());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // Day as yyyyMMdd followed by the given HHmm
    private String getTime(CalendarDay calendarDay, String time) {
        String start;
        Date date = calendarDay.getDate();
        SimpleDateFormat sdf;
        sdf = new SimpleDateFormat("yyyyMMddHHmm");
        start =  sdf.format(date);
        return start.substring(0, start.length() - 4) + time;
    }
    /**
     * Window chosen in the time picker; null until the first setChooseTime. The rechoose button
     * reads it without a null check.
     */
    private ChooseBookCarParkTime mTime;

        private LinearLayout llChoosePark;
        private AppCompatTextView tvParkingEntryTime, tvParkingEntryHourMin, tvRechooseParkingTime,
                tvParkingExitTime, tvParkingExitHourMin, tvPreviewPrice, tvChooseStatusTip;
        private RecyclerView recyclerviewChooseCarPark;

    /**
     * Rebuilt on every successful list load; its callback is cleared in onDestroy.
     */
    private CarParkAdapter<SmartParkPositionInfoEntity> carParkAdapter;
    @Override
    protected View inflaterLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_book_parking_introduction, container, false);
    }
    private IconFontTextView tvSmartParkingCheckAvailable;
    private CustomTextView tvFrequentlyAskedQuestions;
    @Override
    public void onDestroy() {
        if (carParkAdapter != null) {
            carParkAdapter.setCallback(null);
        }
        super.onDestroy();
    }

    @Override
    public void initView(View view) {
        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SMART_CAR_PARK_INTRODUCTION);
        ((MainActivity) getActivity()).setTopToolBar(CoreData.TOP_BAR_SMART_PARKING_BACK);
        tvSmartParkingCheckAvailable = view.findViewById(R.id.tv_smart_parking_check_available);
        tvFrequentlyAskedQuestions = view.findViewById(R.id.tv_frequently_asked_questions);
        // Prefixes the label with an icon-font character from IconFontTextView's font.
        tvSmartParkingCheckAvailable.setText("\uE831" + " " + getString(R.string.smart_parking_checked_available));
        ImageView ivBookPark = view.findViewById(R.id.iv_book_park);
        // The banner height comes from LayoutUtils and is set on the layout params before Glide
        // loads the image.
        ViewGroup.LayoutParams params1 = ivBookPark.getLayoutParams();
        params1.height = LayoutUtils.getImageviewHeight();
        Glide.with(this).load(R.drawable.car_banner).into(ivBookPark);
        // throttleFirst passes only the first click in any one-second span, so a double tap starts
        // a single server-time request. A null window makes checkAvalidate start a fresh choice.
        RxView.clicks(tvSmartParkingCheckAvailable).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Observer<Object>(){

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(Object o) {
                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SMART_CAR_PARK);
                checkAvalidate(null);
            }
        });
        // Same one-second throttle; opens the FAQ screen.
        RxView.clicks(tvFrequentlyAskedQuestions).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Observer<Object>(){

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(Object o) {
                getActivity().startActivity(new Intent(getActivity(), FrequentlyAskedQuestionActivity.class));
            }
        });
        llChoosePark = view.findViewById(R.id.ll_choose_park);
        tvParkingEntryTime = view.findViewById(R.id.tv_parking_entry_time);
        tvParkingEntryHourMin = view.findViewById(R.id.tv_parking_entry_hour_min);
        tvRechooseParkingTime = view.findViewById(R.id.tv_edit_parking_time);
        tvParkingExitTime = view.findViewById(R.id.tv_parking_exit_time);
        tvParkingExitHourMin = view.findViewById(R.id.tv_parking_exit_hour_min);
        recyclerviewChooseCarPark = view.findViewById(R.id.recyclerview_choose_car_park);
        // Gives every card 10 pixels of side and bottom spacing, and the first card also gets 10
        // on top.
        SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(10);
        recyclerviewChooseCarPark.addItemDecoration(spaceItemDecoration);
        recyclerviewChooseCarPark.setLayoutManager(new LinearLayoutManager(getContext()));
        tvPreviewPrice = view.findViewById(R.id.tv_preview_price);
        tvChooseStatusTip = view.findViewById(R.id.tv_choose_status_tip);
        // Reopens the time picker with the current window marked for re-choosing the entry date.
        // It relies on mTime having been set by an earlier setChooseTime.
        RxView.clicks(tvRechooseParkingTime).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Observer<Object>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull Object o) {
                mTime.setChooseType(ChooseBookCarParkTime.RECHOOSE_ENTRY_DATE_TYPE);
                checkAvalidate(mTime);
            }

            @Override
            public void onError(@NonNull Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
        // When the view is rebuilt with the choose section visible, the introduction is shown
        // instead, so the screen always reopens on the introduction.
        if (llChoosePark.getVisibility() == View.VISIBLE) {
            llChoosePark.setVisibility(View.GONE);
            view.findViewById(R.id.ll_introdution).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Gets the server time before opening the time picker and passes the time string on with
     * mInfo. The parameter hides the mTime field: a non-null value is reused as is, and null makes
     * a new window starting with entry-date choice.
     */
    private void checkAvalidate(final ChooseBookCarParkTime mTime) {
        ((MainActivity) getActivity()).showLoadingDialog();
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<HttpResult<String>> call = apiInterface.GET_SERVER_SYSTYEM_TIME(Environment.DOMAIN_API_SPARKING() + CoreData.API_GET_JAVA_SYSTEM_TIME);
        call.enqueue(new Callback<HttpResult<String>>() {
            @Override
            public void onResponse(Call<HttpResult<String>> call, Response<HttpResult<String>> response) {
                // Only non-empty data is required here; the body's success flag is not consulted.
                // The lifecycle check comes after the body test and before any UI work.
                if (response.body() != null && response.body().getData() != null && !TextUtils.isEmpty(response.body().getData())) {
                    if (!BookParkingFragment.this.notFinish() || !isAdded()) {
                        return;
                    }
                    ((MainActivity) getActivity()).closeLoadingDialog();
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SMART_CAR_PARK_RESERVE_NOW);
                    if (mTime != null) {
                        ChooseParkingTimeActivity.toHere(mInfo, mTime, BookParkingFragment.this, response.body().getData());
                    } else {
                        ChooseBookCarParkTime time = new ChooseBookCarParkTime();
                        time.setChooseType(ChooseBookCarParkTime.CHOOSE_ENTRY_DATE_TYPE);
                        ChooseParkingTimeActivity.toHere(mInfo, time, BookParkingFragment.this, response.body().getData());
                    }
                } else {
                    // A missing or empty time shows a connection-failure dialog whose button only
                    // closes it, leaving the introduction in place.
                    if (!BookParkingFragment.this.notFinish() || !isAdded()) {
                        return;
                    }
                    ((MainActivity) getActivity()).closeLoadingDialog();
                    ((MainActivity) getActivity()).showNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.smart_parking_continue), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((MainActivity) getActivity()).closeDialog();
                        }
                    },  true);
                }
            }

            @Override
            public void onFailure(Call<HttpResult<String>> call, Throwable t) {
                if (!BookParkingFragment.this.notFinish() || !isAdded()) {
                    return;
                }
                ((MainActivity) getActivity()).closeLoadingDialog();
                t.printStackTrace();
                ((MainActivity) getActivity()).showNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.smart_parking_continue), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainActivity) getActivity()).closeDialog();
                    }
                },  true);
            }
        });
    }

    /**
     * Splits an HHmm string into "HH:mm" (for example "0930" becomes "09:30") and sets the date
     * label only when DateUtils returns text. A null date changes nothing. A time shorter than
     * four characters throws before either label is set, and the catch only prints it.
     */
    private void setText(CalendarDay date, String time, AppCompatTextView tvDate, AppCompatTextView tvTime) {
        if (date != null) {
            try {
                String start;
                String end;
                Date calendarDay = date.getDate();
                start = time.substring(0, 2);
                end = time.substring(2, 4);
                String dateText = DateUtils.converToBookParkingDate(calendarDay, getContext());
                if (!TextUtils.isEmpty(dateText)) {
                    tvDate.setText(dateText);
                    tvDate.setContentDescription(dateText);
                }
                start = start + ":" + end;
                tvTime.setText(start);
                tvTime.setContentDescription(start);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null){
            if (requestCode == 202){
                ChooseBookCarParkTime time = data.getParcelableExtra("time");
                if (time != null) {
                    setChooseTime(time);
                }
            } else if (requestCode == 203){
                boolean success = data.getBooleanExtra("success", false);
                boolean timeout = data.getBooleanExtra("timeout", false);
                // The navigation calls need a live activity, so nothing happens if it is gone or
                // finishing.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    ((MainActivity) getActivity()).addBaseFragment(new HomeFragment());
                    if (timeout) {
                        ((MainActivity) getActivity()).addFragment(new SmartParkingFragment());
                    } else if (!success) {
                        ((MainActivity) getActivity()).addFragment(new SmartParkingFragment());
                    }
                }
            }
        } else if (requestCode != 203) {
            if (mTime == null) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    ((MainActivity) getActivity()).addBaseFragment(new HomeFragment());
                    ((MainActivity ) getActivity()).addFragment(new SmartParkingFragment());
                }
            }
        }
    }

    @Override
    protected int setTopToolBar() {
        return CoreData.TOP_BAR_SMART_PARKING_BACK;
    }

    @Override
    protected int setShowBottomBarIndex() {
        // Marks the second bottom-bar tab (index 1) as current while this fragment shows.
        return 1;
    }
    /**
     * Adds mSpace pixels on the left, right and bottom of every item and on top only for position
     * 0. Neighbouring rows are therefore separated by a single gap, not two.
     */
    public static class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        int mSpace = 0;

        public SpaceItemDecoration(int space) {
            mSpace = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.left = mSpace;
            outRect.right = mSpace;
            outRect.bottom = mSpace;
            if(parent.getChildAdapterPosition(view) == 0){
                outRect.top = mSpace;
            }
        }
    }
}
