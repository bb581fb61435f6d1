/*
 * Shows a list of promotions below an auto-scrolling banner header, both loaded from CMS endpoints
 * when the view is built. getHomeInfo fetches home info, saves three show flags to shared
 * preferences and passes the banner data to setPromotionBanner. getPromotionList refills
 * mPromotionList in place and pushes it into the list adapter, which sits inside a header wrapper.
 * Auto-scroll runs on a single-thread scheduled executor whose ScrollTask posts messages to
 * handler, and handler moves vp_ad on its own thread. onStop and onDestroyView shut the executor
 * down, onStart restarts it through the static startHandler, and tapping a list item or banner
 * opens its url with an ACTION_VIEW intent.
 */
package com.dordetia.myflight.ShopDine.Promotion;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._NewAbstractFragment;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.PromotionViewPager;
import com.dordetia.myflight.CommonUI.RecyclerItemClickListener;
import com.dordetia.myflight.CommonUI.ViewPagerScrollListener;
import com.dordetia.myflight.R;
import com.dordetia.myflight.ShopDine.Search.ShopKeywordSearchFragment;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.DisplayUtil;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.StringUtils;
import com.dordetia.myflight.Utils.WindowManagerUtil;
import com.dordetia.myflight.Utils.object.PromotionHomeResponseObject;
import com.dordetia.myflight.Utils.object.PromotionListResponseObject;
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PromotionListFragment extends _NewAbstractFragment {
    /**
     * Set from getActivity() in onCreate; initView reads it for the screen width, and the banner
     * click uses it to start the link intent.
     */
    Context mContext;
    /**
     * Wraps the list adapter and puts the banner view at position 0, so list position p shows
     * adapter item p - 1.
     */
    HeaderAndFooterWrapper mHeaderWrapper;
    PromotionBannerListAdapter mPromotionBannerAdapter;
    PromotionListAdapter<PromotionListResponseObject> mPromotionListAdapter;
    RecyclerView rl_fragment_promotion;
    CustomTextView txt_no_result;

    PromotionViewPager vp_ad;
    /**
     * Replaced by each startAd call; shut down in onStop, in onDestroyView and by startHandler
     * before it restarts the scroll.
     */
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * Message code (what) that ScrollTask sends and handler checks.
     */
    private final int SCROLLBANNERAD=1;
    /**
     * Banner page the auto-scroll advances from; onPageSelected keeps it in step with manual
     * swipes.
     */
    private int currentItem = 0;
    /**
     * Replaced by the getHomeInfo response; ScrollTask reads its result's banner list on every
     * tick.
     */
    PromotionHomeResponseObject mPromotionHomeBean = new PromotionHomeResponseObject();
    public ArrayList<PromotionListResponseObject> mPromotionList = new ArrayList<>();
    // ShopDineFragment reads the loaded promotions under this name: the same list, refilled in place.
    public ArrayList<PromotionListResponseObject> promotionListResponseObject = mPromotionList;
    /**
     * Set by the host through setViewPagerScrollListener; while it is null, touches on the banner
     * are not reported.
     */
    ViewPagerScrollListener viewPagerScrollListener;
    // The page showing the banner, for startHandler.
    static PromotionListFragment shownFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Taken before super.onCreate so that it is ready for initView's screen-width lookup.
        mContext = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View inflaterLayout(LayoutInflater inflater, ViewGroup containerViewGroup, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_promotion, containerViewGroup, false);
    }

    @Override
    protected void initView(View pagerView) {
        rl_fragment_promotion = pagerView.findViewById(R.id.rl_fragment_promotion);
        txt_no_result = pagerView.findViewById(R.id.txt_no_result);

        View headBanner =
                getActivity().getLayoutInflater().inflate(R.layout.header_list_promotion_banner, null);
        vp_ad = headBanner.findViewById(R.id.vp_ad);
        ViewGroup.LayoutParams layoutParams = vp_ad.getLayoutParams();
        layoutParams.width = WindowManagerUtil.getScreenWidth(mContext);
        // The banner spans the screen width, and its height follows from that width: it is passed
        // through DisplayUtil.px2dip, scaled by 3 / 4 in integer math, raised by 80 and passed
        // back through DisplayUtil.dip2px. For a px2dip result of 360 the value passed back is 270
        // + 80 = 350.
        layoutParams.height =
                DisplayUtil.dip2px(getActivity(),
                        DisplayUtil.px2dip(getActivity(), layoutParams.width) * 3 / 4 + 80);
        vp_ad.setLayoutParams(layoutParams);
        // While a finger is on the banner the host pager stops paging, so the swipe moves the banner.
        vp_ad.setOnTouchListener((v, event) -> {
            if (viewPagerScrollListener != null) {
                // onScroll gets true when the finger lifts or the gesture is cancelled, and false
                // for every other action, down and move included.
                viewPagerScrollListener.onScroll(event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL);
            }
            // Returning false leaves the event to the banner's own paging, so the listener only
            // observes.
            return false;
        });
        // Static, so the last fragment whose view was built wins; onDestroyView clears it only
        // while it still points here.
        shownFragment = this;


        // Starts empty; getPromotionList fills it once its response arrives.
        mPromotionListAdapter =
                new PromotionListAdapter<>(getActivity(), R.layout.item_promotion, new ArrayList<>());
        mHeaderWrapper = new HeaderAndFooterWrapper(mPromotionListAdapter);
        mHeaderWrapper.addHeaderView(headBanner);
        rl_fragment_promotion.setLayoutManager(new LinearLayoutManager(getActivity()));
        rl_fragment_promotion.setAdapter(mHeaderWrapper);
        rl_fragment_promotion.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(), rl_fragment_promotion,
                        new RecyclerItemClickListener.OnItemClickListener() {

                            @Override
                            public void onItemClick(View view, int position) {


                                // The tap is logged before the item is looked up, so taps that
                                // open nothing are counted as well.
                                FlurryHelper.logFlurryEventWithNoPara(
                                        FlurryHelper.FLURRY_SHOP_DINE_PROMO_LIST);

                                // Position 0 is the banner header, so the adapter index is one
                                // less than the list position.
                                if (mPromotionListAdapter.getItemFromList(position - 1) != null) {
                                    getPromotionDetail(mPromotionListAdapter.getItemFromList(position - 1));
                                }

                            }

                            @Override
                            public void onLongItemClick(View view, int position) {
                            }
                        }));
        // Both requests start together and may answer in either order; the banner and the list
        // fill independently.
        getHomeInfo();
        getPromotionList();
    }
    /**
     * Handler() with no looper binds to the thread that constructs the fragment, so messages
     * posted from ScrollTask's executor thread are handled there, where vp_ad is touched.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == SCROLLBANNERAD){
                // arg1 carries the banner count, so the page wraps to 0 after the last one: with 3
                // banners, page 2 goes to (2 + 1) % 3 = 0.
                currentItem = (currentItem + 1) % msg.arg1;
                vp_ad.setCurrentItem(currentItem);
            }
        }

    };

    /**
     * Fetches the promotions in the current language; on failure nothing changes and the list
     * keeps its previous contents.
     */
    private void getPromotionList() {
        ApiClient.getClient().create(ApiInterface.class)
                .GET_PROMOTION_LIST(
                        Environment.DOMAIN_API_CMS() + "api/getLocalPromos",
                        LocaleManger.getCurrentLanguage(getActivity(), 0))
                .enqueue(new Callback<ArrayList<PromotionListResponseObject>>() {
                    @Override
                    public void onResponse(
                            Call<ArrayList<PromotionListResponseObject>> call,
                            Response<ArrayList<PromotionListResponseObject>> response) {

                        // Clearing and refilling in place keeps the promotionListResponseObject
                        // alias and any other holder of this list in step; a null body leaves it
                        // empty.
                        mPromotionList.clear();
                        if (response.body() != null) {
                            mPromotionList.addAll(response.body());
                        }
                        if (mPromotionList != null) {

                            mPromotionListAdapter.updateList(mPromotionList);

                            mHeaderWrapper.setUpdateInnerAdapter(mPromotionListAdapter);
                        }
                    }

                    @Override
                    public void onFailure(Call<ArrayList<PromotionListResponseObject>> call,
                            Throwable t) {

                    }
                });

    }

    private void getHomeInfo() {
        // Query parameters: current language and a fixed device type.
        Map queryHashMap = new HashMap<>();
        queryHashMap.put("lang", LocaleManger.getCurrentLanguage(getActivity(), 0));
        queryHashMap.put("device", "android");
        ApiClient.getClient().create(ApiInterface.class)
                .GET_PROMOTION_HOME(
                        Environment.DOMAIN_API_CMS() + "api/getHomeInfo",
                        queryHashMap)
                .enqueue(new Callback<PromotionHomeResponseObject>() {
                    @Override
                    public void onResponse(Call<PromotionHomeResponseObject> call,
                            Response<PromotionHomeResponseObject> response) {

                        // A response that arrives after the fragment has left its activity is
                        // dropped, preference flags included.
                        if (notFinish() && isAdded()) {
                            mPromotionHomeBean = response.body();


                            if (mPromotionHomeBean != null && mPromotionHomeBean.result != null) {
                                // The three show flags from home info are stored in shared
                                // preferences before the banner is built.
                                SharedPreferencesUtils.setWeatherShowOrNot(mContext,mPromotionHomeBean.result.enable_weather);
                                SharedPreferencesUtils.setBaggageShowOrNot(mContext,mPromotionHomeBean.result.enable_baggage);
                                SharedPreferencesUtils.setTransportShowOrNot(mContext,mPromotionHomeBean.result.enable_transport);

                                // Reached only with a non-null result, which ScrollTask relies on
                                // when it reads result on each tick.
                                setPromotionBanner();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<PromotionHomeResponseObject> call, Throwable t) {

                    }
                });

    }

    /**
     * Requires mPromotionHomeBean.result to be non-null; builds the banner adapter from its
     * promotion list, wires link taps and page tracking, then starts auto-scroll.
     */
    private void setPromotionBanner() {
        mPromotionBannerAdapter =
                new PromotionBannerListAdapter(getActivity(),
                        mPromotionHomeBean.result.shopping_and_dining_promotion);
        vp_ad.setAdapter(mPromotionBannerAdapter);
        mPromotionBannerAdapter.setOnItemClickListener(position -> {
            // A banner with a blank url opens nothing.
            if (!StringUtils.isBlank(mPromotionBannerAdapter.getBannerUrl(position))) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(mPromotionBannerAdapter.getBannerUrl(position)));
                mContext.startActivity(intent);
            }
        });
        vp_ad.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentItem on the page shown, so after a swipe to page 2 the next tick
                // moves to page 3 rather than continuing from the old count.
                currentItem = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        startAd();

    }

    /**
     * The detail event is logged on every call; only a non-blank url opens a view intent.
     */
    private void getPromotionDetail(PromotionListResponseObject bean) {
        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_PROMOTION_DETAIL);

        if (!StringUtils.isBlank(bean.url)) {
            Intent intent = new Intent().setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(bean.url));
            startActivity(intent);
        }
    }

    public void setViewPagerScrollListener(ViewPagerScrollListener viewPagerScrollListener) {
        this.viewPagerScrollListener = viewPagerScrollListener;
    }

    /**
     * Restarts the banner's auto-scroll on the page last shown, once its banners have loaded.
     */
    public static void startHandler() {
        // Does nothing until setPromotionBanner has built the banner adapter, and
        // setPromotionBanner starts the scroll itself.
        if (shownFragment != null && shownFragment.mPromotionBannerAdapter != null && shownFragment.handler != null) {
            if (shownFragment.scheduledExecutorService != null) {
                // The old executor is stopped first, so two executors do not tick the banner at
                // once.
                shownFragment.scheduledExecutorService.shutdown();
            }
            shownFragment.startAd();
        }
    }

    /**
     * Opens the keyword search on its promotion tab with the promotions loaded here.
     */
    public void toPromotionKeywordSearchFragment() {
        ShopKeywordSearchFragment shopKeywordSearchFragment = new ShopKeywordSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("shopDineType", 0);
        // The list goes as a Gson JSON string, which is a snapshot: refills after this call do not
        // reach the search, and a list not yet loaded gives an empty JSON array.
        bundle.putString("promotionListResponseObject", new Gson().toJson(mPromotionList));
        shopKeywordSearchFragment.setArguments(bundle);
        // Without an activity the search fragment is built but not shown; the host must be a
        // MainActivity.
        if (getActivity() != null)
            ((MainActivity) getActivity()).addFragment(shopKeywordSearchFragment);
    }

    /**
     * The first tick comes after 1 ms, then one every CoreData.scrolling_rate ms at a fixed rate;
     * each call puts a new executor in the field.
     */
    private void startAd() {
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService
                .scheduleAtFixedRate(new ScrollTask(), 1, CoreData.scrolling_rate, TimeUnit.MILLISECONDS);
    }

    /**
     * Runs on the executor thread and only posts a message carrying the banner count, leaving the
     * page change to handler.
     */
    private class ScrollTask implements Runnable {

        @Override
        public void run() {
            synchronized (vp_ad) {
                // With no banners no message is sent, so handler never receives a count of zero in
                // arg1 and its modulo cannot divide by zero.
                if (mPromotionHomeBean.result.shopping_and_dining_promotion != null && mPromotionHomeBean.result.shopping_and_dining_promotion.size() > 0) {
                    handler.obtainMessage(SCROLLBANNERAD,
                            mPromotionHomeBean.result.shopping_and_dining_promotion.size(), 0).sendToTarget();
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
        }
        if (handler != null) {
            // Shutting the executor down stops future ticks, but messages already queued would
            // still turn the page; null removes them all.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStop shut the auto-scroll down; it starts again here once the banners have loaded.
        if (shownFragment == this) {
            startHandler();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
        }
        // Clearing only when it points here keeps a newer fragment's registration.
        if (shownFragment == this) {
            shownFragment = null;
        }
    }

    @Override
    protected int setTopToolBar() {
        return CoreData.TOPBAR_SHOP_DINE;
    }

    @Override
    protected int setShowBottomBarIndex() {
        return 3;
    }
}
