/*
 * Builds the same arrivals/departures pager and "more" link as the home classic view, but decides
 * the posted tab only from locally stored bookmark data, with no network calls. setUp inflates the
 * layout, wires the pager and listener, then runs getFlightBookmarkList. That method reads every
 * bookmark's flight number, ID, time, date and arrival flag and sorts them by scheduled time. It
 * posts one "rxKey_classicView" bundle on MainBus: 0 if the earliest is an arrival, 1 if not, and
 * -1 when nothing was read.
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
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.MainBus;
import com.dordetia.myflight.Utils.object.FlightDetailRequestObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;

public class HomeClassicViewTemp extends FrameLayout {
    View baseView;
    HomeFragment homeFragment;
    Context context;
    RelativeLayout moreLayout;
    TabLayout tl_type;
    public ViewPager vp_list;
    public HomeFlightSearchListTabAdapter flightSearchListTabAdapter;
    ViewPager.OnPageChangeListener onPageChangeListener;
    ImageView left_arrow;
    ImageView right_arrow;
    /**
     * Rebuilt on every getFlightBookmarkList call, so repeated setUp calls do not pile up entries.
     */
    List<FlightDetailRequestObject> flightDetailRequestList;
    int isHaveBookMarkArrival = -1;

    public HomeClassicViewTemp(Context context) {
        super(context);
        this.context = context;
    }

    public HomeClassicViewTemp(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public HomeClassicViewTemp(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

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
        moreLayout = (RelativeLayout) findViewById(R.id.rl_home_personalize_more);
        vp_list = (ViewPager) baseView.findViewById(R.id.vp_view_home_classic);
        tl_type = (TabLayout) baseView.findViewById(R.id.tl_view_home_classic);
        left_arrow = (ImageView) baseView.findViewById(R.id.iv_view_home_classic_left);
        right_arrow = (ImageView) baseView.findViewById(R.id.iv_view_home_classic_right);
        tl_type.addTab(tl_type.newTab().setText(context.getResources().getString(R.string.arrivals)));
        tl_type.addTab(tl_type.newTab().setText(context.getResources().getString(R.string.departures)));
        tl_type.setTabGravity(TabLayout.GRAVITY_FILL);

        flightSearchListTabAdapter = new HomeFlightSearchListTabAdapter(homeFragment.getChildFragmentManager(), context);
        vp_list.setAdapter(flightSearchListTabAdapter);
        tl_type.setupWithViewPager(vp_list);
        // Reacts to page changes, whether from a swipe or a tab tap: page 0 (arrivals) shows the
        // left arrow, any other page shows the right one, and each change is logged.
        onPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_HOME_CLASSIC_ARRIVE);
                    left_arrow.setVisibility(VISIBLE);
                    right_arrow.setVisibility(INVISIBLE);
                } else {
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_HOME_CLASSIC_DEPARTURE);
                    right_arrow.setVisibility(VISIBLE);
                    left_arrow.setVisibility(INVISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        vp_list.addOnPageChangeListener(onPageChangeListener);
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
     * Needs the context to be the hosting MainActivity, which adds MoreSectionFragment on top.
     */
    public void toMoreSectionFragment() {
        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_HOME_CUSTOM_THINK_YOU_MAY_LIKE);
        MoreSectionFragment moreSectionFragment = new MoreSectionFragment();
        ((MainActivity) context).addFragment(moreSectionFragment);
    }

    private void getFlightBookmarkList() {
        JSONArray jsonArray = FlightBookmarkDB.getBookmarkList(context);
        flightDetailRequestList = new ArrayList<>();
        // Reset before reading, so an empty bookmark store posts -1.
        isHaveBookMarkArrival = -1;
        if (jsonArray.length() > 0) {
            flightDetailRequestList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    // If a bookmark lacks any of the five keys, getString throws before add, so
                    // that bookmark is only printed and skipped.
                    flightDetailRequestList.add(new FlightDetailRequestObject(jsonArray.getJSONObject(i).getString("flightNum"),
                            LocaleManger.getCurrentLanguage(Cocos2dxHelper.getActivity(), 1), jsonArray.getJSONObject(i).getString("ID"), jsonArray.getJSONObject(i).getString("time"),
                            jsonArray.getJSONObject(i).getString("date"), jsonArray.getJSONObject(i).getString("arrival")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (flightDetailRequestList.size() > 0) {
                // Earliest scheduled flight first. It parses "date time" with pattern "dd-MMM-yyyy
                // HH:mm" and English month abbreviations.
                Collections.sort(flightDetailRequestList, new Comparator<FlightDetailRequestObject>() {
                    @Override
                    public int compare(FlightDetailRequestObject o1, FlightDetailRequestObject o2) {
                        // Stays 1 when either "date time" string fails to parse, placing the
                        // unparsable entry after its partner.
                        int result = 1;
                        SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm", Locale.ENGLISH);
                        try {
                            Date leftTime = formatter.parse(o1.date + " " + o1.time);
                            Date rightTime = formatter.parse(o2.date + " " + o2.time);
                            result = leftTime.compareTo(rightTime);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        return result;
                    }
                });
                // The earliest bookmark decides. For example, with entries at 18:00 and 06:45 on
                // one day, the 06:45 entry's arrival string "true" gives 0; "false" or any other
                // text gives 1.
                if (Boolean.parseBoolean(flightDetailRequestList.get(0).arrival))
                    isHaveBookMarkArrival = 0;
                else
                    isHaveBookMarkArrival = 1;
            } else
                isHaveBookMarkArrival = -1;
        }
        // Posted synchronously, exactly once per call, whatever the store held.
        Bundle bundle = new Bundle();
        bundle.putString("key", "rxKey_classicView");
        bundle.putInt("value", isHaveBookMarkArrival);
        MainBus.getInstance().post(bundle);
    }
}
