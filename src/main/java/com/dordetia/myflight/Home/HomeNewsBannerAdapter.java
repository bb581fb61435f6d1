/*
 * Supplies the pages of a news carousel, one page per entry in the list. instantiateItem inflates
 * a card, sizes its image from the screen width, loads the full image or thumbnail with Glide and
 * shows only the title. Tapping a page opens the entry's detail URL in a web fragment through the
 * hosting MainActivity, so the context must be that activity. destroyItem removes the same view
 * that instantiateItem returned as the page key.
 */
package com.dordetia.myflight.Home;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.HomeNewsWebFragment;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.DisplayUtil;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.object.PromotionHomeResponseObject;

import java.util.ArrayList;

public class HomeNewsBannerAdapter extends PagerAdapter {
    /**
     * Entries are read by position both when a page is built and again later when it is tapped.
     */
    public ArrayList<PromotionHomeResponseObject.Latest_news_contents> list;
    public Context context;

    public HomeNewsBannerAdapter(Context context, ArrayList<PromotionHomeResponseObject.Latest_news_contents> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so an identity check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View rootView = LayoutInflater.from(this.context).inflate(R.layout.item_view_pager_more_promotion, null);

        ImageView imgNews = (ImageView) rootView.findViewById(R.id.iv_promotion_banner_more);
        CustomTextView tvTitle = (CustomTextView) rootView.findViewById(R.id.tv_view_promotion_banner_title_more);
        CustomTextView tvSubtitle = (CustomTextView) rootView.findViewById(R.id.tv_view_promotion_banner_subtitle_more);
        CustomTextView tvDate = (CustomTextView) rootView.findViewById(R.id.tv_view_promotion_banner_date_more);

        ViewGroup.LayoutParams imgNewsParams = imgNews.getLayoutParams();
        // Width is the screen width less 40 dp, converted to pixels, and height keeps a 4:3 ratio:
        // a 360 dp screen gives a 320 dp by 240 dp image.
        imgNewsParams.width = DisplayUtil.dip2px(this.context, CoreData.SCREEN_WIDTH_DP - 40);
        imgNewsParams.height = imgNewsParams.width*3/4;
        imgNews.setLayoutParams(imgNewsParams);

        tvSubtitle.setVisibility(View.GONE);
        tvDate.setVisibility(View.GONE);
        // Uses the thumbnail only when the full image URL is null or empty.
        if(TextUtils.isEmpty(list.get(position).image)) {
            Glide.with(this.context).load(list.get(position).thumbnail).centerCrop().into(imgNews);
        }else{
            Glide.with(this.context).load(list.get(position).image).centerCrop().into(imgNews);
        }
        imgNews.setContentDescription(list.get(position).title);
        tvTitle.setText(list.get(position).title);

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_THING_YOU_MAG_LIKE_NEWS);
                HomeNewsWebFragment webFragment = new HomeNewsWebFragment();
                Bundle bundle = new Bundle();
                // position is final, so the click reads the entry this page was built for.
                bundle.putString("wb_url", list.get(position).detail);
                bundle.putInt("bottom_bar", -1);
                webFragment.setArguments(bundle);
                ((MainActivity)context).addFragmentWithHideCurrentFragment(webFragment);
            }
        });

        // The view is attached here because PagerAdapter expects instantiateItem to add its page
        // to the container.
        container.addView(rootView);
        return rootView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the inflated layout's root to be a RelativeLayout.
        container.removeView((RelativeLayout) object);
    }
}
