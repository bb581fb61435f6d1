/*
 * Shows one art-and-culture item in detail (image, title, first location, period and an HTML body
 * in a WebView) above a strip of the other items in the same group. The items come either from a
 * JSON list passed in the arguments or from the static list that ArtCultureFragment fills, and the
 * shown item is always outerList.get(0).child.get(finalPosition). setDataToView rebuilds every
 * view from finalPosition, so tapping an item in the strip swaps the display in place without a
 * new fragment. A switch mirrors the saved favorite state in FlightBookmarkDB and sends subscribe
 * or cancel requests to the member API, and FlightBookmarkDB is updated when a request succeeds.
 * findView must run before setDataToView, because setDataToView uses the views that findView
 * binds.
 */
package com.dordetia.myflight.ArtCulture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._AbstractFragment;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.CustomWebViewFragment;
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.FlightSearch.FlightBookmarkDB;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.LogUtils;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.SubscribeFavoriteObject;
import com.dordetia.myflight.Utils.object.ArtCultureObject;
import com.dordetia.myflight.Utils.object.HttpResult;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ArtCultureDetailFragment extends _AbstractFragment implements View.OnClickListener{
    View rootView;
    ImageView iv_acd_top;
    CustomTextView tv_acd_title;
    LinearLayout ll_other_act;
    /**
     * Parsed from the "Object" argument; it stays null when that argument is absent or cannot be
     * parsed, and then the static list is used instead.
     */
    ArrayList<ArtCultureObject.ArtCultureDetailObject> artCultureDetailObject;
    /**
     * position is the zero-based index taken from "numItem"; finalPosition is the index of the
     * item shown, and taps on the other-item strip change it.
     */
    int position, finalPosition;
    int positionFromBookmark;
    /**
     * Only element 0 of this list is ever read; its child list holds the items that can be shown.
     */
    ArrayList<ArtCultureObject.ArtCultureDetailObject> outerList;
    /**
     * Holds the tappable rows made by createOtherActView; setDataToView starts a new list each
     * time it rebuilds the strip.
     */
    ArrayList<LinearLayout> llArrList;
    CustomTextView tv_acd_location, tv_acd_date;
    WebView wv_acd_main_content;
    LinearLayout ll_center;
    SwitchCompat sc;
    String from = "";
    /**
     * Kept so that resizeWebView can reload the same HTML into its new WebView.
     */
    String detail_html = "";
    IconFontTextView iv_acd_map;
    IconFontTextView iv_acd_share;

    @Override
    protected int setTopToolBar() {
        return CoreData.TOPBAR_ART_CULT_DETAIL;
    }

    @Override
    protected int setShowBottomBarIndex() {
        return 3;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is not retained across activity recreation, so its state is always rebuilt
        // from the arguments in onCreateView.
        setRetainInstance(false);

    }

    @Override
    public void onResume(){
        super.onResume();
        // Sets the toolbar title again when the fragment returns to the front, using whichever
        // item finalPosition now points to.
        if (outerList.get(0).child.get(finalPosition).title!=null){
            ((MainActivity) getActivity()).setTopToolBarTitle(outerList.get(0).child.get(finalPosition).title);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_art_culture_detail, container, false);
        llArrList = new ArrayList<LinearLayout>();

        // A missing argument or malformed JSON is swallowed here and leaves artCultureDetailObject
        // null; Bundle.getInt returns 0 for a missing key, so a missing "numItem" gives position
        // -1.
        try {
            // The list screen passes its row position, and row 0 is never sent, so row 1 maps to
            // child 0 and row 3 maps to child 2.
            position = getArguments().getInt("numItem")-1;
            positionFromBookmark = getArguments().getInt("indexFromBookmark");
            Gson gson = new Gson();
            String json = getArguments().getString("Object");
            Type type = new TypeToken<ArrayList<ArtCultureObject.ArtCultureDetailObject>>() {}.getType();
            this.artCultureDetailObject = gson.fromJson(json, type);
        } catch(Exception e){}

        // With no passed list, the item comes from the list screen's static data at position; with
        // a passed list, it comes from that list at "indexFromBookmark".
        if (this.artCultureDetailObject == null){
            outerList = ArtCultureFragment.list;
            finalPosition = position;
        }else{
            outerList = this.artCultureDetailObject;
            finalPosition = positionFromBookmark;
        }
        findView();
        setDataToView();

        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_ART_DETAIL);
        return rootView;
    }

    public void findView(){
        iv_acd_top = rootView.findViewById(R.id.iv_a_c_detail_top);
        tv_acd_title = rootView.findViewById(R.id.tv_a_c_detail_title);
        tv_acd_location = rootView.findViewById(R.id.tv_art_cult_location);
        tv_acd_date = rootView.findViewById(R.id.tv_art_cult_time);
        ll_center = rootView.findViewById(R.id.ll_art_cult_center);
        iv_acd_map = rootView.findViewById(R.id.iv_art_cult_map);
        try{
            iv_acd_map.setCustomContentDescription(getActivity().getApplicationContext().getResources().getString(R.string.home_map));
        }catch(Exception e){}
        iv_acd_share = rootView.findViewById(R.id.iv_art_cult_share);
        try{
            iv_acd_share.setCustomContentDescription(getActivity().getApplicationContext().getResources().getString(R.string.art_culture_share));
        }catch(Exception e){}
        wv_acd_main_content = rootView.findViewById(R.id.wv_art_cult_main_content);

        ll_other_act = rootView.findViewById(R.id.ll_art_cult_other_act);
        sc = rootView.findViewById(R.id.sc_art_cult_save);
        iv_acd_share.setOnClickListener(this);

    }

    @SuppressLint("JavascriptInterface")
    public void setDataToView(){
        // The old image is cleared first so that, when switching items, the previous picture does
        // not show while Glide loads the new one.
        iv_acd_top.setImageResource(0);

        Glide.with(mContext)
                .load(outerList.get(0).child.get(finalPosition).image)
                .into(iv_acd_top);

        tv_acd_title.setText(outerList.get(0).child.get(finalPosition).title);
        ((MainActivity) getActivity()).setTopToolBarTitle(outerList.get(0).child.get(finalPosition).title);
        if (outerList.get(0).child.get(finalPosition).locations!=null &&
                outerList.get(0).child.get(finalPosition).locations.size()>0) {
            tv_acd_location.setText(outerList.get(0).child.get(finalPosition).locations.get(0).location);
        }else{
            tv_acd_location.setText("");
        }

        wv_acd_main_content.getSettings().setJavaScriptEnabled(true);

        detail_html =outerList.get(0).child.get(finalPosition).detail;
        // The HTML is loaded as a string with an empty base URL, so it has no site to resolve
        // relative links against.
        wv_acd_main_content.loadDataWithBaseURL("", detail_html, "text/html", "UTF-8", "");


        llArrList = new ArrayList<>();

        try{
            // Clears the rows from the previous pass so that running this again after a tap does
            // not duplicate the strip.
            ll_other_act.removeAllViews();
        }catch(Exception e){}
        // Every child except the shown one gets a row; for example, with 4 children and
        // finalPosition 1, rows are made for 0, 2 and 3.
        for (int i=0;i<outerList.get(0).child.size();i++){
            if (i!=finalPosition){
                LogUtils.debug("ArtCultureDetailFragment","index: " + i + " title: " + outerList.get(0).child.get(i).title + " image: " + outerList.get(0).child.get(i).thumbnail);
                ll_other_act.addView(createOtherActView(i, outerList.get(0).child.get(i).thumbnail, outerList.get(0).child.get(i).title));
            }
        }

        // finalPosition is read at click time, so the map always opens for the item shown now; an
        // item with no locations does nothing.
        iv_acd_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(outerList.get(0).child.get(finalPosition).locations!=null  &&
                        outerList.get(0).child.get(finalPosition).locations.size()>0) {
                    // Collects the external_id of every location, in list order, as the POI ids
                    // for the map.
                    String strArr[] = new String[outerList.get(0).child.get(finalPosition).locations.size()];
                    for(int i=0; i<outerList.get(0).child.get(finalPosition).locations.size(); i++){
                        strArr[i] = outerList.get(0).child.get(finalPosition).locations.get(i).external_id;
                    }
                    toMapFragment(strArr);
                }
            }
        });

        if (outerList.get(0).child.get(finalPosition).period!=null){
            tv_acd_date.setText(outerList.get(0).child.get(finalPosition).period);
        }else{
            tv_acd_date.setText("");
        }

        if (getActivity().getApplicationContext() != null) {
            // This runs before the listener below is attached, so showing the item's saved state
            // sends no request.
            sc.setOnCheckedChangeListener(null);
            sc.setChecked(FlightBookmarkDB.isMyArtFaviority(outerList.get(0).child.get(finalPosition).external_id, getActivity().getApplicationContext()));
        }


        // Checking the switch subscribes the one shown item; unchecking looks up the stored
        // subscription id for the item and sends a cancel request only when one is found.
        sc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    if (getActivity().getApplicationContext() != null) {
                        postSubscribeFavorite(new String[]{outerList.get(0).child.get(finalPosition).external_id});
                    }
                }else{
                    if (getActivity().getApplicationContext() != null) {
                        String faviorityId = FlightBookmarkDB.getMyArtFaviorityId(outerList.get(0).child.get(finalPosition).external_id, mContext);
                        if (faviorityId != null) {
                            postCancelSubscribeFavorite(faviorityId, outerList.get(0).child.get(finalPosition).external_id);
                        }
                    }
                }
            }
        });

    }

    /**
     * Inflates one row of the strip and records its layout in llArrList; tapping the row sets
     * finalPosition to index and reruns setDataToView, which also rebuilds this strip.
     */
    public View createOtherActView(final int index, String img_link, String des){
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.view_art_cult_detail_other_act,null);
        LinearLayout ll = rootView.findViewById(R.id.ll_view_art_cult);
        llArrList.add(ll);
        ll.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                finalPosition = index;
                setDataToView();
            }
        });
        ImageView iv = rootView.findViewById(R.id.iv_view_art_cult_img);
        CustomTextView tv = rootView.findViewById(R.id.tv_view_art_cult_des);
        Glide.with(mContext).load(img_link).into(iv);

        // The screen width in dp is converted to pixels and split three ways; for example, 360 dp
        // at density 3 gives 1080 px, so each third is 360 px and the square image is 310 px.
        float itemWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, CoreData.SCREEN_WIDTH_DP, getResources().getDisplayMetrics())/3;

        iv.getLayoutParams().width = (int)itemWidth - 50;

        iv.getLayoutParams().height = iv.getLayoutParams().width;
        tv.setText(des);
        return rootView;
    }

    /**
     * Methods exposed to JavaScript run off the UI thread, so the layout change is posted to it;
     * the height is in CSS pixels and is scaled by density, for example 500 at density 2.0 gives
     * 1000 px.
     */
    @JavascriptInterface
    public void resize(final float height) {
        if(getActivity()!=null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    wv_acd_main_content.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels,(int) (height * getResources().getDisplayMetrics().density)));
                }
            });
        }

    }


    public void toMapFragment(String[] strArr){
        // Does nothing once notFinish() is false; any error raised by the activity call is only
        // printed.
        if (notFinish()){
            try {
                ((MainActivity) mContext).callMapFragmentByPoiId_strArr(strArr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_art_cult_share:
                // These shared static fields are written before the activity builds the share text
                // and dialog.
                CoreData.ART_CULT_ID = outerList.get(0).child.get(finalPosition).external_id;
                CoreData.ART_CULT_TITLE = outerList.get(0).child.get(finalPosition).title;
                try {
                    ((MainActivity)getActivity()).showShareDialog(((MainActivity)getActivity()).artCultDetailShareTXT());
                }catch (Exception e){}
                break;
        }
    }

    /**
     * The stored font-size factor scales a 15 sp base, for example a factor of 1.2 gives 18 sp,
     * and the HTML body is then rebuilt at the matching zoom.
     */
    public void updateTextSize(){
        if (getActivity().getApplicationContext() != null) {


            tv_acd_date.setTextSize(SharedPreferencesUtils.getFontSize(getActivity().getApplicationContext()) * 15);
            tv_acd_location.setTextSize(SharedPreferencesUtils.getFontSize(getActivity().getApplicationContext()) * 15);

            resizeWebView();

}
    }

    public void resizeWebView(){

        // Rather than adjusting the old view, it is removed and destroyed, and a fresh WebView is
        // added at the end of ll_center.
        ll_center.removeView(wv_acd_main_content);
        wv_acd_main_content.destroy();

        wv_acd_main_content = new WebView(mContext);
        wv_acd_main_content.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Text zoom is a percentage, so a factor of 1.2 gives 120.
        wv_acd_main_content.getSettings().setTextZoom((int)(SharedPreferencesUtils.getFontSize(getActivity()) * 100f));

        wv_acd_main_content.loadDataWithBaseURL(null,detail_html,"text/html", "utf-8", null);


        wv_acd_main_content.setWebViewClient(new WebViewClient() {


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.debug("DepArrDetailFragment", "url clicked: " +url);


                if (url.startsWith("mailto:") || url.startsWith("tel:")){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }else {

                    CustomWebViewFragment cf = new CustomWebViewFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("wb_url", url);
                    bundle.putInt("bottom_bar", -1);
                    cf.setArguments(bundle);
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_DEP_ARR_DETAIL_TEXT_LINK);

                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).addFragmentWithHideCurrentFragment(cf);
                    }
                }
                return true;

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // After loading, the view redraws and asks for a new layout so that it is measured
                // against the loaded content.
                view.invalidate();
                view.requestLayout();

                LogUtils.debug("DepArrDetailFragment", "onPageFinished");
            }
        });


        ll_center.addView(wv_acd_main_content);

    }


    /**
     * Shows the loading dialog, then posts the device id, type "ART", the ids and the language; a
     * success code of 0 stores each returned entry by its type, a token-expire code goes to the
     * activity, and the dialog is closed after any response or failure while the fragment is still
     * attached.
     */
    private void postSubscribeFavorite(String[] strIds) {
        ((MainActivity) mContext).showLoadingDialog();
        Map<String, String> map = new HashMap<>();
        String lang = LocaleManger.getSparkingLanguage(mContext);
        map.put("device_id", CoreData.INSTALLATION_ID);
        map.put("favoriteType", "ART");
        Gson gson = new Gson();
        // Gson turns the String[] into JSON array text, for example ["a1"] for a single id.
        map.put("favoriteIds", gson.toJson(strIds));
        map.put("lang", lang);

        String url = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/myFavorite/subscribeFavorite";
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<SubscribeFavoriteObject> call = apiService.POST_SUBSCRIBEFAVIORITE(url, CoreData.ACCESS_TOKEN, map);
        call.enqueue(new Callback<SubscribeFavoriteObject>() {
            @Override
            public void onResponse(Call<SubscribeFavoriteObject> call, Response<SubscribeFavoriteObject> response) {
                if(response!=null && response.body()!=null && response.body().getStatus().getCode()==0){
                    for (int i=0; i<response.body().getData().size(); i++){
                        SubscribeFavoriteObject.MyFaviorityData data = response.body().getData().get(i);
                        if(data.getFavoriteType().equals("SHOPPING")){
                            FlightBookmarkDB.saveMyShopFaviority(data.getId(), data.getFavoriteType(), data.getFavoriteId(), mContext);
                        }else if (data.getFavoriteType().equals("ART")){
                            FlightBookmarkDB.saveMyArtFaviority(data.getId(), data.getFavoriteType(), data.getFavoriteId(), mContext);
                        }
                    }
                }else if(response!=null && response.body()!=null && response.body().getStatus().getCode()==CoreData.TOKEN_EXPIRE_CODE) {
                    ((MainActivity) mContext).handlerAccessTokenExpire((MainActivity) mContext, mContext.getResources().getString(R.string.registration_login_time_out), true);
                }
                if (notFinish() && isAdded()){
                    ((MainActivity) mContext).closeLoadingDialog();
                }
            }

            @Override
            public void onFailure(Call<SubscribeFavoriteObject> call, Throwable t) {
                if (notFinish() && isAdded()){
                    ((MainActivity) mContext).closeLoadingDialog();
                }
            }
        });

    }


    /**
     * id is the server's subscription id to cancel; id_old is the item's external_id, which keys
     * the local record that is removed on success.
     */
    private void postCancelSubscribeFavorite(String id, String id_old) {
        ((MainActivity) mContext).showLoadingDialog();
        Map<String, String> map = new HashMap<>();
        String lang = LocaleManger.getSparkingLanguage(mContext);
        map.put("device_id", CoreData.INSTALLATION_ID);
        map.put("subscribeId", id);
        map.put("lang", lang);
        String url = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/myFavorite/cancelSubscribeFavorite";
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<HttpResult> call = apiService.POST_CANCLE_SUBSCRIBEFAVIORITE(url, CoreData.ACCESS_TOKEN, map);
        call.enqueue(new Callback<HttpResult>() {
            @Override
            public void onResponse(Call<HttpResult> call, Response<HttpResult> response) {
                if(response!=null && response.body()!=null && response.body().getStatus().getCode()==0){

                    FlightBookmarkDB.removeMyArtFaviority(id_old, mContext);
                }else if(response!=null && response.body()!=null && response.body().getStatus().getCode()==CoreData.TOKEN_EXPIRE_CODE) {
                    ((MainActivity) mContext).handlerAccessTokenExpire((MainActivity) mContext, mContext.getResources().getString(R.string.registration_login_time_out), true);
                }
                if (notFinish() && isAdded()){
                    ((MainActivity) mContext).closeLoadingDialog();
                }
            }

            @Override
            public void onFailure(Call<HttpResult> call, Throwable t) {
                if (notFinish() && isAdded()){
                    ((MainActivity) mContext).closeLoadingDialog();
                }
            }
        });

    }



}
