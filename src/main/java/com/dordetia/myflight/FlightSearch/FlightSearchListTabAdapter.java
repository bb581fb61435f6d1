/*
 * Supplies two tabs, departures and arrivals, to a ViewPager from a caller-supplied list of
 * FlightListSearchFragment, and writes into that list as pages are instantiated. Because
 * instantiateItem stores the instance the pager actually holds, filterWordForFragment and
 * getRegisteredFragment reach that instance for a position.
 */
package com.dordetia.myflight.FlightSearch;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.dordetia.myflight.R;

import java.util.List;

public class FlightSearchListTabAdapter extends FragmentStatePagerAdapter {
	Context context;
	/**
	 * Fixed at two whatever the list size, so the list must hold at least two fragments or getItem
	 * and instantiateItem fail with an index error.
	 */
	final int PAGE_COUNT = 2;
	private boolean isKeySearch;
	private List<FlightListSearchFragment> fragmentList;

	public FlightSearchListTabAdapter(FragmentManager fm, Context context, List<FlightListSearchFragment> fragment) {
		super(fm);
		this.context = context;
		this.fragmentList = fragment;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentList.get(position);
	}

	/**
	 * Passes the keyword only to the fragment at index; an index at or beyond the list size is
	 * ignored.
	 */
	public void filterWordForFragment(String fCodeKey, int index) {
		if (index < fragmentList.size()) {
			for (int i = 0; i < fragmentList.size(); i++) {
				if (index == i) {
					fragmentList.get(index).filterWord(fCodeKey);
				}
			}
		}
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Position 0 gets the departure title; any other position gets the arrival title.
		if (position == 0) {
			return context.getResources().getString(R.string.flight_departure_tag);
		} else {
			return context.getResources().getString(R.string.flight_arrive_tag);
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The superclass still registers the page. The instance it returns, possibly a restored one,
		// replaces the list's fragment for that position.
		Object item = super.instantiateItem(container, position);
		if (item instanceof FlightListSearchFragment) {
			fragmentList.set(position, (FlightListSearchFragment) item);
		}
		return item;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
	}

	/**
	 * Returns the list entry, which instantiateItem has replaced with the pager's instance once
	 * that page was created.
	 */
	public Fragment getRegisteredFragment(int position) {
		return fragmentList.get(position);
	}

}
