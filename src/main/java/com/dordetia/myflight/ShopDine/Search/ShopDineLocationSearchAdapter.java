/*
 * Shows areas as checkable cards for a location filter and keeps the picked area ids in the
 * caller's list. The constructor always puts an every-location row with id 999 first. Tapping that
 * row selects all ids or none; tapping any other row toggles its id, after dropping an
 * all-selected state. Each tap then calls updateList, which writes the selection to
 * SharedPreferences under a key picked by the static ShopKeywordSearchFragment.shopDineType and
 * redraws every row. An empty selection is refused with a dialog.
 */
package com.dordetia.myflight.ShopDine.Search;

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

    /**
     * Held per instance. It is only set by the constructor, so getItemCount
     * guards against null.
     */
    ArrayList<BrandsObject.Areas> list;
    /**
     * The caller's own list; taps change it in place, so the caller sees the current selection
     * without a getter.
     */
    ArrayList<Integer> searchHistory = new ArrayList<>();
    Context context;
    int shopType;
    String currentLang;
    LayoutInflater mInflater;

    public ShopDineLocationSearchAdapter(Context c, ArrayList<BrandsObject.Areas> f, ArrayList<Integer> h, int t, String l) {
        context = c;
        list = f;
        shopType = t;

        // Added to the caller's list object itself, so that list grows by one each time an adapter
        // is built from it.
        BrandsObject.Areas alllocation = new BrandsObject.Areas();
        alllocation.id = 999;
        alllocation.name = context.getString(R.string.alllocation);
        list.add(0, alllocation);

        searchHistory = h;
        currentLang = l;
        mInflater = LayoutInflater.from(c);
        this.setHasStableIds(true);
    }

    /**
     * Writes before redrawing and redraws even when the write was refused. Returns false only for
     * an empty selection.
     */
    public boolean updateList() {
        boolean result = setShopDineSearchHistory();
        notifyDataSetChanged();
        return result;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FlightListItemViewHolder(mInflater.inflate(R.layout.item_shop_dine_search, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BrandsObject.Areas item = list.get(position);
        FlightListItemViewHolder viewHolder = (FlightListItemViewHolder) holder;
        // Every bind sets this static flag on ShopKeywordSearchFragment to true; nothing in this
        // class resets it.
        ShopKeywordSearchFragment.isGotoLocation = true;
        viewHolder.search_name.setText(item.name);
        Boolean isChecked = searchHistory.contains(item.id);
        // Checked rows are the ones whose area id is stored; the 999 row is checked only after row
        // 0 stored every id.
        if (searchHistory.contains(item.id)) {
            viewHolder.search_img.setText(R.string.icon_nike);
            viewHolder.search_img.setTextColor(context.getResources().getColor(R.color.bottom_menu_blue));
            viewHolder.search_cv.setCardBackgroundColor(Color.WHITE);
            viewHolder.search_name.setTextColor(context.getResources().getColor(R.color.bottom_menu_blue));
        } else {
            viewHolder.search_img.setText(R.string.icon_verical_cross);
            viewHolder.search_img.setTextColor(Color.GRAY);
            viewHolder.search_cv.setCardBackgroundColor(context.getResources().getColor(R.color.dark_gray));
            viewHolder.search_name.setTextColor(Color.GRAY);
        }
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SHOP_DINE_FLIT_LOCATION);
                // A real area row. If everything was selected, the selection is dropped before
                // toggling. For example, [999, 2, 5] with a tap on 5 is cleared, then 5 is added,
                // giving [5].
                if (position != 0) {
                    if (searchHistory.contains(999)) {
                        searchHistory.clear();
                    }
                    if (searchHistory.contains(item.id)) {
                        // Removes all copies of the tapped id, not only the first.
                        for (Iterator<Integer> it = searchHistory.iterator(); it.hasNext(); ) {
                            Integer id = it.next();
                            if (item.id == id) {
                                it.remove();
                            }
                        }
                    } else {
                        searchHistory.add(item.id);
                    }
                    updateList();
                } else {
                    // All selected turns into none, which the save then refuses with a dialog
                    // while rows redraw unchecked. Any other state turns into every area id, so
                    // rows [999, 2, 5] store [999, 2, 5].
                    if (searchHistory.contains(999)) {
                        searchHistory.clear();
                    } else {
                        searchHistory.clear();
                        for (BrandsObject.Areas areasid : list) {
                            searchHistory.add(areasid.id);
                        }
                    }
                    updateList();
                }
            }
        });
    }

    /**
     * Refuses an empty list with a one-button dialog, which requires the context to be a
     * MainActivity, and returns false. Otherwise stores the list and returns true, even when the
     * type matches no case.
     */
    public boolean setShopDineSearchHistory() {
        boolean result = true;
        if (searchHistory.size() == 0) {
            result = false;
            ((MainActivity) context).showOneBtnDialog(context.getResources().getString(R.string.shop_dine_filter_non_empty_location), context.getResources().getString(R.string.confrim));
        } else {
            // The key comes from the static ShopKeywordSearchFragment.shopDineType, not from this
            // adapter's shopType field: 1 is shop, 2 is dine, 3 is entertainment.
            switch (ShopKeywordSearchFragment.shopDineType) {
                case 1: {
                    SharedPreferencesUtils.setShopLocationSearchHistory(context, searchHistory);
                    break;
                }
                case 2: {
                    SharedPreferencesUtils.setDineLocationSearchHistory(context, searchHistory);
                    break;
                }
                case 3: {
                    SharedPreferencesUtils.setEntertainmentLocationSearchHistory(context, searchHistory);
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public long getItemId(int position) {
        // The row index is used as the stable id.
        return position;
    }


    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public BrandsObject.Areas getItemFromList(int pos) {
        return list.get(pos);
    }

    /**
     * Looks up one row's card, icon-font mark and name label once, when the row view is inflated.
     */
    static class FlightListItemViewHolder extends RecyclerView.ViewHolder {
        CardView search_cv;
        IconFontTextView search_img;
        CustomTextView search_name;

        public FlightListItemViewHolder(View view) {
            super(view);
            search_cv = (CardView) view.findViewById(R.id.cv_view_search);
            search_img = (IconFontTextView) view.findViewById(R.id.iv_view_search);
            search_name = (CustomTextView) view.findViewById(R.id.tv_view_search_name);

        }
    }
}
