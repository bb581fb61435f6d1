/*
 * Pages through promotion banners, inflating a fresh card per page with the title and a
 * Glide-loaded, centre-cropped image sized from the screen width. Tapping a card logs an analytics
 * event and, when the entry has a non-empty url, opens it with an ACTION_VIEW intent. The inflated
 * view is both added to the container and returned as the page key, which isViewFromObject
 * compares by identity and destroyItem removes.
 */
package com.dordetia.myflight.Home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.DisplayUtil;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.object.PromotionHomeResponseObject;

import java.util.List;

public class HomePromotionBannerAdapter extends PagerAdapter {
    public Context context;
    public List<PromotionHomeResponseObject.PromotionContent> list;

    public HomePromotionBannerAdapter(Context context, List<PromotionHomeResponseObject.PromotionContent> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        View viewLayout = LayoutInflater.from(context).inflate(R.layout.item_view_pager_more_promotion, null);

        ImageView promotionBanner = (ImageView) viewLayout.findViewById(R.id.iv_promotion_banner_more);
        CustomTextView promotionTitle = (CustomTextView) viewLayout.findViewById(R.id.tv_view_promotion_banner_title_more);
        CustomTextView promotionSubtitle = (CustomTextView) viewLayout.findViewById(R.id.tv_view_promotion_banner_subtitle_more);
        CustomTextView promotionDate = (CustomTextView) viewLayout.findViewById(R.id.tv_view_promotion_banner_date_more);

        // Width is the screen width in dp less 40 dp, converted to pixels, and the height keeps a
        // 4:3 ratio with integer division; if the width comes to 841 px, the height is 841 * 3 / 4
        // = 630 px.
        ViewGroup.LayoutParams layoutParams = promotionBanner.getLayoutParams();
        layoutParams.width = DisplayUtil.dip2px(context, CoreData.SCREEN_WIDTH_DP - 40.0F);
        layoutParams.height = (layoutParams.width * 3) / 4;
        promotionBanner.setLayoutParams(layoutParams);

        promotionTitle.setText(list.get(position).title);
        // The subtitle is left untouched, and the date is hidden with INVISIBLE, so it still takes
        // up its space in the layout.
        promotionDate.setVisibility(View.INVISIBLE);
        Glide.with(context).load(list.get(position).banner).centerCrop().into(promotionBanner);
        promotionBanner.setContentDescription(list.get(position).title);

        viewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_THING_YOU_MAG_LIKE_PROMOTION);
                // The list is checked again at tap time because it is a public field that can be
                // changed or reassigned after the card was built; an entry without url only logs
                // the event.
                if (list != null && list.size() > position && list.get(position) != null &&
                        !TextUtils.isEmpty(list.get(position).url)) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(list.get(position).url));
                    context.startActivity(intent);
                }
            }
        });

        // The adapter attaches the view itself, since it was inflated without a parent.
        container.addView(viewLayout);
        return viewLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the inflated layout's root view to be a RelativeLayout.
        container.removeView((RelativeLayout) object);
    }
}
