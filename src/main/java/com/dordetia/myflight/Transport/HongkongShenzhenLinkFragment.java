/*
 * Builds a detail screen from a JSON string passed in the fragment arguments, which is parsed into
 * an HKSZLinkObject. The screen is filled with text chosen by the current language code (en, tc,
 * jp, kr, anything else falls to sc): header texts, a main WebView of HTML, and one expandable row
 * per entry in result.departing. A font-size preference scales every text view (multiplier × 16)
 * and every WebView text zoom (multiplier × 100), first during setView and again through
 * updateTextSize, which rebuilds the main WebView. The map and call rows hand off to
 * MainActivity's map screen and to a tel: intent.
 */
package com.dordetia.myflight.Transport;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._AbstractFragment;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.CustomWebViewFragment;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.LayoutUtils;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.object.HKSZLinkObject;

import java.util.ArrayList;

public class HongkongShenzhenLinkFragment extends _AbstractFragment {

    /**
     * Set from getActivity() in onCreateView; resizeWebView uses it to construct the replacement
     * main WebView.
     */
    Context context;
    View rootView;

    ImageView topImg;
    CustomTextView topTitle, counter, time, provider;
    LinearLayout map, call, child, ll_main;
    WebView mainContent;

    /**
     * Null until onCreateView parses the arguments; setView, setFakeListView and both click
     * handlers dereference result without checks, so they depend on that parse having succeeded.
     */
    HKSZLinkObject hkszLinkObject = null;
    /**
     * One list per departing entry, each holding the row title view, the row WebView and the
     * shared child container, in that order; resizeWebView reads positions 0 and 1 by index.
     */
    ArrayList<ArrayList<View>> fakeListViewObj;
    /**
     * Localized row HTML in the same order as fakeListViewObj, one string per departing entry.
     */
    ArrayList<String> fakeListViewWVContent;

    /**
     * Toolbar title taken from the "HKSZTitle" argument; while it is empty or null, onResume
     * leaves the toolbar title untouched.
     */
    String title = "";

    /**
     * HTML last loaded into the main WebView, kept so resizeWebView can reload it into a freshly
     * created WebView without re-reading the language.
     */
    String mainWBContent = "";

    @Override
    protected int setTopToolBar() {
        return CoreData.TOPBAR_HK_SZ_LINK;
    }

    @Override
    protected int setShowBottomBarIndex() {
        return 3;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not retained, so after a configuration change the fragment is recreated and onCreateView
        // re-parses the arguments and rebuilds all views.
        setRetainInstance(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the argument title is re-applied whenever this fragment becomes
        // active again.
        if (!TextUtils.isEmpty(title)) {
            ((MainActivity)getActivity()).setTopToolBarTitle(title);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hk_sz_link, container, false);

        context = getActivity();
        Gson gson = new Gson();
        // Precondition: the arguments bundle must exist and carry the JSON under "HKSZLinkObject",
        // since setView reads hkszLinkObject.result immediately afterwards.
        hkszLinkObject = gson.fromJson(getArguments().getString("HKSZLinkObject"), HKSZLinkObject.class);

        try {
            // Bundle.getString yields null for a missing key, which onResume's isEmpty check
            // treats the same as an empty title.
            title = getArguments().getString("HKSZTitle");
        } catch (Exception e) { }

        // Must run after hkszLinkObject is assigned, because setView reads it to fill every view.
        setView(view);

        return view;
    }

    /**
     * Requires setView to have bound the views already. Example: a stored multiplier of 1.25 gives
     * 1.25 × 16 = 20 sp text here and a 125% zoom in resizeWebView; a detached fragment (no
     * activity) is skipped entirely.
     */
    public void updateTextSize() {
        if(getActivity() != null){
            topTitle.setTextSize(SharedPreferencesUtils.getFontSize(getActivity())*16);
            counter.setTextSize(SharedPreferencesUtils.getFontSize(getActivity())*16);
            time.setTextSize(SharedPreferencesUtils.getFontSize(getActivity())*16);
            provider.setTextSize(SharedPreferencesUtils.getFontSize(getActivity())*16);
            resizeWebView();
        }
    }

    /**
     * Replaces the main WebView rather than only changing its zoom: the old one is removed and
     * destroyed, a new one is built with the zoom from the preference and reloaded from
     * mainWBContent. Row WebViews are not recreated; only their text zoom and title sizes are
     * updated.
     */
    public void resizeWebView() {

        ll_main.removeView(mainContent);
        // After destroy the old instance must not be touched, which is why the field is reassigned
        // straight away.
        mainContent.destroy();

        mainContent = new WebView(context);
        mainContent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mainContent.getSettings().setTextZoom((int)(SharedPreferencesUtils.getFontSize(getActivity())*100));
        mainContent.loadDataWithBaseURL(null, mainWBContent, "text/html", "utf-8", null);
        mainContent.getSettings().setJavaScriptEnabled(true);
        // addView appends, so the new WebView becomes the last child of ll_main regardless of
        // where the original sat.
        ll_main.addView(mainContent);


        // Casts rely on setFakeListView adding the title at index 0 and the WebView at index 1;
        // reordering those adds breaks this loop.
        for(int i = 0; i < fakeListViewObj.size(); i++){
            ((CustomTextView)fakeListViewObj.get(i).get(0)).setTextSize(SharedPreferencesUtils.getFontSize(getActivity())*16);
            ((WebView)fakeListViewObj.get(i).get(1)).getSettings().setTextZoom((int)(SharedPreferencesUtils.getFontSize(getActivity())*100));
        }

    }



    /**
     * Binds all views, fills them from the language-specific fields, builds the expandable rows,
     * wires the map and call clicks and applies the font size last.
     */
    public void setView (View view) {
        topImg = (ImageView) view.findViewById(R.id.iv_fragment_hk_sz_top);
        topTitle = (CustomTextView) view.findViewById(R.id.tv_fragment_hk_sz_title);
        counter = (CustomTextView) view.findViewById(R.id.tv_fragment_hk_sz_counte);
        time = (CustomTextView) view.findViewById(R.id.tv_fragment_hk_sz_time);
        provider = (CustomTextView) view.findViewById(R.id.tv_fragment_hk_sz_provider);
        map = (LinearLayout) view.findViewById(R.id.ll_hk_sz_map);
        call = (LinearLayout) view.findViewById(R.id.ll_hk_sz_call);
        mainContent = (WebView) view.findViewById(R.id.wv_hk_sz_main_content);
        child = (LinearLayout) view.findViewById(R.id.ll_hk_sz_lv);
        ll_main = (LinearLayout)view.findViewById(R.id.ll_wv_main);

        // Header sizing and image loading are wrapped so any exception here leaves the image empty
        // instead of stopping the rest of setup.
        try {
            topImg.getLayoutParams().height = LayoutUtils.getImageviewHeight();
            Glide.with(getActivity()).load(hkszLinkObject.result.bg_image).into(topImg);
        } catch (Exception e) { }

        mainContent.getSettings().setJavaScriptEnabled(true);
        // Each branch also stores its description in mainWBContent; a code other than en, tc, jp
        // or kr, including none, falls through to the sc fields.
        if(LocaleManger.getCurrentLanguage(getActivity(),0).equals("en")){
            topTitle.setText(hkszLinkObject.result.title_en);
            mainContent.loadDataWithBaseURL("", hkszLinkObject.result.desc_en, "text/html", "UTF-8", "");
            mainWBContent = hkszLinkObject.result.desc_en;

            // Counter text is shown as is, while opening period and provider have <p> and </p>
            // removed before Html.fromHtml, so "<p>Daily</p>" renders as "Daily" without the
            // paragraph spacing; empty or null values show "".
            counter.setText(!TextUtils.isEmpty(hkszLinkObject.result.counter_en) ? hkszLinkObject.result.counter_en : "");
            time.setText(TextUtils.isEmpty(hkszLinkObject.result.opening_period_en) ? "" : Html.fromHtml(hkszLinkObject.result.opening_period_en.replace("<p>","").replace("</p>","")));
            provider.setText(TextUtils.isEmpty(hkszLinkObject.result.service_provider_en) ? "" : Html.fromHtml(hkszLinkObject.result.service_provider_en.replace("<p>","").replace("</p>","")));

        } else if(LocaleManger.getCurrentLanguage(getActivity(),0).equals("tc")){
            topTitle.setText(hkszLinkObject.result.title_tc);
            mainContent.loadDataWithBaseURL("", hkszLinkObject.result.desc_tc, "text/html", "UTF-8", "");
            mainWBContent = hkszLinkObject.result.desc_tc;
            counter.setText(!TextUtils.isEmpty(hkszLinkObject.result.counter_tc) ? hkszLinkObject.result.counter_tc : "");
            time.setText(TextUtils.isEmpty(hkszLinkObject.result.opening_period_tc) ? "" : Html.fromHtml(hkszLinkObject.result.opening_period_tc.replace("<p>","").replace("</p>","")));
            provider.setText(TextUtils.isEmpty(hkszLinkObject.result.service_provider_tc) ? "" : Html.fromHtml(hkszLinkObject.result.service_provider_tc.replace("<p>","").replace("</p>","")));
        } else if(LocaleManger.getCurrentLanguage(getActivity(),0).equals("jp")){
            topTitle.setText(hkszLinkObject.result.title_jp);
            mainContent.loadDataWithBaseURL("", hkszLinkObject.result.desc_jp, "text/html", "UTF-8", "");
            mainWBContent = hkszLinkObject.result.desc_jp;
            counter.setText(!TextUtils.isEmpty(hkszLinkObject.result.counter_jp) ? hkszLinkObject.result.counter_jp : "");
            time.setText(TextUtils.isEmpty(hkszLinkObject.result.opening_period_jp) ? "" : Html.fromHtml(hkszLinkObject.result.opening_period_jp.replace("<p>","").replace("</p>","")));
            provider.setText(TextUtils.isEmpty(hkszLinkObject.result.service_provider_jp) ? "" : Html.fromHtml(hkszLinkObject.result.service_provider_jp.replace("<p>","").replace("</p>","")));
        } else if(LocaleManger.getCurrentLanguage(getActivity(),0).equals("kr")){
            topTitle.setText(hkszLinkObject.result.title_kr);
            mainContent.loadDataWithBaseURL("", hkszLinkObject.result.desc_kr, "text/html", "UTF-8", "");
            mainWBContent = hkszLinkObject.result.desc_kr;
            counter.setText(!TextUtils.isEmpty(hkszLinkObject.result.counter_kr) ? hkszLinkObject.result.counter_kr : "");
            time.setText(TextUtils.isEmpty(hkszLinkObject.result.opening_period_kr) ? "" : Html.fromHtml(hkszLinkObject.result.opening_period_kr.replace("<p>","").replace("</p>","")));
            provider.setText(TextUtils.isEmpty(hkszLinkObject.result.service_provider_kr) ? "" : Html.fromHtml(hkszLinkObject.result.service_provider_kr.replace("<p>","").replace("</p>","")));
        } else {
            topTitle.setText(hkszLinkObject.result.title_sc);
            mainContent.loadDataWithBaseURL("", hkszLinkObject.result.desc_sc, "text/html", "UTF-8", "");
            mainWBContent = hkszLinkObject.result.desc_sc;
            counter.setText(!TextUtils.isEmpty(hkszLinkObject.result.counter_sc) ? hkszLinkObject.result.counter_sc : "");
            time.setText(TextUtils.isEmpty(hkszLinkObject.result.opening_period_sc) ? "" : Html.fromHtml(hkszLinkObject.result.opening_period_sc.replace("<p>","").replace("</p>","")));
            provider.setText(TextUtils.isEmpty(hkszLinkObject.result.service_provider_sc) ? "" : Html.fromHtml(hkszLinkObject.result.service_provider_sc.replace("<p>","").replace("</p>","")));
        }

        // setup fake listview
        setFakeListView();

        // Applied after the localized text is set, so the grey colour holds for whichever language
        // branch ran.
        time.setTextColor(getActivity().getResources().getColor(R.color.bottom_menu_grey));
        provider.setTextColor(getActivity().getResources().getColor(R.color.bottom_menu_grey));

        // OnClick
        map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).callMapFragmentByPoiId_strArr(new String[]{hkszLinkObject.result.poi_id});
            }
        });

        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only en and tc have their own numbers here; jp, kr and every other code use
                // call_sc. An empty number leaves intent null, so the tap does nothing.
                Intent intent = null;
                if(LocaleManger.getCurrentLanguage(getActivity(),0).equals("en")){
                    intent = !TextUtils.isEmpty(hkszLinkObject.result.call_en) ? new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + hkszLinkObject.result.call_en)) : null;
                } else if (LocaleManger.getCurrentLanguage(getActivity(),0).equals("tc")){
                    intent = !TextUtils.isEmpty(hkszLinkObject.result.call_tc) ? new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" +hkszLinkObject.result.call_tc)) : null ;
                } else {
                    intent = !TextUtils.isEmpty(hkszLinkObject.result.call_sc) ? new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" +hkszLinkObject.result.call_sc)) : null;
                }

                if(intent != null)
                    startActivity(intent);
            }
        });

        // Same multipliers as updateTextSize, applied once at creation; e.g. a multiplier of 1.0
        // gives 16 sp and 100% zoom.
        topTitle.setTextSize(SharedPreferencesUtils.getFontSize(getActivity())*16);
        counter.setTextSize(SharedPreferencesUtils.getFontSize(getActivity())*16);
        time.setTextSize(SharedPreferencesUtils.getFontSize(getActivity())*16);
        provider.setTextSize(SharedPreferencesUtils.getFontSize(getActivity())*16);
        mainContent.getSettings().setTextZoom((int)(SharedPreferencesUtils.getFontSize(getActivity())*100));
    }

    /**
     * Creates fresh tracking lists and appends one inflated row per departing entry to child, in
     * list order; it does not clear child, so a second call adds a second set of rows.
     */
    public void setFakeListView(){
        fakeListViewObj = new ArrayList<>();
        fakeListViewWVContent = new ArrayList<>();
        for(int i = 0; i < hkszLinkObject.result.departing.size(); i++){
            final ArrayList<View> list = new ArrayList<>();
            // Inflated without a parent, so the layout params are supplied explicitly when the row
            // is added to child.
            final View view = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_hk_sz_item, null);

            LinearLayout container = (LinearLayout) view.findViewById(R.id.row_hk_sz_container);
            CustomTextView title = (CustomTextView) view.findViewById(R.id.row_hk_sz_title);
            final ImageView arrow = (ImageView) view.findViewById(R.id.row_hk_sz_arrow);
            final RelativeLayout child_container = (RelativeLayout) view.findViewById(R.id.row_hk_sz_child_container);
            WebView wb = (WebView) view.findViewById(R.id.wv_row_hk_sz_child);
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_row_hk_sz_child);

            // Links tapped inside a row's HTML open in a new CustomWebViewFragment pushed through
            // MainActivity, and returning true stops the row WebView from navigating itself.
            wb.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    CustomWebViewFragment fragment = new CustomWebViewFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("wb_url", url);
                    bundle.putInt("bottom_bar", -1);
                    fragment.setArguments(bundle);
                    // Skipped when the fragment is no longer attached, avoiding a cast on a null
                    // activity.
                    if (getActivity() != null)
                        ((MainActivity) getActivity()).addFragment(fragment);
                    return true;
                }


                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }
            });

            // Same language dispatch as setView, with sc as the fallback for any other code.
            if(LocaleManger.getCurrentLanguage(getActivity(),0).equals("en")){
                title.setText(hkszLinkObject.result.departing.get(i).title_en);
                wb.loadDataWithBaseURL("", hkszLinkObject.result.departing.get(i).desc_en, "text/html", "UTF-8", "");
                fakeListViewWVContent.add(hkszLinkObject.result.departing.get(i).desc_en);
            } else if(LocaleManger.getCurrentLanguage(getActivity(),0).equals("tc")){
                title.setText(hkszLinkObject.result.departing.get(i).title_tc);
                wb.loadDataWithBaseURL("", hkszLinkObject.result.departing.get(i).desc_tc, "text/html", "UTF-8", "");
                fakeListViewWVContent.add(hkszLinkObject.result.departing.get(i).desc_tc);
            } else if(LocaleManger.getCurrentLanguage(getActivity(),0).equals("jp")){
                title.setText(hkszLinkObject.result.departing.get(i).title_jp);
                wb.loadDataWithBaseURL("", hkszLinkObject.result.departing.get(i).desc_jp, "text/html", "UTF-8", "");
                fakeListViewWVContent.add(hkszLinkObject.result.departing.get(i).desc_jp);
            } else if(LocaleManger.getCurrentLanguage(getActivity(),0).equals("kr")){
                title.setText(hkszLinkObject.result.departing.get(i).title_kr);
                wb.loadDataWithBaseURL("", hkszLinkObject.result.departing.get(i).desc_kr, "text/html", "UTF-8", "");
                fakeListViewWVContent.add(hkszLinkObject.result.departing.get(i).desc_kr);
            } else {
                title.setText(hkszLinkObject.result.departing.get(i).title_sc);
                wb.loadDataWithBaseURL("", hkszLinkObject.result.departing.get(i).desc_sc, "text/html", "UTF-8", "");
                fakeListViewWVContent.add(hkszLinkObject.result.departing.get(i).desc_sc);
            }

            // Rows start collapsed with the up arrow; each tap flips both the visibility of the
            // detail container and the arrow, so a visible one goes to GONE with the up arrow and
            // otherwise to VISIBLE with the down arrow.
            arrow.setImageResource(R.drawable.icon_up_arrow_thick);
            child_container.setVisibility(View.GONE);

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (child_container.getVisibility() == View.VISIBLE) {
                        arrow.setImageResource(R.drawable.icon_up_arrow_thick);
                        child_container.setVisibility(View.GONE);

                    } else {
                        arrow.setImageResource(R.drawable.icon_down_arrow_thick);
                        child_container.setVisibility(View.VISIBLE);
                    }
                }
            });

            // Order matters: resizeWebView reads index 0 as the title and index 1 as the WebView;
            // the third entry is the shared child container, the same object in every row.
            list.add(title);
            list.add(wb);
            list.add(child);

            fakeListViewObj.add(list);

            // Same size formula as the header views, so rows match the preference from the start.
            title.setTextSize(SharedPreferencesUtils.getFontSize(getActivity())*16);
            wb.getSettings().setTextZoom((int)(SharedPreferencesUtils.getFontSize(getActivity())*100));
            // Full width and content height, so each row grows with its expanded HTML.
            child.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

    }

}
