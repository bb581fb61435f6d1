/*
 * Builds a screen with three sections. Two are banner pagers for news and promotions, filled from
 * a CMS home-info request. The third is a row of art and culture tiles, filled from the map SDK's
 * asynchronous JSON reply. setView must find the views and size the pagers before onCreateView
 * starts both loads, because the callbacks write straight into those views. The news and promotion
 * containers are made visible only once usable data arrives. The art list is kept in a static
 * field, shared with ArtCultureFragment, and each tile opens a detail fragment for its index.
 * Pending handler messages are cleared in onStop.
 */
package com.dordetia.myflight.Home;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dordetia.myflight.ArtCulture.ArtCultureDetailFragment;
import com.dordetia.myflight.ArtCulture.ArtCultureFragment;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._AbstractFragment;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.DisplayUtil;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.LogUtils;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.object.ArtCultureObject;
import com.dordetia.myflight.Utils.object.PromotionHomeResponseObject;
import com.fensara.mapsdk.external.JSONResponseCallback;
import com.fensara.mapsdk.external.PMPMapSDK;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MoreSectionFragment extends _AbstractFragment {
    View V;
    LinearLayout ll_news, ll_promotion, llArtCul;
    ViewPager vp_news, vp_promotion;
    TabLayout tl_news, tl_promotion;
    Handler updateContentHandler, newsUpdateContentHandler;
    HomePromotionBannerAdapter homePromotionBannerAdapter;
    HomeNewsBannerAdapter homeNewsBannerAdapter;
    /**
     * c is the container's context from onCreateView and is used for preference writes, inflation
     * and Glide. mContext is the activity, set in onCreate, and is cast to MainActivity for
     * navigation and the loading dialog.
     */
    Context c, mContext;
    /**
     * Because it is static, the last list parsed by any instance stays available after this
     * fragment is gone.
     */
    public static ArrayList<ArtCultureObject.ArtCultureDetailObject> list;
    IconFontTextView back_btn;
    CustomTextView tv_a_c_title;
    static int i;
    static int j;
    /**
     * Rebuilt on each setArtCulLL call, it holds the clickable layout of every tile in the order
     * the tiles are added.
     */
    ArrayList<LinearLayout> llArrList;
    /**
     * Index of the tile tapped most recently.
     */
    int position;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(false);
        // Set here in onCreate, which runs before onCreateView, so setView can already use it for
        // sizes and resources.
        mContext = getActivity();
    }

    @Override
    protected int setTopToolBar() {
        return CoreData.TOPBAR_HIDE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        V = inflater.inflate(R.layout.fragment_more_section, container, false);
        c = container.getContext();
        setView(V);
        getPromotion();
        getArtCulture();
        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_THING_YOU_MAG_LIKE);
        return V;
    }

    public void setView(View v) {
        back_btn = (IconFontTextView) v.findViewById(R.id.iv_fragment_more_section);
        ll_news = (LinearLayout) v.findViewById(R.id.ll_fragmeent_more_section_news);
        vp_news = (ViewPager) v.findViewById(R.id.vp_fragment_more_section_news);
        // The pager height is three quarters of (screen width minus 40 dp) converted to pixels,
        // plus 65 dp. For example, if dip2px returns 640 for 320 dp and 130 for 65 dp, the height
        // is 480 + 130 = 610 px.
        vp_news.getLayoutParams().height = DisplayUtil.dip2px(mContext, CoreData.SCREEN_WIDTH_DP - 40) * 3 / 4 + DisplayUtil.dip2px(mContext, 65);
        tl_news = (TabLayout) v.findViewById(R.id.tl_fragment_more_section_news);

        ll_promotion = (LinearLayout) v.findViewById(R.id.ll_fragmeent_more_section_promotion);
        vp_promotion = (ViewPager) v.findViewById(R.id.vp_fragment_more_section_promotion);
        // This uses the same sizing as the news pager, so both banner sections have the same
        // height.
        vp_promotion.getLayoutParams().height = DisplayUtil.dip2px(mContext, CoreData.SCREEN_WIDTH_DP - 40) * 3 / 4 + DisplayUtil.dip2px(mContext, 65);
        tl_promotion = (TabLayout) v.findViewById(R.id.tl_fragment_more_section_promotion);

        llArtCul = (LinearLayout) v.findViewById(R.id.ll_fragment_more_art_cul);


        tv_a_c_title = (CustomTextView) v.findViewById(R.id.more_section_textView4);
        // The section title is the first entry of the menu_main_enjoy string array.
        tv_a_c_title.setText(getResources().getStringArray(R.array.menu_main_enjoy)[0]);

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_THING_YOU_MAG_LIKE_ARROW);
                if (mContext != null) {
                    ((MainActivity)mContext).removeTopFragment();
                }
            }
        });
        back_btn.setCustomContentDescription(mContext.getResources().getString(R.string.cancel));
    }

    public void getPromotion() {
        Map<String, String> params = new HashMap<String, String>(); // parameter
        params.put("lang", LocaleManger.getCurrentLanguage(mContext,0));
        params.put("device", "android");
        String url = Environment.DOMAIN_API_CMS() + "api/getHomeInfo";

        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
        Call<PromotionHomeResponseObject> call = api.GET_PROMOTION_HOME(url, params);
        call.enqueue(new Callback<PromotionHomeResponseObject>() {
            @Override
            public void onResponse(Call<PromotionHomeResponseObject> call, Response<PromotionHomeResponseObject> response) {
                // Retrofit gives a null body for an error status or an empty reply. Then, as for a
                // body without a result, neither section is filled.
                PromotionHomeResponseObject result = response.body();
                if (result == null || result.result == null) {
                    return;
                }
                // These three show flags are stored from every non-empty result before either
                // section is filled, using the container context.
                SharedPreferencesUtils.setWeatherShowOrNot(c,result.result.enable_weather);
                SharedPreferencesUtils.setBaggageShowOrNot(c,result.result.enable_baggage);
                SharedPreferencesUtils.setTransportShowOrNot(c,result.result.enable_transport);
                // Promotions are set first. setNews can return early without affecting the
                // promotion section.
                setPromotion(result);
                setNews(result);
            }

            @Override
            public void onFailure(Call<PromotionHomeResponseObject> call, Throwable t) {

            }
        });
    }

    public void setNews(PromotionHomeResponseObject result) {
        ArrayList array = new ArrayList<>();
        // If the news contents are null, the news section is left as it is.
        if (result.result.latest_news.contents == null) {
            return;
        }
        for(int i = 0; i < result.result.latest_news.contents.size(); i++){
            // Only items with both hide_image and hide_title equal to "0" are kept. For example,
            // three items with hide_image "0", "1", "0" and hide_title all "0" keep only the first
            // and third.
            if (result.result.latest_news.contents.get(i).hide_image.equals("0")
                    && result.result.latest_news.contents.get(i).hide_title.equals("0")){
                array.add(result.result.latest_news.contents.get(i));
            }
        }
        // If every item was filtered out, the container stays as it was and no adapter is set.
        if (array.isEmpty()) {
            return;
        }
        homeNewsBannerAdapter = new HomeNewsBannerAdapter(mContext, array);
        ll_news.setVisibility(View.VISIBLE);
        vp_news.setAdapter(homeNewsBannerAdapter);
        // Linking the TabLayout creates one tab per pager page, so it works as a page indicator.
        tl_news.setupWithViewPager(vp_news);
    }

    public void setPromotion(PromotionHomeResponseObject result) {
        // The promotion list from the result goes to the adapter unchanged. There is no emptiness
        // check here, unlike in setNews.
        homePromotionBannerAdapter = new HomePromotionBannerAdapter(mContext, result.result.shopping_and_dining_promotion);
        ll_promotion.setVisibility(View.VISIBLE);
        vp_promotion.setAdapter(homePromotionBannerAdapter);
        tl_promotion.setupWithViewPager(vp_promotion);
    }

    public void getArtCulture() {
        PMPMapSDK.getArtAndCultureDataAsync(new JSONResponseCallback() {
            @Override
            public void onJSONResponse(String data) {
                try {
                    (((MainActivity) mContext)).closeLoadingDialog();
                } catch (Exception e) {}
                Type type = new TypeToken<ArrayList<ArtCultureObject.ArtCultureDetailObject>>() {
                }.getType();
                Gson gson = new Gson();
                // The parsed list replaces the static field. When parsing yields null, the tiles
                // and ArtCultureFragment's list are left unchanged.
                list = gson.fromJson(data, type);
                if (list != null) {
                    ArtCultureFragment.list = list;
                    setArtCulLL();
                }
            }
        });

    }

    public void setArtCulLL() {
        // A fresh list is made each time, so layouts from tiles removed below are not kept.
        llArrList = new ArrayList<>();
        try {
            llArtCul.removeAllViews();
        }catch (Exception e){
        }
        // nothing to show for an empty response
        if (list.isEmpty()) {
            return;
        }

        // Only the children of the first entry become tiles. Child i becomes tile i, and i is
        // passed on as the tile's position.
        for (int i = 0; i < list.get(0).child.size(); i++) {
            LogUtils.debug("ArtCultureDetailFragment","index: "+i+ " title: " + list.get(0).child.get(i).title + " image: " + list.get(0).child.get(i).thumbnail);
            llArtCul.addView(createOtherActView(i, list.get(0).child.get(i).thumbnail, list.get(0).child.get(i).title));

        }
    }

    public View createOtherActView(final int _position, String img, String des) {
        // The view is inflated without a parent, so the root's XML layout parameters are not
        // applied here.
        View otherActView = ((LayoutInflater) (c.getSystemService(Context.LAYOUT_INFLATER_SERVICE))).inflate(R.layout.view_art_cult_detail_other_act, null);
        LinearLayout ll = (LinearLayout) otherActView.findViewById(R.id.ll_view_art_cult);
        llArrList.add(ll);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_THING_YOU_MAG_LIKE_ART);

                position = _position;

                ArtCultureDetailFragment artCultureDetailFragment = new ArtCultureDetailFragment();

                Bundle args = new Bundle();
                // The detail fragment gets a one-based number, so the first tile (position 0)
                // passes 1.
                args.putInt("numItem", position + 1);
                try {
                    artCultureDetailFragment.setArguments(args);
                } catch (Exception e){}
                addFragment(artCultureDetailFragment);
            }
        });
        ImageView iv = (ImageView) otherActView.findViewById(R.id.iv_view_art_cult_img);
        CustomTextView tv = (CustomTextView) otherActView.findViewById(R.id.tv_view_art_cult_des);
        // Size, image and text are set only while the fragment is attached. A detached call
        // returns a blank tile that still has its click listener.
        if (isAdded()) {
            // metricWidth is the screen width in pixels. For example, 360 dp at density 3 gives
            // 1080 px, so each image is 1080 / 3 - 80 = 280 px square.
            float metricWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, CoreData.SCREEN_WIDTH_DP, mContext.getResources().getDisplayMetrics());
            iv.getLayoutParams().width = (int) (metricWidth / 3) - 80;
            iv.getLayoutParams().height = (int) (metricWidth / 3) - 80;
            Glide.with(c).load(img).into(iv);
            tv.setText(des);
        }
        return otherActView;
    }

    public void addFragment(Fragment f){
        if(mContext!=null) ((MainActivity)mContext).addFragment(f);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Each handler is checked for null first, and then every pending callback and message is
        // removed once the fragment stops.
        if (updateContentHandler != null) {
            updateContentHandler.removeCallbacksAndMessages(null);
        }
        if (newsUpdateContentHandler != null) {
            newsUpdateContentHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected int setShowBottomBarIndex() {
        return -1;
    }
}
