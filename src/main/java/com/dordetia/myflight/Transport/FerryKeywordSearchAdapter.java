/*
 * Shows ferry routes in a RecyclerView and, when search is enabled, narrows them by keyword
 * through a FerrySearchFilter. Two lists are kept: true_list holds every route and is what the
 * filter scans, while true_list_filter is what gets bound and counted. The filter produces its
 * matches on a worker thread and hands them back through setList, which also tells the held
 * FerryCoachListFragment whether it has results to show. Rows reuse FerryListAdapter's item layout
 * and view holder.
 */
package com.dordetia.myflight.Transport;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.object.FerrySearchResponseObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FerryKeywordSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    ArrayList<FerrySearchResponseObject.Routes> true_list_filter;
    ArrayList<FerrySearchResponseObject.Routes> true_list;
    LayoutInflater mInflater;
    /**
     * Held weakly so the adapter does not keep the fragment alive; setList checks both the
     * reference and get() before calling back.
     */
    WeakReference<FerryCoachListFragment> ferryKeywordSearchFragment;
    /**
     * Created only when enableSearch is true; otherwise it stays null and filterList does nothing.
     */
    FerrySearchFilter ferrySearchFilter;
    boolean isArrive;
    boolean enableSearch;
    String currentLang;

    public FerryKeywordSearchAdapter(Context context, ArrayList<FerrySearchResponseObject.Routes> data, String currentLang, FerryCoachListFragment FerryCoachListFragment, boolean isArrive, boolean enableSearch) {
        this.context = context;
        this.true_list_filter = data;
        this.mInflater = LayoutInflater.from(context);
        this.ferryKeywordSearchFragment = new WeakReference<>(FerryCoachListFragment);
        this.enableSearch = enableSearch;

        this.currentLang = currentLang;

        // With search on, the full list and the displayed list start as the same list object, so
        // every route is shown until the first filter run replaces true_list_filter.
        if (enableSearch) {
            this.true_list = data;
            this.ferrySearchFilter = new FerrySearchFilter(true_list, this);
        }
        this.isArrive = isArrive;
        setHasStableIds(true);
    }

    /**
     * Called by FerrySearchFilter.publishResults with each run's matches; it only swaps the
     * displayed list and reports empty or non-empty to the fragment, leaving notifyDataSetChanged
     * to the caller.
     */
    public void setList(ArrayList<FerrySearchResponseObject.Routes> data) {
        this.true_list_filter = data;
        if (ferryKeywordSearchFragment != null && ferryKeywordSearchFragment.get() != null) {
            if (true_list_filter.isEmpty()) {
                ferryKeywordSearchFragment.get().updateLayout(false);
            } else {
                ferryKeywordSearchFragment.get().updateLayout(true);
            }
        }

    }


    /**
     * With search enabled, the full list is replaced and filtered again with the page's keyword.
     * Without search, the displayed list is replaced. A null list becomes an empty one in both
     * cases.
     */
    public void updateList(ArrayList<FerrySearchResponseObject.Routes> data) {
        if (enableSearch) {
            this.true_list = data;
            if (true_list == null) {
                true_list = new ArrayList<>();
            }
            // The filter keeps its own reference to the list it scans, so it must be pointed at
            // the new list before filtering again.
            this.ferrySearchFilter.List = true_list;
            // Re-applies the keyword currently held by the fragment, so a refreshed list stays
            // narrowed to the same search.
            filterList(ferryKeywordSearchFragment.get().tempKeyword);

            notifyDataSetChanged();
        } else {

            this.true_list_filter = data;
            if (true_list_filter == null) {
                true_list_filter = new ArrayList<>();
            }
            notifyDataSetChanged();

        }
    }

    public void filterList(String filterPattern) {

        if (enableSearch) {
            ferrySearchFilter.filter(filterPattern);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FerryListAdapter.FerryItemViewHolder(mInflater.inflate(R.layout.item_ferry, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binds from the displayed list, so positions follow the last filter result rather than
        // the full list.
        FerrySearchResponseObject.Routes ferrySearchResponseObject = true_list_filter.get(position);
        FerryListAdapter.FerryItemViewHolder ferryItemViewHolder = (FerryListAdapter.FerryItemViewHolder) holder;
        // Odd positions get the gray background and even ones white, giving alternating rows:
        // positions 0 and 2 are white, 1 and 3 gray.
        if (position % 2 == 1) {
            ferryItemViewHolder.ll_bg.setBackgroundColor(context.getResources().getColor(R.color.accessibility_gray_background_color));
        } else {
            ferryItemViewHolder.ll_bg.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
        // The hour is taken from the first two characters and the rest follows the colon, so
        // "0930" becomes "09:30"; a non-empty value shorter than two characters would make
        // substring throw.
        if (!TextUtils.isEmpty(ferrySearchResponseObject.time)) {
            String temp = ferrySearchResponseObject.time.substring(0, 2) + ":" + ferrySearchResponseObject.time.substring(2, ferrySearchResponseObject.time.length());
            ferryItemViewHolder.tv_time.setText(temp);
        } else {
            ferryItemViewHolder.tv_time.setText("");
        }

        // Arrivals hide the gate block with INVISIBLE rather than GONE, so it still takes up its
        // space in the row.
        if (isArrive) {
            ferryItemViewHolder.ll_gate.setVisibility(View.INVISIBLE);
        } else {
            ferryItemViewHolder.ll_gate.setVisibility(View.VISIBLE);
        }

        // Language codes tc, sc, kr and jp pick the matching port name; any other code, en
        // included, falls back to the English name.
        if (currentLang.equals("tc")) {
            ferryItemViewHolder.tv_location.setText(ferrySearchResponseObject.port_name_tc);
        } else if (currentLang.equals("sc")) {
            ferryItemViewHolder.tv_location.setText(ferrySearchResponseObject.port_name_sc);
        } else if (currentLang.equals("kr")) {
            ferryItemViewHolder.tv_location.setText(ferrySearchResponseObject.port_name_kr);
        } else if (currentLang.equals("jp")) {
            ferryItemViewHolder.tv_location.setText(ferrySearchResponseObject.port_name_jp);
        } else {
            ferryItemViewHolder.tv_location.setText(ferrySearchResponseObject.port_name_en);
        }
        // Unlike FerryListAdapter, an empty route number is shown as it is, with no placeholder.
        ferryItemViewHolder.tv_id.setText(ferrySearchResponseObject.route_number);


        Glide.with(context).load(ferrySearchResponseObject.image).into(ferryItemViewHolder.iv_compnay);

    }

    @Override
    public int getItemCount() {
        return true_list_filter != null ? true_list_filter.size() : 0;
    }

    public FerrySearchResponseObject.Routes getItemFromList(int position) {
        return true_list_filter.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


}
