/*
 * Shows shop or dining categories as checkable cards and stores which category ids the user
 * picked. The constructor puts an extra row with id 999 at the top of the given list, standing for
 * every category. A row is drawn checked when its id is in searchHistory. Each tap edits that list
 * in place. updateList then writes it to SharedPreferences under the key chosen by shopType and
 * redraws all rows. An empty selection is never written and brings up a dialog instead.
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

public class ShopDineCategoriesSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Each instance keeps the list that was passed to its own constructor.
     */
    ArrayList<BrandsObject.CategoriesCategory> list = new ArrayList<>();
    /**
     * Selected category ids. This is the very list object the caller passed in, edited in place by
     * row taps, so the caller sees each change.
     */
    ArrayList<Integer> searchHistory = new ArrayList<>();
    Context context;
    /**
     * A value of 1, 2 or 3 picks the shop, dine or entertainment preference key when saving; any
     * other value makes the save write nothing.
     */
    int shopType;
    String currentLang;
    LayoutInflater mInflater;

    public ShopDineCategoriesSearchAdapter(Context c, ArrayList<BrandsObject.CategoriesCategory> f, ArrayList<Integer> h, int t, String l) {
        context = c;
        list = f;
        shopType = t;
        // The 999 entry means every category. It is inserted into the caller's own list object, so
        // that list grows by one on each construction.
        BrandsObject.CategoriesCategory allcategoriey = new BrandsObject.CategoriesCategory();
        allcategoriey.id = 999;
        allcategoriey.name = context.getString(R.string.allcategory);
        list.add(0, allcategoriey);
        searchHistory = h;
        currentLang = l;
        mInflater = LayoutInflater.from(c);
        // Ids come from getItemId, which returns the row position.
        this.setHasStableIds(true);
    }

    /**
     * Saves first, then redraws every row whether or not the save went through. Returns false when
     * an empty selection was refused.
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
        BrandsObject.CategoriesCategory item = list.get(position);
        FlightListItemViewHolder viewHolder = (FlightListItemViewHolder) holder;
        viewHolder.search_name.setText(item.name);
        Boolean isChecked = searchHistory.contains(item.id);
        // The 999 row shows checked only when 999 itself is stored, which happens after selecting
        // everything through row 0.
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
                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SHOP_DINE_FLIT_CATE);
                // Row 0 is the 999 entry added by the constructor; every other row toggles a
                // single id.
                if (position != 0) {
                    // Picking one category while everything is selected drops the whole selection
                    // first. For example, history [999, 3, 8] and a tap on id 3 is cleared, 3 is
                    // then absent and gets added, leaving [3].
                    if (searchHistory.contains(999)) {
                        searchHistory.clear();
                    }
                    if (searchHistory.contains(item.id)) {
                        // Removes every copy of the id, not only the first one.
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
                    // Row 0 flips between none and all. With 999 present the list is emptied,
                    // which the save then refuses with a dialog while the rows still redraw
                    // unchecked. Otherwise every row id is stored, 999 included, so rows [999, 3,
                    // 8] give [999, 3, 8].
                    if (searchHistory.contains(999)) {
                        searchHistory.clear();
                    } else {
                        searchHistory.clear();
                        for (BrandsObject.CategoriesCategory areasid : list) {
                            searchHistory.add(areasid.id);
                        }
                    }
                    updateList();
                }
            }
        });
    }

    /**
     * With nothing selected, shows a one-button dialog, writes nothing and returns false; the cast
     * needs the context to be a MainActivity. Otherwise writes the list under the shopType key and
     * returns true, even for a type with no key.
     */
    public boolean setShopDineSearchHistory() {
        boolean result = true;
        if (searchHistory.size() == 0) {
            result = false;
            ((MainActivity) context).showOneBtnDialog(context.getResources().getString(R.string.shop_dine_filter_non_empty_category), context.getResources().getString(R.string.confrim));
        } else {
            switch (shopType) {
                case 1: {
                    SharedPreferencesUtils.setShopCategoriesSearchHistory(context, searchHistory);
                    break;
                }
                case 2: {
                    SharedPreferencesUtils.setDineCategoriesSearchHistory(context, searchHistory);
                    break;
                }
                case 3: {
                    SharedPreferencesUtils.setEntertainmentCategoriesSearchHistory(context, searchHistory);
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the stable id declared in the constructor.
        return position;
    }


    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return list == null ? 0 : list.size();
    }

    public BrandsObject.CategoriesCategory getItemFromList(int pos) {
        return list.get(pos);
    }

    /**
     * Holds one row's card, its icon-font check or cross, and its name label, all looked up once
     * when the row view is inflated.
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
