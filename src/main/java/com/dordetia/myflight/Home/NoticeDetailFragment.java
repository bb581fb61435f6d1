/*
 * Shows one special notice passed in as JSON. onCreateView decodes the
 * "SpecialNoticeResponseObject" argument into a SpecialNoticeResponseObject.Data, passes its item
 * id to FlightBookmarkDB.saveSpecialNotice, logs a Flurry event and then calls findView. findView
 * fills the title and date views, builds an HTML page from the notice body for the WebView, and
 * installs a client that sends tapped links either to the system or to an in-app
 * CustomWebViewFragment. updateTextSize scales all three views by the stored font-size factor,
 * either after the page finishes loading or at once when there is no body.
 */
package com.dordetia.myflight.Home;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._AbstractFragment;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.CustomWebViewFragment;
import com.dordetia.myflight.FlightSearch.FlightBookmarkDB;
import com.dordetia.myflight.R;
import com.dordetia.myflight.SmartParking.AlignTextView;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.object.SpecialNoticeResponseObject;

public class NoticeDetailFragment extends _AbstractFragment {

    View rootView;
    Context mContext;
    AlignTextView tv_title;
    CustomTextView tv_time;
    WebView wv_content;

    /**
     * The decoded notice is set in onCreateView before findView reads it, so findView depends on
     * that order.
     */
    SpecialNoticeResponseObject.Data data;


    @Override
    protected int setTopToolBar() {
        return CoreData.TOPBAR_NOTICE_DETAIL;
    }

    @Override
    protected int setShowBottomBarIndex() {
        return -1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(false);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_notice_detail, container, false);
        Gson gson = new Gson();
        // data is dereferenced right after this line, so the argument must be present and must
        // decode to an object.
        data = gson.fromJson(getArguments().getString("SpecialNoticeResponseObject"), SpecialNoticeResponseObject.Data.class);

        FlightBookmarkDB.saveSpecialNotice(data.itemId, mContext);
        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_NOTICE_DETAIL);
        findView(rootView);

        return rootView;
    }

    public void findView(View rootView){
        tv_title =   rootView.findViewById(R.id.tv_fragment_notice_detail_title);
        tv_time =    rootView.findViewById(R.id.tv_fragment_notice_detail_date);
        wv_content = rootView.findViewById(R.id.wv_fragment_notice_detail_content);

        tv_title.setText(data.title);
        tv_time.setText(data.lastUpdated);

        StringBuilder htmlString = new StringBuilder();

        // originalMessage takes precedence, and content is used only when originalMessage is null
        // or empty.
        if(!TextUtils.isEmpty(data.originalMessage)){
            // A body that already starts with "<html" or "<HTML" is loaded as is. Any other body
            // is wrapped in an html/body pair with justified text: "Gate closed" becomes
            // "<html><body style=text-align:justify>Gate closed</body></html>".
            if(data.originalMessage.startsWith("<html") || data.originalMessage.startsWith("<HTML")){
                htmlString.append(data.originalMessage);
            }else{
                htmlString.append("<html><body style=text-align:justify>");
                htmlString.append(data.originalMessage);
                htmlString.append("</body></html>");
            }
        }else{
            if(!TextUtils.isEmpty(data.content)){
                if(data.content.startsWith("<html") || data.content.startsWith("<HTML")){
                    htmlString.append(data.content);
                }else{
                    htmlString.append("<html><body style=text-align:justify>");
                    htmlString.append(data.content);
                    htmlString.append("</body></html>");
                }
            }
        }



        // When there is no body, nothing is loaded and onPageFinished is not the path that sets
        // the sizes, so they are applied directly here.
        if(!TextUtils.isEmpty(htmlString)) {
            // The API domain is the base URL, so relative links and resources in the notice
            // resolve against it.
            wv_content.loadDataWithBaseURL(Environment.DOMAIN_API_FLIGHT(), htmlString.toString(), "text/html", "utf-8", null);
        } else {
            updateTextSize();
        }

        wv_content.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // mailto and tel links go to whatever activity handles ACTION_VIEW. Every other
                // link opens inside the app in a CustomWebViewFragment with bottom bar index -1.
                if (url.startsWith("mailto:") || url.startsWith("tel:")) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                } else {
                    CustomWebViewFragment f = new CustomWebViewFragment();
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("wb_url", url);
                        bundle.putInt("bottom_bar", -1);
                        f.setArguments(bundle);
                    } catch (Exception e) {
                    }
                    // getActivity is null once the fragment is detached, and in that case the tap
                    // is dropped.
                    if (getActivity() != null)
                        ((MainActivity) getActivity()).addFragment(f);
                }
                // Returning true stops the WebView from navigating by itself, so the notice page
                // stays in place in every case.
                return true;
            }

            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                updateTextSize();
            }
        });
    }

    /**
     * Sizes come from the SharedPreferencesUtils.getFontSize factor. With a factor of 1.2, the
     * title is 18*1.2=21.6, truncated to 21; the date is 10*1.2=12; the text zoom is 120 percent.
     * An exception is printed and leaves the sizes unchanged.
     */
    public void updateTextSize(){
        try{
            int cv = (int) (18 * SharedPreferencesUtils.getFontSize(mContext));
            int cv_small = (int) (10 * SharedPreferencesUtils.getFontSize(mContext));

            tv_title.setTextSize( cv );
            tv_time.setTextSize(cv_small);

            wv_content.getSettings().setTextZoom((int) (SharedPreferencesUtils.getFontSize(mContext) * 100) );

        }catch (Exception e){
            e.printStackTrace();
        }

    }

}
