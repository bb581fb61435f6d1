/*
 * Binds promotion rows for a RecyclerView through the CommonAdapter base, which holds the rows in
 * mDatas and calls convert for each one. Each row shows the promotion title and, when one is set,
 * an image fetched from the CMS domain. updateList swaps in a new list, and getItemFromList gives
 * bounds-checked access to it.
 */
package com.dordetia.myflight.ShopDine.Promotion;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.object.PromotionListResponseObject;
import com.zhy.adapter.recyclerview.wrapper.CommonAdapter;
import com.zhy.adapter.recyclerview.wrapper.ViewHolder;

import java.util.List;

public class PromotionListAdapter<T> extends CommonAdapter{
    public PromotionListAdapter(Context context, int layoutId, List datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, Object item, int pos) {
        // Rows are read from mDatas by position rather than through item, and each must be a
        // PromotionListResponseObject.
        PromotionListResponseObject promotion = (PromotionListResponseObject) mDatas.get(pos);

        // The first character of the image path is dropped before it is joined to the domain, so
        // "/img/a.png" becomes the domain followed by "img/a.png".
        if (!TextUtils.isEmpty(promotion.image)) {
            Glide.with(mContext)
                    .load(Environment.DOMAIN_API_CMS() + promotion.image.substring(1))
                    .centerCrop()
                    .into((ImageView) holder.getView(R.id.iv_view_promotion_number));
        } else {
            // Clearing also cancels a load still pending from the row's earlier promotion.
            Glide.clear((View) holder.getView(R.id.iv_view_promotion_number));
        }

        ((TextView) holder.getView(R.id.tv_view_promotion_number)).setText(TextUtils.isEmpty(promotion.title) ? "" : promotion.title);

        // The top spacer shows only above the first row.
        holder.getView(R.id.v_view_promotion_top_padding).setVisibility(pos == 0 ? View.VISIBLE : View.GONE);

    }

    public void updateList(List<T> datas) {
        // The new list replaces the old reference rather than being copied, and all rows are
        // redrawn.
        mDatas = datas;
        notifyDataSetChanged();
    }

    public T getItemFromList (int index){
        // Returns null when there is no list or when the index is outside 0 to size - 1.
        if (mDatas!=null&&index>=0&&index<mDatas.size()){
            return (T) mDatas.get(index);
        } else {
            return null;
        }
    }
}
