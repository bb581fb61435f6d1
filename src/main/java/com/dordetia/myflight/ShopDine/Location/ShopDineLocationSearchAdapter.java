/*
 * Shows location areas as cards the user can toggle, and keeps the ids of the picked areas in a
 * list shared with its creator. After each tap the list is saved to shared preferences and every
 * row is redrawn. Binding colours a row blue with a tick icon when its id is in that list, and
 * grey otherwise. The first row works as an "all" switch: id 999 in the list means every area is
 * picked, and the whole list is cleared before any single-area change.
 */
package com.dordetia.myflight.ShopDine.Location;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.object.BrandsObject;

import java.util.ArrayList;
import java.util.Iterator;

public class ShopDineLocationSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    ArrayList<BrandsObject.Areas> list;
    LayoutInflater mInflater;
    /**
     * Ids of the picked areas. This is the same list object the caller passed in, so edits made
     * here are seen by the caller.
     */
    ArrayList<Integer> searchHistory;

    String currentLang;

    public ShopDineLocationSearchAdapter(Context context, ArrayList<BrandsObject.Areas> list, ArrayList<Integer> searchHistory,String currentLang) {
        this.context = context;
        this.list = list;
        this.searchHistory=searchHistory;
        this.currentLang = currentLang;
        mInflater = LayoutInflater.from(context);
        // Item ids come from getItemId, which returns the row position.
        setHasStableIds(true);
    }

    /**
     * Saves without the empty-selection dialog. If the selection has become empty, nothing is
     * written, so storage keeps the last non-empty selection, but all rows are still redrawn.
     */
    private void updateList(){
        setShopDineSearchHistory(false);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FlightListItemViewHolder holder = new FlightListItemViewHolder(mInflater.inflate(R.layout.item_shop_dine_search, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The click handler uses this bind-time position to tell the "all" row at position 0 apart
        // from the others.
        final int pos = position;

        FlightListItemViewHolder viewHolder = (FlightListItemViewHolder) holder;
        final BrandsObject.Areas areas= list.get(position);
        viewHolder.search_name.setText(areas.name);
        if (searchHistory.contains(areas.id)){
            viewHolder.search_img.setText(R.string.icon_nike);
            viewHolder.search_img.setTextColor(context.getResources().getColor(R.color.bottom_menu_blue));
            viewHolder.search_cv.setCardBackgroundColor(Color.WHITE);
            viewHolder.search_name.setTextColor(context.getResources().getColor(R.color.bottom_menu_blue));
        }else {
            viewHolder.search_img.setText(R.string.icon_verical_cross);
            viewHolder.search_img.setTextColor(Color.GRAY);
            viewHolder.search_cv.setCardBackgroundColor(context.getResources().getColor(R.color.dark_gray));
            viewHolder.search_name.setTextColor(Color.GRAY);
        }
        viewHolder.itemView.setOnClickListener(view -> {
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SHOP_DINE_FLIT_LOCATION);
            // Example with areas 1, 2 and 3 and history [999, 1, 2, 3]: tapping area 2 clears the
            // list and then adds 2, giving [2]; tapping 2 again removes it, giving [].
            if(pos!=0)
            {
                if(searchHistory.contains(999))
                {
                    searchHistory.clear();
                }
                if (searchHistory.contains(areas.id)){
                    // Removal goes through the iterator so the list can change while it is being
                    // walked, and every matching entry is removed.
                    for (Iterator<Integer> iterator = searchHistory.iterator(); iterator.hasNext();) {
                        Integer id= iterator.next();
                        if ( areas.id==id) {
                            // Remove the current element from the iterator and the list.
                            iterator.remove();
                        }
                    }
                }else {
                    searchHistory.add(areas.id);
                }
                updateList();
            }else{
                // Tapping "all" while it is on empties the selection. While it is off, the tap
                // selects every row's id, including 999 from the "all" row itself.
                if(searchHistory.contains(999))
                {
                    searchHistory.clear();
                }else{
                    searchHistory.clear();
                    for (BrandsObject.Areas area:list) {
                        searchHistory.add(area.id);
                    }
                }

                updateList();
            }
        });

    }
    /**
     * Returns whether the selection is non-empty. With hint true, an empty selection shows a
     * one-button dialog, which needs context to be a MainActivity. A non-empty selection is
     * written to shared preferences.
     */
    public boolean setShopDineSearchHistory(boolean hint){
        if(searchHistory.size()==0) {
            if (hint) {
                ((MainActivity) context).showOneBtnDialog(context.getResources().getString(R.string.shop_dine_filter_non_empty_location), context.getResources().getString(R.string.confrim));
            }
            return false;
        }else {
            SharedPreferencesUtils.setShopLocationSearchHistory(context,searchHistory);
            return true;
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        if (list == null)
            return 0;
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class FlightListItemViewHolder extends RecyclerView.ViewHolder {


        CardView search_cv;
        IconFontTextView search_img;
        CustomTextView search_name;

        public FlightListItemViewHolder(View itemView) {
            super(itemView);

            search_cv=itemView.findViewById(R.id.cv_view_search);
            search_img=itemView.findViewById(R.id.iv_view_search);
            search_name=itemView.findViewById(R.id.tv_view_search_name);

        }
    }
}
