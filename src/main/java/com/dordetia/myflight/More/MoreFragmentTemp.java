/*
 * Shows the More menu as an expandable list and turns taps on its rows into screen changes.
 * onCreateView inflates the layout, and findView builds a MoreMenuAdapter and attaches group and
 * child click listeners. Those listeners pass the tapped position to clickMainMenuItem or
 * clickTransportMenuItem. Each branch logs an analytics event through FlurryHelper and then
 * usually builds a fragment and hands it to addFragment, which pushes it through the hosting
 * MainActivity. Positions are hard-coded, so they must stay in step with the row order the adapter
 * builds from the menu data.
 */
package com.dordetia.myflight.More;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.dordetia.myflight.ArtCulture.ArtCultureFragment;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._AbstractFragment;
import com.dordetia.myflight.Bookmark.BookmarkFragment;
import com.dordetia.myflight.CarPark.CarParkInformationFragment;
import com.dordetia.myflight.CommonUI.CustomWebViewFragment;
import com.dordetia.myflight.CommonUI.WebDetailFragmentHelper;
import com.dordetia.myflight.DepArrProcedure.DepArrMainFragment;
import com.dordetia.myflight.Facilities.FacilitiesFragment;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Setting.SettingFragment;
import com.dordetia.myflight.Transport.FerryCoachSearchFragment;
import com.dordetia.myflight.TransportSearch.TransportSearchFragment;
import com.dordetia.myflight.UsefulInfo.UsefulInfoMainFragment;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Weather.WeatherForecastFragment;
import com.dordetia.myflight.Wifi.WifiMainFragment;

public class MoreFragmentTemp extends _AbstractFragment {

    /**
     * Set in findView during onCreateView, so it is null until the view has been created.
     */
    ExpandableListView lv_more;
    MoreMenuAdapter moreMenuAdapter;

    View rootView;

    @Override
    protected int setTopToolBar() {
        return CoreData.TOPBAR_MORE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching it here as well would add it twice.
        rootView = inflater.inflate(R.layout.fragment_more_menu, container, false);
        findView(rootView);
        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_MORE);
        return rootView;
    }

    public void findView(View v) {
        lv_more = (ExpandableListView) v.findViewById(R.id.lv_more_menu);
        // The adapter reads the menu data and the host activity in its constructor, so it is built
        // here while the fragment is attached; false is passed as its showBaggage flag.
        moreMenuAdapter = new MoreMenuAdapter(this, false);

        lv_more.setAdapter(moreMenuAdapter);
        // Null removes the default expand arrow; the adapter draws its own indicator on the one
        // group that can expand.
        lv_more.setGroupIndicator(null);
        lv_more.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The group position is not passed on, so clickTransportMenuItem decides from
                // childPosition alone.
                clickTransportMenuItem(childPosition);
                // Returning false leaves the click unconsumed, so the list still runs its default
                // child-click handling.
                return false;
            }
        });
        lv_more.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                clickMainMenuItem(groupPosition);
                // Returning false lets ExpandableListView run its default expand or collapse on
                // the tapped group, so a group with children both opens and is reported here.
                return false;
            }
        });
    }

    /**
     * Maps a flat group position to a destination; positions 0 to 15 are handled and any other
     * value does nothing. The order must match the rows built by MoreMenuAdapter.getGroupCount,
     * which flattens every list entry of every setting section in turn.
     */
    public void clickMainMenuItem(int position) {
        // This branch only records the event; it opens no screen.
        if (position == 4) {
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_MORE_MAINLAND_TRANSPORT);
        } else if (position == 3) {
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_MORE_TRANSPORT_TO_FROM);
            TransportSearchFragment transportSearchFragment = new TransportSearchFragment();
            addFragment(transportSearchFragment);
        } else if (position == 6) {
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_MORE_MAP);
            // The map is opened through MainActivity directly rather than pushed with addFragment;
            // the null check skips the call when the fragment is detached.
            if (getActivity() != null) {
                ((MainActivity) getActivity()).callMapFragment();
            }

        } else if (position == 5) {
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_MORE_PARKING);
            CarParkInformationFragment carParkInformationFragment = new CarParkInformationFragment();
            addFragment(carParkInformationFragment);
        } else if (position == 1) {
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_MORE_WIFI);
            WifiMainFragment wifiMainFragment = new WifiMainFragment();
            // The static bottom bar value is set before the fragment is added and matches this
            // fragment's own setShowBottomBarIndex; after the add, the instance is published in
            // CoreData.WIFIFRAG.
            WifiMainFragment.WIFIBOTTOMBAR = 3;
            addFragment(wifiMainFragment);
            CoreData.WIFIFRAG = wifiMainFragment;
        } else if (position == 0) {
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_MORE_ART_CULT);
            ArtCultureFragment artCultureFragment = new ArtCultureFragment();
            addFragment(artCultureFragment);
        } else if (position == 7) {
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_MORE_DEP_ARR);
            DepArrMainFragment depArrMainFragment = new DepArrMainFragment();
            addFragment(depArrMainFragment);
        } else if (position == 8) {
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_MORE_FAC);
            FacilitiesFragment fragment = new FacilitiesFragment();
            addFragment(fragment);
        } else if (position == 9) {
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_MORE_BOOKMARK);
            BookmarkFragment bookmarkFragment = new BookmarkFragment();
            addFragment(bookmarkFragment);
        } else if (position == 2) {
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_MORE_WEATHER);
            // The two arrays are parallel: the nth title from resources pairs with the nth query
            // path, so both must keep the same length and order. getActivity() is dereferenced
            // directly here, so this branch needs the fragment to be attached.
            final WeatherForecastFragment frag = WeatherForecastFragment.newInstance(
                    new String[]{getActivity().getResources().getString(R.string.flight_hong_kong),
                            getActivity().getResources().getString(R.string.weather_shekou),
                            getActivity().getResources().getString(R.string.weather_shenhen),
                            getActivity().getResources().getString(R.string.weather_macao)},
                    new String[]{"/q/zmw:00000.21.45005.json",
                            "/q/22.480000,113.920000.json",
                            "/q/22.64102936,113.80256653.json",
                            "/q/22.15999985,113.56500244.json"
                    });
            addFragment(frag);
        } else if (position == 10) {
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_MORE_SETTING);
            SettingFragment settingFragment = new SettingFragment();
            addFragment(settingFragment);
        } else if (position == 11) {
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_MORE_FACEBOOK);
            // Each social link uses the same pattern: the page address goes into the arguments
            // under the key wb_url, and the arguments are set before the fragment is added.
            com.dordetia.myflight.CommonUI.CustomWebViewFragment customWebViewFragment = new CustomWebViewFragment();
            Bundle bundle = new Bundle();
            bundle.putString("wb_url", "https://m.facebook.com/samplepage");
            customWebViewFragment.setArguments(bundle);
            addFragment(customWebViewFragment);
        } else if (position == 12) {
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_MORE_INSTAGRAM);
            com.dordetia.myflight.CommonUI.CustomWebViewFragment customWebViewFragment = new CustomWebViewFragment();
            Bundle bundle = new Bundle();
            bundle.putString("wb_url", "https://instagram.com/samplepage/");
            customWebViewFragment.setArguments(bundle);
            addFragment(customWebViewFragment);
        } else if (position == 13) {
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_MORE_SINA);
            com.dordetia.myflight.CommonUI.CustomWebViewFragment customWebViewFragment = new CustomWebViewFragment();
            Bundle bundle = new Bundle();
            bundle.putString("wb_url", "http://www.weibo.com/samplepage");
            customWebViewFragment.setArguments(bundle);
            addFragment(customWebViewFragment);
        } else if (position == 14) {
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_MORE_TWITTER);
            com.dordetia.myflight.CommonUI.CustomWebViewFragment customWebViewFragment = new CustomWebViewFragment();
            Bundle bundle = new Bundle();
            bundle.putString("wb_url", "https://twitter.com/samplepage");
            customWebViewFragment.setArguments(bundle);
            addFragment(customWebViewFragment);
        } else if (position == 15) {
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_MORE_YOUTUBE);
            com.dordetia.myflight.CommonUI.CustomWebViewFragment customWebViewFragment = new CustomWebViewFragment();
            Bundle bundle = new Bundle();
            bundle.putString("wb_url", "https://www.youtube.com/user/samplepage");
            customWebViewFragment.setArguments(bundle);
            addFragment(customWebViewFragment);
        }

    }

    /**
     * Handles taps on children of the expandable group. Children 0 and 1 open the same search
     * fragment, distinguished only by the Transport argument (Ferry or Coach). Child 2 hands off
     * to WebDetailFragmentHelper, child 3 opens the useful-info screen, and any other index is
     * ignored.
     */
    public void clickTransportMenuItem(int position) {
        if (position == 0 || position == 1){
            Bundle bundle = new Bundle();
            if (position == 0) {
                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_MORE_FERRY);
                bundle.putString("Transport", "Ferry");
            }
            else{
                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_MORE_COACH);
                bundle.putString("Transport", "Coach");
            }

            FerryCoachSearchFragment transportGeneralSearchFragment = new FerryCoachSearchFragment();
            transportGeneralSearchFragment.setArguments(bundle);
            addFragment(transportGeneralSearchFragment);
        }else if (position == 2){
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_MORE_SKYLIMO);
            WebDetailFragmentHelper.gotoSkylimoPage(getActivity(), "coach_skylimo");
            // This one tap logs two events: one for the menu source and one for the destination.
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SKYLIMO);
        }else if (position == 3){
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_MORE_USEFUL_INFO);
            UsefulInfoMainFragment fragment = new UsefulInfoMainFragment();
            addFragment(fragment);
        }
    }

    /**
     * Central route for opening screens. It does nothing when the fragment is detached, and
     * otherwise casts the host to MainActivity, so this fragment must only be hosted by that
     * activity.
     */
    public void addFragment(Fragment f) {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).addFragment(f);
        }
    }

    /**
     * Bottom bar index reported to the base fragment; it is the same value given to
     * WifiMainFragment.WIFIBOTTOMBAR above.
     */
    @Override
    protected int setShowBottomBarIndex() {
        return 3;
    }


}
