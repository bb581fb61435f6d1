/*
 * Runs a keyword flight search screen: two FlightListSearchFragment pages, arrivals at index 0 and
 * departures at index 1, sit in a ViewPager under a sliding tab strip, with a search box and a
 * date picker above them. Debounced text changes are passed to the current page's filterWord, and
 * the toolbar is updated to show the keyword, date and tab. A date pick chooses a tab from stored
 * search results for that date. A scanner result is encrypted and posted to the flight API, and
 * the JSON reply either opens a FlightDetailFragment or shows a retry dialog. The static
 * LATEST_INDEX and several CoreData globals are state shared with other code.
 */
package com.dordetia.myflight.FlightSearch;

import android.app.AlertDialog;
import android.content.Context;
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
import com.dordetia.myflight.Base._AbstractFragment;
import com.dordetia.myflight.CommonUI.AppBarStateChangeListener;
import com.dordetia.myflight.CommonUI.DatePickerLayoutFlight;
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Scanner.ScannerFragment;
import com.dordetia.myflight.TransportSearch.CustomEditText;
import com.dordetia.myflight.Utils.CommonHKIA;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.DateUtils;
import com.dordetia.myflight.Utils.DisplayUtil;
import com.dordetia.myflight.Utils.EncryptionUtils;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.LogUtils;
import com.dordetia.myflight.Utils.WindowManagerUtil;
import com.dordetia.myflight.Utils.object.FlightDetailResponseObject;
import com.dordetia.myflight.Utils.object.FlightScanSearchRequestObject;
import com.dordetia.myflight.Utils.object.FlightSearchResponseObject;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FlightKeywordSearchFragment extends _AbstractFragment implements ScannerFragment.ScannerResultCallback{
    View rootView;
    Context mContext;

    SlidingTabLayout tl_type;
    ViewPager vp_list;
    AppBarLayout abl_flight_search;
    DatePickerLayoutFlight datePickerLayout;
    CustomEditText edt_search_flight;
    IconFontTextView if_search_icon;
    IconFontTextView if_search_flight_clear;

    DatePickerLayoutFlight.OnDateChangeCallback onDateChangeCallback;
    /**
     * Static, so the chosen tab outlives this instance. It is written in onPause, onPageSelected
     * and toFlightDeatilFragment, and read when the pager is built and when the toolbar label is
     * formed.
     */
    static public int LATEST_INDEX = 1;
    /**
     * These values must match the order in which findView adds the pages to list: arrival first,
     * departure second.
     */
    static public final int ARR_INDEX = 0;
    static public final int DEP_INDEX = 1;

    private List<FlightListSearchFragment> list;
    public FlightSearchListTabAdapter flightSearchListTabAdapter;

    boolean isFirst = true;
    /**
     * Read by the date callback to pick a tab. Each result's date is compared against the labels
     * in date.
     */
    FlightSearchResponseObject searchResponseObject = new FlightSearchResponseObject();
    /**
     * Date labels indexed by date picker position, where position p holds the label for day offset
     * p-1.
     */
    ArrayList<String> date = new ArrayList<>();
    /**
     * Date picker positions known to have results. It is emptied whenever showOrHideRedPoint gets
     * an empty list.
     */
    ArrayList<Integer> haveResultDate = new ArrayList<>();

    FlightSearchKeyWordSQLiteHelper flightSearchKeyWordSQLiteHelper = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is not kept across configuration changes, so the views and child pages are
        // rebuilt with a new instance.
        setRetainInstance(false);

        mContext = this.getActivity();
        flightSearchKeyWordSQLiteHelper = FlightSearchKeyWordSQLiteHelper.getInstance(mContext);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // Saves the visible tab for the next pager build. The adapter check skips this when
        // findView never ran.
        if (vp_list != null && vp_list.getAdapter() != null) LATEST_INDEX = vp_list.getCurrentItem();
        super.onPause();
    }

    @Override
    protected int setTopToolBar() {
        return CoreData.TOPBAR_FLIGHT_KEYWORD_SEARCH;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so findView and initListener run once per instance. On
        // later calls the cached view is first detached from its old parent, because a View with a
        // parent cannot be added to another container.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_flight_keyword_search, container, false);
            findView(rootView);
            initListener();
        } else {
            ViewGroup viewGroup = (ViewGroup) rootView.getParent();
            if (viewGroup != null) viewGroup.removeView(rootView);
        }


        // Picker positions are one ahead of day offsets, so subtracting 1 turns FLIGHT_SELECT_DATE
        // into the offset that DateUtils expects. For example, position 1 gives offset 0.
        setTopToolBarContent(CoreData.FLIGHT_SEARCH_WORD_HISTORY,
                DateUtils.getFullDateAsAString(CoreData.FLIGHT_SELECT_DATE - 1, mContext));

        return rootView;
    }

    private void initListener(){
        // Waiting 100 ms on the main thread means a burst of typing yields one filter pass on its
        // last text, and the consumer may touch views directly.
        RxTextView.textChanges(edt_search_flight)
                .debounce(100, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(@NonNull CharSequence charSequence) throws Exception {

                        // Skips work when the fragment is detached or the pages and adapter are
                        // not built yet.
                        if (notFinish() && isAdded() && list != null && !list.isEmpty() && flightSearchListTabAdapter != null) {
                            // An empty query restores the idle look: it hides the badges on every
                            // tab and clears the date result marks.
                            if (charSequence.length() == 0) {
                                if_search_flight_clear.setVisibility(View.INVISIBLE);
                                if_search_icon.setVisibility(View.VISIBLE);
                                edt_search_flight.setSingleLine(false);
                                for (int i = 0; i < tl_type.getTabCount(); i++) {
                                    CommonHKIA.hideSlidingTabLayout(tl_type, i);
                                }
                                showOrHideRedPoint(new ArrayList<Integer>());
                            } else {
                                if_search_flight_clear.setVisibility(View.VISIBLE);
                                if_search_icon.setVisibility(View.INVISIBLE);
                                edt_search_flight.setSingleLine(true);
                                // Places the cursor after the last character once the box switches
                                // to single-line mode.
                                edt_search_flight.setSelection(edt_search_flight.getText().length());
                                // Only the visible page is filtered. The index comes from the
                                // pager, so it relies on list having the same order as the
                                // adapter.
                                list.get(vp_list.getCurrentItem()).filterWord(charSequence.toString());
                            }

                            // The toolbar shows the live query, whether or not it is empty.
                            setTopToolBarContent(charSequence.toString(),
                                    DateUtils.getFullDateAsAString(CoreData.FLIGHT_SELECT_DATE - 1, mContext));
                        }
                    }
                });

        // throttleFirst drops taps within 100 ms of the first one. Clearing the text also fires
        // the text watcher above, which then runs its empty-query branch.
        RxView.clicks(if_search_flight_clear)
                .throttleFirst(100, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object object) throws Exception {
                        edt_search_flight.getText().clear();
                        if_search_flight_clear.setVisibility(View.INVISIBLE);
                    }
                });
    }

    public void toScannerFragment() {
        Bundle bundle = new Bundle();
        ScannerFragment scannerFragment = new ScannerFragment();
        scannerFragment.setArguments(bundle);
        // Setting the target makes this fragment, with request code 1, reachable from the scanner
        // through getTargetFragment().
        scannerFragment.setTargetFragment(this, 1);
        if (getActivity() != null)((MainActivity)getActivity()).addFragment(scannerFragment);
    }

    public void findView(View view){
        vp_list = view.findViewById(R.id.vp_fragment_search);
        tl_type = view.findViewById(R.id.tl_fragment_search);
        // Two tabs share the screen, so the indicator is half the screen width, converted from
        // pixels to dp.
        tl_type.setIndicatorWidth(DisplayUtil.px2dip(getActivity(), WindowManagerUtil.getScreenWidth(getActivity()) / 2));

        abl_flight_search = view.findViewById(R.id.abl_flight_search);
        edt_search_flight = view.findViewById(R.id.edt_search_flight);
        if_search_icon = view.findViewById(R.id.if_search_icon);
        if_search_flight_clear = view.findViewById(R.id.if_search_flight_clear);
        datePickerLayout = view.findViewById(R.id.dpl_fragment_flight);
        datePickerLayout.setupLayout(CoreData.DATE_PICKER_FLIGHT);
        datePickerLayout.selectDate(CoreData.FLIGHT_SELECT_DATE);


        // English date labels for day offsets -1 to 14
        for (int i = -1; i < 15; i++) {
            // Because i starts at -1 and the list grows by one each pass, add(i + 1, ...) appends.
            // Offset -1 lands at index 0 and offset 14 at index 15, giving 16 labels.
            date.add(i + 1, DateUtils.getDateAsEng(i));
        }

        onDateChangeCallback = new DatePickerLayoutFlight.OnDateChangeCallback() {
            @Override
            public void onDateChange(final int position) {
                    // For a picked position found in haveResultDate, each result whose date equals
                    // date.get(position) chooses the tab. If it has both arrivals and departures
                    // the last tab is kept, if only arrivals the arrival tab is shown, and
                    // otherwise the departure tab. For example, a result with arrivals only
                    // switches the pager to 0.
                    if (haveResultDate.size() > 0) {
                        for (int j = 0; j < haveResultDate.size(); j++) {
                        if (haveResultDate.get(j) == position && searchResponseObject != null && searchResponseObject.getResult() != null && searchResponseObject.getResult().size() > 0) {
                            for (int k = 0; k < searchResponseObject.getResult().size(); k++) {
                                if (searchResponseObject.getResult().get(k).getDate().equals(date.get(position))) {

                                    if (searchResponseObject.getResult().get(k).isArr() && searchResponseObject.getResult().get(k).isDep()) {
                                        vp_list.setCurrentItem(LATEST_INDEX);
                                    } else if (searchResponseObject.getResult().get(k).isArr() && !searchResponseObject.getResult().get(k).isDep()) {
                                        vp_list.setCurrentItem(ARR_INDEX);
                                    } else {
                                        vp_list.setCurrentItem(DEP_INDEX);
                                    }
                                }
                            }
                            // This clears haveResultDate, so the outer loop's size check ends the
                            // loop after the first matching entry.
                            showOrHideRedPoint(new ArrayList<Integer>());
                        }
                    }
                } else {
                    showOrHideRedPoint(new ArrayList<Integer>());
                }
            }
        };
        datePickerLayout.setUpOnDateChangeListener(onDateChangeCallback);

        // Each page gets the same isKeySearch flag and differs only by isArrive. The add order
        // below fixes the ARR_INDEX and DEP_INDEX mapping.
        list = new ArrayList<>();
        Bundle arrBundle = new Bundle();
        arrBundle.putBoolean("isArrive", true);
        arrBundle.putBoolean("isKeySearch", true);
        Bundle depBundle = new Bundle();
        depBundle.putBoolean("isArrive", false);
        depBundle.putBoolean("isKeySearch", true);

        FlightListSearchFragment arrivalFragment = new FlightListSearchFragment();
        arrivalFragment.setArguments(arrBundle);

        FlightListSearchFragment departFragment = new FlightListSearchFragment();
        departFragment.setArguments(depBundle);

        list.add(arrivalFragment);
        list.add(departFragment);

        flightSearchListTabAdapter = new FlightSearchListTabAdapter(getChildFragmentManager(), getContext(), list);
        vp_list.setAdapter(flightSearchListTabAdapter);
        // Binding the tab strip after the adapter is set lets it build one tab per adapter page.
        tl_type.setViewPager(vp_list);
        // Restores the last tab, which may have been set by an earlier instance because
        // LATEST_INDEX is static.
        vp_list.setCurrentItem(LATEST_INDEX);
        edt_search_flight.setHint(getResources().getString(R.string.keyword_flight_search_arr));

        // Records the app bar state globally as 0 for expanded, 1 for collapsed and 2 for in
        // between. The toolbar search layout is hidden when expanded and shown when in between,
        // and left unchanged when collapsed.
        abl_flight_search.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                if (state == State.EXPANDED) {
                    CoreData.appBarState = 0;
                    ((MainActivity) mContext).hideTopToolBarSearchLayout();
                } else if (state == State.COLLAPSED) {
                    CoreData.appBarState = 1;
                } else {
                    CoreData.appBarState = 2;
                    ((MainActivity) mContext).showTopToolBarSearchLayout();
                }
            }
        });

        vp_list.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(final int position) {
                // Updated before the toolbar refresh, so the label reads the newly selected tab.
                LATEST_INDEX = position;
                setTopToolBarContent(CoreData.FLIGHT_SEARCH_WORD_HISTORY,
                        DateUtils.getFullDateAsAString(CoreData.FLIGHT_SELECT_DATE - 1, mContext));
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });
    }

    /**
     * Appends the tab name in parentheses to the date. LATEST_INDEX equal to ARR_INDEX gives the
     * arrivals string, and any other value gives departures.
     */
    private void setTopToolBarContent(String searchStr, String date) {
        ((MainActivity) mContext).setTopToolBarSearchKeyWords(searchStr,
                date + "(" + (LATEST_INDEX == ARR_INDEX ? getResources().getString(R.string.arrivals) : getResources().getString(R.string.departures)) + ")");
    }

    /**
     * An empty list also empties haveResultDate. A non-empty list is only passed on to the picker,
     * which marks those dates.
     */
    private void showOrHideRedPoint(ArrayList<Integer> haveResult) {
        if (datePickerLayout != null) {
            if (haveResult.size() <= 0) {
                haveResultDate.clear();
            }
            datePickerLayout.setDateLayoutHaveResult(haveResult);
        }
    }

    @Override
    public void onScannerHaveResult(String[] result) {
        LogUtils.debug("Sam", "onScannerHaveResult before");
        // The scanner is taken off the stack before either outcome is shown. result must hold at
        // least two entries, and both must be non-empty for a lookup to run.
        if (getActivity() != null) ((MainActivity) getActivity()).removeTopFragment();

        if (!TextUtils.isEmpty(result[0]) && !TextUtils.isEmpty(result[1])) {
            getScanFlight(new FlightScanSearchRequestObject(getActivity(), result[0], result[1]));
        } else {
            if (getActivity() != null) ((MainActivity)getActivity()).showOneBtnDialog(getActivity().getResources().getString(R.string.scanner_no_result), getActivity().getResources().getString(R.string.ok));
        }
    }

    public void getScanFlight(FlightScanSearchRequestObject flightScanSearchRequestObject) {
        // Errors are ignored here so a missing or different host activity does not stop the
        // request.
        try {
            ((MainActivity)getActivity()).showLoadingDialog();
        } catch (Exception ex) {
        }

        // The request object is encrypted into a single params=value string, sent as a text/plain
        // body.
        String paramsStr = "params=" + EncryptionUtils.encryptFlightScan(flightScanSearchRequestObject);
        RequestBody params = RequestBody.create(MediaType.parse("text/plain"), paramsStr);

        String url = Environment.DOMAIN_API_FLIGHT() + "Hkia/api/getFlightInfoDetailScan";
        Call<ResponseBody> call = ((MainActivity) getActivity()).apiInterface.SCAN_FLIGHT(url, params);
        // The call runs asynchronously, and Retrofit on Android delivers the callbacks on the main
        // thread, so they may touch the UI.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    ((MainActivity)getActivity()).closeLoadingDialog();
                } catch (Exception ex) {
                }

                // Retrofit gives a null body for unsuccessful HTTP codes. The loading dialog is
                // already closed, so the call simply ends.
                if (response.body() == null) return;

                FlightDetailResponseObject flightDetailResponseObject = null;
                try {
                    Gson gson = new Gson();
                    // The body stream can be read only once. On a read error the object stays null
                    // and only the network dialog appears.
                    String result = response.body().string();
                    flightDetailResponseObject = gson.fromJson(result, FlightDetailResponseObject.class);
                } catch (IOException e) {
                    try {
                        ((MainActivity) getActivity()).showOneBtnDialog(getActivity().getString(R.string.msg_network_config), getActivity().getString(R.string.confrim));
                    } catch (Exception ex) {
                    }
                }
                if (flightDetailResponseObject != null) {
                    // Result code "100" opens the detail page, with data.arrival choosing its
                    // direction. Any other code offers the not-found and retry dialog.
                    if (flightDetailResponseObject.result.resultCode.equals("100")) {
                        toFlightDeatilFragment(flightDetailResponseObject, flightDetailResponseObject.data.arrival);
                    } else {
                        showTwoButtonDialog();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Failure closes the loader and shows the network message. Errors are ignored if
                // the activity is gone.
                try {
                    ((MainActivity)getActivity()).closeLoadingDialog();
                    ((MainActivity) getActivity()).showOneBtnDialog(getActivity().getString(R.string.msg_network_config), getActivity().getString(R.string.confrim));
                } catch (Exception ex) {
                }
            }
        });
    }

    public void toFlightDeatilFragment(FlightDetailResponseObject flightDetailResponseObject, String arrival) {
        FlightDetailFragment flightDetailFragment = new FlightDetailFragment();
        Bundle bundle = new Bundle();
        Gson gson = new Gson();

        // The detail object crosses into the new fragment as a JSON string under this key.
        bundle.putString("FlightDetailResponseObject", gson.toJson(flightDetailResponseObject));
        // Only the exact string "true" counts as an arrival, and anything else is treated as a
        // departure. The shared tab index is set too, so a later pager build or toolbar label
        // matches this flight.
        if (arrival.equals("true")) {
            LATEST_INDEX = ARR_INDEX;
        } else {
            LATEST_INDEX = DEP_INDEX;
        }
        if (arrival.equals("true")) {
            bundle.putBoolean("isArrive", true);
        } else {
            bundle.putBoolean("isArrive", false);
        }
        flightDetailFragment.setArguments(bundle);
        // Nothing is opened when the fragment is no longer attached.
        if (getActivity() != null)((MainActivity)getActivity()).addFragment(flightDetailFragment);
    }

    @Override
    protected int setShowBottomBarIndex() {
        return -1;
    }

    public void showTwoButtonDialog() {
        // A detached fragment has no activity to build the dialog with, so the method returns
        // without showing anything.
        if (getActivity() == null) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(getActivity().getString(R.string.flight_scan_result_not_found));

        builder.setPositiveButton(getActivity().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        // Try again dismisses the dialog and reopens the scanner, which leads back into
        // onScannerHaveResult.
        builder.setNegativeButton(getActivity().getString(R.string.try_again),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        toScannerFragment();
                    }
                });

        builder.show();
    }
}
