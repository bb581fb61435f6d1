/*
 * Binds one summary row per coupon entry: the localized name with a count, and a total price equal
 * to the count times the face value.
 */
package com.dordetia.myflight.Coupond.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.StringUtils;
import com.dordetia.myflight.Utils.object.CouponListEntity;
import com.zhy.adapter.recyclerview.wrapper.CommonAdapter;
import com.zhy.adapter.recyclerview.wrapper.ViewHolder;

import java.util.List;
import java.util.Locale;

public class PayCouponListAdapter<T> extends CommonAdapter {
    private String lang;

    public PayCouponListAdapter(Context context, int layoutId, List<T> datas, String lang) {
        super(context, layoutId, datas);
        this.lang = lang;
    }

    @Override
    protected void convert(ViewHolder holder, Object o, int position) {
        CouponListEntity.OffersBean couponData = (CouponListEntity.OffersBean) mDatas.get(position);
        if (couponData != null) {
            // Defaults used when the entry has no offer: a face value of 0 and an empty name.
            double faceValue = 0;
            String couponName = "";
            if (couponData.getOffer() != null) {
                faceValue = couponData.getOffer().getFaceValue();
                // "sc" picks the simplified name, "tc" the traditional name, and anything else the
                // English name.
                couponName = TextUtils.equals(lang, "sc")
                        ? couponData.getOffer().getName_sc()
                        : TextUtils.equals(lang, "tc")
                        ? couponData.getOffer().getName_tc()
                        : couponData.getOffer().getName();
            }
            //计算总数
            int counponCount = 1;
            // Selected duplicates are added only when a same-coupon list exists; e.g. selectCount
            // 2 gives a count of 3.
            if (couponData.getSameCouponList() != null && !couponData.getSameCouponList().isEmpty()) {
                counponCount += couponData.getSelectCount();
            }
            //设置优惠券名称以及数量
            String format = String.format(Locale.getDefault(),
                    mContext.getResources().getString(R.string.coupon_shop_hkd_denomination_count),
                    couponName, String.valueOf(counponCount)
            );
            ((CustomTextView) holder.getView(R.id.tv_coupon_name_and_count)).setText(format);
            //设置价格
            CustomTextView mCouponDenomination = (CustomTextView) holder.getView(R.id.tv_coupon_denomination_count);
            // isInteger is checked on the face value, not the total; e.g. 3 × 20.0 shows "$60"
            // when accepted, and 3 × 12.5 shows "$37.50".
            mCouponDenomination.setText("$" + (StringUtils.isInteger(faceValue) ? (int) (counponCount * faceValue) : String.format("%.2f", counponCount * faceValue)));
        }
    }
}
