/*
 * Shows the category filter list as a RecyclerView and keeps the set of selected category ids in
 * step with what the user taps. The constructor puts an "all categories" row with id 999 at
 * position 0. Each row is drawn as selected or not by checking the shared searchHistory list. A
 * tap changes that list in place, then updateList saves it to shared preferences under the key
 * chosen by shopType and redraws every row.
 */
package com.dordetia.myflight.ShopDine.Category;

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
         * Held per instance, so each adapter keeps showing the list it was constructed with.
         */
        ArrayList<BrandsObject.CategoriesCategory> list = new ArrayList<>();
        /**
         * Holds the selected category ids. After construction this is the caller's own list
         * object, not a copy, so every tap also changes the list the fragment loaded.
         */
        ArrayList<Integer> searchHistory = new ArrayList<>();
        Context context;
        String currentLang;
        /**
         * Chooses which preference setShopDineSearchHistory writes to. Only the values 1, 2 and 3
         * lead to a write.
         */
        int shopType;
        LayoutInflater mInflater;

        /**
         * The entry is inserted into the passed list itself, so index 0 is always the "all" row.
         * The click handler depends on that when it checks position 0.
         */
        public ShopDineCategoriesSearchAdapter(Context context, ArrayList<BrandsObject.CategoriesCategory> list, ArrayList<Integer> searchHistory,int shopType, String currentLang) {
            this.context = context;
            this.list = list;
            this.shopType = shopType;
            // "All categories" entry at the top of the list
            BrandsObject.CategoriesCategory missingLink = new BrandsObject.CategoriesCategory();
            // 999 is the marker the click handler looks for in searchHistory to tell whether "all"
            // is selected.
            missingLink.id = 999;
            missingLink.name = this.context.getString(R.string.allcategory);
            this.list.add(0, missingLink);
            this.searchHistory = searchHistory;
            this.currentLang = currentLang;
            mInflater = LayoutInflater.from(context);
            // Stable ids come from getItemId, which returns the position, so a row's id follows
            // its place in the list and not its category.
            setHasStableIds(true);
        }
        /**
         * Passes false, so an empty selection is neither saved nor answered with a dialog. It
         * returns true only when something was written. Every row is redrawn because a tap on
         * "all" can change every row.
         */
        public boolean updateList() {
            boolean hasCates = setShopDineSearchHistory(false);
            notifyDataSetChanged();
            return hasCates;
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FlightListItemViewHolder(mInflater.inflate(R.layout.item_shop_dine_search, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final BrandsObject.CategoriesCategory item = list.get(position);
            final ShopDineCategoriesSearchAdapter.FlightListItemViewHolder viewHolder = (ShopDineCategoriesSearchAdapter.FlightListItemViewHolder) holder;
            viewHolder.search_name.setText(item.name);

            Boolean selected = searchHistory.contains(item.id);

            // A selected row gets the R.string.icon_nike glyph and blue text on a white card. Any
            // other row gets the cross glyph in gray on a dark-gray card.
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
                public void onClick(View view) {
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SHOP_DINE_FLIT_CATE);

                    // For an ordinary category, a selection that contains "all" is cleared first,
                    // so the tapped category ends up as the only one. Example: [999, 5, 7], tap 7
                    // → cleared → [7].
                    if(position != 0){
                        if(searchHistory.contains(999))
                            searchHistory.clear();
                        if (searchHistory.contains(item.id)) {
                            // The iterator lets entries matching the tapped id be removed while
                            // the list is being walked, which a for-each loop over the list could
                            // not do.
                            Iterator<Integer> iterator = searchHistory.iterator();
                            while (iterator.hasNext()) {
                                Integer id = iterator.next();
                                if (!(item.id != id)) {
                                    iterator.remove();
                                }
                            }
                        }
                        else {
                            searchHistory.add(item.id);
                        }
                        // Deselecting the last category leaves the list empty, and updateList then
                        // skips the save, so the stored selection stays as it was.
                        updateList();
                    }else{
                        // The "all categories" entry toggles between none and every category
                        if(searchHistory.contains(999))
                            searchHistory.clear();
                        else
                        {
                            // Every id in list is added, including 999 from row 0. Example:
                            // categories 3 and 5 give [999, 3, 5].
                            searchHistory.clear();
                            for (BrandsObject.CategoriesCategory item : list)
                            {
                                searchHistory.add(item.id);
                            }
                        }
                        // After "all" is turned off, the list is empty, so this call redraws the
                        // rows but persists nothing.
                        updateList();
                    }
                }
            });
        }

        /**
         * An empty list returns false without writing. A dialog is shown only when hasCates is
         * true, and that path casts context to MainActivity. A non-empty list is saved for shop
         * types 1 to 3, and the method returns true even for any other type, where nothing is
         * written.
         */
        public boolean setShopDineSearchHistory(boolean hasCates){
            if(searchHistory.size() == 0){
                if(hasCates)
                    ((MainActivity)context).showOneBtnDialog(context.getResources().getString(R.string.shop_dine_filter_non_empty_category),context.getResources().getString(R.string.confrim));
                return false;
            }
                switch (shopType){
                    case 1:
                        SharedPreferencesUtils.setShopCategoriesSearchHistory(context, searchHistory);
                        break;
                    case 2:
                        SharedPreferencesUtils.setDineCategoriesSearchHistory(context, searchHistory);
                        break;
                    case 3:
                        SharedPreferencesUtils.setEntertainmentCategoriesSearchHistory(context, searchHistory);
                        break;
                }
                return true;
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        static class FlightListItemViewHolder extends RecyclerView.ViewHolder {
            CardView search_cv;
            IconFontTextView search_img;
            CustomTextView search_name;
            public FlightListItemViewHolder(View itemView) {
                super(itemView);
                search_cv = (CardView) itemView.findViewById(R.id.cv_view_search);
                search_img = (IconFontTextView) itemView.findViewById(R.id.iv_view_search);
                search_name = (CustomTextView) itemView.findViewById(R.id.tv_view_search_name);
            }

        }

        /**
         * Positions count the "all" row at index 0, so the first real category is at 1.
         */
        public BrandsObject.CategoriesCategory getItemFromList(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }
