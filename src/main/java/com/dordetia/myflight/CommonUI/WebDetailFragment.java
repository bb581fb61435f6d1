/*
 * Shows a CMS detail page: a header image, an optional subtitle and an HTML body rendered in a
 * WebView, with title, HTML, image URL, a colour name and a left_btn flag read from the fragment
 * arguments in onCreate. onCreateView inflates the layout and findView binds the views, configures
 * the WebView and loads the content, so the arguments must already be read by then; resizeWebView
 * later swaps in a fresh WebView to apply a changed font size. Links in the page go to the system
 * for mailto and tel and otherwise to a new CustomWebViewFragment, while page scripts reach the
 * activity through JSInterface.
 */
package com.dordetia.myflight.CommonUI;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._AbstractFragment;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.LayoutUtils;
import com.dordetia.myflight.Utils.LogUtils;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;

public class WebDetailFragment extends _AbstractFragment {

    View rootView;
    Context context;
    ImageView iv_top;
    CustomTextView tv_img_title;
    WebView wv_detail;
    LinearLayout ll_main;

    /**
     * These defaults hold only when there are no arguments; a key missing from a present bundle
     * leaves the field null, since getString returns null then.
     */
    String detail_title = "";
    String detail_html = "";
    String detail_image = "";

    /**
     * Colour name from the arguments; only "green" and "orange" change the toolbar, any other
     * value leaves it as it is.
     */
    String bg_color = "";
    /**
     * Non-zero hides the image subtitle; getInt gives 0 when the key is absent.
     */
    int left_btn = 0;

    @Override
    protected int setTopToolBar() {
        return CoreData.TOPBAR_WEB_DETAIL;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(false);

        Bundle bundle = this.getArguments();
        if(bundle != null) {
            detail_title = bundle.getString("web_detail_title");
            detail_html = bundle.getString("web_detail_html");
            detail_image = bundle.getString("web_detail_image");

            try {
                bg_color = bundle.getString("color");
            }catch (Exception e){

            }

            try {
                left_btn = bundle.getInt("left_btn");
            }catch (Exception e){

            }
        }

        // The colour goes to the activity's shared top toolbar; any failure, such as a host that
        // is not a MainActivity, is swallowed.
        if (!TextUtils.isEmpty(bg_color)) {

            try {
                if (bg_color.equals("green")) {
                    ((MainActivity) getActivity()).setTopToolBarBackgroundColor(getActivity().getResources().getColor(R.color.ferry_green));
                } else if (bg_color.equals("orange")) {
                    ((MainActivity) getActivity()).setTopToolBarBackgroundColor(getActivity().getResources().getColor(R.color.coach_orange));
                }
            }catch (Exception e){

            }
        }

        try {
            ((MainActivity) getActivity()).setTopToolBarTitle(detail_title);
        }catch (Exception e){

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // This hides the subtitle on left_btn alone, whereas findView also needs a colour.
        if (left_btn != 0) {
            tv_img_title.setVisibility(View.GONE);
        }

        // The colour is applied again on every resume so the toolbar shows it whenever this
        // fragment comes back to the front.
        if (!TextUtils.isEmpty(bg_color)) {

            try {
                if (bg_color.equals("green")) {
                    ((MainActivity) getActivity()).setTopToolBarBackgroundColor(getActivity().getResources().getColor(R.color.ferry_green));
                } else if (bg_color.equals("orange")) {
                    ((MainActivity) getActivity()).setTopToolBarBackgroundColor(getActivity().getResources().getColor(R.color.coach_orange));
                }
            }catch (Exception e){

            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_web_detail, container, false);
        // Kept for resizeWebView, which builds its replacement WebView from this context.
        context = rootView.getContext();

        // findView runs here because it needs rootView and the argument fields read in onCreate.
        findView();

        return rootView;
    }

    /**
     * Public hook to reapply the font size; any error while rebuilding the WebView is only logged.
     */
    public void updateTextSize()
    {
        LogUtils.debug("WebDetailFragment", "Text Size Reload");
        try {
            resizeWebView();
        } catch (Exception e) {
            LogUtils.debug("WebDetailFragment", "updateTextSize error: " + e.toString());
        }
    }

    public void resizeWebView() {

        // Detaching before destroying keeps the layout from holding a destroyed WebView; the new
        // one is appended as the last child of ll_main at the end.
        ll_main.removeView(wv_detail);
        wv_detail.destroy();

        wv_detail = new WebView(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        wv_detail.setLayoutParams(layoutParams);

        // The stored font scale times 100 gives the zoom percent: a scale of 1.5 gives 150.
        wv_detail.getSettings().setTextZoom((int) (SharedPreferencesUtils.getFontSize(getActivity())*100));
        // Load the Data HTML Body
        wv_detail.loadDataWithBaseURL(Environment.DOMAIN_API_CMS(), detail_html, "text/html", "utf-8", null);

        wv_detail.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wv_detail.getSettings().setJavaScriptEnabled(true);

        wv_detail.setWebChromeClient(new WebChromeClient());

        // From API 17 only methods marked @JavascriptInterface are reachable from the page; below
        // that level the bridge is not added at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            JSInterface jsi = new JSInterface() ;
            wv_detail.addJavascriptInterface(jsi, "JSInterface");
        }

        // Handle links clicked in the page
        wv_detail.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (url.startsWith("mailto:") || url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
                else {

                    CustomWebViewFragment fragment = new CustomWebViewFragment();

                    try {

                        Bundle bundle = new Bundle();

                        bundle.putString("wb_url", url);
                        bundle.putInt("bottom_bar", -1);
                        fragment.setArguments(bundle);
                    }catch (Exception e)
                    {

                    }

                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).addFragment(fragment);
                    }
                }
                return true;
            }
        });

        ll_main.addView(wv_detail);
    }

    /**
     * Binds the layout views and gives the inflated WebView the same zoom, script settings, bridge
     * and link handling that resizeWebView sets up, then loads the header image, subtitle and
     * HTML.
     */
    public void findView() {

        iv_top = (ImageView) rootView.findViewById(R.id.iv_fragment_web_detail_top);
        tv_img_title = (CustomTextView) rootView.findViewById(R.id.tv_fragment_web_detail_title);
        wv_detail = (WebView) rootView.findViewById(R.id.wv_fragment_web_detail_wv);
        ll_main = (LinearLayout) rootView.findViewById(R.id.ll_web_detail);

        try {
            wv_detail.getSettings().setTextZoom((int) (SharedPreferencesUtils.getFontSize(getActivity())*100));
        }catch (Exception e)
        {

        }

        wv_detail.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wv_detail.getSettings().setJavaScriptEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            JSInterface jsi = new JSInterface() ;
            wv_detail.addJavascriptInterface(jsi, "JSInterface");
        }

        wv_detail.setWebChromeClient(new WebChromeClient());

        wv_detail.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (url.startsWith("mailto:") || url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } else if (url.toLowerCase().startsWith("browser:")) {
                    // Open the part after the "browser:" prefix in an external browser
                    String actualUrl = url.substring(8);

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(actualUrl));
                    getActivity().startActivity(intent);

                }
                else {
                    CustomWebViewFragment fragment = new CustomWebViewFragment();

                    Bundle bundle = new Bundle();
                    bundle.putString("wb_url", url);
                    bundle.putInt("bottom_bar", -1);
                    fragment.setArguments(bundle);

                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).addFragmentWithHideCurrentFragment(fragment);
                    }
                }
                return true;
            }
        });
        // Any failure here skips the rest of the block, including the HTML load, and is only
        // logged.
        try {
            // Assign the top image layout params
            iv_top.getLayoutParams().height = LayoutUtils.getImageviewHeight();

            // Load the top Image
            Glide.with(this).load(detail_image).into(iv_top);

            // Assign the App Bar sub Title
            tv_img_title.setText(detail_title);

            // Load the Data HTML Body
            LogUtils.debug("DepArrDetailFragment", "outout: " + detail_html);
            // The CMS domain is the base URL, so relative links and images in the HTML resolve
            // against it.
            wv_detail.loadDataWithBaseURL(Environment.DOMAIN_API_CMS(), detail_html, "text/html", "utf-8", null);
        } catch (Exception e) {
            LogUtils.debug("DepArrDetailFragment", "Error: " + e.toString());
        }

        // At creation the subtitle hides only when a colour was passed as well as left_btn.
        if (!TextUtils.isEmpty(bg_color) && left_btn != 0) {
            tv_img_title.setVisibility(View.GONE);
        }
    }

    /**
     * Exposed to page scripts as JSInterface. WebView calls these methods off the UI thread, hence
     * runOnUiThread, and a call is dropped unless notFinish() and isAdded() both hold.
     */
    class JSInterface {
        @JavascriptInterface
        public void changeActivity(String jsonString) {

            if (!TextUtils.isEmpty(jsonString)) {

                if (notFinish() && isAdded()) {

                    ((MainActivity) mContext).runOnUiThread(() -> {

                        ((MainActivity) mContext).callMapFragmentByPoiId_strArrWithAdd(new String[]{jsonString});

                    });
                }
            }
        }

        /**
         * The two-argument form takes the same path as the one-argument form, passing only the
         * first string.
         */
        @JavascriptInterface
        public void changeActivity(String jsonString, String jsonString2) {

            if (!TextUtils.isEmpty(jsonString)) {

                if (notFinish() && isAdded()) {

                    ((MainActivity) mContext).runOnUiThread(() -> {

                        ((MainActivity) mContext).callMapFragmentByPoiId_strArrWithAdd(new String[]{jsonString});

                    });
                }
            }
        }
    }

    @Override
    public void onDestroy() {

        // Stop any pending WebView load and release the WebView before the fragment is destroyed
        if (wv_detail != null) {
            wv_detail.stopLoading();
            wv_detail.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected int setShowBottomBarIndex() {
        return 3;
    }
}
