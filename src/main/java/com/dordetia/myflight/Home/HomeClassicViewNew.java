/*
 * A home-screen panel that shows arrivals and departures as two tabs over a ViewPager of two
 * HomeFlightListFragment pages, with a date picker above them and a button that opens
 * MoreSectionFragment. setUp must run first, since it inflates the layout and fills every view
 * field; the other public methods depend on those fields. Changing the date pushes the chosen
 * index into both pages. In parallel, setUp loads the stored flight bookmarks and fetches each
 * one's details from the flight API, one request at a time. Expired bookmarks are deleted, the
 * rest are sorted by scheduled time, and a Bundle keyed "rxKey_classicView" is posted on MainBus
 * saying whether the earliest is an arrival or a departure.
 */
package com.dordetia.myflight.Home;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.CommonUI.DatePickerLayoutFlight;
import com.dordetia.myflight.FlightSearch.FlightBookmarkDB;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.EncryptionUtils;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.FlightHelper;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.MainBus;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.object.FlightDetailRequestObject;
import com.dordetia.myflight.Utils.object.FlightDetailResponseObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeClassicViewNew extends FrameLayout {

    Context context;
    HomeFragment homeFragment;
    View baseView;
    ImageView left_arrow ,right_arrow;
    RelativeLayout moreLayout;
    TabLayout tl_type;
    public ViewPager vp_flightlist;
    private DatePickerLayoutFlight datePickerLayout;
    private DatePickerLayoutFlight.OnDateChangeCallback onDateChangeCallback;
    HomeFlightSearchListTabAdapterNew flightSearchListTabAdapter;
    TabLayout.OnTabSelectedListener onTabSelectedListener;
    List<FlightDetailResponseObject> flightDetailResponseObjects = new ArrayList(); /* track bookmarks in CLASSIC view */
    /**
     * Queue of pending detail requests. The head is always the request currently in flight, and
     * each network callback removes it before starting the next.
     */
    List<FlightDetailRequestObject> flightDetailRequestObjects = new ArrayList();
    int isHaveBookMarkArrival=-1;  // -1 - initial status, 0 - have bookmarked (arrival board), 1 - have bookmarked (departure board)
    /**
     * Pages in tab order: index 0 sits under the first tab (arrivals), index 1 under the second
     * (departures).
     */
    private List<HomeFlightListFragment> list;

    public  HomeClassicViewNew(Context context) {
        super(context);
        this.context = context;
    }

    public  HomeClassicViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public  HomeClassicViewNew(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        this.context = context;
    }

    /**
     * Detaches the date callback so the picker stops pushing dates into the pages; the null check
     * makes this a no-op before setUp has created the picker.
     */
    public void clear(){
        if(this.datePickerLayout != null){
            this.datePickerLayout.setUpOnDateChangeListener(null);
        }
    }

    /**
     * Rebuilds the picker from CoreData.DATE_PICKER_FLIGHT and reselects one slot before
     * FLIGHT_SELECT_DATE, clamped at 0. For example, 3 selects 2, while 0 stays 0. By contrast,
     * setUI selects FLIGHT_SELECT_DATE without the minus one.
     */
    public void dateChanged(){
        if(this.datePickerLayout != null){
            this.datePickerLayout.setupLayout(CoreData.DATE_PICKER_FLIGHT);
            // The selection is queued on the UI message loop 32 ms later, so it runs after
            // setupLayout has returned.
            this.datePickerLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    HomeClassicViewNew.this.datePickerLayout.selectDate((CoreData.FLIGHT_SELECT_DATE - 1) < 0 ? 0 : CoreData.FLIGHT_SELECT_DATE - 1);
                }
            }, 32);
        }
    }

    /**
     * Order matters here. homeFragment must be stored before setUI, which takes its child
     * FragmentManager for the pager adapter. setListener needs moreLayout, which setUI looks up.
     * The bookmark fetch goes last.
     */
    public void setUp(HomeFragment homeFragment) {

        // Clears any earlier inflation, so calling setUp again replaces the layout instead of
        // stacking a second copy.
        this.removeAllViews();
        // With a null root, layout_ attributes on the XML root are ignored, and addView gives it
        // FrameLayout's default params instead.
        this.baseView = LayoutInflater.from(this.context).inflate( R.layout.view_home_classic_new, null);
        this.addView(this.baseView);

        this.homeFragment = homeFragment;

        this.setUI();
        this.setListener();
        getFlightBookmarkList();
    }

    public void setUI(){

        // Looked up through this view rather than baseView; this works only because baseView was
        // already added as a child.
        moreLayout = findViewById(R.id.rl_home_personalize_more);
        vp_flightlist = baseView.findViewById(R.id.vp_flightlist);
        tl_type = baseView.findViewById(R.id.tl_view_home_classic);
        left_arrow = baseView.findViewById(R.id.iv_view_home_classic_left);
        right_arrow = baseView.findViewById(R.id.iv_view_home_classic_right);

        // Shows the left arrow on the first tab and the right arrow on any other, logs a matching
        // analytics event, then moves the pager to the same index.
        this.onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0){
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_HOME_CLASSIC_ARRIVE);
                    left_arrow.setVisibility(View.VISIBLE);
                    right_arrow.setVisibility(View.INVISIBLE);
                }
                else {
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_HOME_CLASSIC_DEPARTURE);
                    right_arrow.setVisibility(View.VISIBLE);
                    left_arrow.setVisibility(View.INVISIBLE);
                }
                vp_flightlist.setCurrentItem(tab.getPosition());


            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };


        // setupWithViewPager below removes all tabs and rebuilds them from the pager adapter, so
        // these two tabs do not survive that call.
        this.tl_type.addTab(this.tl_type.newTab().setText(this.context.getResources().getString(R.string.arrivals)));
        this.tl_type.addTab(this.tl_type.newTab().setText(this.context.getResources().getString(R.string.departures)));
        this.tl_type.setTabGravity(TabLayout.GRAVITY_FILL);

        this.list = new ArrayList<>();

        HomeFlightListFragment frag1 = HomeFlightListFragment.newInstance(true, 1);
        HomeFlightListFragment frag2 = HomeFlightListFragment.newInstance(false, 1);
        this.list.add(frag1);
        this.list.add(frag2);

        this.flightSearchListTabAdapter = new HomeFlightSearchListTabAdapterNew(this.homeFragment.getChildFragmentManager(), this.context, list);
        this.vp_flightlist.setAdapter(this.flightSearchListTabAdapter);
        // Keeps the tab indicator in step while the user swipes the pager.
        this.vp_flightlist.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(this.tl_type));

        // Registered before setupWithViewPager, so tab selections made during and after that call
        // reach the arrow and analytics logic.
        this.tl_type.addOnTabSelectedListener(this.onTabSelectedListener);
        this.tl_type.setupWithViewPager(this.vp_flightlist);

        // Forwards the same date index to both pages, so arrivals and departures always show the
        // same day.
        this.onDateChangeCallback = new DatePickerLayoutFlight.OnDateChangeCallback() {
            @Override
            public void onDateChange(int date) {
                list.get(0).setCurDate(date);
                list.get(1).setCurDate(date);
            }
        };

        this.datePickerLayout = baseView.findViewById(R.id.dpl_fragment_flight);
        this.datePickerLayout.setUpOnDateChangeListener(this.onDateChangeCallback);
        this.datePickerLayout.setupLayout(CoreData.DATE_PICKER_FLIGHT);
        // Initial selection is deferred 32 ms through the pager's message queue; unlike
        // dateChanged, it uses FLIGHT_SELECT_DATE unadjusted.
        this.vp_flightlist.postDelayed(new Runnable() {
            @Override
            public void run() {
                HomeClassicViewNew.this.datePickerLayout.selectDate(CoreData.FLIGHT_SELECT_DATE);
            }
        }, 32);
    }

    public void setListener() {
        this.moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toMoreSectionFragment();
            }
        });
    }

    /**
     * The cast requires this view's context to be a MainActivity; any other context throws
     * ClassCastException.
     */
    public void toMoreSectionFragment() {
        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_HOME_CUSTOM_THINK_YOU_MAY_LIKE);
        MoreSectionFragment moreSectionFragment = new MoreSectionFragment();
        ((MainActivity) this.context).addFragment(moreSectionFragment);
    }

    /**
     * Selecting a tab fires onTabSelected, which moves the pager and swaps the arrows. Selecting
     * the tab that is already current only reaches onTabReselected, which does nothing.
     */
    public void onTabIdxClick(int idx) {
        if (this.tl_type != null && this.tl_type.getChildCount() >= idx) {
            this.tl_type.getTabAt(idx).select();
        }
    }

    /* Pull bookmarked flights */
    private void getFlightBookmarkList() {
        // Builds one request per stored bookmark from its "flightNum" and "ID" fields plus the
        // current language.
        JSONArray bookmarkList = FlightBookmarkDB.getBookmarkList(context);
        if (bookmarkList.length() > 0) {
            // Only the response list is reset here; new requests are appended to whatever the
            // request queue already holds.
            flightDetailResponseObjects.clear();
            for (int i = 0; i < bookmarkList.length(); i++) {
                FlightDetailRequestObject request = null;
                try {
                    request = new FlightDetailRequestObject(
                            bookmarkList.getJSONObject(i).getString("flightNum"),
                            LocaleManger.getCurrentLanguage(context, 1),
                            bookmarkList.getJSONObject(i).getString("ID"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                flightDetailRequestObjects.add(request);
            }
            // Only the head is sent now. getFlightStatus chains the rest from its callbacks, so at
            // most one request is outstanding.
            if (flightDetailRequestObjects.size() > 0) {
                getFlightStatus(flightDetailRequestObjects.get(0));
            }
            else {
                Bundle bundle = new Bundle();
                bundle.putString("key", "rxKey_classicView");
                bundle.putInt("value", 1);
                MainBus.getInstance().post(bundle);
            }
        }
        else {
            // With no bookmarks at all, value 1 is posted immediately, not -1.
            Bundle bundle = new Bundle();
            bundle.putString("key", "rxKey_classicView");
            bundle.putInt("value", 1);
            MainBus.getInstance().post(bundle);
        }
    }

    /**
     * Encrypts the request and POSTs it as a text/plain body of the form "params=<encrypted>" to
     * the detail endpoint under the configured API domain. The callback then handles the response,
     * pops the queue and either sends the next request or publishes the result.
     */
    public void getFlightStatus(FlightDetailRequestObject flightDetailRequestObject) {
        String params = EncryptionUtils.encryptFlightDetail(flightDetailRequestObject);

        RequestBody requestBody =
                RequestBody.create(MediaType.parse("text/plain"), "params="+params);
        String url = Environment.DOMAIN_API_FLIGHT()+"Hkia/api/getFlightInfoDetail";

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<FlightDetailResponseObject> call = apiInterface.GET_FLIGHT_DETAIL(url, requestBody);
        call.enqueue(new Callback<FlightDetailResponseObject>() {
            @Override
            public void onResponse(Call<FlightDetailResponseObject> call, Response<FlightDetailResponseObject> response) {
                // A missing body, as with a non-2xx reply, leaves the bookmark neither kept nor
                // deleted; the flight simply drops out of this pass.
                if (response.body() != null) {
                    // Expired flights are removed from the bookmark store by their record id. A
                    // failure while deleting, including a null field on the way to recordId, is
                    // only printed.
                    if (FlightHelper.checkFlightExpired(response.body())) {
                        try {
                            FlightBookmarkDB.deleteBookmark(response.body().data.scheduledInfo.recordId, context);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else {
                        flightDetailResponseObjects.add(response.body());
                    }
                }
                // Removing index 0 is correct only because calls are chained one at a time, so the
                // head is always the request that just completed.
                flightDetailRequestObjects.remove(0);
                if (flightDetailRequestObjects.size() > 0) {
                    getFlightStatus(flightDetailRequestObjects.get(0));
                }
                else {
                    if (flightDetailResponseObjects.size() > 0) {
                        // Sorts earliest first by joining date and scheduled time and parsing them
                        // as day, English month abbreviation, four-digit year and 24-hour time. A
                        // new formatter is made per comparison, and on a parse error the
                        // comparator returns 1, treating obj1 as later.
                        Collections.sort(flightDetailResponseObjects, new Comparator<FlightDetailResponseObject>() {
                            @Override
                            public int compare(FlightDetailResponseObject obj1, FlightDetailResponseObject obj2) {
                                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm", Locale.ENGLISH);
                                int rc = 1;
                                try {
                                    rc = sdf.parse(obj1.data.date + " " + obj1.data.scheduledInfo.time)
                                            .compareTo(sdf.parse(obj2.data.date + " " + obj2.data.scheduledInfo.time));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                return rc;
                            }
                        });

                        // parseBoolean yields true only for "true" in any letter case. Any other
                        // string, or null, counts as a departure and gives 1.
                        if (Boolean.parseBoolean(flightDetailResponseObjects.get(0).data.arrival)) {
                            isHaveBookMarkArrival = 0;
                        }
                        else {
                            isHaveBookMarkArrival = 1;
                        }
                    }
                    else {
                        // Every fetched bookmark was expired or failed, so -1 is reported.
                        isHaveBookMarkArrival = -1;
                    }

                    // Sent exactly once per fetch cycle, when the queue empties, to subscribers
                    // listening on "rxKey_classicView".
                    Bundle bundle = new Bundle();
                    bundle.putString("key", "rxKey_classicView");
                    bundle.putInt("value", isHaveBookMarkArrival);
                    MainBus.getInstance().post(bundle);
                }
            }

            @Override
            public void onFailure(Call<FlightDetailResponseObject> call, Throwable t) {
                // A failed request is dropped without touching the bookmark store; the queue
                // advances exactly as in onResponse.
                flightDetailRequestObjects.remove(0);
                if (flightDetailRequestObjects.size() > 0) {
                    getFlightStatus(flightDetailRequestObjects.get(0));
                }
                else {
                    if (flightDetailResponseObjects.size() > 0) {
                        // Same earliest-first ordering and parse-error fallback as in onResponse,
                        // so the reported value does not depend on which callback ran last.
                        Collections.sort(flightDetailResponseObjects, new Comparator<FlightDetailResponseObject>() {
                            @Override
                            public int compare(FlightDetailResponseObject obj1, FlightDetailResponseObject obj2) {
                                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm", Locale.ENGLISH);
                                int rc = 1;
                                try {
                                    rc = sdf.parse(obj1.data.date + " " + obj1.data.scheduledInfo.time)
                                            .compareTo(sdf.parse(obj2.data.date + " " + obj2.data.scheduledInfo.time));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                return rc;
                            }
                        });

                        // Same mapping as on success: 0 when the earliest flight's arrival flag
                        // reads "true", 1 otherwise.
                        if (Boolean.parseBoolean(flightDetailResponseObjects.get(0).data.arrival)) {
                            isHaveBookMarkArrival = 0;
                        }
                        else {
                            isHaveBookMarkArrival = 1;
                        }
                    }
                    else {
                        isHaveBookMarkArrival = -1;
                    }

                    // This posting point covers the case where the final request in the queue
                    // failed.
                    Bundle bundle = new Bundle();
                    bundle.putString("key", "rxKey_classicView");
                    bundle.putInt("value", isHaveBookMarkArrival);
                    MainBus.getInstance().post(bundle);
                }
            }
        });
    }
}
