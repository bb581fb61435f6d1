/*
 * Binds coupon offer entries into list rows. Each row takes a single or multi-coupon height and
 * background depending on whether the entry has a same-coupon list, then gets its face value,
 * localized name and description, and a date line that depends on its status. When the adapter is
 * active (the selection screen), binding also marks new and expiring-soon coupons and dims
 * conditional coupons other than the one held in conditionCouponId. It also wires the select
 * button, the count badge and the background to the CouponCallback. The callback and
 * conditionCouponId are read again inside the click handlers, so changing them affects rows that
 * are already bound; changing the day thresholds only shows after a rebind.
 */
package com.dordetia.myflight.Coupond.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.DateUtils;
import com.dordetia.myflight.Utils.LayoutUtils;
import com.dordetia.myflight.Utils.StringUtils;
import com.dordetia.myflight.Utils.object.CouponListEntity;
import com.jakewharton.rxbinding2.view.RxView;
import com.zhy.adapter.recyclerview.wrapper.BaseItemClickCallback;
import com.zhy.adapter.recyclerview.wrapper.CommonAdapter;
import com.zhy.adapter.recyclerview.wrapper.ViewHolder;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Items in mDatas are cast to CouponListEntity.OffersBean whatever T is, so the list must hold
 * that type.
 */
public class CouponAdapter<T> extends CommonAdapter {
    /**
     * Pixel heights worked out once from 175dp (multi) and 160dp (single) for the current screen
     * density.
     */
    private int multiCouponHeight;
    private int singleCouponHeight;
    private String lang;
    /**
     * When false, every row is covered by the half-transparent overlay and the select controls are
     * hidden.
     */
    private boolean isActive;
    private CouponCallback<T> callback;
    /**
     * Milliseconds in one day (86,400,000); multiplied by the day thresholds below.
     */
    private long oneDayTime;
    private int mNewCondition = 3;//优惠券新券设定天数
    private int mExpireCondition = 3;//优惠券即将过期设定天数
    /**
     * -1 means no conditional coupon is locked; any other value is the id of the one conditional
     * coupon that may still be used or opened.
     */
    private long conditionCouponId = -1;

    public CouponAdapter(Context context, int layoutId, List<T> datas, String lang, boolean isAvtive) {
        super(context, layoutId, datas);
        this.lang = lang;
        this.singleCouponHeight = LayoutUtils.getDpAsPixel(context, 160);
        this.multiCouponHeight = LayoutUtils.getDpAsPixel(context, 175);
        this.isActive = isAvtive;
        // 24 * 3600 * 1000 = 86,400,000, which still fits in an int before it is widened to long.
        this.oneDayTime = 24 * 3600 * 1000;
    }


    /**
     * Read only while binding, so rows already on screen keep their "new" badge until they are
     * bound again.
     */
    public void setNewCondition(int mNewCondition) {
        this.mNewCondition = mNewCondition;
    }

    public void setExpireCondition(int mExpireCondition) {
        this.mExpireCondition = mExpireCondition;
    }


    public void setCallback(CouponCallback<T> callback) {
        this.callback = callback;
    }

    /**
     * Checked both while binding (overlay) and at click time (select and background handlers).
     */
    public void setConditionCouponId(long conditionCouponId) {
        this.conditionCouponId = conditionCouponId;
    }

    @Override
    protected void convert(ViewHolder holder, Object o, int position) {
        // The item is fetched by position from mDatas rather than taken from the o parameter.
        CouponListEntity.OffersBean bean = (CouponListEntity.OffersBean) mDatas.get(position);
        CustomTextView mCouponDenominationView = (CustomTextView) holder.getView(R.id.tv_coupon_denomination);//优惠券面值
        CustomTextView mCouponTypeView = (CustomTextView) holder.getView(R.id.tv_coupon_type);//优惠券类型
        CustomTextView mOfferUsageView = (CustomTextView) holder.getView(R.id.tv_coupon_usage);//优惠券使用范围
        CustomTextView mCouponPeriodValidityView = (CustomTextView) holder.getView(R.id.tv_coupon_period_of_validity);//优惠券有效期
        CustomTextView mTouponExpiringSoonView = (CustomTextView) holder.getView(R.id.tv_expiring_soon);//即将过期
        CustomTextView mCouponNewView = (CustomTextView) holder.getView(R.id.tv_coupon_new);//新券
        View mActiveView = holder.getView(R.id.halft_transparent_view);//半透明
        // Default overlay state; in active mode it is worked out again further down for
        // conditional coupons.
        mActiveView.setVisibility(!isActive ? View.VISIBLE : View.GONE);
        CustomTextView mCouponCountView = (CustomTextView) holder.getView(R.id.tv_coupon_amount);//优惠券数量
        AppCompatImageView mCouponBackgroundView = (AppCompatImageView) holder.getView(R.id.iv_coupond_cash);//优惠券背景
        LinearLayout mCouponSelectLayout = (LinearLayout) holder.getView(R.id.ll_coupon_select);
        mCouponSelectLayout.setVisibility(isActive ? View.VISIBLE : View.GONE);
        boolean isMulti;
        // A non-empty same-coupon list means the row stands for several identical coupons.
        if (bean.getSameCouponList() != null && !bean.getSameCouponList().isEmpty()) {
            isMulti = true;
            //显示的是多券
            RelativeLayout.LayoutParams backgroundLayoutParams = (RelativeLayout.LayoutParams) mCouponBackgroundView.getLayoutParams();
            // The existing LayoutParams are changed in place, so both branches must set the height
            // or a recycled row would keep the previous one.
            backgroundLayoutParams.height = multiCouponHeight;
            RelativeLayout.LayoutParams activeBackgroundLayoutParams = (RelativeLayout.LayoutParams) mActiveView.getLayoutParams();
            activeBackgroundLayoutParams.height = multiCouponHeight;
            //优惠序数量
            String unit = String.valueOf(bean.getSameCouponList().size() + 1);//数量
            String sourceString = mContext.getResources().getString(R.string.coupon_shop_order_coupon_amount);//多券提示
            String mustString = String.format(Locale.getDefault(), sourceString, unit);//目标字符串
            // The position of the count inside the formatted text splits it into three spans: the
            // prefix at 12dp, the count at 21dp and the suffix at 12dp.
            int startIndex = mustString.indexOf(unit);
            SpannableString builder = new SpannableString(mustString);//设置字符串样式
            //前半串
            AbsoluteSizeSpan altSizeSpan12 = new AbsoluteSizeSpan(12, true);
            builder.setSpan(altSizeSpan12, 0, startIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            //数量
            AbsoluteSizeSpan altSizeSpan21 = new AbsoluteSizeSpan(21, true);
            builder.setSpan(altSizeSpan21, startIndex, startIndex + unit.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            //后半串
            AbsoluteSizeSpan altSizeSpan12Last = new AbsoluteSizeSpan(12, true);
            builder.setSpan(altSizeSpan12Last, startIndex + unit.length(), mustString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mCouponCountView.setText(builder);
        } else {
            isMulti = false;
            RelativeLayout.LayoutParams backgroundLayoutParams = (RelativeLayout.LayoutParams) mCouponBackgroundView.getLayoutParams();
            backgroundLayoutParams.height = singleCouponHeight;
            RelativeLayout.LayoutParams activeBackgroundLayoutParams = (RelativeLayout.LayoutParams) mActiveView.getLayoutParams();
            activeBackgroundLayoutParams.height = singleCouponHeight;
            // Cleared so a recycled row does not show a stale multi-coupon count.
            mCouponCountView.setText("");
        }

        //加载优惠券数据
        if (bean.getOffer() != null) {
            CouponListEntity.OfferBean offer = bean.getOffer();
            // When StringUtils.isInteger accepts the value it is shown without decimals, otherwise
            // with two in the default locale; e.g. 12.5 becomes "HK$12.50".
            mCouponDenominationView.setText(String.valueOf("HK$" + (StringUtils.isInteger(offer.getFaceValue()) ? (int) offer.getFaceValue() : String.format("%.2f", offer.getFaceValue()))));//面值
            //设置背景类型
            if (offer.getCouponNature() != null) {
                RequestManager with = Glide.with(mContext);
                // Conditional coupons get green backgrounds, and all other coupons get blue.
                if (offer.getCouponNature().isConditionalOffer()) {//是否是条件优惠券
                    int drawableId;
                    if (isMulti) {
                        //多券 绿色
                        drawableId = R.drawable.multi_coupon_green;
                    } else {
                        //单券 绿色
                        drawableId = R.drawable.single_coupon_cash_green;
                    }
                    with.load(drawableId).into(mCouponBackgroundView);
                } else {
                    //非条件优惠券
                    int drawableId;
                    if (isMulti) {
                        //多券 蓝色
                        drawableId = R.drawable.multi_coupon_blue;
                    } else {
                        //单券 蓝色
                        drawableId = R.drawable.single_coupon_cash_blue;
                    }
                    with.load(drawableId).into(mCouponBackgroundView);
                }
            } else {
                // A missing coupon nature is treated like a non-conditional coupon: blue
                // background.
                int drawableId;
                if (isMulti) {
                    //多券 蓝色
                    drawableId = R.drawable.multi_coupon_blue;
                } else {
                    //单券 蓝色
                    drawableId = R.drawable.single_coupon_cash_blue;
                }
                Glide.with(mContext).load(drawableId).into(mCouponBackgroundView);
            }
            // The name and description text are picked by lang through setText below.
            setText(mCouponTypeView, offer.getName_tc(), offer.getName_sc(), offer.getName(), lang);//优惠券类型
            setText(mOfferUsageView, offer.getDescription_tc(), offer.getDescription_sc(), offer.getDescription(), lang);//适用范围
        } else {
            // Cleared so a recycled row does not keep the previous coupon's text.
            mCouponDenominationView.setText("");
            mCouponTypeView.setText("");
            mOfferUsageView.setText("");
        }

        //加载有效期信息
        if (TextUtils.equals(bean.getStatus(), "Used")) {//以使用
            Date date = new Date(bean.getRedeemedDate());
            String useString = mContext.getResources().getString(R.string.coupon_shop_used_on_date);
            String useFinalString = String.format(Locale.getDefault(), useString, DateUtils.converToBookParkingDetailDate(date, mContext));
            mCouponPeriodValidityView.setText(TextUtils.isEmpty(useFinalString) ? "" : useFinalString);
        } else if (TextUtils.equals(bean.getStatus(), "Expired")) {//以过期
            Date date = new Date(bean.getExpireDate());
            String expireString = mContext.getResources().getString(R.string.coupon_shop_expired_on_date);
            String expireFinalString = String.format(Locale.getDefault(), expireString, DateUtils.converToBookParkingDate(date, mContext));
            mCouponPeriodValidityView.setText(TextUtils.isEmpty(expireFinalString) ? "" : expireFinalString);
        } else {
            Date date = new Date(bean.getExpireDate());
            String validString = mContext.getResources().getString(R.string.coupon_shop_valie_till_date);
            String validFinalString = String.format(Locale.getDefault(), validString, DateUtils.converToBookParkingDate(date, mContext));
            mCouponPeriodValidityView.setText(TextUtils.isEmpty(validFinalString) ? "" : validFinalString);
        }


        //下面的处理都是在选择优惠券的页面方法
        long currentTime = DateUtils.getSystemHKTime();
        // Everything inside this block applies only to the selection screen.
        if (isActive) {
            //处理条件券 只有跟选中的id不同的才需要半透明操作
            if (bean.getOffer() != null && bean.getOffer().getCouponNature() != null
                    && bean.getOffer().getCouponNature().isConditionalOffer()) {
                // Dimmed only when a conditional coupon is locked and this row is a different one;
                // with nothing locked (-1) every conditional coupon stays clear.
                if (conditionCouponId != -1 && conditionCouponId != bean.getId()) {
                    mActiveView.setVisibility(View.VISIBLE);
                } else {
                    mActiveView.setVisibility(View.GONE);
                }
            } else {
                mActiveView.setVisibility(View.GONE);
            }
            //处理即将过期的文字显示
            mTouponExpiringSoonView.setVisibility(bean.getExpireDate() - currentTime < oneDayTime * mExpireCondition ? View.VISIBLE : View.GONE);
            //处理领取的时间在多少天 不足设定天数就算是新的
            mCouponNewView.setVisibility(currentTime - Long.parseLong(bean.getClaimedDate()) < oneDayTime * mNewCondition ? View.VISIBLE : View.GONE);
            //处理选择逻辑
            IconFontTextView mCouponSelectView = (IconFontTextView) holder.getView(R.id.tv_coupon_select);//优惠券选择文字
            CustomTextView mCouponSelectCountView = (CustomTextView) holder.getView(R.id.tv_coupon_select_count);//多券选择数量
            //用于设置文字----
            mCouponSelectView.setText(bean.isChecked() ? mContext.getResources().getString(R.string.icon_nike) : mContext.getResources().getString(R.string.coupon_shop_use));
            //根据条件判断是否为多券
            if (bean.isChecked() && bean.getSameCouponList() != null && !bean.getSameCouponList().isEmpty()) {//选中且同一面值里面有其他同样的优惠券 需要显示次数
                mCouponSelectCountView.setVisibility(View.VISIBLE);
                mCouponSelectCountView.setText(String.valueOf(bean.getSelectCount() + 1));
            } else {
                mCouponSelectCountView.setVisibility(View.GONE);
            }
            // The bean is stored on the view so the listener works on whatever entry was bound
            // last.
            mCouponSelectView.setTag(bean);
            mCouponSelectView.setOnClickListener(v -> {
                if (callback != null && v.getTag() != null
                        && v.getTag() instanceof CouponListEntity.OffersBean) {
                    // If the label still reads "use", the click selects (true); if it shows the
                    // tick, the click deselects (false).
                    boolean isSelected = TextUtils.equals(mContext.getResources().getString(R.string.coupon_shop_use), mCouponSelectView.getText());
                    CouponListEntity.OffersBean offer = (CouponListEntity.OffersBean) v.getTag();
                    // While a conditional coupon is locked, only that coupon or non-conditional
                    // coupons can toggle; clicks on other conditional coupons do nothing.
                    if (conditionCouponId != -1) {//已经有选择过 (锁定状态)
                        if (conditionCouponId == offer.getId()) {//选择的是已经锁定的券
                            // Only the bean's flag changes here; the label changes when the row is
                            // bound again.
                            offer.setChecked(isSelected);
                            callback.onSelectClick((T) offer, isSelected);
                        } else {
                            //不是锁定状态
                            //并非条件券是可以选
                            if (!offer.getOffer().getCouponNature().isConditionalOffer()) {
                                offer.setChecked(isSelected);
                                callback.onSelectClick((T) offer, isSelected);
                            }
                        }
                    } else {//没有选中的(没有锁定)
                        offer.setChecked(isSelected);
                        callback.onSelectClick((T) offer, isSelected);
                    }
                }
            });
            // The count badge forwards clicks only for multi-coupon rows.
            if (isMulti) {
                mCouponSelectCountView.setTag(bean);
                mCouponSelectCountView.setOnClickListener(v -> {
                    if (callback != null && v.getTag() != null
                            && v.getTag() instanceof CouponListEntity.OffersBean) {
                        CouponListEntity.OffersBean data = (CouponListEntity.OffersBean) v.getTag();
                        callback.onCouponCountClick((T) data);
                    }
                });
            }
            // The background tag is set only in active mode; if no OffersBean tag is present, the
            // background handler below ignores the click.
            mCouponBackgroundView.setTag(bean);
            //处理逻辑结束
        }

        // throttleFirst drops any clicks within 100 ms after an accepted one.
        RxView.clicks(mCouponBackgroundView)
                .throttleFirst(100, TimeUnit.MILLISECONDS)
                .subscribe(o1 -> {
                    if (callback != null
                            && mCouponBackgroundView.getTag() != null
                            && mCouponBackgroundView.getTag() instanceof CouponListEntity.OffersBean) {
                        CouponListEntity.OffersBean data = (CouponListEntity.OffersBean) mCouponBackgroundView.getTag();
                        // Conditional coupons open only when none is locked or when it is the
                        // locked one; non-conditional coupons always open.
                        if (data.getOffer().getCouponNature().isConditionalOffer()) {//条件券
                            if (conditionCouponId == -1) {//在没有选择的情况下
                                callback.onItemClick((T) data);
                            } else if (data.getId() == conditionCouponId) {//的条件券是同一张
                                callback.onItemClick((T) data);
                            }
                        } else {//非条件券
                            callback.onItemClick((T) data);
                        }
                    }
                });
        // The overlay forwards onItemClick without the conditional-lock check used for the
        // background.
        mActiveView.setTag(bean);
        RxView.clicks(mActiveView)
                .throttleFirst(100, TimeUnit.MILLISECONDS)
                .subscribe(o1 -> {
                    if (callback != null
                            && mActiveView.getTag() != null
                            && mActiveView.getTag() instanceof CouponListEntity.OffersBean) {
                        CouponListEntity.OffersBean data = (CouponListEntity.OffersBean) mActiveView.getTag();
                        callback.onItemClick((T) data);
                    }
                });
    }

    /**
     * 设置具体显示的文字
     *
     * @param tvName
     * @param language
     */
    private void setText(CustomTextView tvName, String language_tc, String language_sc, String language_en, String language) {
        if (tvName != null) {
            if (TextUtils.equals(language, "tc")) {
                //繁体
                tvName.setText(TextUtils.isEmpty(language_tc) ? "" : language_tc);
            } else if (TextUtils.equals(language, "sc")) {
                //简体
                tvName.setText(TextUtils.isEmpty(language_sc) ? "" : language_sc);
            } else {
                //英文
                tvName.setText(TextUtils.isEmpty(language_en) ? "" : language_en);
            }
        }
    }

    /**
     * Replaces the list reference and rebinds every row.
     */
    public void notifyData(List<CouponListEntity.OffersBean> datas) {
        this.mDatas = datas;
        notifyDataSetChanged();
    }

    /**
     * Extends the base item click with the select toggle and the multi-coupon count click.
     */
    public interface CouponCallback<T> extends BaseItemClickCallback<T> {
        void onSelectClick(T couponData, boolean isSelect);

        void onCouponCountClick(T couponData);
    }
}
