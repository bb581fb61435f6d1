/*
 * Shows the user's saved car park bookings and lets them look up one booking by reference number
 * and email. The first time the page becomes visible, getSmartList fetches the saved bookings over
 * Retrofit, and setAdapter rebuilds the swipeable list from the list field. The search button and
 * a tap on a list row both go through search, which posts a form with OkHttp. handleData then
 * parses the reply on the OkHttp worker thread and passes the first booking to mHandler, which
 * opens SmartParkingConfirmedPayActivity. handleData writes mSearch and mHadThisRecord before it
 * sends that message, because the handler reads them to choose the screen type and request code.
 * onActivityResult merges the booking or change that comes back into the list, and addSubscribe
 * removes a booking the user hides.
 */
package com.dordetia.myflight.SmartParking;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.amazonaws.com.google.gson.Gson;
import com.amazonaws.com.google.gson.reflect.TypeToken;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._NewAbstractFragment;
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.Home.HomeFragment;
import com.dordetia.myflight.R;
import com.dordetia.myflight.SmartParking.adapter.MyCarParkBookingAdapter;
import com.dordetia.myflight.TransportSearch.CustomEditText;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.StringUtils;
import com.dordetia.myflight.Utils.object.ChooseBookCarParkTime;
import com.dordetia.myflight.Utils.object.HttpResult;
import com.dordetia.myflight.Utils.object.SmartParkInfoEntity;
import com.jakewharton.rxbinding2.view.RxView;
import com.tubb.smrv.SwipeMenuRecyclerView;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyCarParkBookingFragment extends _NewAbstractFragment {

    private CustomEditText etBookingReferenceNumber;
    private CustomEditText et_email;
    private SwipeMenuRecyclerView recyclerviewMyBooking;
    private IconFontTextView btnSearchMyBooking;
    private IconFontTextView iftvManagerHide;
    private LinearLayout llManagerClickLayout;
    /**
     * Local copy of the bookings. getSmartList replaces it only when the server returns a
     * non-empty list. addSubscribe and onActivityResult edit it in place, and each setAdapter call
     * passes it to a new adapter.
     */
    private List<SmartParkInfoEntity> list = new ArrayList<>();
    private MyCarParkBookingAdapter<SmartParkInfoEntity> mAdapter;
    /**
     * Set after any getSmartList response, even an empty or unsuccessful one, so the list is
     * fetched once. A network failure leaves it false, so the next time the page becomes visible
     * the fetch runs again.
     */
    private boolean alreadyGetData;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The fetch runs only while the page is visible and only until a response has arrived, so
        // swiping back and forth between pager pages does not reload the list.
        if (isVisibleToUser && !alreadyGetData) {
            //getData
            getSmartList(true);

        }
    }

    @Override
    protected View inflaterLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_manager_booking, container, false);
    }

    @Override
    protected void initView(final View view) {
        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SMART_CAR_PARK_MY_PARKING_ORDERY);
        etBookingReferenceNumber = view.findViewById(R.id.et_booking_reference_number);
        et_email = view.findViewById(R.id.et_email);
        recyclerviewMyBooking = view.findViewById(R.id.recyclerview_my_booking);
        recyclerviewMyBooking.setLayoutManager(new LinearLayoutManager(getContext()));
        btnSearchMyBooking = view.findViewById(R.id.btn_search_my_booking);
        llManagerClickLayout = view.findViewById(R.id.ll_manager_click_layout);
        btnSearchMyBooking.setText("\ue831 " + getString(R.string.smart_parking_search));
        iftvManagerHide = view.findViewById(R.id.iftv_manager_click_hide);
        et_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any typed text puts back the normal hint colour, hint text and background that a
                // failed search may have replaced with the required-field style. Clearing the
                // field again does not mark it.
                if (s.length() > 0) {
                    changedTextColor(et_email, getResources().getColor(R.color.smart_parking_dark_grey), getString(R.string.smart_parking_first_hint), R.drawable.octopus_input_bg);
                }
            }
        });

        etBookingReferenceNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (s.length() > 0) {
                    changedTextColor(etBookingReferenceNumber, getResources().getColor(R.color.smart_parking_dark_grey), getString(R.string.smart_parking_first_hint), R.drawable.octopus_input_bg);
                }
            }
        });
        // throttleFirst passes the first tap and drops any further taps within the next second, so
        // a double tap starts only one search.
        RxView.clicks(btnSearchMyBooking).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                // bool starts true, and each failed check sets it false. Both fields are checked
                // before anything is decided, so both can be marked in one tap.
                boolean bool = true;
                if (etBookingReferenceNumber.getText().toString().isEmpty()) {
                    changedTextColor(etBookingReferenceNumber, Color.parseColor("#d33d00"), getString(R.string.smart_parking_this_field_is_required), R.drawable.octopus_input_empty_bg);
                    bool = false;
                }

                // An empty email both marks the field and shows the enter-email dialog. The
                // isEmail check below then also fails, but its dialog is skipped because bool is
                // already false.
                if (et_email.getText().toString().isEmpty()) {
                    changedTextColor(et_email, Color.parseColor("#d33d00"), getString(R.string.smart_parking_this_field_is_required), R.drawable.octopus_input_empty_bg);
                    ((MainActivity) getActivity()).showNewOneBtnDialog(getString(R.string.smart_parking_enter_email), getString(R.string.ok), null, true);
                    bool = false;
                }
                // The invalid-address dialog appears only when no earlier check failed. For
                // example, an empty reference with the email "abc" marks only the reference field
                // and shows no dialog.
                if (!StringUtils.isEmail(et_email.getText().toString())) {
                    if (bool) {
                        ((MainActivity) getActivity()).showNewOneBtnDialog(getString(R.string.smart_parking_enter_a_valid_email_address), getString(R.string.ok), null, true);
                    }
                    bool = false;
                }
                if (bool) {
                    changedTextColor(et_email, getResources().getColor(R.color.smart_parking_dark_grey), getString(R.string.smart_parking_first_hint), R.drawable.octopus_input_bg);
                    changedTextColor(etBookingReferenceNumber, getResources().getColor(R.color.smart_parking_dark_grey), getString(R.string.smart_parking_first_hint), R.drawable.octopus_input_bg);

                    // The third argument tells the next screen whether this reference is already
                    // in the local list. It comes from a case-sensitive scan in hadThisRecord.
                    search(et_email.getText().toString(), etBookingReferenceNumber.getText().toString(), hadThisRecord(etBookingReferenceNumber.getText().toString()), true);
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });


        iftvManagerHide.setText("\ue803");
        // The icon text itself records whether the notes are open, so the text and the visibility
        // of both note panels must be changed together. 300 ms throttling keeps a quick double tap
        // from toggling twice.
        RxView.clicks(llManagerClickLayout).throttleFirst(300, TimeUnit.MILLISECONDS).subscribe(new Consumer<Object>() {

            @Override
            public void accept(@NonNull Object o) throws Exception {
                if (iftvManagerHide.getText().equals("\ue806")) {
                    iftvManagerHide.setText("\ue803");
                    view.findViewById(R.id.rel_manage_note_one).setVisibility(View.GONE);
                    view.findViewById(R.id.rel_manage_note_two).setVisibility(View.GONE);
                } else {
                    iftvManagerHide.setText("\ue806");
                    view.findViewById(R.id.rel_manage_note_one).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.rel_manage_note_two).setVisibility(View.VISIBLE);
                }
            }
        });
        // The Handler is created here on the UI thread, so handleMessage runs there. It is how
        // handleData, which runs on an OkHttp worker thread, gets a found booking to the UI.
        // onDestroyView clears any pending message.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ((MainActivity) getActivity()).closeLoadingDialog();
                final SmartParkInfoEntity entity = (SmartParkInfoEntity) msg.obj;
                // mSearch true means the search button started the request: the inputs are cleared
                // and reset to normal style, and the result comes back with REQ_CODE. False means
                // a list row was tapped: the edit type is opened, and the result comes back with
                // request code 204.
                if (mSearch) {
                    etBookingReferenceNumber.setText("");
                    et_email.setText("");
                    changedTextColor(et_email, getResources().getColor(R.color.smart_parking_dark_grey), getString(R.string.smart_parking_first_hint), R.drawable.octopus_input_bg);
                    changedTextColor(etBookingReferenceNumber, getResources().getColor(R.color.smart_parking_dark_grey), getString(R.string.smart_parking_first_hint), R.drawable.octopus_input_bg);
                    SmartParkingConfirmedPayActivity.toHere(entity, SmartParkingConfirmedPayActivity.SHOW_SEARCH_BOOKING_TYPE, MyCarParkBookingFragment.this, REQ_CODE, mHadThisRecord);
                } else {
                    SmartParkingConfirmedPayActivity.toHere(entity, SmartParkingConfirmedPayActivity.SHOW_EDIT_BOOKING_TYPE, MyCarParkBookingFragment.this, 204, mHadThisRecord);
                }
            }
        };
        // prefill the email of the logged-in user
        if ((!TextUtils.isEmpty(CoreData.ACCESS_TOKEN)) && (!TextUtils.isEmpty(SharedPreferencesUtils.getLoginEmail(mContext)))) {
            et_email.setText(SharedPreferencesUtils.getLoginEmail(mContext));
        }
    }

    /**
     * Returns true as soon as an entry's booking reference equals bookingRef exactly. An empty
     * list gives false.
     */
    private boolean hadThisRecord(String bookingRef) {
        boolean bool = false;
        for (SmartParkInfoEntity info : list) {
            if (info.getBookRefNo().equals(bookingRef)) {
                bool = true;
                break;
            }
        }
        return bool;
    }

    /**
     * Builds a GET URL carrying the two device identifiers, and adds externalUserId only when an
     * access token is present. showLoading is false when this is called as a silent refresh after
     * onActivityResult.
     */
    private void getSmartList(final boolean showLoading) {
        // Returns before any UI work when the fragment is finishing or detached, because
        // getActivity is cast to MainActivity below.
        if (!notFinish() || !isAdded())
            return;

        if (showLoading) {
            ((MainActivity) getActivity()).showLoadingDialog();
        }

        String url = Environment.DOMAIN_API_SPARKING() + CoreData.API_POST_SMART_PARK_SUBSCRIBE_LIST + "?duuid=" + SharedPreferencesUtils.getBaiduUser(getContext()) + "&newDuuid=" + CoreData.INSTALLATION_ID;
        if (!TextUtils.isEmpty(CoreData.ACCESS_TOKEN)) {
            url += "&externalUserId=" + CoreData.ACCESS_MagentoId;
        }

        ApiClient.getClient().create(ApiInterface.class).SMART_PARK_BOOKING_SUBSCRIBE_LIST(url).
                enqueue(new Callback<HttpResult<List<SmartParkInfoEntity>>>() {
                    @Override
                    public void onResponse(Call<HttpResult<List<SmartParkInfoEntity>>> call, Response<HttpResult<List<SmartParkInfoEntity>>> response) {
                        // Retrofit can deliver the response after the user has left the page, so
                        // attachment is checked again before the activity is touched.
                        if (!MyCarParkBookingFragment.this.notFinish() || !isAdded())
                            return;

                        ((MainActivity) getActivity()).closeLoadingDialog();
                        // An empty or unsuccessful body leaves the current list alone, so entries
                        // added locally in onActivityResult stay visible.
                        if (response != null && response != null && response.body() != null && response.body().isSuccess() &&
                                response.body().getData() != null && !response.body().getData().isEmpty()) {

                            list = response.body().getData();

                            setAdapter();
                        }
                        alreadyGetData = true;
                    }

                    @Override
                    public void onFailure(Call<HttpResult<List<SmartParkInfoEntity>>> call, Throwable t) {
                        if (!MyCarParkBookingFragment.this.notFinish() || !isAdded())
                            return;

                        ((MainActivity) getActivity()).closeLoadingDialog();
                        ((MainActivity) getActivity()).showNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok), null, true);
                        t.printStackTrace();
                    }
                });
    }

    private boolean mSearch;
    private Handler mHandler;
    /**
     * Request code for a booking opened from the search button. Bookings opened from a list row
     * use the literal 204, and onActivityResult tells the two apart by this value.
     */
    private final int REQ_CODE = 51;
    private boolean mHadThisRecord;

    /**
     * Posts bookRefNo, email and locale as a form with a new OkHttpClient. The search flag and
     * hadThisRecord are carried through to handleData, which stores them for mHandler. OkHttp runs
     * the callbacks on a background thread.
     */
    private void search(final String email, final String refNumber, final boolean hadThisRecord, final boolean search) {
        if (!notFinish() || !isAdded())
            return;

        ((MainActivity) getActivity()).showLoadingDialog();
        String homepageUrl = Environment.DOMAIN_API_SPARKING() + CoreData.API_POST_SMART_PARK_SEARCH;

        OkHttpClient okHttpClient = new OkHttpClient();
        Map<String, String> map = new HashMap<>();
        map.put("bookRefNo", refNumber);
        map.put("email", email);
        map.put("locale", LocaleManger.getSparkingLanguage(mContext));

        ((MainActivity) getActivity()).showLoadingDialog();
        FormBody formBody = new FormBody.Builder().add("bookRefNo", refNumber).add("email", email)
                .add("locale", LocaleManger.getSparkingLanguage(mContext)).build();

        Request request = new Request.Builder().url(homepageUrl).post(formBody).build();
        try {
            (okHttpClient.newCall(request))
                    .enqueue(new okhttp3.Callback() {
                        @Override
                        public void onFailure(okhttp3.Call call, final IOException e) {
                            e.printStackTrace();

                            if (!MyCarParkBookingFragment.this.notFinish() || !isAdded())
                                return;

                            ((MainActivity) getActivity()).closeLoadingDialog();
                            ((MainActivity) getActivity()).showNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok), null, true);
                        }

                        @Override
                        public void onResponse(okhttp3.Call call, okhttp3.Response response)
                                throws IOException {
                            // When the fragment is gone, the response is closed so its connection
                            // is released. Otherwise body().string() reads the body and closes it.
                            if (!MyCarParkBookingFragment.this.notFinish() || !isAdded()) {
                                response.close();
                                return;
                            }

                            final String responseData = response.body().string();
                            handleData(responseData, search, hadThisRecord);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            if (!MyCarParkBookingFragment.this.notFinish() || !isAdded())
                return;

            ((MainActivity) getActivity()).closeLoadingDialog();
            ((MainActivity) getActivity()).showNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok), null, true);
        }
    }

    /**
     * Runs on the OkHttp worker thread, so all UI work is posted either to mHandler or to the
     * reference field's queue. A status code of 0 leads to a full Gson parse, and only the first
     * booking is opened: a reply with three bookings opens index 0. Malformed JSON, or a body with
     * no "status" key (getJSONObject throws for a missing key), ends in the catch and shows the
     * connection-failure text.
     */
    private void handleData(final String responseData, final boolean search, final boolean hadThisRecord) {
        try {
            JSONObject jsonObject = new JSONObject(responseData);
            if (jsonObject.getJSONObject("status") != null) {
                Gson gson = new Gson();
                Type type = new TypeToken<HttpResult.Status>() {
                }.getType();
                final HttpResult.Status status = gson.fromJson(jsonObject.getJSONObject("status").toString(), type);
                if (status != null && status.getCode() == 0) {
                    HttpResult<List<SmartParkInfoEntity>> result = gson.fromJson(responseData, new TypeToken<HttpResult<List<SmartParkInfoEntity>>>() {
                    }.getType());
                    if (result != null && result.getData() != null && !result.getData().isEmpty()) {
                        // These are written before the message is sent, because the handler reads
                        // them when the message arrives.
                        mSearch = search;
                        mHadThisRecord = hadThisRecord;
                        final SmartParkInfoEntity entity = result.getData().get(0);
                        if (entity != null) {
                            Message message = mHandler.obtainMessage();
                            message.obj = entity;
                            // The message is delivered on the UI thread 64 ms later. If the view
                            // is destroyed first, onDestroyView removes it.
                            mHandler.sendMessageDelayed(message, 64);
                        } else {
                            showSearchError(R.string.smart_parking_booking_not_found_please_try_again);
                        }
                    } else {
                        showSearchError(R.string.smart_parking_booking_not_found_please_try_again);
                    }
                } else {
                    // Also on the worker thread, so the dialog is posted to the UI thread through
                    // a view. A non-zero status code closes the loading dialog and shows the server
                    // message, or the generic not-found text when that message is empty.
                    etBookingReferenceNumber.post(new Runnable() {
                        @Override
                        public void run() {
                            ((MainActivity) getActivity()).closeLoadingDialog();
                            if (!TextUtils.isEmpty(status.getMessage())) {
                                ((MainActivity) getActivity()).showNewOneBtnDialog(status.getMessage(), getString(R.string.ok), null, true);
                            } else {
                                ((MainActivity) getActivity()).showNewOneBtnDialog(getString(R.string.smart_parking_booking_not_found_please_try_again), getString(R.string.ok), null, true);
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            showSearchError(R.string.smart_parking_conection_fail_tip);
        }
    }

    /**
     * Posts through the reference field so the loading dialog is closed and the message shown on
     * the UI thread. Attachment is checked inside run, because the post can run after the fragment
     * has detached.
     */
    private void showSearchError(final int resId) {
        etBookingReferenceNumber.post(new Runnable() {
            @Override
            public void run() {
                if (!MyCarParkBookingFragment.this.notFinish() || !isAdded())
                    return;
                ((MainActivity) getActivity()).closeLoadingDialog();
                ((MainActivity) getActivity()).showNewOneBtnDialog(getString(resId), getString(R.string.ok), null, true);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any delayed booking message, so no activity is started for a view that no longer
        // exists.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }


    /**
     * Posts the device identifiers, the booking reference, the email, the locale and, when logged
     * in, externalUserId. The booking leaves the local list only when the server's data is true. A
     * false reply or a network failure just closes the loading dialog and leaves the list
     * unchanged.
     */
    private void addSubscribe(final SmartParkInfoEntity info) {
        ((MainActivity) getActivity()).showLoadingDialog();
        String url = Environment.DOMAIN_API_SPARKING() + CoreData.API_POST_SMART_PARK_ADD_SUBSCRIBE;
        final Map<String, String> map = new HashMap<>();
        map.put("duuid", SharedPreferencesUtils.getBaiduUser(getContext()));
        map.put("newDuuid", CoreData.INSTALLATION_ID);
        map.put("bookRef", info.getBookRefNo());
        map.put("email", info.getEmailAddress());
        map.put("locale", LocaleManger.getSparkingLanguage(mContext));

        if ((!TextUtils.isEmpty(CoreData.ACCESS_TOKEN))) {
            map.put("externalUserId", CoreData.ACCESS_MagentoId);
        }
        ApiClient.getClient().create(ApiInterface.class).SMART_PARK_BOOKING_ADD_SUBSCRIBE(url, map).enqueue(new Callback<HttpResult<Boolean>>() {

            @Override
            public void onResponse(Call<HttpResult<Boolean>> call, Response<HttpResult<Boolean>> response) {
                if (!MyCarParkBookingFragment.this.notFinish() || !isAdded())
                    return;
                ((MainActivity) getActivity()).closeLoadingDialog();
                if (response.body() != null && response.body().getData() != null && response.body().getData()) {

                    // Removes the first element equal to info, then rebuilds the adapter so the
                    // tip visibility is updated too.
                    list.remove(info);
                    setAdapter();
                }
            }

            @Override
            public void onFailure(Call<HttpResult<Boolean>> call, Throwable t) {
                t.printStackTrace();
                if (!MyCarParkBookingFragment.this.notFinish() || !isAdded())
                    return;
                ((MainActivity) getActivity()).closeLoadingDialog();
            }
        });
    }

    /**
     * Builds a new adapter over the current list on each call, so any edit to the list is shown by
     * calling this again. The tip is shown only while the list has entries.
     */
    private void setAdapter() {
        view.findViewById(R.id.tv_my_booking_tip).setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
        mAdapter = new MyCarParkBookingAdapter<>(getContext(), R.layout.item_my_booking, list);
        mAdapter.setCallback(new MyCarParkBookingAdapter.SwipeCallback() {
            @Override
            public void onHideClick(final Object data) {
                // Hiding asks for confirmation first. Only the confirm button closes the swipe
                // menu and the dialog and starts addSubscribe.
                if (data instanceof SmartParkInfoEntity) {
                    ((MainActivity) getActivity()).showNewTwoBtnDialog(getString(R.string.smart_parking_hide_this_booking), getString(R.string.cancel),
                            getString(R.string.smart_parking_hide), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    mAdapter.closeSml();
                                    ((MainActivity) getActivity()).closeDialog();
                                    addSubscribe((SmartParkInfoEntity) data);
                                }
                            }, false, true);
                }
            }

            @Override
            public void onItemClick(Object data) {
                if (data instanceof SmartParkInfoEntity) {
                    SmartParkInfoEntity entity = (SmartParkInfoEntity) data;
                    // search=false sends the result to the edit screen with request code 204.
                    // hadThisRecord is true because the booking came from this list.
                    search(entity.getEmailAddress(), entity.getBookRefNo(), true, false);
                }
            }
        });
        recyclerviewMyBooking.setAdapter(mAdapter);
    }

    /**
     * Hint colour, background and hint text are always set together, so the required-field style
     * and the normal style each change all three.
     */
    private void changedTextColor(CustomEditText customEditText, int color, String string, int resId) {
        customEditText.setHintTextColor(color);
        customEditText.setBackgroundResource(resId);
        customEditText.setHint(string);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are cancelled or have no Intent are ignored.
        if (resultCode == Activity.RESULT_OK && null != data) {

            // A success flag sends the user to the home fragment. Otherwise the booking with the
            // same reference is updated when a time came back, or removed when hide is set.
            if (requestCode == 204) {
                SmartParkInfoEntity info = data.getParcelableExtra("info");
                ChooseBookCarParkTime time = data.getParcelableExtra("time");
                boolean hide = data.getBooleanExtra("hide", false);
                if (data.getBooleanExtra("success", false)) {
                    ((MainActivity) getActivity()).addBaseFragment(new HomeFragment());
                } else {
                    // update or remove the matching booking in the list
                    for (SmartParkInfoEntity i : list) {
                        if (info.getBookRefNo().equals(i.getBookRefNo())) {
                            if (time != null) {
                                ((MainActivity) getActivity()).changedAleadyPayBooking(info, time);
                            } else if (hide) {
                                // Removing inside the for-each loop works only because the break
                                // follows straight away. Any further iteration would throw
                                // ConcurrentModificationException.
                                list.remove(i);
                                mAdapter.notifyDataSetChanged();
                                // Reached only when the list is now empty, so the tip is always
                                // hidden here.
                                if (list.isEmpty()) {
                                    view.findViewById(R.id.tv_my_booking_tip).setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
                                }
                            }
                            break;
                        }
                    }
                }
            } else if (requestCode == REQ_CODE) {
                // Replaces the booking with the same reference in place, or adds it at the end.
                // For example, with [A, B, C] and a returned B', position 1 is replaced, giving
                // [A, B', C]. A returned D gives [A, B, C, D].
                SmartParkInfoEntity info = data.getParcelableExtra("info");
                if (info != null) {
                    int position = 0;
                    boolean needToAdd = true;
                    if (list != null) {
                        for (int i = 0; i < list.size(); i ++) {
                            if (list.get(i).getBookRefNo().equals(info.getBookRefNo())) {
                                position = i;
                                needToAdd = false;
                                break;
                            }
                        }
                    } else {
                        list = new ArrayList<>();
                    }

                    if (needToAdd) {
                        list.add(info);
                    } else {
                        list.remove(position);
                        list.add(position, info);
                    }

                    // The local change is shown at once, then a silent fetch replaces the list
                    // whenever the server returns a non-empty one.
                    setAdapter();
                    //refresh list from server
                    getSmartList(false);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        if (null != mAdapter) {
            // Clears the adapter's callback so its row actions no longer call back into this
            // fragment after it is destroyed.
            mAdapter.setCallback(null);
        }
        super.onDestroy();
    }

    /**
     * Window position of the list, measured on the first motion event and reused while its y value
     * is non-zero.
     */
    int[] location = new int[2];

    /**
     * Receives raw touch events together with the hosting ViewPager. Touches at or to the right of
     * and below the list's top-left corner stop the pager from taking the gesture, so horizontal
     * swipes reach the list rows. For example, with the list at y=400, a touch at y=500 holds the
     * pager back and a touch at y=300 does not.
     */
    public void handleMotionEvent(MotionEvent ev, ViewPager viewPager) {

        // Returns until the list view and its adapter exist, so events that arrive before the
        // first data load do nothing.
        if (recyclerviewMyBooking == null || recyclerviewMyBooking.getAdapter() == null || ev == null) {
            return;
        }

        if (location[1] == 0) {
            recyclerviewMyBooking.getLocationInWindow(location);
        }

        float x = ev.getRawX();
        float y = ev.getRawY();

        // UP or CANCEL gives end=true, which passes false and lets the pager intercept again. DOWN
        // and MOVE keep interception disabled.
        boolean end = (ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_UP);

        if (x >= location[0] && y >= location[1]) {
            viewPager.requestDisallowInterceptTouchEvent(!end);
        }
    }

    @Override
    protected int setTopToolBar() {
        return CoreData.TOP_BAR_SMART_PARKING_BACK;
    }

    @Override
    protected int setShowBottomBarIndex() {
        return 1;
    }
}
