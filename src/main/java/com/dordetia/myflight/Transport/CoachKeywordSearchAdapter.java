/*
 * Shows coach routes in a RecyclerView, filtered by keyword when search is enabled. The keyword
 * goes through filterList to CoachSearchFilter, which filters off the UI thread and then hands its
 * result to setList. setList swaps the displayed list and tells the owning fragment whether any
 * rows are left. Rows reuse CoachListAdapter's view holder and the item_coach layout. Each row
 * gets alternating stripes, and its operator and city text comes from the current language.
 */
package com.dordetia.myflight.Transport;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.object.CoachSearchResponseObject;

import java.util.ArrayList;

public class CoachKeywordSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    /**
     * Source routes that are searched; only updateList changes it after construction.
     */
    ArrayList<CoachSearchResponseObject.Routes> true_list;
    /**
     * Rows actually shown; every binding, count and item lookup reads this list, not true_list.
     */
    ArrayList<CoachSearchResponseObject.Routes> true_list_filter;
    LayoutInflater mInflater;
    CoachSearchFilter coachSearchFilter;
    FerryCoachListFragment coachKeywordSearchFragment;
    String currentLang;
    boolean enableSearch;
    boolean isArrive;

    public CoachKeywordSearchAdapter(Context context, ArrayList<CoachSearchResponseObject.Routes> true_list, String currentLang, FerryCoachListFragment coachKeywordSearchFragment, boolean isArrive, boolean enableSearch) {
        this.context = context;
        this.true_list = true_list;
        // Both fields start as the same list object. The filter keeps its own reference to the
        // list passed in here and searches that one until updateList replaces it.
        this.true_list_filter = true_list;
        this.mInflater = LayoutInflater.from(context);
        this.coachKeywordSearchFragment = coachKeywordSearchFragment;
        this.currentLang = currentLang;
        // The filter searches this list until updateList assigns a new one to its List field.
        this.coachSearchFilter = new CoachSearchFilter(this.true_list, this);
        this.isArrive = isArrive;
        this.enableSearch = enableSearch;
        // Stable ids are just positions (see getItemId), so an id follows the slot, not the route.
        this.setHasStableIds(true);
    }

    /**
     * Called from CoachSearchFilter.publishResults on the UI thread, which calls
     * notifyDataSetChanged right after. This method only swaps the list and reports emptiness,
     * passing false when nothing matched so the fragment can show its no-result state.
     */
    public void setList(ArrayList<CoachSearchResponseObject.Routes> true_list_filter){
        this.true_list_filter = true_list_filter;
        if (true_list_filter.isEmpty()){
            coachKeywordSearchFragment.updateLayout(false);
        }else{
            coachKeywordSearchFragment.updateLayout(true);
        }
    }

    /**
     * With search enabled the source list is replaced and filtered again with the page's keyword,
     * so the rows change when that filter publishes. Otherwise the displayed list is replaced
     * directly.
     */
    public void updateList(ArrayList<CoachSearchResponseObject.Routes> list) {
        if (enableSearch == true) {
            this.true_list = list;
            this.coachSearchFilter.List = list;
            // Filtering is asynchronous; the filtered rows arrive later through setList, so the
            // notify below redraws whatever true_list_filter holds at this moment.
            filterList(coachKeywordSearchFragment.tempKeyword);
            this.notifyDataSetChanged();
        } else {
            this.true_list_filter = list;
            this.notifyDataSetChanged();
        }
    }

    public void filterList(String word){
        this.coachSearchFilter.filter(word);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CoachListAdapter.CoachItemViewHolder(mInflater.inflate(R.layout.item_coach, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The position indexes the filtered list, so it is only valid while that list matches
        // getItemCount.
        CoachSearchResponseObject.Routes coachObj = true_list_filter.get(position);
        CoachListAdapter.CoachItemViewHolder itemHolder = (CoachListAdapter.CoachItemViewHolder) holder;

        // Odd positions are grey and even ones white, so 0 is white, 1 grey, 2 white; stripes
        // follow screen order, not route identity.
        if (position % 2 == 1) {
            itemHolder.ll_bg.setBackgroundColor(context.getResources().getColor(R.color.accessibility_gray_background_color));
        } else {
            itemHolder.ll_bg.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
        itemHolder.tv_time.setText(coachObj.time);
        itemHolder.tv_desk.setText(coachObj.counter);
        Glide.with(context)
                .load(coachObj.image)
                .into(itemHolder.iv_company);
        // For arrivals the check-in desk label and number are hidden with INVISIBLE rather than
        // GONE, so they keep their space and columns stay aligned.
        if (isArrive) {
            itemHolder.tv_desk.setVisibility(View.INVISIBLE);
            itemHolder.tv_item_coach_desk.setVisibility(View.INVISIBLE);
        } else {
            itemHolder.tv_desk.setVisibility(View.VISIBLE);
            itemHolder.tv_item_coach_desk.setVisibility(View.VISIBLE);
        }

        // Only "tc", "sc", "kr" and "jp" select a localized name; any other code, including "en",
        // falls back to the English fields.
        if (currentLang.equals("tc")) {
            itemHolder.tv_company.setText(coachObj.operator_name_tc);
            itemHolder.tv_location.setText(coachObj.city_name_tc);
        } else if (currentLang.equals("sc")) {
            itemHolder.tv_company.setText(coachObj.operator_name_sc);
            itemHolder.tv_location.setText(coachObj.city_name_sc);
        } else if (currentLang.equals("kr")) {
            itemHolder.tv_company.setText(coachObj.operator_name_kr);
            itemHolder.tv_location.setText(coachObj.city_name_kr);
        } else if (currentLang.equals("jp")) {
            itemHolder.tv_company.setText(coachObj.operator_name_jp);
            itemHolder.tv_location.setText(coachObj.city_name_jp);
        } else {
            itemHolder.tv_company.setText(coachObj.operator_name_en);
            itemHolder.tv_location.setText(coachObj.city_name_en);
        }
    }

    @Override
    public int getItemCount() {
        // A null displayed list counts as zero rows instead of throwing.
        return (true_list_filter != null) ? true_list_filter.size() : 0;
    }

    /**
     * No bounds check: an index outside the displayed list throws, so callers must pass a current
     * adapter position.
     */
    public CoachSearchResponseObject.Routes getItemFromList(int index) {
        return true_list_filter.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
