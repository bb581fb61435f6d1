/*
 * Shows a two-tab arrivals/departures pager for the home screen and reports over MainBus which tab
 * fits the user's bookmarked flights. setUp inflates the layout, wires the tabs, pager and "more"
 * link, then starts getFlightBookmarkList. That method turns every stored bookmark into a request
 * object and queues it in flightDetailRequestObjects. getFlightStatus then fetches one flight at a
 * time, drops expired ones from the bookmark store and collects the rest. When the queue empties
 * it posts a "rxKey_classicView" bundle whose value is 0, 1 or -1, depending on the earliest
 * remaining flight.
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
import com.dordetia.myflight.FlightSearch.FlightBookmarkDB;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.EncryptionUtils;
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
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeClassicView extends FrameLayout {
    View baseView;
    HomeFragment homeFragment;
    Context context;
    RelativeLayout moreLayout;
    TabLayout tl_type;
    public ViewPager vp_list;
    /**
     * Supplies the pager pages and is built from the fragment's child fragment manager, so setUp
     * must run before anything reads vp_list or this field.
     */
    public HomeFlightSearchListTabAdapter flightSearchListTabAdapter;
    TabLayout.OnTabSelectedListener onTabSelectedListener;
    ImageView left_arrow;
    ImageView right_arrow;
    /**
     * Results collected across one fetch chain; they are cleared only when a new chain starts.
     */
    List<FlightDetailResponseObject> flightDetailResponseObjects = new ArrayList<>();
    /**
     * Pending queue of the fetch chain: index 0 is always the request in flight, and a non-empty
     * list means a chain is still running.
     */
    List<FlightDetailRequestObject> flightDetailRequestObjects = new ArrayList<>();
    /**
     * Value posted on the bus: 0 when the earliest collected flight is an arrival, 1 when it is
     * not, and -1 when no flight was collected.
     */
    int isHaveBookMarkArrival = -1;

    public HomeClassicView(Context context) {
        super(context);
        this.context = context;
    }

    public HomeClassicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public HomeClassicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Calling this again discards the old child views and builds everything anew; the bookmark
     * fetch only starts if no earlier chain is still running.
     */
    public void setUp(HomeFragment hf) {
        this.removeAllViews();
        baseView = LayoutInflater.from(context).inflate(R.layout.view_home_classic, null);
        addView(baseView);
        homeFragment = hf;
        setUI();
        setListener();
        getFlightBookmarkList();
    }

    public void setUI() {
        // Unlike the lines below, this lookup searches this view's whole tree, which at this point
        // holds only baseView.
        moreLayout = (RelativeLayout) findViewById(R.id.rl_home_personalize_more);
        vp_list = (ViewPager) baseView.findViewById(R.id.vp_view_home_classic);
        tl_type = (TabLayout) baseView.findViewById(R.id.tl_view_home_classic);
        left_arrow = (ImageView) baseView.findViewById(R.id.iv_view_home_classic_left);
        right_arrow = (ImageView) baseView.findViewById(R.id.iv_view_home_classic_right);
        onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 is the arrivals tab, the first one added. The arrow on the side of
                // the selected tab is shown, and the pager is moved to match.
                if (tab.getPosition() == 0) {
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_HOME_CLASSIC_ARRIVE);
                    left_arrow.setVisibility(VISIBLE);
                    right_arrow.setVisibility(INVISIBLE);
                } else {
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_HOME_CLASSIC_DEPARTURE);
                    right_arrow.setVisibility(VISIBLE);
                    left_arrow.setVisibility(INVISIBLE);
                }
                vp_list.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };
        tl_type.addTab(tl_type.newTab().setText(context.getResources().getString(R.string.arrivals)));
        tl_type.addTab(tl_type.newTab().setText(context.getResources().getString(R.string.departures)));
        tl_type.setTabGravity(TabLayout.GRAVITY_FILL);

        flightSearchListTabAdapter = new HomeFlightSearchListTabAdapter(homeFragment.getChildFragmentManager(), context);
        vp_list.setAdapter(flightSearchListTabAdapter);
        // Swiping the pager updates the selected tab, and the tab listener then drives the pager,
        // so both stay in step whichever is touched.
        vp_list.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tl_type));
        tl_type.addOnTabSelectedListener(onTabSelectedListener);
        tl_type.setupWithViewPager(vp_list);

    }

    public void setListener() {
        moreLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toMoreSectionFragment();
            }
        });
    }

    /**
     * Logs the analytics event, then asks the hosting MainActivity to show MoreSectionFragment;
     * the context must be that activity, or the cast fails.
     */
    public void toMoreSectionFragment() {
        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_HOME_CUSTOM_THINK_YOU_MAY_LIKE);
        MoreSectionFragment moreSectionFragment = new MoreSectionFragment();
        ((MainActivity) context).addFragment(moreSectionFragment);
    }

    /**
     * Selecting the tab fires onTabSelectedListener, which logs the event, swaps the arrows and
     * moves the pager.
     */
    public void onTabIdxClick(final int inx) {
        if (tl_type != null && tl_type.getChildCount() >= inx) {
            tl_type.getTabAt(inx).select();
        }
    }

    private void getFlightBookmarkList() {
        // A chain that is still running keeps its queue and posts the result itself.
        if (!flightDetailRequestObjects.isEmpty())
            return;
        JSONArray jsonArray = FlightBookmarkDB.getBookmarkList(context);
        // When there are no bookmarks, or none produced a request, the bus gets value 1 at once
        // and no network call is made.
        if (jsonArray.length() > 0) {
            flightDetailResponseObjects.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                FlightDetailRequestObject flightDetailRequestObject = null;
                try {
                    flightDetailRequestObject = new FlightDetailRequestObject(jsonArray.getJSONObject(i).getString("flightNum"),
                            LocaleManger.getCurrentLanguage(Cocos2dxHelper.getActivity(), 1), jsonArray.getJSONObject(i).getString("ID"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                flightDetailRequestObjects.add(flightDetailRequestObject);
            }
            // Starts the chain with the first request; each response or failure then starts the
            // next one.
            if (flightDetailRequestObjects.size() > 0)
                getFlightStatus(flightDetailRequestObjects.get(0));
            else {
                Bundle bundle = new Bundle();
                bundle.putString("key", "rxKey_classicView");
                bundle.putInt("value", 1);
                MainBus.getInstance().post(bundle);
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("key", "rxKey_classicView");
            bundle.putInt("value", 1);
            MainBus.getInstance().post(bundle);
        }
    }

    public void getFlightStatus(FlightDetailRequestObject f) {
        // The request object is encrypted and sent as a text/plain body of the form
        // "params=<encrypted>".
        String para = "params=" + EncryptionUtils.encryptFlightDetail(f);
        RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), para);
        ApiClient.getClient()
                .create(ApiInterface.class)
                .GET_FLIGHT_DETAIL(requestBody)
                .enqueue(new Callback<FlightDetailResponseObject>() {
                    @Override
                    public void onResponse(Call<FlightDetailResponseObject> call, Response<FlightDetailResponseObject> response) {
                        // A reply without a body is handled as a failure carrying the HTTP code,
                        // so that entry is skipped and the chain still moves on.
                        if (response.body() == null) {
                            onFailure(call, new Exception("HTTP " + response.code()));
                            return;
                        }
                        if (response.body() != null) {
                            if (response.body() != null) {
                                // An expired flight is removed from the bookmark store by its
                                // recordId and is left out of the results; a failed delete is only
                                // printed.
                                if (FlightHelper.checkFlightExpired(response.body())) {
                                    try {
                                        FlightBookmarkDB.deleteBookmark(response.body().data.scheduledInfo.recordId, Cocos2dxHelper.getActivity());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else
                                    flightDetailResponseObjects.add(response.body());
                            }
                            // The head is removed only after its reply is handled, so index 0
                            // stays the in-flight request and the guard in getFlightBookmarkList
                            // sees a running chain.
                            flightDetailRequestObjects.remove(0);
                            if (flightDetailRequestObjects.size() > 0) {
                                getFlightStatus(flightDetailRequestObjects.get(0));
                            } else {
                                if (flightDetailResponseObjects.size() > 0) {
                                    // Orders the results by scheduled time, earliest first. The
                                    // pattern "dd-MMM-yyyy HH:mm" joins data.date and
                                    // scheduledInfo.time and expects English month abbreviations.
                                    Collections.sort(flightDetailResponseObjects, new Comparator<FlightDetailResponseObject>() {
                                        @Override
                                        public int compare(FlightDetailResponseObject o1, FlightDetailResponseObject o2) {
                                            // Stays 1 if either timestamp fails to parse, so an
                                            // unparsable entry is ordered after the one it is
                                            // compared with.
                                            int result = 1;
                                            SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm", Locale.ENGLISH);
                                            try {
                                                Date leftTime = formatter.parse(o1.data.date + " " + o1.data.scheduledInfo.time);
                                                Date rightTime = formatter.parse(o2.data.date + " " + o2.data.scheduledInfo.time);
                                                result = leftTime.compareTo(rightTime);
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }

                                            return result;
                                        }
                                    });
                                    // After sorting, index 0 is the earliest flight. For example,
                                    // with results at 09:30 and 07:15 on the same day, the 07:15
                                    // flight decides: an arrival flag of "true" gives 0, and
                                    // anything else gives 1.
                                    if (Boolean.parseBoolean(flightDetailResponseObjects.get(0).data.arrival))
                                        isHaveBookMarkArrival = 0;
                                    else
                                        isHaveBookMarkArrival = 1;
                                } else
                                    isHaveBookMarkArrival = -1;
                                // This bundle is posted exactly once per chain, when the last
                                // queued request has finished.
                                Bundle bundle = new Bundle();
                                bundle.putString("key", "rxKey_classicView");
                                bundle.putInt("value", isHaveBookMarkArrival);
                                MainBus.getInstance().post(bundle);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<FlightDetailResponseObject> call, Throwable t) {
                        // A failed request is dropped without adding a result. The chain then
                        // continues, or finishes with the same sort, choice and post as a
                        // successful reply.
                        flightDetailRequestObjects.remove(0);
                        if (flightDetailRequestObjects.size() > 0) {
                            getFlightStatus(flightDetailRequestObjects.get(0));
                        } else {
                            if (flightDetailResponseObjects.size() > 0) {
                                Collections.sort(flightDetailResponseObjects, new Comparator<FlightDetailResponseObject>() {
                                    @Override
                                    public int compare(FlightDetailResponseObject o1, FlightDetailResponseObject o2) {
                                        // Same ordering as the success path: the earliest
                                        // scheduled time comes first, and a parse failure yields
                                        // 1.
                                        int result = 1;
                                        SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm", Locale.ENGLISH);
                                        try {
                                            Date leftTime = formatter.parse(o1.data.date + " " + o1.data.scheduledInfo.time);
                                            Date rightTime = formatter.parse(o2.data.date + " " + o2.data.scheduledInfo.time);
                                            result = leftTime.compareTo(rightTime);
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }

                                        return result;
                                    }
                                });
                                if (Boolean.parseBoolean(flightDetailResponseObjects.get(0).data.arrival))
                                    isHaveBookMarkArrival = 0;
                                else
                                    isHaveBookMarkArrival = 1;
                            } else
                                isHaveBookMarkArrival = -1;
                            Bundle bundle = new Bundle();
                            bundle.putString("key", "rxKey_classicView");
                            bundle.putInt("value", isHaveBookMarkArrival);
                            MainBus.getInstance().post(bundle);
                        }
                    }
                });
    }
}
