/*
 * Pager adapter that builds all four pages up front in its constructor and keeps them in
 * fragmentList, so getItem, instantiateItem and getRegisteredFragment always hand back the same
 * instances. The shop, dine and entertainment pages receive ShopDineFragment's static lists as
 * JSON strings taken at construction time. If those lists are filled later, updateObjectToFragment
 * asks the three pages to reload. Page order is promotion, shop, dine, entertainment, and each
 * page's shopDineType argument of 1, 2 or 3 matches its pager position.
 */
package com.dordetia.myflight.ShopDine;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dordetia.myflight.CommonUI.ViewPagerScrollListener;
import com.dordetia.myflight.R;
import com.dordetia.myflight.ShopDine.Dine.DineListFragment;
import com.dordetia.myflight.ShopDine.Entertainment.EntertainmentListFragment;
import com.dordetia.myflight.ShopDine.Promotion.PromotionListFragment;
import com.dordetia.myflight.ShopDine.Shop.ShopListFragment;

import java.util.ArrayList;
import java.util.List;

public class ShopDineListTabAdapter extends FragmentStatePagerAdapter {
    /**
     * Must match fragmentList's size, since getItem indexes that list directly.
     */
    final int PAGE_COUNT = 4;
    Context context;
    PromotionListFragment promotionListFragment;
    ShopListFragment shopListFragment;
    DineListFragment dineListFragment;
    EntertainmentListFragment entertainmentListFragment;
    /**
     * Same order as getPageTitle; only getTabView reads it.
     */
    ArrayList<String> tabTitles = new ArrayList<>();
    List<Fragment> fragmentList;
    ViewPagerScrollListener viewPagerScrollListener;


    public ShopDineListTabAdapter(FragmentManager fm, Context c, ViewPagerScrollListener viewPagerScrollListener) {
        super(fm);
        this.viewPagerScrollListener = viewPagerScrollListener;
        context = c;
        tabTitles.add(c.getResources().getString(R.string.promotion));
        tabTitles.add(c.getResources().getString(R.string.shop));
        tabTitles.add(c.getResources().getString(R.string.dine));
        tabTitles.add(c.getResources().getString(R.string.entertainment));

        fragmentList = new ArrayList<>();
        // Register the promotion fragment
        Bundle bPromotion = new Bundle();
        promotionListFragment = new PromotionListFragment();
        promotionListFragment.setCurFraCategory("Promotion");
        promotionListFragment.setArguments(bPromotion);
        promotionListFragment.setViewPagerScrollListener(viewPagerScrollListener);

        fragmentList.add(promotionListFragment);

        //Register the shop fragment
        Bundle bShop = new Bundle();
        shopListFragment = new ShopListFragment();
        shopListFragment.setCurFraCategory("Shop");
        bShop.putInt("shopDineType", 1);
        // Gson turns a still-null static list into the string "null", so on a first load these
        // arguments may carry no data until updateObjectToFragment runs.
        bShop.putString("areaObjectList",new Gson().toJson(ShopDineFragment.areaObjectList));
        bShop.putString("shopObjectList",new Gson().toJson(ShopDineFragment.shopObject));
        bShop.putString("categoriesObjectList",new Gson().toJson(ShopDineFragment.shopCategoriesObjectList));

        shopListFragment.setArguments(bShop);
        fragmentList.add(shopListFragment);

        //Register the dine fragment
        Bundle bDine = new Bundle();
        dineListFragment = new DineListFragment();
        dineListFragment.setCurFraCategory("Dine");
        bDine.putInt("shopDineType", 2);
        bDine.putString("areaObjectList",new Gson().toJson(ShopDineFragment.areaObjectList));
        bDine.putString("shopObjectList",new Gson().toJson(ShopDineFragment.dineObject));
        bDine.putString("categoriesObjectList",new Gson().toJson(ShopDineFragment.dinCeategoriesObjectList));

        dineListFragment.setArguments(bDine);
        fragmentList.add(dineListFragment);

        //Register the entertainment fragment
        Bundle bEnter = new Bundle();
        entertainmentListFragment = new EntertainmentListFragment();
        entertainmentListFragment.setCurFraCategory("Entertainment");
        bEnter.putInt("shopDineType", 3);
        bEnter.putString("areaObjectList",new Gson().toJson(ShopDineFragment.areaObjectList));
        bEnter.putString("shopObjectList",new Gson().toJson(ShopDineFragment.entertainmentObject));
        bEnter.putString("categoriesObjectList",new Gson().toJson(ShopDineFragment.entertainmentCategoriesObjectList));

        entertainmentListFragment.setArguments(bEnter);
        fragmentList.add(entertainmentListFragment);
    }

    /**
     * Called by ShopDineFragment after it rebuilds the static lists; no brand list is sent to the
     * promotion page here.
     */
    public void updateObjectToFragment() {
        if (shopListFragment != null) {
            shopListFragment.getObject();
        }
        if (dineListFragment != null) {
            dineListFragment.getObject();
        }
        if (entertainmentListFragment != null) {
            entertainmentListFragment.getObject();
        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    public View getTabView(int position) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_tab, null);
        TextView tv = (TextView) v.findViewById(R.id.custom_text);
        tv.setText(tabTitles.get(position));
        return v;
    }


    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Any position other than 0 to 2 gets the entertainment title.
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

    @Override
    public Parcelable saveState() {
        // Returning null saves no page state, so pages are not restored from a saved bundle.
        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super still attaches the fragment through the fragment manager; returning the list entry
        // keeps the pager's object identical to what getRegisteredFragment returns.
        super.instantiateItem(container, position);
        return fragmentList.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    public Fragment getRegisteredFragment(int position) {
        return fragmentList.get(position);
    }
}
