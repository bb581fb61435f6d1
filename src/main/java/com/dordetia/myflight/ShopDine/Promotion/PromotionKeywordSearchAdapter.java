/*
 * Shows promotion search results as cards in a RecyclerView and opens a promotion's link when its
 * card is tapped. processTrueList keeps the full list in true_list and copies it into
 * true_list_filter, and rows are bound from true_list_filter. A PromotionSearchFliter built over
 * true_list narrows the results by keyword and writes the matches back through setList.
 * processTrueList always tells the owning ShopKeywordSearchFragment whether there is content, and
 * setList does so only while ShopKeywordSearchFragment.isPromotionAdapter is set.
 */
package com.dordetia.myflight.ShopDine.Promotion;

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
import com.dordetia.myflight.R;
import com.dordetia.myflight.ShopDine.Search.ShopKeywordSearchFragment;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.object.PromotionListResponseObject;

import java.util.ArrayList;

public class PromotionKeywordSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    ArrayList<PromotionListResponseObject> list;
    /**
     * Full, unfiltered results, and the list the keyword filter searches.
     */
    ArrayList<PromotionListResponseObject> true_list;
    /**
     * Rows currently shown; getItemCount, onBindViewHolder and getItemFromList all read it, so
     * every adapter position indexes this list.
     */
    ArrayList<PromotionListResponseObject> true_list_filter;
    Context context;
    String currentLang;
    LayoutInflater mInflater;

    PromotionSearchFliter promotionSearchFliter;
    ShopKeywordSearchFragment promotionKeywordSearchFragment;

    /**
     * pf must be non-null, because the constructor's call to processTrueList reports empty or
     * non-empty results to it straight away.
     */
    public PromotionKeywordSearchAdapter(Context c, ArrayList<PromotionListResponseObject> f, String l, ShopKeywordSearchFragment pf) {
        this.context = c;
        this.list = f;
        this.true_list = new ArrayList<>();
        this.true_list_filter = new ArrayList<>();
        this.currentLang = l;
        this.mInflater = LayoutInflater.from(c);
        this.promotionKeywordSearchFragment = pf;

        // Item ids are plain positions (see getItemId), so an id does not follow an item once
        // filtering moves it.
        setHasStableIds(false);

        processTrueList();
    }

    public void processTrueList() {
        // A null list is treated as empty, so the fragment gets updateLayout(false) rather than a
        // crash.
        if (list == null) {
            list = new ArrayList<>();
        }
        true_list = new ArrayList<>();
        true_list_filter = new ArrayList<>();
        // true_list refers to the caller's list itself, so the filter searches whatever that list
        // holds when it runs.
        true_list = list;
        true_list_filter.removeAll(true_list_filter);
        // The shown list starts with every item, so before any keyword is applied all promotions
        // appear.
        true_list_filter.addAll(list);

        if (true_list.isEmpty())
            promotionKeywordSearchFragment.updateLayout(false);
        else
            promotionKeywordSearchFragment.updateLayout(true);

        // The filter is rebuilt on each call so that it searches the current true_list; filterList
        // goes through this instance.
        promotionSearchFliter = new PromotionSearchFliter(true_list, this);

    }

    /**
     * Called by the filter with its matches. It replaces the contents of true_list_filter rather
     * than the reference and does not redraw by itself; PromotionSearchFliter.publishResults calls
     * notifyDataSetChanged right after.
     */
    public void setList(ArrayList<PromotionListResponseObject> l) {
        true_list_filter.removeAll(true_list_filter);
        true_list_filter.addAll(l);
        if (ShopKeywordSearchFragment.isPromotionAdapter) {
            if (l.isEmpty())
                promotionKeywordSearchFragment.updateLayout(false);
            else
                promotionKeywordSearchFragment.updateLayout(true);
        }
    }

    /**
     * android.widget.Filter runs asynchronously, so the rows change only when results are
     * published, not when this returns.
     */
    public void filterList(String word) {
        promotionSearchFliter.filter(word);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new KeyViewHolder(mInflater.inflate(R.layout.item_promotion, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final PromotionListResponseObject item = true_list_filter.get(position);
        final KeyViewHolder viewHolder = (KeyViewHolder) holder;

        if(!TextUtils.isEmpty(item.image)) {
            // The image path loses its first character before being appended to CMS_URL, for
            // example "/a.png" becomes CMS_URL + "a.png". An empty or null image skips loading, so
            // substring never sees an empty string.
            Glide.with(context).load(CoreData.CMS_URL + item.image.substring(1, item.image.length())).centerCrop().into(viewHolder.promo_img);
        }
        viewHolder.promo_title.setText(TextUtils.isEmpty(item.title) ? "" : item.title);

        viewHolder.promotion_cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SHOP_DINE_PROMO_LIST);
                ShopKeywordSearchFragment.shopDineType = 0;
                getPromotionDetail(item);
            }
        });
    }

    /**
     * context must be a MainActivity or the cast throws ClassCastException. The keyword upload is
     * recorded as "Promotion" before the link opens, and a null info.url makes Uri.parse throw.
     */
    public void getPromotionDetail(PromotionListResponseObject info) {
        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_PROMOTION_DETAIL);
        ((MainActivity) context).uploadRecordSearchKeyword("Promotion", false, "");
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(info.url);
        intent.setData(uri);
        // If no installed activity handles the URI, startActivity throws
        // ActivityNotFoundException.
        context.startActivity(intent);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return true_list_filter.size();
    }

    /**
     * Caches the card, image and title views of one item_promotion row so binding does not look
     * them up again.
     */
    static class KeyViewHolder extends RecyclerView.ViewHolder {
        CardView promotion_cardView;
        ImageView promo_img;
        CustomTextView promo_title;

        public KeyViewHolder(View view) {
            super(view);
            this.promotion_cardView = (CardView) view.findViewById(R.id.promotion_cardView);
            this.promo_img = (ImageView) view.findViewById(R.id.iv_view_promotion_number);
            this.promo_title = (CustomTextView) view.findViewById(R.id.tv_view_promotion_number);
        }
    }

    /**
     * pos indexes the filtered, shown list; a position outside it throws
     * IndexOutOfBoundsException.
     */
    public PromotionListResponseObject getItemFromList(int pos) {
        return true_list_filter.get(pos);
    }
}
