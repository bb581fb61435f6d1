/*
 * Shows two horizontal lists of local transport items fetched from the CMS, one public and one for
 * others, on the transport search screen. A tapped item, or the "more" row, opens a web detail
 * fragment. initViews inflates the layout and finds the views. setUp must come after it: setUp
 * stores the owning fragment, sets layout managers and adapters, then getContent starts a Retrofit
 * request. The response fills each adapter from its own group. After the next layout pass, it
 * decides whether the scroll arrow icons appear. The context is cast to MainActivity throughout,
 * so the layout must live in that activity.
 */
package com.dordetia.myflight.TransportSearch;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.CommonUI.RecyclerItemClickListener;
import com.dordetia.myflight.CommonUI.WebDetailFragment;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.DisplayUtil;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.SimpleLinearLayout;
import com.dordetia.myflight.Utils.object.MainTransportObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainTransportListLayout extends SimpleLinearLayout {

    /**
     * Read in every network callback to decide whether the loading dialog may be closed, so it
     * must be set before getContent runs.
     */
    TransportSearchFragment transportSearchFragment;

    RecyclerView recyclerView;

    List<String> strings;

    RecyclerView recyclerView1;

    IconFontTextView ictxt_public_left;
    IconFontTextView ictxt_public_right;
    IconFontTextView ictxt_other_left;
    IconFontTextView ictxt_other_right;

    private SpeedHourAdapter speedHourAdapter = null;
    private SpeedHourAdapter speedHourAdapter1 = null;

    RecyclerItemClickListener recyclerItemClickListener;
    RecyclerItemClickListener recyclerItemClickListener1;

    /**
     * This is null until the first successful response. The "more" click and the layout listeners
     * read group 1 from it.
     */
    MainTransportObject mainTransportObject;

    RelativeLayout rl_view_transport_search_main_transport_more;

    private String entity = null;

    Context context;

    /**
     * The context is kept because later code casts it to MainActivity for dialogs, API access and
     * fragment navigation.
     */
    public MainTransportListLayout(Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public MainTransportListLayout(final Context context) {
        this(context, null);
        this.context = context;

    }

    /**
     * Looks up the views that init and getContent use later, so it must have run before setUp.
     */
    @Override
    protected void initViews() {
        contentView = inflate(mContext, R.layout.view_transport_search_main_transport, this);
        ictxt_public_left = (IconFontTextView) findViewById(R.id.ictxt_public_left);
        ictxt_public_right = (IconFontTextView) findViewById(R.id.ictxt_public_right);
        ictxt_other_left = (IconFontTextView) findViewById(R.id.ictxt_other_left);
        ictxt_other_right = (IconFontTextView) findViewById(R.id.ictxt_other_right);
        recyclerView = (RecyclerView) findViewById(R.id.lst_public);
        recyclerView1 = (RecyclerView) findViewById(R.id.lst_others);
        rl_view_transport_search_main_transport_more = (RelativeLayout) findViewById(R.id.rl_view_transport_search_main_transport_more);

    }

    /**
     * Layout managers are set before adapters are attached to the two lists.
     */
    private void init() {
        initView();
        initAdapter();
    }

    private void initView() {

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(mContext);
        linearLayoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView1.setLayoutManager(linearLayoutManager1);

    }

    /**
     * Each list gets its own SpeedHourAdapter. Taps are detected with item touch listeners and
     * mapped back to adapter items by position.
     */
    private void initAdapter() {
        speedHourAdapter = new SpeedHourAdapter(mContext);
        speedHourAdapter1 = new SpeedHourAdapter(mContext);
        recyclerView.setAdapter(speedHourAdapter);
        recyclerView1.setAdapter(speedHourAdapter1);

        recyclerItemClickListener = new RecyclerItemClickListener(context, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // getItemFromList may return null, for example before data arrives, and a null
                // item opens nothing. false leaves out the left_btn argument.
                MainTransportObject.Contents item = speedHourAdapter.getItemFromList(position);
                if (item != null) {
                    gotoDetailPage(item.title,item.detail,item.image,false);
                }
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        });
        recyclerItemClickListener1 = new RecyclerItemClickListener(context, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                MainTransportObject.Contents item = speedHourAdapter1.getItemFromList(position);
                if (item != null) {
                    gotoDetailPage(item.title,item.detail,item.image,false);
                }
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        });

        recyclerView.addOnItemTouchListener(recyclerItemClickListener);
        recyclerView1.addOnItemTouchListener(recyclerItemClickListener1);

        // Scans group 1 for the item with id "20". If several match, the last one wins. If none
        // match, the page opens with empty strings. Any exception is swallowed and the tap then
        // opens nothing. This happens if the response has not arrived, or if group 1 is missing or
        // holds a null id.
        rl_view_transport_search_main_transport_more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = "";
                String content = "";
                String image = "";
                try {
                    for(int i = 0;i< mainTransportObject.result.group.get(1).contents.size();i++){
                        if(mainTransportObject.result.group.get(1).contents.get(i).id.equals("20")){
                            title = mainTransportObject.result.group.get(1).contents.get(i).title;
                            content = mainTransportObject.result.group.get(1).contents.get(i).detail;
                            image = mainTransportObject.result.group.get(1).contents.get(i).image;
                        }
                    }
                    // All three analytics events are logged before the detail page opens.
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_TRANPOSRT_SEARCH_LINK);
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_TRANPOSRT_USEFUL_LINK);
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_TRANPOSRT_NUMBER_LIST);
                    gotoDetailPage(title, content, image,true);
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Packs the page into a Bundle under fixed keys that WebDetailFragment reads. left_btn = 1 is
     * added only when down_arrow_flag is true, otherwise the key is absent. The fragment is then
     * pushed through MainActivity, which hides the current fragment.
     */
    public void gotoDetailPage( String title, String content, String image,boolean down_arrow_flag) {
        WebDetailFragment webDetailFragment = new WebDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("web_detail_title", title);
        bundle.putString("web_detail_html", content);
        bundle.putString("web_detail_image", image);
        if (down_arrow_flag) {
            bundle.putInt("left_btn", 1);
        }
        webDetailFragment.setArguments(bundle);
        ((MainActivity) context).addFragmentWithHideCurrentFragment(webDetailFragment);
    }

    /**
     * The fragment is stored first because the callbacks started by getContent read its
     * callingRouteAPI flag.
     */
    public void setUp(final TransportSearchFragment t) {

        this.transportSearchFragment = t;

        init();

        getContent();
    }

    /**
     * Shows the loading dialog, then requests the CMS endpoint with type local_transport and the
     * current language. The response arrives asynchronously.
     */
    public void getContent() {

        ((MainActivity) context).showLoadingDialog();
        String url = CoreData.CMS_URL + "api/getInformationByGroup";

        Map<String, String> para = new HashMap<>();
        para.put("type", "local_transport");
        para.put("lang", LocaleManger.getCurrentLanguage(context, 0));

        Call<MainTransportObject> call = ((MainActivity) context).apiInterface.GET_MAIN_TRANSPORT_LIST(url, para);

        call.enqueue(new Callback<MainTransportObject>() {
            @Override
            public void onResponse(Call<MainTransportObject> call, Response<MainTransportObject> response) {

                // With no body, the adapters keep their previous data. Only the dialog is closed,
                // unless a route call is running, and any error while closing is ignored.
                if (response.body() == null) {
                    if(!transportSearchFragment.callingRouteAPI) {
                        try {
                            ((MainActivity) context).closeLoadingDialog();
                        } catch (Exception e) {

                        }
                    }
                    return;
                }

                mainTransportObject = response.body();

                // The response must contain at least two groups. Group 0 feeds the public list and
                // group 1 feeds the others list.
                speedHourAdapter.setList(mainTransportObject.result.group.get(0));
                speedHourAdapter1.setList(mainTransportObject.result.group.get(1));

                // Waits for a layout pass so getWidth returns the real width. The listener removes
                // itself, so it runs once per response.
                ViewTreeObserver vto = recyclerView.getViewTreeObserver();
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                        // Arrows appear when there are more than 3 items, or when a third of the
                        // width is under 100 dp. At 270 dp, 90 is under 100, so the arrows show.
                        // At 360 dp the result is 120 and they are set INVISIBLE, which keeps
                        // their space.
                        if(mainTransportObject.result.group.get(0).contents.size() > 3){
                            ictxt_public_left.setVisibility(View.VISIBLE);
                            ictxt_public_right.setVisibility(View.VISIBLE);
                        }else{
                            if((DisplayUtil.px2dip(context,recyclerView.getWidth()) / 3) < 100){

                                ictxt_public_left.setVisibility(View.VISIBLE);
                                ictxt_public_right.setVisibility(View.VISIBLE);
                            }else{
                                ictxt_public_left.setVisibility(View.INVISIBLE);
                                ictxt_public_right.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                });

                ViewTreeObserver vto1 = recyclerView1.getViewTreeObserver();
                vto1.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        recyclerView1.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                        // The others list uses a threshold of more than 4 items but the same width
                        // test. For example, 4 items on a 360 dp list leave the arrows invisible.
                        if(mainTransportObject.result.group.get(1).contents.size() > 4){

                            ictxt_other_left.setVisibility(View.VISIBLE);
                            ictxt_other_right.setVisibility(View.VISIBLE);

                        }else{
                            if((DisplayUtil.px2dip(context,recyclerView1.getWidth()) / 3) < 100){
                                ictxt_other_left.setVisibility(View.VISIBLE);
                                ictxt_other_right.setVisibility(View.VISIBLE);
                            }else{
                                ictxt_other_left.setVisibility(View.INVISIBLE);
                                ictxt_other_right.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                });


                // The dialog is left open while the fragment reports a route call in progress. Any
                // exception while closing it is ignored.
                if(!transportSearchFragment.callingRouteAPI) {
                    try {
                        ((MainActivity) context).closeLoadingDialog();
                    } catch (Exception e) {

                    }
                }
            }

            @Override
            public void onFailure(Call<MainTransportObject> call, Throwable t) {
                // On failure, a one-button network message dialog is shown whether or not a route
                // call is running. Only the closing of the loading dialog depends on
                // callingRouteAPI.
                if(!transportSearchFragment.callingRouteAPI){
                    try {
                        ((MainActivity) context).closeLoadingDialog();
                    } catch (Exception e) {

                    }
                }
                ((MainActivity) context).showOneBtnDialog(mContext.getString(R.string.msg_network_config), mContext.getString(R.string.confrim));
            }
        });
    }
}
