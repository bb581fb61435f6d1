/*
 * Shows brand search results in a RecyclerView. Each row shows the brand icon, its name and a
 * summary of the areas its shops are in, and passes map and detail taps to MainActivity. The
 * constructor keeps the full brand list, tells the fragment whether there is anything to show, and
 * builds a ShopAndDineSearchFilter over that list. filterList remembers the keyword and passes it
 * to the filter, and setList puts in a new list to display. Row binding, item counts and lookups
 * all read true_list_filter, so that list is what appears on screen.
 */
package com.dordetia.myflight.ShopDine.Search;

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
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.FlightSearch.FilterResultCallback;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.object.BrandsObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShopDineIntegrationSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    /**
     * list is the brand list as given. true_list and true_list_filter start as that same list
     * object, and setList replaces true_list_filter.
     */
    ArrayList<BrandsObject.Brands> list, true_list, true_list_filter;
    /**
     * Area records whose ids are matched against shop area ids to get the names shown in each row.
     */
    ArrayList<BrandsObject.Areas> arealist = new ArrayList<>();
    String currentLang;
    LayoutInflater mInflater;
    ShopDineIntegrationSearchFragment shopKeywordSearchFragment;
    ShopAndDineSearchFilter shopAndDineSearchFilter;
    /**
     * Last keyword given to filterList. It is copied to CoreData when a row is tapped.
     */
    String tempWord = "";
    FilterResultCallback filterCallback;
    private String category;

    public ShopDineIntegrationSearchAdapter(Context context, ArrayList<BrandsObject.Brands> tagList, ArrayList<BrandsObject.Areas> arealist, String lang, ShopDineIntegrationSearchFragment fragment, String category) {
        this.context = context;
        this.list = tagList;
        this.arealist = arealist;
        this.true_list = new ArrayList<BrandsObject.Brands>();
        this.true_list_filter = new ArrayList<BrandsObject.Brands>();
        this.currentLang = lang;
        this.mInflater = LayoutInflater.from(context);
        this.shopKeywordSearchFragment = fragment;
        this.category = category;
        // Ids are not stable, so the positional ids from getItemId are not used to track rows
        // across data changes.
        this.setHasStableIds(false);

        // With a null list, no filter is built and the fragment layout is not updated.
        if(list!=null) {
            shopKeywordSearchFragment.updateLayout(!(this.list.isEmpty()));
            processTrueList();
        }
    }

    /**
     * Points the displayed list back at the full list, which drops any earlier filtering, and
     * builds a new filter over it.
     */
    public void processTrueList() {
        this.true_list = new ArrayList<BrandsObject.Brands>();
        this.true_list_filter = new ArrayList<BrandsObject.Brands>();

        this.true_list = this.list;
        this.true_list_filter = this.true_list;

        shopAndDineSearchFilter = new ShopAndDineSearchFilter(true_list, this);
    }

    /**
     * Takes the list to show and tells the fragment whether it is empty so it can switch layout.
     * It then redraws every row.
     */
    public void setList(ArrayList<BrandsObject.Brands> true_list_filter) {
        this.true_list_filter = true_list_filter;
        if (true_list_filter.isEmpty()) {
            shopKeywordSearchFragment.updateLayout(false);
        } else {
            shopKeywordSearchFragment.updateLayout(true);
        }
        notifyDataSetChanged();
    }

    /**
     * The callback is kept in a field. It is also passed on at once if a filter already exists.
     */
    public void setFilterCallback(FilterResultCallback fromInt) {
        this.filterCallback = fromInt;
        if (shopAndDineSearchFilter != null) {
            shopAndDineSearchFilter.setResultCallback(fromInt);
        }
    }

    /**
     * Needs the filter built by processTrueList, so the adapter must have been created with a
     * non-null list.
     */
    public void filterList(String s) {
        this.tempWord = s;
        shopAndDineSearchFilter.filter(s);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new KeyViewHolder(mInflater.inflate(R.layout.item_search_shop, parent, false));

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final BrandsObject.Brands item = true_list_filter.get(position);
        KeyViewHolder keyViewHolder = (KeyViewHolder) holder;
        Glide.with(context).load(item.icon_url).into(keyViewHolder.shop_img);
        keyViewHolder.shop_title.setText(item.name);
        // Collects the area id of each of the brand's shops, duplicates included. getAreaString
        // reduces them to one label.
        ArrayList<Integer> tempList = new ArrayList<>();
        for (int i = 0; i < item.shops.size(); i++) {
            tempList.add(item.shops.get(i).area_id);
        }
        keyViewHolder.shop_detail.setText(getAreaString(tempList));
        keyViewHolder.shop_map.setCustomContentDescription(context.getResources().getString(R.string.home_map));
        // Both click handlers cast context to MainActivity, so the adapter must be built with that
        // activity as its context.
        keyViewHolder.shop_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) context).callMapFragmentWithBrandId(item.external_id);
            }
        });
        keyViewHolder.shop_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores the current keyword globally before logging the access and opening the
                // brand's details.
                CoreData.FLIGHT_HISTORY_SEARCH_WORD = tempWord;
                ((MainActivity) context).uploadEnterAccessHistory(String.valueOf(item.id), category);
                ((MainActivity) context).callBrandDetailFragment(item.external_id);
            }
        });
    }

    /**
     * Keeps only area ids 1 and 2, each at most once, then builds a comma-joined string of area
     * names. For ids [2, 1, 2, 3] the first loop gives [2, 1] and sorting gives [1, 2]. Id 1 adds
     * its area name, say X. Id 2 then finds X as the last entry, and in en it becomes "X & 2", so
     * the result is "X & 2". For [2] alone areaList is still empty, so area 2's own name is added.
     */
    public String getAreaString(ArrayList<Integer> list) {
        ArrayList<Integer> finallist = new ArrayList<>();
        boolean is1In = false;
        boolean is2In = false;
        for (int i = 0; i < list.size(); i++) {
            if (!is1In && list.get(i) == 1) {
                finallist.add(list.get(i));
                is1In = true;
            }

            if (!is2In && list.get(i) == 2) {
                finallist.add(list.get(i));
                is2In = true;
            }
        }
        // Sorting puts 1 before 2, so when both are present, id 2 is handled after area 1's name
        // is in areaList.
        Collections.sort(finallist);
        List<String> areaList = new ArrayList<>();
        boolean isAdded = false;
        for (int i = 0; i < finallist.size(); i++) {
            for (int j = 0; j < arealist.size(); j++) {
                if (arealist.get(j).id == finallist.get(i)) {
                    // An id of 2 or more that arrives when areaList already has a name merges into
                    // the last entry instead of adding a new one. isAdded limits this to one
                    // merge.
                    if (finallist.get(i) >= 2 && !areaList.isEmpty()) {
                        if (!isAdded) {
                            String tempString = areaList.get(areaList.size() - 1);
                            // Reached without id 1 only when arealist holds more than one record
                            // with id 2. In that case en, kr and jp keep the entry, while tc and
                            // sc replace it with a fixed label.
                            if (finallist.contains(2) && !finallist.contains(1)) {
                                if(LocaleManger.getCurrentLanguage(context,0).equals("en")) {
                                    areaList.set(areaList.size() - 1, tempString);
                                } else if(LocaleManger.getCurrentLanguage(context,0).equals("tc")) {
                                    areaList.set(areaList.size() - 1, "二號客運大樓");
                                } else if(LocaleManger.getCurrentLanguage(context,0).equals("sc")) {
                                    areaList.set(areaList.size() - 1, "二号客运大楼");
                                } else if(LocaleManger.getCurrentLanguage(context,0).equals("kr")) {
                                    areaList.set(areaList.size() - 1, tempString);
                                } else if(LocaleManger.getCurrentLanguage(context,0).equals("jp")) {
                                    areaList.set(areaList.size() - 1, tempString);
                                }
                            } else {
                                // With both 1 and 2 present, en, kr and jp append " & 2" to the
                                // area 1 name, while tc and sc use a fixed combined label. Any
                                // other language leaves the entry unchanged.
                                if(LocaleManger.getCurrentLanguage(context,0).equals("en")) {
                                    areaList.set(areaList.size() - 1, tempString + " & 2");
                                } else if(LocaleManger.getCurrentLanguage(context,0).equals("tc")) {
                                    areaList.set(areaList.size() - 1, "一號及二號客運大樓");
                                } else if(LocaleManger.getCurrentLanguage(context,0).equals("sc")) {
                                    areaList.set(areaList.size() - 1, "一号及二号客运大楼");
                                } else if(LocaleManger.getCurrentLanguage(context,0).equals("kr")) {
                                    areaList.set(areaList.size() - 1, tempString + " & 2");
                                } else if(LocaleManger.getCurrentLanguage(context,0).equals("jp")) {
                                    areaList.set(areaList.size() - 1, tempString + " & 2");
                                }
                            }
                            isAdded = true;
                        }
                    } else {
                        // Each name is added only once, even if arealist repeats an id.
                        if (!areaList.contains(arealist.get(j).name)) {
                            areaList.add(arealist.get(j).name);
                        }
                    }
                }
            }


        }
        // Entries are joined with a comma and no space. An empty list gives an empty string.
        return TextUtils.join(",", areaList);

    }


    @Override
    public int getItemCount() {
        return true_list_filter.size();
    }

    /**
     * Returns the position itself as the id, which fits the non-stable ids set in the constructor.
     */
    public long getItemId(int position) {
        return position;
    }

    public BrandsObject.Brands getItemFromList(int position) {
        return true_list_filter.get(position);
    }


    /**
     * Holds the row views, looked up once from item_search_shop, so binding does not search the
     * layout again.
     */
    static class KeyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout shop_item;
        IconFontTextView shop_map;
        ImageView shop_img;
        CustomTextView shop_title, shop_detail;

        public KeyViewHolder(View itemView) {
            super(itemView);
            shop_item = (LinearLayout) itemView.findViewById(R.id.ll_item_shop);
            shop_map = (IconFontTextView) itemView.findViewById(R.id.tv_item_shop_map);
            shop_img = (ImageView) itemView.findViewById(R.id.iv_view_shop_number);
            shop_title = (CustomTextView) itemView.findViewById(R.id.tv_view_shop_number);
            shop_detail = (CustomTextView) itemView.findViewById(R.id.tv_view_shop_detail);
        }
    }
}
