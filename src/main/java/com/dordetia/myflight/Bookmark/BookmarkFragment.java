/*
 * Builds the bookmark screen by inflating its layout, filling a pager with three child pages and
 * their titles, and tying the tab strip to that pager. The base class then applies the bookmark
 * top bar and bottom tab 3 whenever the screen comes to the front.
 */
package com.dordetia.myflight.Bookmark;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dordetia.myflight.Base._AbstractFragment;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;

/**
 * My bookmarks: tabs for the bookmarked flights, shops and dining, and art and culture.
 */
public class BookmarkFragment extends _AbstractFragment {
    View V;
    TabLayout tl_bookmark;
    ViewPager vp_bookmark;

    @Override
    protected int setTopToolBar() {
        return CoreData.TOPBAR_BOOKMARK;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        V = inflater.inflate(R.layout.fragment_bookmark, container, false);
        tl_bookmark = (TabLayout) V.findViewById(R.id.tl_fragment_bookmark);
        vp_bookmark = (ViewPager) V.findViewById(R.id.vp_fragment_bookmark);
        // Pages and titles are matched by index, so the two arrays must keep the same order and
        // length; getCount reads pages.length, so a shorter title array would throw in
        // getPageTitle.
        final Fragment[] pages = {new BookmarkFlightFragment(), new BookmarkShopDineFragment(), new BookmarkArtCultFragment()};
        final int[] titles = {R.string.bookmark_tab_flight, R.string.bookmark_tab_shop_dine, R.string.bookmark_tab_art_culture};
        // The child fragment manager makes the pages belong to this fragment rather than to the
        // activity.
        vp_bookmark.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles[position]);
            }
        });
        // The tabs are built from getPageTitle and stay in step with the pager in both directions.
        tl_bookmark.setupWithViewPager(vp_bookmark);
        return V;
    }

    @Override
    protected int setShowBottomBarIndex() {
        // Selects the last of the four bottom tabs (0 to 3).
        return 3;
    }
}
