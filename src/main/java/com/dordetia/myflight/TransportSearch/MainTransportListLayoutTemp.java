/*
 * A FrameLayout that shows six transport tiles and a "more" row, filled from a CMS request. setUp
 * inflates the layout, keeps the owning fragment, binds views and click handlers in setUI, then
 * starts the request in getContent. When the response arrives, mainTransportObject is replaced and
 * updateUI fills tiles 1-3 from the first three entries of group 0 and tiles 4-6 from the first
 * three of group 1. Click handlers read mainTransportObject only when tapped, so they open
 * whatever the latest response holds. A tap before any response ends in a caught exception and
 * opens nothing.
 */
package com.dordetia.myflight.TransportSearch;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.WebDetailFragment;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.object.MainTransportObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Views exist only after setUp; the constructors just keep the context. That context is later cast
 * to MainActivity, so this view must be hosted in that activity.
 */
public class MainTransportListLayoutTemp extends FrameLayout {
    Context context;
    /**
     * Set in setUp and read by both request callbacks for its callingRouteAPI flag, so it must be
     * assigned before getContent runs.
     */
    TransportSearchFragment transportSearchFragment;

    /**
     * List position i is tile i+1, and updateUI indexes this list, imageViewList and textViewList
     * with the same i.
     */
    ArrayList<LinearLayout> layoutList;
    LinearLayout itemLayout1;
    LinearLayout itemLayout2;
    LinearLayout itemLayout3;
    LinearLayout itemLayout4;
    LinearLayout itemLayout5;
    LinearLayout itemLayout6;

    ArrayList<ImageView> imageViewList;
    ImageView itemIamgeView1;
    ImageView itemIamgeView2;
    ImageView itemIamgeView3;
    ImageView itemIamgeView4;
    ImageView itemIamgeView5;
    ImageView itemIamgeView6;

    ArrayList<CustomTextView> textViewList;
    CustomTextView itemTextView1;
    CustomTextView itemTextView2;
    CustomTextView itemTextView3;
    CustomTextView itemTextView4;
    CustomTextView itemTextView5;
    CustomTextView itemTextView6;

    RelativeLayout bottomMoreLayout;

    /**
     * Null until the first response, then replaced by each response body, which may itself be
     * null.
     */
    MainTransportObject mainTransportObject;

    public MainTransportListLayoutTemp(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public MainTransportListLayoutTemp(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public MainTransportListLayoutTemp(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * removeAllViews keeps repeated calls from stacking copies of the layout. Inflating with a
     * null parent drops the root's XML layout attributes, so addView gives it this FrameLayout's
     * default params.
     */
    public void setUp(TransportSearchFragment t){
        removeAllViews();
        addView(LayoutInflater.from(getContext()).inflate(R.layout.view_transport_search_main_transport, null));
        transportSearchFragment = t;
        // setUI must come before getContent so the view lists exist by the time the callback calls
        // updateUI.
        setUI();
        getContent();
    }

    /**
     * Must run after the layout is inflated, or every findViewById here returns null and the list
     * and listener setup fails.
     */
    public void setUI(){
        itemLayout1 = (LinearLayout) findViewById(R.id.ll_view_transport_search_main_transport_1);
        itemLayout2 = (LinearLayout) findViewById(R.id.ll_view_transport_search_main_transport_2);
        itemLayout3 = (LinearLayout) findViewById(R.id.ll_view_transport_search_main_transport_3);
        itemLayout4 = (LinearLayout) findViewById(R.id.ll_view_transport_search_main_transport_4);
        itemLayout5 = (LinearLayout) findViewById(R.id.ll_view_transport_search_main_transport_5);
        itemLayout6 = (LinearLayout) findViewById(R.id.ll_view_transport_search_main_transport_6);
        layoutList = new ArrayList<>();
        layoutList.add(itemLayout1);
        layoutList.add(itemLayout2);
        layoutList.add(itemLayout3);
        layoutList.add(itemLayout4);
        layoutList.add(itemLayout5);
        layoutList.add(itemLayout6);

        itemIamgeView1 = (ImageView) findViewById(R.id.iv_view_transport_search_main_transport_1);
        itemIamgeView2 = (ImageView) findViewById(R.id.iv_view_transport_search_main_transport_2);
        itemIamgeView3 = (ImageView) findViewById(R.id.iv_view_transport_search_main_transport_3);
        itemIamgeView4 = (ImageView) findViewById(R.id.iv_view_transport_search_main_transport_4);
        itemIamgeView5 = (ImageView) findViewById(R.id.iv_view_transport_search_main_transport_5);
        itemIamgeView6 = (ImageView) findViewById(R.id.iv_view_transport_search_main_transport_6);
        imageViewList = new ArrayList<>();
        imageViewList.add(itemIamgeView1);
        imageViewList.add(itemIamgeView2);
        imageViewList.add(itemIamgeView3);
        imageViewList.add(itemIamgeView4);
        imageViewList.add(itemIamgeView5);
        imageViewList.add(itemIamgeView6);

        itemTextView1 = (CustomTextView)findViewById(R.id.tv_view_transport_search_main_transport_1);
        itemTextView2 = (CustomTextView)findViewById(R.id.tv_view_transport_search_main_transport_2);
        itemTextView3 = (CustomTextView)findViewById(R.id.tv_view_transport_search_main_transport_3);
        itemTextView4 = (CustomTextView)findViewById(R.id.tv_view_transport_search_main_transport_4);
        itemTextView5 = (CustomTextView)findViewById(R.id.tv_view_transport_search_main_transport_5);
        itemTextView6 = (CustomTextView)findViewById(R.id.tv_view_transport_search_main_transport_6);
        textViewList = new ArrayList<>();
        textViewList.add(itemTextView1);
        textViewList.add(itemTextView2);
        textViewList.add(itemTextView3);
        textViewList.add(itemTextView4);
        textViewList.add(itemTextView5);
        textViewList.add(itemTextView6);
        // Pick a label size from the screen height and density
        int text_size;
        // Worked cases: height 2200 with density 4 gives 12; height 2200 with density 3 gives 14;
        // height 1800 with density 3 gives 13; height 1770 or less gives 9 at any density.
        if(CoreData.SCREEN_HEIGHT_PIXEL>2000){
            if(context.getResources().getDisplayMetrics().density>=4){
                text_size = 12;
            } else {
                text_size = 14;
            }
        } else if(CoreData.SCREEN_HEIGHT_PIXEL>1770){
            if(context.getResources().getDisplayMetrics().density>=4){
                text_size = 11;
            } else {
                text_size = 13;
            }
        } else {
            text_size = 9;
        }
        for(int i=0; i<textViewList.size(); i++){
            // The unit is dip, so the chosen number is scaled again by density when drawn.
            textViewList.get(i).setTextSize(TypedValue.COMPLEX_UNIT_DIP, text_size);
        }

        bottomMoreLayout = (RelativeLayout) findViewById(R.id.rl_view_transport_search_main_transport_more);

        // Tile 1 opens entry 0 of group 0. The analytics event is logged outside the try, so it
        // fires even when the lookup throws and no page opens.
        itemLayout1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_TRANPOSRT_SEARCH_LIST);
                try {
                    gotoDetailPage(mainTransportObject.result.group.get(0).contents.get(0).title, mainTransportObject.result.group.get(0).contents.get(0).detail, mainTransportObject.result.group.get(0).contents.get(0).image, false);
                } catch (Exception e) {
                }
            }
        });
        // Tile 2 opens entry 1 of group 0.
        itemLayout2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_TRANPOSRT_SEARCH_LIST);
                try {
                    gotoDetailPage(mainTransportObject.result.group.get(0).contents.get(1).title, mainTransportObject.result.group.get(0).contents.get(1).detail, mainTransportObject.result.group.get(0).contents.get(1).image, false);
                } catch (Exception e) {
                }
            }
        });
        // Tile 3 opens entry 2 of group 0.
        itemLayout3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_TRANPOSRT_SEARCH_LIST);
                try {
                    gotoDetailPage(mainTransportObject.result.group.get(0).contents.get(2).title, mainTransportObject.result.group.get(0).contents.get(2).detail, mainTransportObject.result.group.get(0).contents.get(2).image, false);
                } catch (Exception e) {
                }
            }
        });
        // Tile 4 opens entry 0 of group 1; tiles 5 and 6 below follow with entries 1 and 2.
        itemLayout4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_TRANPOSRT_SEARCH_LIST);
                try {
                    gotoDetailPage(mainTransportObject.result.group.get(1).contents.get(0).title, mainTransportObject.result.group.get(1).contents.get(0).detail, mainTransportObject.result.group.get(1).contents.get(0).image, false);
                } catch (Exception e) {
                }
            }
        });
        itemLayout5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_TRANPOSRT_SEARCH_LIST);
                try {
                    gotoDetailPage(mainTransportObject.result.group.get(1).contents.get(1).title, mainTransportObject.result.group.get(1).contents.get(1).detail, mainTransportObject.result.group.get(1).contents.get(1).image, false);
                } catch (Exception e) {
                }
            }
        });
        itemLayout6.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_TRANPOSRT_SEARCH_LIST);
                try {
                    gotoDetailPage(mainTransportObject.result.group.get(1).contents.get(2).title, mainTransportObject.result.group.get(1).contents.get(2).detail, mainTransportObject.result.group.get(1).contents.get(2).image, false);
                } catch (Exception e) {
                }
            }
        });

        // The "more" row opens a page found by id rather than by position, with the arrow flag
        // set.
        bottomMoreLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no entry matches, these empty strings are what gets passed to the detail
                // page.
                String title= "";
                String content= "";
                String image= "";
                try {
                    // The "more" page is the second group's entry with id "20"
                    for(int i=0; i< mainTransportObject.result.group.get(1).contents.size(); i++){
                        // The loop does not stop at a match, so with several "20" entries the last
                        // one wins. An entry with a null id throws here, and the catch then skips
                        // the page and the events.
                        if(mainTransportObject.result.group.get(1).contents.get(i).id.equals("20")){
                            title= mainTransportObject.result.group.get(1).contents.get(i).title;
                            content= mainTransportObject.result.group.get(1).contents.get(i).detail;
                            image= mainTransportObject.result.group.get(1).contents.get(i).image;
                        }
                    }

                    // These three events are logged only after the search finished without
                    // throwing, unlike the tile events.
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_TRANPOSRT_SEARCH_LINK);
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_TRANPOSRT_USEFUL_LINK);
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_TRANPOSRT_NUMBER_LIST);
                    gotoDetailPage(title, content, image, true);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Packs the arguments that WebDetailFragment reads by these key names, then has the hosting
     * MainActivity add the fragment.
     */
    public void gotoDetailPage(String title, String content, String image, boolean down_arrow_flag){
        WebDetailFragment webDetailFragment = new WebDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("web_detail_title", title);
        bundle.putString("web_detail_html", content);
        bundle.putString("web_detail_image", image);
        // The left_btn key is added only for the "more" page; tile pages carry no such key at all.
        if(down_arrow_flag) {
            bundle.putInt("left_btn", 1);
        }
        webDetailFragment.setArguments(bundle);

        ((MainActivity)context).addFragment(webDetailFragment);
    }

    /**
     * Group 0 is bounded both by its size and by three tiles. Group 1 always runs three times with
     * no size check. If group 1 has two entries, tiles 4 and 5 are filled and the get for tile 6
     * throws. The single catch then leaves tile 6 as inflated, while the tiles already set keep
     * their content.
     */
    public void updateUI(){
        try {
            for (int i = 0; i < mainTransportObject.result.group.get(0).contents.size() && i < 3; i++) {
                Glide.with(context).load(mainTransportObject.result.group.get(0).contents.get(i).thumbnail).into(imageViewList.get(i));
                // The title doubles as the image's accessibility description.
                imageViewList.get(i).setContentDescription(mainTransportObject.result.group.get(0).contents.get(i).title);
                textViewList.get(i).setText(mainTransportObject.result.group.get(0).contents.get(i).title);
            }
            // Tile index i maps to entry i - 3, so tiles 4, 5 and 6 read entries 0, 1 and 2 of
            // group 1.
            for (int i = 3; i < 6; i++) {

                Glide.with(context).load(mainTransportObject.result.group.get(1).contents.get(i - 3).thumbnail).into(imageViewList.get(i));
                imageViewList.get(i).setContentDescription(mainTransportObject.result.group.get(1).contents.get(i - 3).title);
                textViewList.get(i).setText(mainTransportObject.result.group.get(1).contents.get(i - 3).title);
            }
        } catch (Exception e){

        }

    }

    /**
     * Shows the loading dialog first, then sends an asynchronous GET asking for the
     * local_transport group in the current app language.
     */
    public void getContent(){
        ((MainActivity)context).showLoadingDialog();
        // The endpoint path is appended to CoreData.CMS_URL, so that base must end with a slash.
        String url = CoreData.CMS_URL+"api/getInformationByGroup";
        Map<String, String> para= new HashMap<>();
        para.put("type", "local_transport");
        para.put("lang", LocaleManger.getCurrentLanguage(context, 0));
        Call<MainTransportObject> call = ((MainActivity)context).apiInterface.GET_MAIN_TRANSPORT_LIST(url, para);
        // Retrofit on Android delivers these callbacks on the main thread, so they can touch views
        // directly.
        call.enqueue(new Callback<MainTransportObject>() {
            @Override
            public void onResponse(Call<MainTransportObject> call, Response<MainTransportObject> response) {
                // While the fragment's callingRouteAPI flag is true the loading dialog is left
                // open; otherwise it is closed, with any exception from closing ignored.
                if(!transportSearchFragment.callingRouteAPI) {
                    try {
                        ((MainActivity) context).closeLoadingDialog();
                    } catch (Exception e) {
                    }
                }

                // A non-success response gives a null body; updateUI then throws inside its own
                // try and the tiles keep their previous content.
                mainTransportObject = response.body();
                updateUI();
            }

            @Override
            public void onFailure(Call<MainTransportObject> call, Throwable t) {
                // Same dialog rule as onResponse; mainTransportObject is not touched, so earlier
                // data stays and the user sees a one-button network message.
                if(!transportSearchFragment.callingRouteAPI) {
                    try {
                        ((MainActivity) context).closeLoadingDialog();
                    } catch (Exception e) {
                    }
                }
                ((MainActivity)context).showOneBtnDialog(getContext().getString(R.string.msg_network_config), getContext().getString(R.string.confrim));
            }
        });
    }


}
