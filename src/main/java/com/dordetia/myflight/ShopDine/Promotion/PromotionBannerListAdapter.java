/*
 * Pages promotion banners through a PagerAdapter. Each page is inflated on demand with its title
 * and a Glide-loaded banner image, added to the container, and removed again in destroyItem. The
 * page view itself is the key object that isViewFromObject compares against. Taps on the image
 * report the page position to the listener set through setOnItemClickListener, and getBannerUrl
 * lets the caller look up that page's link.
 */
package com.dordetia.myflight.ShopDine.Promotion;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.object.PromotionHomeResponseObject;

import java.util.List;

class PromotionBannerListAdapter extends PagerAdapter {
    public Context context;


    /**
     * Receives the position of the page whose banner image was tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener=onItemClickListener;
    }


    public  List<PromotionHomeResponseObject.PromotionContent> mPromotionBannerList;

    public PromotionBannerListAdapter(Context context, List<PromotionHomeResponseObject.PromotionContent> mPromotionList){
        this.context=context;
        this.mPromotionBannerList=mPromotionList;
    }


    @Override
    public int getCount() {
        return mPromotionBannerList == null ? 0 : mPromotionBannerList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view==object;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        View view= LayoutInflater.from(context).inflate(R.layout.item_view_pager_promotion_home,null);
        ImageView imageView=view.findViewById(R.id.iv_promotion_banner);
        CustomTextView promotion_banner_title=view.findViewById(R.id.tv_view_promotion_banner_title);
        // The image width is the full screen width and its height is three quarters of that,
        // giving a 4:3 frame; a 1080 px screen gives 1080 × 810.
        ViewGroup.LayoutParams params= imageView.getLayoutParams();
        params.width= CoreData.SCREEN_WIDTH_PIXEL;
        params.height=params.width *3 /4;
        imageView.setLayoutParams(params);

        promotion_banner_title.setText(mPromotionBannerList.get(position).title);

        // centerCrop fills the fixed 4:3 frame, cutting off whatever part of the banner does not
        // fit.
        Glide.with(context)
                .load(mPromotionBannerList.get(position).banner)
                .centerCrop()
                .into(imageView);

        // Only the image reacts to taps, not the title, and the tap passes on the position this
        // page was built for.
        imageView.setOnClickListener(view1 -> {
            onItemClickListener.onItemClick(position);
        });

        container.addView(view);
        return view;
    }

    /**
     * The position is expected to be a valid page index, as given to the click listener.
     */
    public String getBannerUrl(int position){
        if(mPromotionBannerList!=null){
            return mPromotionBannerList.get(position).url;
        }else{
            return "";
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
