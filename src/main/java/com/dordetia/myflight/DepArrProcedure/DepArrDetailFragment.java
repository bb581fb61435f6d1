/*
 * Shows one guide entry: a header image, a title and an HTML body in a WebView, all read from the
 * argument bundle in onCreate. onCreateView inflates the layout, and findView binds the views and
 * loads the content. Links in the HTML open mailto: and tel: intents externally, and any other URL
 * opens in a new in-app web fragment. updateTextSize rebuilds the WebView so a changed font-size
 * preference takes effect. The toolbar title is set again on resume and whenever the fragment
 * becomes visible.
 */
package com.dordetia.myflight.DepArrProcedure;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._AbstractFragment;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.CustomWebViewFragment;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.LayoutUtils;
import com.dordetia.myflight.Utils.LogUtils;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;

public class DepArrDetailFragment extends _AbstractFragment {

    Context context;
    View rootView;
    ImageView iv_top;
    CustomTextView tv_img_title;
    WebView wv_detail;
    LinearLayout ll_main;


    /**
     * Empty defaults keep the title non-null when the key is absent, but detail_html and
     * detail_image take whatever the bundle holds, null included.
     */
    String detail_title = "";
    String detail_html = "";
    String detail_image = "";
    /**
     * Returned by setTopToolBar; onCreate can replace it with the "useInfo" argument, which
     * DepArrMainFragment sets to this same constant.
     */
    int topBar = CoreData.TOPBAR_DEPARR_DET;

    @Override
    protected int setTopToolBar() {
        return topBar;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(false);

        Bundle bundle = getArguments();
        if(bundle != null){
            // The title is replaced only when present, so a missing key keeps the empty string
            // rather than null.
            if(bundle.getString("deparr_det_title") != null)
                detail_title = bundle.getString("deparr_det_title");
            LogUtils.debug("DepArrDetailFragment","detail title from bundle: "+detail_title);
            detail_html = bundle.getString("deparr_det_html");
            detail_image = bundle.getString("deparr_det_image");
        }

        // This runs even when bundle is null; the resulting exception is swallowed and topBar
        // keeps its default, as it also does when the key is absent.
        try {
            topBar = bundle.getInt("useInfo", topBar);
        }catch (Exception e){

        }

        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_DEP_ARR_DETAIL);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any failure here, such as context still being null or not a MainActivity, is only
        // logged.
        try {
            ((MainActivity)context).setTopToolBarTitle(detail_title);
        }catch (Exception e){
            LogUtils.debug("DepArrDetailFragment","set Top Tool Bar Title error: "+e.toString());
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // findView must run after inflation because it reads rootView and sets the context used by
        // every later method.
        rootView = inflater.inflate(R.layout.fragment_dep_arr_detail,container,false);
        findView();

        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only when the fragment is shown again does it restore the title, read from the TextView
        // that findView filled with detail_title.
        if(!hidden) {
            try {
                ((MainActivity) context).setTopToolBarTitle(tv_img_title.getText().toString());
            }catch (Exception e){
                LogUtils.debug("DepArrDetailFragment","set Top Tool Bar Title error: "+e.toString());
            }
        }
    }

    /**
     * Entry point for font-size changes; any failure while rebuilding, such as a call before
     * findView when ll_main is still null, is ignored.
     */
    public void updateTextSize() {
        try {
            resizeWebView();
        }catch (Exception e){

        }

    }

    /**
     * Removes and destroys the current WebView, builds a new one at the current font preference,
     * reloads detail_html and installs the same link handling as findView; the new view is
     * appended as the last child of ll_main.
     */
    public void resizeWebView(){
        ll_main.removeView(wv_detail);
        wv_detail.destroy();
        wv_detail = new WebView(context);
        wv_detail.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The preference is a scale factor turned into a percent: 1.25 gives setTextZoom(125), and
        // the cast truncates, so 1.257 also gives 125.
        wv_detail.getSettings().setTextZoom((int) (SharedPreferencesUtils.getFontSize(context) * 100));
        wv_detail.loadDataWithBaseURL(null, detail_html, "text/html", "utf-8", null);
        wv_detail.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //like onclick of UIWebView
                LogUtils.debug("DepArrDetailFragment", "url clicked: "+url);

                // Only these two schemes leave the app, through an ACTION_VIEW intent; every other
                // URL opens inside the app.
                if (url.startsWith("mailto:") || url.startsWith("tel:")) {

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);

                } else {

                    CustomWebViewFragment customWebViewFragment = new CustomWebViewFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("wb_url", url);
                    bundle.putInt("bottom_bar", -1);
                    customWebViewFragment.setArguments(bundle);

                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_DEP_ARR_DETAIL_TEXT_LINK);

                    if (context != null)
                        ((MainActivity) context).addFragmentWithHideCurrentFragment(customWebViewFragment);
                }

                // Returning true stops the WebView from navigating itself, so the detail content
                // stays on screen.
                return true;
            }

            @Override

            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);
                // Redraws and re-measures the view once the content has loaded, so its layout
                // follows the loaded HTML.
                view.invalidate();

                view.requestLayout();
                LogUtils.debug("DepArrDetailFragment", "onPageFinished");
            }
        });
        ll_main.addView(wv_detail);
    }

    public void findView(){
        // Until onCreateView runs, context is null; the link handlers, resizeWebView and
        // addFragment all depend on it.
        context = rootView.getContext();
        iv_top = rootView.findViewById(R.id.iv_deparrdet_top);
        tv_img_title = rootView.findViewById(R.id.tv_deparrdet_title);

        wv_detail   = rootView.findViewById(R.id.wv_deparrdet_wv);
        // If scaling fails, only the zoom is lost; the content still loads below.
        try {
            wv_detail.getSettings().setTextZoom((int) (SharedPreferencesUtils.getFontSize(context) * 100));
        }catch (Exception e){
        }

        ll_main = rootView.findViewById(R.id.ll_deparrdet);

        // This client matches the one in resizeWebView, so a change to link handling must be made
        // in both.
        wv_detail.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //like onclick of UIWebView
                LogUtils.debug("DepArrDetailFragment", "url clicked: "+url);

                if (url.startsWith("mailto:") || url.startsWith("tel:")) {

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);

                } else {

                    CustomWebViewFragment customWebViewFragment = new CustomWebViewFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("wb_url", url);
                    bundle.putInt("bottom_bar", -1);
                    customWebViewFragment.setArguments(bundle);

                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_DEP_ARR_DETAIL_TEXT_LINK);

                    if (context != null)
                        ((MainActivity) context).addFragmentWithHideCurrentFragment(customWebViewFragment);

                }
                return true;

            }
            @Override

            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);
                view.invalidate();

                view.requestLayout();

                LogUtils.debug("DepArrDetailFragment", "onPageFinished");
            }
        });

        try {
            // The header height is set before Glide loads into the view, so the image is drawn at
            // that height.
            iv_top.getLayoutParams().height = LayoutUtils.getImageviewHeight();
            Glide.with(this).load(detail_image).into(iv_top);
            tv_img_title.setText(detail_title);

            LogUtils.debug("DepArrDetailFragment","outout: "+detail_html);
            // The HTML string is loaded directly as data rather than fetched from a URL.
            wv_detail.loadDataWithBaseURL(null, detail_html, "text/html","utf-8", null);

        }catch (Exception e){
            LogUtils.debug("DepArrDetailFragment","Error: "+e.toString());
        }
    }

    /**
     * Does nothing before onCreateView has set context.
     */
    public void addFragment(Fragment fragment){
        if(context != null)
            ((MainActivity) context).addFragment(fragment);
    }

    @Override
    protected int setShowBottomBarIndex() {
        return 3;
    }
}
