/*
 * Shows a two-tab pager of ferry or coach arrival and departure lists, with the tab colour and top
 * bar chosen from the type string that newInstance puts in the arguments. onCreateView reads those
 * arguments once, then findView builds the pager, its adapter and the tab strip. The static
 * CHECKED_IDX carries the chosen tab from one instance to the next: page selection updates it,
 * onResume and findView reapply it, and onDestroy resets it to departures when search is off.
 * filterWord and toKeywordFragment pass calls on to the list fragment on the current tab, which
 * they look up through the adapter's record of live pages.
 */
package com.dordetia.myflight.Transport;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flyco.tablayout.SlidingTabLayout;
import com.dordetia.myflight.Base._AbstractFragment;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.object.CoachSearchResponseObject;
import com.dordetia.myflight.Utils.object.FerrySearchResponseObject;

public class FerryCoachSearchFragment extends _AbstractFragment{

    View rootView;
    ViewPager vp_list;
    SlidingTabLayout tl_type;
    /**
     * Until onCreateView reads the arguments this stays empty, and setTopToolBar then falls
     * through to the coach keyword-search bar.
     */
    String type = "";
    boolean enableSearch;

    public static final int ARR_IDX = 0;
    public static final int DEP_IDX = 1;
    /**
     * Static, so every instance shares it; it holds a page index, where 0 is arrivals and 1 is
     * departures, and it starts on departures.
     */
    public static int CHECKED_IDX = DEP_IDX;

    public static final String COACH_TYPE = "Coach";
    public static final String FERRY_TYPE = "Ferry";

    public static final String FERRY_SEARCH_TYPE = "Ferry_search";
    public static final String COACH_SEARCH_TYPE = "Coach_search";

    FerryCoachSearchListTabAdapter ferryCoachSearchListTabAdapter;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With search enabled, the tab left open is kept for the next instance; otherwise the next
        // instance opens on departures.
        if (enableSearch){
            if (vp_list != null && 	vp_list.getAdapter() != null){
                CHECKED_IDX = vp_list.getCurrentItem();
            }
        }else {
            CHECKED_IDX = DEP_IDX;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter check skips this when findView has not yet built the pager.
        if (vp_list != null && 	vp_list.getAdapter() != null ){
            vp_list.setCurrentItem(CHECKED_IDX);
        }
    }

    @Override
    protected int setShowBottomBarIndex() {
        return 3;
    }

    @Override
    protected int setTopToolBar() {
        // FERRY_TYPE gives the ferry search bar, COACH_TYPE the coach search bar and
        // FERRY_SEARCH_TYPE the ferry keyword bar; any other value, COACH_SEARCH_TYPE included,
        // gives the coach keyword bar.
        return type.equals(FERRY_TYPE)	?
                CoreData.TOPBAR_FERRY_SEARCH :
                    type.equals(COACH_TYPE)			?
                            CoreData.TOPBAR_COACH_SEARCH :
                                type.equals(FERRY_SEARCH_TYPE) ?
                                        CoreData.TOPBAR_FERRY_KEYWORD_SEARCH:
                                            CoreData.TOPBAR_COACH_KEYWORD_SEARCH;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(false);

    }

    /**
     * The date is always stored, and each result only when search is enabled and it is non-null;
     * onCreateView reads the date and results back only when search is enabled.
     */
    public static FerryCoachSearchFragment newInstance(@NonNull String type, boolean enableSearch, @Nullable int date, @Nullable FerrySearchResponseObject ferryResult, @Nullable CoachSearchResponseObject coachResult) {

        FerryCoachSearchFragment fragment = new FerryCoachSearchFragment();
        Bundle args = new Bundle();
        args.putString("Transport", type);
        args.putInt("date",date);
        args.putBoolean("enableSearch",enableSearch);
        if (enableSearch){
            if (ferryResult != null){
                args.putParcelable("ferry", ferryResult);
            }
            if (coachResult != null){
                args.putParcelable("coach", coachResult);
            }

        }
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept for the fragment's life, so later calls reuse it; it must
        // first be detached from its old parent, because a view with a parent cannot be added to
        // another container.
        if (rootView == null){
            rootView = inflater.inflate(R.layout.fragment_ferry_coach_search, container, false);
            Bundle bundle = getArguments();
            type = bundle.getString("Transport");
            enableSearch = bundle.getBoolean("enableSearch");
            // Without search the pages get date 1 and no results, whatever was passed to
            // newInstance.
            int date = 1;
            FerrySearchResponseObject ferry = null;
            CoachSearchResponseObject coach = null;
            if(enableSearch){
                date = bundle.getInt("date");
                ferry = bundle.getParcelable("ferry");
                coach = bundle.getParcelable("coach");
            }
            findView(rootView, ferry, coach, date);
        }else{
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        return rootView;
    }

    public void findView(View view, @Nullable FerrySearchResponseObject ferry, @Nullable CoachSearchResponseObject coach, int date) {
        vp_list = (ViewPager)view.findViewById(R.id.vp_fragment_ferry_coach_search);
        tl_type = (SlidingTabLayout)view.findViewById(R.id.tl_fragment_ferry_coach_search);
        boolean isFerry = false;
        // A type that matches neither group leaves the tab background unchanged and isFerry false,
        // so the tabs take the coach titles.
        if (type.equals(FERRY_TYPE) || type.equals(FERRY_SEARCH_TYPE)){
            tl_type.setBackgroundColor(getResources().getColor(R.color.ferry_green));
            isFerry = true;
        }else if (type.equals(COACH_TYPE) || type.equals(COACH_SEARCH_TYPE)){
            tl_type.setBackgroundColor(getResources().getColor(R.color.coach_orange));
        }
        // The child fragment manager is used because the page fragments are nested inside this
        // fragment.
        ferryCoachSearchListTabAdapter = new FerryCoachSearchListTabAdapter(getChildFragmentManager(),mContext, type, isFerry, enableSearch, date, ferry, coach);
        vp_list.setAdapter(ferryCoachSearchListTabAdapter);
        tl_type.setViewPager(vp_list);
        vp_list.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int idx) {
                // The selection is stored at once, so onDestroy and onResume see the latest tab
                // even if the fragment is torn down without another page change.
                CHECKED_IDX = idx;
                if (type.equals(FERRY_TYPE)|| type.equals(FERRY_SEARCH_TYPE)){
                    if (idx == ARR_IDX){
                        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FERRY_LIST_ARRIVAL);
                    }else{
                        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FERRY_LIST_DEPARTURE);
                    }
                }else if (type.equals(COACH_TYPE) || type.equals(COACH_SEARCH_TYPE)){
                    if (idx == ARR_IDX){
                        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_COACH_LIST_ARRIVAL);
                    }else{
                        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_COACH_LIST_DEPARTURE);
                    }
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Reopens the remembered tab; for example, if arrivals (0) was open when a search-enabled
        // instance was destroyed, the new one opens on arrivals.
        vp_list.setCurrentItem(CHECKED_IDX);
    }

    /**
     * Does nothing until the current page is instantiated: the top bar clears its text when this
     * screen resumes, before the pager has made its pages.
     */
    public void filterWord(String key) {
        // The cast relies on the adapter creating every page as a FerryCoachListFragment; with
        // search disabled the key is ignored.
        if (enableSearch && ferryCoachSearchListTabAdapter.getRegisteredFragment(vp_list.getCurrentItem()) != null) {
            ((FerryCoachListFragment) ferryCoachSearchListTabAdapter.getRegisteredFragment(vp_list.getCurrentItem())).filterWord(key);
        }
    }

    /**
     * The current tab's fragment must already exist, because the adapter's lookup returns null for
     * a page that is not live.
     */
    public void toKeywordFragment() {
        ((FerryCoachListFragment) ferryCoachSearchListTabAdapter.getRegisteredFragment(vp_list.getCurrentItem())).toKeywordSearchFragment();
    }
}
