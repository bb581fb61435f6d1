/*
 * Binds rows of a coupon payment result list, each showing the localized coupon name with its
 * count and a status icon. Rows whose isSelectUsed is true get a green tick and no detail link.
 * All other rows get a red close icon and a detail link that passes the entry to the callback's
 * onItemClick.
 */
package com.dordetia.myflight.Coupond.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.object.CouponListEntity;
import com.jakewharton.rxbinding2.view.RxView;
import com.zhy.adapter.recyclerview.wrapper.BaseItemClickCallback;
import com.zhy.adapter.recyclerview.wrapper.CommonAdapter;
import com.zhy.adapter.recyclerview.wrapper.ViewHolder;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class PayConponIssueOccurredAdapter<T> extends CommonAdapter {
    private String lang;
    /**
     * May stay null; detail clicks are then ignored.
     */
    private BaseItemClickCallback<T> callback;

    public PayConponIssueOccurredAdapter(Context context, int layoutId, List<T> datas, String lang) {
        super(context, layoutId, datas);
        this.lang = lang;
    }

    public void setCallback(BaseItemClickCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    protected void convert(ViewHolder holder, Object o, int position) {
        // The entry is cast from mDatas by position, so the list must hold OffersBean items.
        CouponListEntity.OffersBean data = (CouponListEntity.OffersBean) mDatas.get(position);
        // The count is selectCount + 1 only when a same-coupon list exists and selectCount is
        // above 0, otherwise 1; e.g. selectCount 2 gives "3", and selectCount 0 gives "1".
        if (data != null) {
            //填充
            String format = String.format(Locale.getDefault(),
                    mContext.getResources().getString(R.string.coupon_shop_hkd_denomination_count),
                    data.getOffer() != null ? getText(data.getOffer().getName_tc(), data.getOffer().getName_sc(), data.getOffer().getName(), lang) : "",
                    data.getSameCouponList() != null && !data.getSameCouponList().isEmpty() && data.getSelectCount() > 0 ? String.valueOf(data.getSelectCount() + 1) : String.valueOf(1)
            );
            ((CustomTextView) holder.getView(R.id.tv_coupon_name_and_count)).setText(format);
            //查看详情
            IconFontTextView mCouponDetailArror = (IconFontTextView) holder.getView(R.id.tv_coupon_detail_right);
            IconFontTextView mCouponDetailView = (IconFontTextView) holder.getView(R.id.tv_coupon_detail);
            IconFontTextView mCouponPayStatus = (IconFontTextView) holder.getView(R.id.tv_coupon_pay_status);//支付状态
            //使用失败的才显示查看详情
            if (data.isSelectUsed()) {
                mCouponPayStatus.setTextColor(mContext.getResources().getColor(R.color.coupon_shop_green));
                mCouponPayStatus.setText(mContext.getResources().getString(R.string.icon_nike));
                mCouponDetailArror.setVisibility(View.GONE);
                mCouponDetailView.setVisibility(View.GONE);
            } else {
                mCouponPayStatus.setTextColor(mContext.getResources().getColor(R.color.coupon_shop_red));
                mCouponPayStatus.setText(mContext.getResources().getString(R.string.icon_close));
                mCouponDetailArror.setVisibility(View.VISIBLE);
                mCouponDetailView.setVisibility(View.VISIBLE);
                // The tag carries the entry to the click handler, which sends it to onItemClick
                // only if it is an OffersBean.
                mCouponDetailView.setTag(data);
                // Clicks within 500 ms after an accepted one are dropped.
                RxView.clicks(mCouponDetailView)
                        .throttleFirst(500, TimeUnit.MILLISECONDS)
                        .subscribe(o1 -> {
                            if (mCouponDetailView.getTag() != null && mCouponDetailView.getTag() instanceof CouponListEntity.OffersBean) {
                                if (callback != null) {
                                    CouponListEntity.OffersBean bean = (CouponListEntity.OffersBean) mCouponDetailView.getTag();
                                    callback.onItemClick((T) bean);
                                }
                            }
                        });
            }
        }
    }

    /**
     * Same language rule as the other coupon adapters, but the raw value is returned, which may be
     * null or empty.
     */
    private String getText(String language_tc, String language_sc, String language_en, String language) {
        if (TextUtils.equals(language, "tc")) {
            //繁体
            return language_tc;
        } else if (TextUtils.equals(language, "sc")) {
            //简体
            return language_sc;
        } else {
            //英文
            return language_en;
        }
    }
}
