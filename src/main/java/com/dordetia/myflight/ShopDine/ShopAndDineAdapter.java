/*
 * Puts a caller-built fragment list into a pager. The count and the pages come straight from that
 * list, while each title comes from the position alone, not from the fragment.
 */
package com.dordetia.myflight.ShopDine;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dordetia.myflight.R;

import java.util.List;

/**
 * Pages the given fragments in list order, titled by tab position: 0 promotion, 1 shop, 2 dine,
 * 3 entertainment, the order ShopAndDineFragment and ShopAndDineSearchFragment add them in.
 */
public class ShopAndDineAdapter extends FragmentStatePagerAdapter {
    Context context;
    List<Fragment> fragmentList;

    public ShopAndDineAdapter(FragmentManager fm, Context c, List<Fragment> fragmentList) {
        super(fm);
        context = c;
        // The list is stored as given, not copied, so later changes the caller makes to it change
        // what the pager shows.
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            return context.getResources().getString(R.string.promotion);
        } else if (position == 1) {
            return context.getResources().getString(R.string.shop);
        } else if (position == 2) {
            return context.getResources().getString(R.string.dine);
        } else {
            return context.getResources().getString(R.string.entertainment);
        }
    }
}
