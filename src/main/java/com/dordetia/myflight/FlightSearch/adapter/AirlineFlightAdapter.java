/*
 * Pages through a list of flight parts, each page showing the flight number and the airline logo
 * that Glide loads from smallLogoUrl. A fresh view is inflated for every page, added to the pager
 * by the adapter itself and returned as the page key, which isViewFromObject compares by identity.
 */
package com.dordetia.myflight.FlightSearch.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.object.FlightResponseObject;

import java.util.ArrayList;

public class AirlineFlightAdapter extends PagerAdapter {
    public Context context;
    public ArrayList<FlightResponseObject.FlightParts> list;

    public AirlineFlightAdapter(Context context, ArrayList<FlightResponseObject.FlightParts> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // Inflated without a parent so it is not attached yet; container.addView below attaches
        // it, and the layout's root parameters from XML are not applied.
        View viewLayout = LayoutInflater.from(context).inflate(R.layout.item_view_pager_airline_flight, null);
        ImageView logo = (ImageView) viewLayout.findViewById(R.id.item_view_pager_airline);
        CustomTextView label = (CustomTextView) viewLayout.findViewById(R.id.item_view_pager_number);
        label.setText(list.get(position).flightNum);
        Glide.with(context).load(list.get(position).smallLogoUrl).into(logo);
        container.addView(viewLayout);
        return viewLayout;
    }

    /**
     * Removes the same view instantiateItem added; the cast requires the layout's root view to be
     * a RelativeLayout.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);

    }
}
