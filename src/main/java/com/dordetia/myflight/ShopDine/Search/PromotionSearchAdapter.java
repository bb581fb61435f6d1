/*
 * Adapter for promotion search results: it keeps the full list it was given and a separate
 * displayed list that a PromotionSearchFilter rewrites through setList. processTrueList builds the
 * filter over the full list and tells the owning ShopDineIntegrationSearchFragment whether there
 * is anything to show. filterList runs the filter, whose publishResults refills the displayed list
 * and redraws. Tapping a card records a search keyword on MainActivity and opens the promotion
 * url.
 */
package com.dordetia.myflight.ShopDine.Search;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.FlightSearch.FilterResultCallback;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.object.PromotionListResponseObject;

import java.util.ArrayList;

public class PromotionSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {



    /**
     * The list as passed in; processTrueList replaces a null one with an empty list.
     */
    ArrayList<PromotionListResponseObject> list;
    /**
     * Full list the filter searches; it is the same object as list.
     */
    ArrayList<PromotionListResponseObject> true_list;
    /**
     * Items on screen: every item at first, then the latest filter matches; binding, getItemCount
     * and getItemFromList all read it.
     */
    ArrayList<PromotionListResponseObject> true_list_filter;
    Context context;
    LayoutInflater mInflater;
    String currentLang;
    PromotionSearchFilter promotionSearchFilter;
    FilterResultCallback filterCallback;
    /**
     * Told through updateLayout whether there is anything to show.
     */
    ShopDineIntegrationSearchFragment promotionKeywordSearchFragment;

    public PromotionSearchAdapter(Context context, ArrayList<PromotionListResponseObject> list,
                                  String currentLang, ShopDineIntegrationSearchFragment promotionKeywordSearchFragment) {
        this.context = context;
        this.list = list;
        this.true_list = new ArrayList<>();
        this.true_list_filter = new ArrayList<>();
        this.currentLang = currentLang;
        this.mInflater = LayoutInflater.from(context);
        // Must be set before processTrueList, which calls updateLayout on it.
        this.promotionKeywordSearchFragment = promotionKeywordSearchFragment;
        setHasStableIds(false);

        processTrueList();
    }

    public void processTrueList() {
        if (list == null) list = new ArrayList<>();
        this.true_list = new ArrayList<>();
        this.true_list_filter = new ArrayList<>();
        this.true_list = list;
        // The displayed list starts as a copy of all items, so a search with no filter shows
        // everything.
        true_list_filter.removeAll(true_list_filter);
        true_list_filter.addAll(list);

        if(true_list.isEmpty()){
            promotionKeywordSearchFragment.updateLayout(false);
        } else {
            promotionKeywordSearchFragment.updateLayout(true);
        }
        // Each call makes a new filter over the current list with no callback; setFilterCallback
        // passes one on.
        promotionSearchFilter = new PromotionSearchFilter(true_list, this);

    }
    public void setList(ArrayList<PromotionListResponseObject> list){
        // Refills the same displayed list object rather than replacing it; list must be non-null,
        // and a query with no matches leads to updateLayout(false).
        true_list_filter.removeAll(true_list_filter);
        true_list_filter.addAll(list);
        if(list.isEmpty()){
            promotionKeywordSearchFragment.updateLayout(false);
        } else {
            promotionKeywordSearchFragment.updateLayout(true);
        }

    }
    public void setFilterCallback(FilterResultCallback callback){
        this.filterCallback = callback;
        if(promotionSearchFilter!=null) promotionSearchFilter.setResultCallback(filterCallback);
    }

    public void filterList(String filterPattern){
        // Filter.filter runs performFiltering on a worker thread and publishResults on the main
        // thread, so the rows change later, not on return; the pattern must be non-null.
        promotionSearchFilter.filter(filterPattern);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new KeyViewHolder(mInflater.inflate(R.layout.item_promotion, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        PromotionListResponseObject
                promotionListResponseObject = true_list_filter.get(position);
        KeyViewHolder oeHolder = (KeyViewHolder) holder;

        if(!TextUtils.isEmpty(promotionListResponseObject.image)) {
            // The image path's first character is dropped before it is appended to the CMS domain,
            // so "/a.png" loads DOMAIN_API_CMS() + "a.png".
            Glide.with(context)
                    .load(Environment.DOMAIN_API_CMS() + promotionListResponseObject.image.substring(1))
                    .centerCrop()
                    .into(oeHolder.promo_img);
        }

        // A null or empty title shows empty text.
        oeHolder.promo_title.setText(TextUtils.isEmpty(promotionListResponseObject.title) ?  "":promotionListResponseObject.title);
        // The listener is set again on each bind, so a recycled card opens the promotion bound to
        // it now.
        oeHolder.promotion_cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SHOP_DINE_PROMO_LIST);

                getPromotionDetail(promotionListResponseObject);
            }
        });

    }
    static class KeyViewHolder extends RecyclerView.ViewHolder {

        CardView promotion_cardView;
        ImageView promo_img;
        CustomTextView promo_title;

        public KeyViewHolder(View itemView) {
            super(itemView);
            promotion_cardView = itemView.findViewById(R.id.promotion_cardView);
            promo_img = itemView.findViewById(R.id.iv_view_promotion_number);
            promo_title = itemView.findViewById(R.id.tv_view_promotion_number);
        }
    }

    @Override
    public int getItemCount() {
        return true_list_filter.size();
    }

    /**
     * Indexes the displayed list, not the full one; a position outside it throws
     * IndexOutOfBoundsException.
     */
    public PromotionListResponseObject getItemFromList(int position) {
        return true_list_filter.get(position);

    }
    @Override
    public long getItemId(int position) {
        // Ids are list positions, so the same id can point to a different promotion after a
        // filter; stable ids are off.
        return position;
    }

    /**
     * context must be a MainActivity; the search is recorded as a "Promotion" keyword before the
     * url is opened.
     */
    public void getPromotionDetail(PromotionListResponseObject bean) {
        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_PROMOTION_DETAIL);

        ((MainActivity)context).uploadRecordSearchKeyword("Promotion",false,"");
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(bean.url));
        context.startActivity(intent);

    }
}
