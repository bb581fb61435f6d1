/*
 * Binds promotion items into CommonAdapter rows, each with a CMS image, a title and a top padding
 * view that only the first row shows. updateList swaps the backing list and redraws every row, and
 * getItemFromList is a bounds-checked lookup that returns null instead of throwing.
 */
package com.dordetia.myflight.ShopDine.Promotion;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.object.PromotionListResponseObject;
import com.zhy.adapter.recyclerview.wrapper.CommonAdapter;
import com.zhy.adapter.recyclerview.wrapper.ViewHolder;

import java.util.List;

public class PromotionListAdapterB<T> extends CommonAdapter {

    public PromotionListAdapterB(Context context, int layoutId, List datas) {
        super(context,layoutId,datas);
    }

    @Override
    protected void convert(ViewHolder viewHolder, Object item, int position) {
        // Items are read from mDatas and cast to PromotionListResponseObject whatever T is, so the
        // list must hold only those.
        final PromotionListResponseObject obj = (PromotionListResponseObject) mDatas.get(position);
        if(!TextUtils.isEmpty(obj.image)) {
            Glide.with(mContext).load(CoreData.CMS_URL + obj.image.substring(1, obj.image.length())).centerCrop().into((ImageView) viewHolder.getView(R.id.iv_view_promotion_number));
        } else {
            // Loading a null model clears the view, so a recycled row does not keep the previous
            // row's picture.
            Glide.with(mContext).load((String) null).into((ImageView) viewHolder.getView(R.id.iv_view_promotion_number));
        }
        ((TextView) viewHolder.getView(R.id.tv_view_promotion_number)).setText(TextUtils.isEmpty(obj.title)?"":obj.title);
        // Only the row at position 0 shows the top padding.
        viewHolder.getView(R.id.v_view_promotion_top_padding).setVisibility(position == 0 ? View.VISIBLE : View.GONE);
    }

    public void updateList(List<T> list) {
        // The caller's list is kept by reference, so later changes to it appear after the next
        // notify.
        this.mDatas = list;
        notifyDataSetChanged();
    }

    public T getItemFromList(int position) {
        // Returns null for a null list or a position outside 0..size-1, for example position 3 in
        // a list of 3 items.
        return mDatas == null ? null : ( position < 0 || position >= mDatas.size() ? null : (T) mDatas.get(position));
    }
}
