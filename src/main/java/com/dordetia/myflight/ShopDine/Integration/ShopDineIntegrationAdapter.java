/*
 * Fills the brand list: each row loads the brand icon with Glide, shows its name, and shows a line
 * of area names built by getAreaString from the area ids of the brand's shops. Taps on the map
 * icon and on the row go to MainActivity, and are ignored when the context is anything else.
 * updateList swaps the brands, the areas and the string-to-position map together, and getMapIndex
 * returns that map for the fast-scroll interface.
 */
package com.dordetia.myflight.ShopDine.Integration;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.FastScrollRecyclerViewInterface;
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.object.BrandsObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ShopDineIntegrationAdapter extends RecyclerView.Adapter<ShopDineIntegrationAdapter.ViewHolder> implements FastScrollRecyclerViewInterface {
    ArrayList<BrandsObject.Brands> list;
    ArrayList<BrandsObject.Areas> arealist;
    Context context;
    String currentLang;
    LayoutInflater mInflater;
    /**
     * Stored and returned as given through getMapIndex. The adapter never reads it itself.
     */
    private HashMap<String, Integer> mMapIndex;
    /**
     * Sent along with the brand id to uploadEnterAccessHistory when a row is tapped.
     */
    private String category;
    public ShopDineIntegrationAdapter(Context context, ArrayList<BrandsObject.Brands> list,ArrayList<BrandsObject.Areas> arealist,
                                      String currentLang, HashMap<String, Integer> mMapIndex, String category) {
        this.context = context;
        this.list = list;
        this.arealist = arealist;
        this.currentLang = currentLang;
        this.mMapIndex = mMapIndex;
        mInflater = LayoutInflater.from(context);
        // getItemId returns the position, so ids follow list order rather than brands.
        setHasStableIds(true);
        this.category = category;
    }
    /**
     * The three references are replaced without copying, and then every row is redrawn. They
     * should describe the same data so that the rows and the index agree.
     */
    public void updateList(ArrayList<BrandsObject.Brands> list , ArrayList<BrandsObject.Areas> arealist, HashMap<String, Integer> mMapIndex) {
        this.list = list;
        this.arealist = arealist;
        this.mMapIndex = mMapIndex;
        notifyDataSetChanged();
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.item_shop, parent, false));
    }
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Positions outside the current list leave the holder showing whatever it last held.
        if (position >= 0 && position < list.size()) {
            final BrandsObject.Brands brands = list.get(position);
            Glide.with(context).load(brands.icon_url).into(holder.shop_img);
            holder.shop_title.setText(brands.name);
            // This local list shadows the brands field, so from here to the end of the block,
            // "list" means area ids.
            ArrayList<Integer> list = new ArrayList<Integer>();
            for (int i = 0; i <brands.shops.size(); i ++){
                // There is one id per shop, so repeats are kept. getAreaString shows a repeated
                // area name only once.
                list.add(brands.shops.get(i).area_id);
            }
            // Ascending order is required: getAreaString expects area 1 before area 2 so the two
            // can merge into one entry.
            Collections.sort(list);
            holder.shop_detail.setText(getAreaString(list));
            holder.shop_map.setCustomContentDescription(context.getResources().getString(R.string.home_map));
            // The lambda captures brands, so the tap opens the map for this row's brand even after
            // the holder is rebound.
            holder.shop_map.setOnClickListener(view -> {
                if (context != null && context instanceof MainActivity) {
                    ((MainActivity) context).callMapFragmentWithBrandId(brands.external_id);
                }
            });
            holder.shop_item.setOnClickListener(view -> {
                // A row tap logs two analytics events, opens the brand detail, and records the
                // visit with the brand id and the category.
                if (context != null && context instanceof MainActivity) {
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SHOP_DINE_SHOP_LIST);
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SHOP_DETAIL);
                    ((MainActivity) context).callBrandDetailFragment(brands.external_id);
                    ((MainActivity) context).uploadEnterAccessHistory(String.valueOf(brands.id),category);
                }
            });
        }
    }

    /**
     * Builds the comma-joined area names for sorted ids. Ids missing from arealist are skipped,
     * and a repeated name appears once. The first id 2 that comes after an existing entry
     * rewrites the last entry instead of being added, and every later id 2 is dropped. For
     * example, in "en", with areas 1 and 3 named "A" and "C", ids [1, 2, 3] give "A & 2,C".
     */
    public String getAreaString(ArrayList<Integer> list){
        List<String> stringList = new ArrayList<String>();

        // Set after the first merge, so any id 2 met after that is ignored.
        boolean isLot2 = false;
        for(int i = 0; i < list.size(); i++){
            // Each id is compared with every area, so an id that matches several areas is handled
            // once per match.
            for (int j = 0 ; j < arealist.size(); j++){
                if (arealist.get(j).id == list.get(i)){
                    // A later area merges into the last entry once (e.g. "Terminal 1 & 2")
                    if (list.get(i) == 2 && !stringList.isEmpty()) {
                        if (!isLot2){
                            String temp = stringList.get(stringList.size() - 1);
                            // This also covers a repeated id 2. Example in "en" with area 2 named
                            // "B": ids [2, 2] add "B", then the second 2 sets the last entry back
                            // to "B", so the result is "B". In "tc" or "sc" the last entry is
                            // replaced by a fixed string. In a language outside the five listed,
                            // the entry stays the same, but isLot2 is still set.
                            if (list.contains(2) && !list.contains(1)){
                                if (LocaleManger.getCurrentLanguage(context, 0).equals("en")) {
                                    stringList.set(stringList.size() - 1, temp);
                                }else if (LocaleManger.getCurrentLanguage(context, 0).equals("tc")) {
                                    stringList.set(stringList.size() - 1, "二號客運大樓");
                                }else if (LocaleManger.getCurrentLanguage(context, 0).equals("sc")) {
                                    stringList.set(stringList.size() - 1, "二号客运大楼");
                                }else if (LocaleManger.getCurrentLanguage(context, 0).equals("kr")) {
                                    stringList.set(stringList.size() - 1, temp);
                                }else if (LocaleManger.getCurrentLanguage(context, 0).equals("jp")) {
                                    stringList.set(stringList.size() - 1, temp);
                                }
                            }else{
                                // " & 2" is added to whichever name was added last, which the
                                // ascending sort makes the area with the next lower id. Example in
                                // "en": [1, 1, 2] with area 1 named "A" gives "A", skips the
                                // repeat, then gives "A & 2".
                                if (LocaleManger.getCurrentLanguage(context, 0).equals("en")) {
                                    stringList.set(stringList.size() - 1, temp + " & 2") ;
                                }else if (LocaleManger.getCurrentLanguage(context, 0).equals("tc")) {
                                    stringList.set(stringList.size() - 1, "一號及二號客運大樓");
                                }else if (LocaleManger.getCurrentLanguage(context, 0).equals("sc")) {
                                    stringList.set(stringList.size() - 1, "一号及二号客运大楼");
                                }else if (LocaleManger.getCurrentLanguage(context, 0).equals("kr")) {
                                    stringList.set(stringList.size() - 1, temp + " & 2");
                                }else if (LocaleManger.getCurrentLanguage(context, 0).equals("jp")) {
                                    stringList.set(stringList.size() - 1, temp + " & 2");
                                }
                            }
                            isLot2 = true;
                        }
                    }else if (!stringList.contains(arealist.get(j).name)) {
                        stringList.add(arealist.get(j).name);
                    }
                }
            }
        }
        // Returns an empty string when no id matched any area.
        return TextUtils.join(",", stringList);
    }

    public HashMap<String, Integer> getMapIndex() {
        return mMapIndex;
    }
    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public BrandsObject.Brands getItemFromList(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Pairs with setHasStableIds(true) in the constructor, so ids are positions.
        return position;
    }

    /**
     * Caches the row's views once per inflated layout, so binding does not call findViewById
     * again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder{
        LinearLayout shop_item;
        IconFontTextView shop_map;
        ImageView shop_img;
        CustomTextView shop_title;
        CustomTextView shop_detail;
        public ViewHolder(View itemView) {
            super(itemView);
            shop_item = (LinearLayout)itemView.findViewById(R.id.ll_item_shop);
            shop_map = (IconFontTextView)itemView.findViewById(R.id.tv_item_shop_map);
            shop_img = (ImageView) itemView.findViewById(R.id.iv_view_shop_number);
            shop_title = (CustomTextView) itemView.findViewById(R.id.tv_view_shop_number);
            shop_detail = (CustomTextView) itemView.findViewById(R.id.tv_view_shop_detail);
        }

    }

}
