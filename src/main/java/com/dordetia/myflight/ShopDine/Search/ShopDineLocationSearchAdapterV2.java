/*
 * Drives the area picker for the shop and dine location filter: each row toggles one area id in a
 * selection list that the caller passes in, so the caller sees every change. The constructor puts
 * an "all locations" entry with id 999 at the head of the list passed in, unless one is already
 * present. A click changes the selection and then calls updateList, which saves the selection
 * under the preference key chosen by the static ShopKeywordSearchFragment.shopDineType and redraws
 * every row. An empty selection is refused with a dialog and is not saved.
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

/**
 * Adapter over the areas list and the ids of the selected areas; a row counts as selected when its
 * id is in searchHistory.
 */
public class ShopDineLocationSearchAdapterV2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<BrandsObject.Areas> list;
    ArrayList<Integer> searchHistory = new ArrayList<>();
    LayoutInflater mInflater;
    int shopType;
    Context context;
    String currentLang;

    /**
     * Context must be a MainActivity, because setShopDineSearchHistory casts it to show its
     * dialog. The list passed in is changed in place when the 999 entry is added.
     */
    public ShopDineLocationSearchAdapterV2(Context context, ArrayList<BrandsObject.Areas> list,ArrayList<Integer> history,int shopType,String currentLang) {
        this.context = context;
        this.list = list;
        this.shopType = shopType;
        // isAreasFlg returns true when no entry has id 999, so the entry is added only once even
        // if the same list is passed in again.
        if(isAreasFlg(this.list,999)){
            BrandsObject.Areas alllocation = new BrandsObject.Areas();
            alllocation.id = 999;
            alllocation.name = this.context.getString(R.string.alllocation);
            this.list.add(0,alllocation);
        }
        this.searchHistory = history;
        this.currentLang = currentLang;
        mInflater = LayoutInflater.from(context);
        setHasStableIds(true);
    }
    /**
     * Returns true when no element has the given id and false on the first match; an empty list
     * gives true.
     */
    public boolean isAreasFlg(ArrayList<BrandsObject.Areas> lists, int id){

        boolean flg = true;

        for(int i=0;i<lists.size();i++){
            BrandsObject.Areas info = lists.get(i);
            if(info.id==(id)){
                flg = false;
                break;
            }

        }

        return flg;
    }
    /**
     * Redraws the rows even when saving was refused. The caller gets false when the selection was
     * empty.
     */
    public boolean updateList(){

        boolean result = setShopDineSearchHistory();

        notifyDataSetChanged();
        return result;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        return new FlightListItemViewHolder(mInflater.inflate(R.layout.item_shop_dine_search, viewGroup,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final BrandsObject.Areas item = list.get(position);
        FlightListItemViewHolder viewHolder = (FlightListItemViewHolder) holder;
        // Sets a static flag shared with ShopKeywordSearchFragment each time a row is bound.
        ShopKeywordSearchFragment.isGotoLocation = true;
        viewHolder.search_name.setText(item.name);

        Boolean isHaveHistory = searchHistory.contains(item.id);

        // Selected rows get a tick icon, blue text and a white card; other rows get a grey cross
        // icon, grey text and a dark grey card.
        if(searchHistory.contains(item.id)){
            viewHolder.search_img.setText(R.string.icon_nike);
            viewHolder.search_img.setTextColor(context.getResources().getColor(R.color.bottom_menu_blue));
            viewHolder.search_cv.setCardBackgroundColor(Color.WHITE);
            viewHolder.search_name.setTextColor(context.getResources().getColor(R.color.bottom_menu_blue));
        }else{
            viewHolder.search_img.setText(R.string.icon_verical_cross);
            viewHolder.search_img.setTextColor(Color.GRAY);
            viewHolder.search_cv.setCardBackgroundColor(context.getResources().getColor(R.color.dark_gray));
            viewHolder.search_name.setTextColor(Color.GRAY);
        }
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SHOP_DINE_FLIT_LOCATION);
                // Position 0 works as the all-locations toggle; any other position toggles only
                // its own area.
                if(position!=0){
                    // Picking a single area while "all" (999) is selected starts the selection
                    // again: with [999, 4, 5] selected, tapping area 4 clears the list and then
                    // adds 4, leaving [4].
                    if(searchHistory.contains(999)){
                        searchHistory.clear();
                    }
                    // Removes every copy of the id through the iterator, so duplicates go too and
                    // the loop does not throw ConcurrentModificationException.
                    if(searchHistory.contains(item.id)){
                        Iterator iterable = searchHistory.iterator();
                        while (iterable.hasNext()) {
                            Integer id = (Integer) iterable.next();
                            if(item.id == (id.intValue())){
                                iterable.remove();
                            }
                        }
                    }else{
                        searchHistory.add(item.id);
                    }

                    updateList();
                }else{
                    // When "all" is already selected the selection is emptied, which updateList
                    // then refuses with the dialog. Otherwise every id in the list, 999 included,
                    // is selected.
                    if(searchHistory.contains(999)){
                        searchHistory.clear();
                    }else{
                        searchHistory.clear();
                        for (BrandsObject.Areas areasid: list) {
                            searchHistory.add(areasid.id);
                        }
                    }
                    updateList();
                }
            }
        });
    }

    /**
     * Returns false and shows a one-button dialog when nothing is selected. Otherwise it saves the
     * list for shopDineType 1 (shop), 2 (dine) or 3 (entertainment) and returns true; any other
     * type saves nothing but still returns true.
     */
    public boolean setShopDineSearchHistory() {
        boolean z;

        if(searchHistory.size() == 0){
            ((MainActivity)context).showOneBtnDialog(context.getResources().getString(R.string.shop_dine_filter_non_empty_location), context.getResources().getString(R.string.confrim));
            z = false;
        }else{
            switch (ShopKeywordSearchFragment.shopDineType){
                case 1:
                    SharedPreferencesUtils.setShopLocationSearchHistory(context, searchHistory);
                    break;
                case 2:
                    SharedPreferencesUtils.setDineLocationSearchHistory(context, searchHistory);
                    break;
                case 3:
                    SharedPreferencesUtils.setEntertainmentLocationSearchHistory(context, searchHistory);
                    break;
            }
            z = true;
        }
        return z;
    }

    public ArrayList<Integer> getSearchHistory(){
        return searchHistory;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return (list == null) ? 0 : (list.size());
    }

    public BrandsObject.Areas getItemFromList(final int pos){
        return list.get(pos);
    }

    /**
     * Holds the card, icon and name views of one row, looked up once when the row is inflated.
     */
    static  class FlightListItemViewHolder extends RecyclerView.ViewHolder {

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
}
