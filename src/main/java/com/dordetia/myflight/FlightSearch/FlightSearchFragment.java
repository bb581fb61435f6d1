/*
 * Hosts the flight search screen: a tabbed ViewPager of flight lists, a date picker, a last-update
 * label and a refresh icon, all tied together through MainBus bundles whose "key" string picks the
 * action. The fragment posts "rxKey_updateFlightList" and "rxKey_refreshFlightListData" onto the
 * bus, and the updateFlightListUI observer reacts on the main thread to the date-picker and
 * last-update keys. The shared static FlightKeywordSearchFragment.LATEST_INDEX decides which tab
 * is shown on view creation and on every resume. A scan result goes from ScannerFragment back
 * through onScannerHaveResult to an encrypted SCAN_FLIGHT request, whose reply opens
 * FlightDetailFragment or a retry dialog.
 */
package com.dordetia.myflight.FlightSearch;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._AbstractFragment;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.DatePickerLayoutFlight;
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Scanner.ScannerFragment;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.DateUtils;
import com.dordetia.myflight.Utils.DisplayUtil;
import com.dordetia.myflight.Utils.EncryptionUtils;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.LogUtils;
import com.dordetia.myflight.Utils.MainBus;
import com.dordetia.myflight.Utils.WindowManagerUtil;
import com.dordetia.myflight.Utils.object.FlightDetailResponseObject;
import com.dordetia.myflight.Utils.object.FlightScanSearchRequestObject;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FlightSearchFragment extends _AbstractFragment implements ScannerFragment.ScannerResultCallback {
    public FlightListTabAdapter flightListTabAdapter;
    ViewPager vp_list;
    SlidingTabLayout tl_type;
    View V;
    Context mContext;
    CustomTextView txt_last_update;
    IconFontTextView if_update_flight;
    DatePickerLayoutFlight datePickerLayout;
    DatePickerLayoutFlight.OnDateChangeCallback onDateChangeCallback;
    int index;
    /**
     * Set in onSubscribe when the bus subscription starts and disposed in onDestroy, ending the
     * subscription made in onCreate.
     */
    Disposable busDisposable;
    /**
     * Receives every bus message on the main thread; each message is cast to a Bundle and acted on
     * only when its "key" matches one of three strings, so other keys pass through without effect.
     */
    Observer<Object> updateFlightListUI = new Observer<Object>() {
        @Override
        public void onComplete() {
            LogUtils.debug("complete", "1");
        }

        @Override
        public void onError(Throwable e) {
            e.printStackTrace();
        }

        @Override
        public void onSubscribe(Disposable d) {
            LogUtils.debug("onSubscribe", "2");
            busDisposable = d;
        }

        @Override
        public void onNext(Object msg) {

            Bundle bundle = ((Bundle) msg);
            if (bundle != null) {
                String key = bundle.getString("key");
                // Rebuilds the picker from the shared date list, then reselects the shared
                // selected date so the highlight survives the rebuild.
                if (!TextUtils.isEmpty(key) && key.equals("rxKey_updateFlightListDatePickerUI")) {
                    if (datePickerLayout != null) {
                        datePickerLayout.setupLayout(CoreData.DATE_PICKER_FLIGHT);
                        datePickerLayout.selectDate(CoreData.FLIGHT_SELECT_DATE);
                    }

                } else if (!TextUtils.isEmpty(key) && key.equals("rxKey_updateLastUpdateTime")) {
                    // The bundle's "value" is a millisecond timestamp, formatted by DateUtils and
                    // appended to the localized label prefix.
                    txt_last_update.setText(mContext.getResources().getString(R.string.flight_last_updated) + DateUtils.timeMillisToFlightDate(getActivity(), bundle.getLong("value")));

                } else if (!TextUtils.isEmpty(key) && key.equals("rxKey_refreshDatePickerUI")) {
                    if (datePickerLayout != null) {
                        datePickerLayout.notifyData();
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Subscribes once per fragment instance; the subscription runs on a new thread, but
        // observeOn moves delivery to the main thread so onNext may touch views.
        setRetainInstance(false);
        MainBus.getInstance().getBusObservable().subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(updateFlightListUI);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears any stored history search word each time this screen comes back to the front.
        CoreData.FLIGHT_HISTORY_SEARCH_WORD = "";

        // On the first resume after view creation the views already exist, so the pager is pushed
        // back to the tab last recorded in LATEST_INDEX, for example the tab set by
        // toFlightDeatilFragment before the detail screen was shown.
        if (tl_type != null && vp_list != null) {
            vp_list.setCurrentItem(FlightKeywordSearchFragment.LATEST_INDEX);
        }

        if (datePickerLayout != null) {
            datePickerLayout.selectDate(CoreData.FLIGHT_SELECT_DATE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected int setShowBottomBarIndex() {
        return 1;
    }

    @Override
    protected int setTopToolBar() {
        return CoreData.TOPBAR_FLIGHT_SEARCH;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached in V and reused on later calls, keeping pager and picker
        // state; findView runs only on the first inflation.
        if (V == null) {
            V = inflater.inflate(R.layout.fragment_flight_search, container, false);

            // Without arguments index is -1, which findView treats as no tab request and leaves
            // LATEST_INDEX untouched.
            if (getArguments() == null) {
                index = -1;
            } else {
                index = getArguments().getInt("index");
            }

            findView(V);

        } else {
            // A reused view may still be attached to its old container and has to be detached
            // before the framework can add it again.
            ViewGroup parent = (ViewGroup) V.getParent();
            if (parent != null) {
                parent.removeView(V);
            }
        }

        return V;
    }

    public void findView(View V) {
        vp_list = (ViewPager) V.findViewById(R.id.vp_fragment_search);
        tl_type = (SlidingTabLayout) V.findViewById(R.id.tl_fragment_search);
        // The tab indicator is sized from half the screen width, passed through
        // DisplayUtil.px2dip.
        tl_type.setIndicatorWidth(DisplayUtil.px2dip(getActivity(), WindowManagerUtil.getScreenWidth(getActivity()) / 2));
        txt_last_update = (CustomTextView) V.findViewById(R.id.txt_last_update);
        if_update_flight = (IconFontTextView) V.findViewById(R.id.if_update_flight);
        // The refresh icon only posts a bus request; the list pages that listen for
        // "rxKey_updateFlightList" do the reload.
        if_update_flight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("key", "rxKey_updateFlightList");
                MainBus.getInstance().post(bundle);
            }
        });

        flightListTabAdapter = new FlightListTabAdapter(getChildFragmentManager(), mContext);
        vp_list.setAdapter(flightListTabAdapter);
        tl_type.setViewPager(vp_list);

        // A tab index passed in the arguments overrides the shared LATEST_INDEX before the pager
        // is positioned from it.
        if (index != -1) {
            FlightKeywordSearchFragment.LATEST_INDEX = index;
        }

        vp_list.setCurrentItem(FlightKeywordSearchFragment.LATEST_INDEX);


        // The picker position is shifted down by one before posting, so position 1 is sent as
        // value 0 and position 0 as -1.
        onDateChangeCallback = new DatePickerLayoutFlight.OnDateChangeCallback() {
            @Override
            public void onDateChange(int position) {
                Bundle bundle = new Bundle();
                bundle.putString("key", "rxKey_refreshFlightListData");
                bundle.putInt("value", position - 1);
                MainBus.getInstance().post(bundle);
            }
        };

        datePickerLayout = (DatePickerLayoutFlight) V.findViewById(R.id.dpl_fragment_flight);
        // The listener is attached before setupLayout and selectDate, so any date change those
        // calls trigger is also posted to the bus.
        datePickerLayout.setUpOnDateChangeListener(onDateChangeCallback);
        datePickerLayout.setupLayout(CoreData.DATE_PICKER_FLIGHT);
        datePickerLayout.selectDate(CoreData.FLIGHT_SELECT_DATE);
    }

    /**
     * Logs the arrival event when tab 0 is current and the departure event for any other tab, then
     * hands off to the current page; a missing or differently typed page is caught and ignored.
     */
    public void toKeywordFragment() {
        if (vp_list.getCurrentItem() == 0) {
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FLIGHT_ARRIVAL_SEARCH);
        } else {
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FLIGHT_DEPARTURE_SEARCH);
        }
        try {
            ((FlightListFragment) flightListTabAdapter.getRegisteredFragment(vp_list.getCurrentItem())).toFlightKeywordSearchFragment();
        } catch (Exception e) {

        }
    }

    public void toScannerFragment() {
        Bundle bundle = new Bundle();
        ScannerFragment scannerFragment = new ScannerFragment();
        scannerFragment.setArguments(bundle);
        // Request code 1 registers this fragment as the scanner's target; it implements
        // ScannerResultCallback so the scanner result comes back through onScannerHaveResult.
        scannerFragment.setTargetFragment(FlightSearchFragment.this, 1);
        if (getActivity() != null) {
            ((MainActivity) getActivity()).addFragment(scannerFragment);
        }
    }

    @Override
    public void onScannerHaveResult(String[] list) {
        // The scanner fragment on top is removed first, whatever the result, so the next screen or
        // dialog shows over this one.
        LogUtils.debug("Sam", "onScannerHaveResult before");
        if (getActivity() != null) {
            ((MainActivity) getActivity()).removeTopFragment();
        }

        // Both the first and second scanned strings must be non-empty to build a request;
        // otherwise the no-result dialog is shown and no network call is made.
        if (!TextUtils.isEmpty(list[0]) && !TextUtils.isEmpty(list[1])) {
            FlightScanSearchRequestObject flightScanSearchRequestObject = new FlightScanSearchRequestObject(getActivity(), list[0], list[1]);
            getScanFlight(flightScanSearchRequestObject);

        } else {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showOneBtnDialog(getActivity().getResources().getString(R.string.scanner_no_result), getActivity().getResources().getString(R.string.ok));
            }
        }
    }

    public void getScanFlight(FlightScanSearchRequestObject requestObject) {
        // The loading dialog is shown before the request and closed in both callbacks; a failure
        // here is caught and the request is still sent.
        try {
            ((MainActivity) getActivity()).showLoadingDialog();
        } catch (Exception e) {

        }
        // The encrypted request is sent as a text/plain body of the form "params=<encrypted>".
        String para = "params=" + EncryptionUtils.encryptFlightScan(requestObject);
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), para);

        Call<ResponseBody> call = null;
        call = ((MainActivity) getActivity()).apiInterface.SCAN_FLIGHT(body);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    ((MainActivity) getActivity()).closeLoadingDialog();
                } catch (Exception e) {

                }

                // An empty body, an unreadable stream or malformed JSON leaves the parsed object
                // null, and then neither the detail screen nor a dialog is shown.
                if (response.body() != null) {
                    FlightDetailResponseObject flightDetailResponseObject = null;
                    try {
                        flightDetailResponseObject = new Gson().fromJson(response.body().string(), FlightDetailResponseObject.class);
                    } catch (IOException e) {
                    } catch (JsonParseException e) {
                    }

                    if (flightDetailResponseObject != null) {
                        // Only result code "100" opens the detail screen, using the response's
                        // data.arrival flag; any other code offers a rescan.
                        if (flightDetailResponseObject.result.resultCode.equals("100")) {

                            toFlightDeatilFragment(flightDetailResponseObject, flightDetailResponseObject.data.arrival);
                        } else {
                            showTwoButtonDialog();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Any exception, for example when the fragment is no longer attached, is
                // swallowed, so a failed request may end with no dialog at all.
                try {
                    ((MainActivity) getActivity()).closeLoadingDialog();
                    ((MainActivity) getActivity()).showOneBtnDialog(getActivity().getString(R.string.msg_network_config), getActivity().getString(R.string.confrim));

                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * "Try again" closes the dialog and reopens the scanner, which leads back through
     * onScannerHaveResult.
     */
    public void showTwoButtonDialog() {
        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getActivity().getString(R.string.flight_scan_result_not_found));
            builder.setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(getActivity().getString(R.string.try_again), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    toScannerFragment();
                }
            });
            builder.show();
        }
    }

    public void toFlightDeatilFragment(FlightDetailResponseObject flightDetailResponseObject, String arrive) {

        FlightDetailFragment flightDetailFragment = new FlightDetailFragment();

        Bundle bundle = new Bundle();
        // The whole response is passed to the detail fragment as a JSON string rather than as an
        // object.
        bundle.putString("FlightDetailResponseObject", new Gson().toJson(flightDetailResponseObject));

        // Only the exact string "true" counts as arrival; any other value selects the departure
        // tab, and the choice is stored so onResume reopens the matching tab.
        FlightKeywordSearchFragment.LATEST_INDEX = arrive.equals("true") ? FlightKeywordSearchFragment.ARR_INDEX : FlightKeywordSearchFragment.DEP_INDEX;

        if (arrive.equals("true")) {
            bundle.putBoolean("isArrive", true);
        } else {
            bundle.putBoolean("isArrive", false);
        }

        flightDetailFragment.setArguments(bundle);

        if (getActivity() != null) {
            ((MainActivity) getActivity()).addFragment(flightDetailFragment);
        }
    }

    @Override
    public void onDestroy() {
        // Disposing ends the bus subscription, so later bus posts no longer reach this fragment's
        // views.
        if (busDisposable != null) {
            busDisposable.dispose();
        }
        super.onDestroy();
    }
}
