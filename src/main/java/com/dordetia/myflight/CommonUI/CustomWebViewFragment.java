/*
 * Shows either a web address or an inline HTML string in an embedded WebView, with back, forward
 * and close buttons and a load progress bar. onCreate reads the address, the hide-buttons flag and
 * the bottom bar index from the fragment arguments. onCreateView inflates the layout, runs init to
 * wire the views and WebView clients, then hands the address to setURL. The back and forward
 * colours are refreshed after link handling and when each page finishes, based on the WebView
 * history. onDestroy stops and destroys the WebView.
 */
package com.dordetia.myflight.CommonUI;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dordetia.myflight.Base._AbstractFragment;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.LogUtils;

public class CustomWebViewFragment extends _AbstractFragment {

    //UI
    View rootView;
    RelativeLayout rel_topBar;
    ProgressWebView wv;
    IconFontTextView back;
    IconFontTextView next;
    IconFontTextView close;
    ProgressBar pb;

    //Data
    String URL = "";
    /**
     * Set from the "goneBtn" argument; when true, init hides the back and forward buttons.
     */
    boolean isGoneBtn = false;
    /**
     * Returned to the base fragment through setShowBottomBarIndex; stays 3 only when no arguments
     * bundle is given.
     */
    int bottomBar = 3;
    /**
     * Nothing in this class assigns topBar, so it keeps TOPBAR_HIDE.
     */
    int topBar = CoreData.TOPBAR_HIDE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is rebuilt on configuration change instead of being retained.
        setRetainInstance(false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // May be null when the key is missing; onCreateView checks for null before loading.
            URL = bundle.getString("wb_url");
            isGoneBtn = bundle.getBoolean("goneBtn");

            try {
                // Bundle.getInt returns 0 for a missing key, so with a bundle that lacks
                // "bottom_bar" the index becomes 0, not 3.
                bottomBar = bundle.getInt("bottom_bar");
            } catch (Exception e) {
                LogUtils.debug("CustomWebViewFragment", "error: " + e.toString());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected int setShowBottomBarIndex() {
        // Read by the base fragment to choose which bottom bar item to show.
        return bottomBar;
    }

    @Override
    protected int setTopToolBar() {
        return topBar;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_custom_web_view, container, false);

        // Must run before setURL, which uses the WebView that init looks up.
        init();
        if (URL != null && URL.length() > 0) {
            if (URL.contains(".pdf")) {
                setURL("https://docs.google.com/viewer?url=" + URL);
            } else
                setURL(URL);
        } else {
            LogUtils.debug("CustomWebViewFragment", "URL is empty");
        }
        return rootView;
    }

    public void init() {
        rel_topBar = (RelativeLayout) rootView.findViewById(R.id.rel_topBar);
        // With topBar at its default TOPBAR_HIDE, this layout's own top bar is made visible.
        if (topBar != CoreData.TOPBAR_HIDE)
            rel_topBar.setVisibility(View.GONE);
        else
            rel_topBar.setVisibility(View.VISIBLE);

        back = (IconFontTextView) rootView.findViewById(R.id.btn_wb_back);
        next = (IconFontTextView) rootView.findViewById(R.id.btn_wb_next);
        close = (IconFontTextView) rootView.findViewById(R.id.btn_wb_close);
        pb = (ProgressBar) rootView.findViewById(R.id.pb_wv_pb);

        // Uses getActivity(), which is attached by the time onCreateView runs.
        back.setCustomContentDescription(getActivity().getResources().getString(R.string.acc_pervious_page));
        next.setCustomContentDescription(getActivity().getResources().getString(R.string.acc_next_page));
        close.setCustomContentDescription(getActivity().getResources().getString(R.string.acc_back));

        if (isGoneBtn) {
            back.setVisibility(View.GONE);
            next.setVisibility(View.GONE);
        } else {
            back.setVisibility(View.VISIBLE);
            next.setVisibility(View.VISIBLE);
        }


        wv = (ProgressWebView) rootView.findViewById(R.id.wb_wb);

        // Pinch zoom works through the built-in controls, while the on-screen zoom buttons are
        // hidden.
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setSupportZoom(true);
        wv.getSettings().setBuiltInZoomControls(true);
        wv.getSettings().setDisplayZoomControls(false);

        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Shows the bar again when a new load starts below 100, and hides it once progress
                // reaches 100.
                if (progress < 100 && pb.getVisibility() == ProgressBar.GONE) {
                    pb.setVisibility(ProgressBar.VISIBLE);
                }

                pb.setProgress(progress);
                if (progress == 100) {
                    pb.setVisibility(ProgressBar.GONE);
                }
            }
        });

        wv.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Defers to the default handling, which cancels loading a page whose certificate
                // fails.
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.debug("CustomWebViewFragment-Loading", url);

                // mailto and tel links are passed to another app with ACTION_VIEW. If no app can
                // handle them, the error is logged and the link is dropped. Returning true keeps
                // the WebView from loading either kind.
                if (url.startsWith("mailto:") || url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        LogUtils.debug("CustomWebViewFragment", "error: " + e.toString());
                    }
                } else {
                    // Every other link loads in this same WebView, and the button colours are
                    // refreshed from its history.
                    view.loadUrl(url);
                    // Dark grey marks a button that can navigate; light grey marks one that
                    // cannot.
                    back.setTextColor(wv.canGoBack() ? mContext.getResources().getColor(R.color.wb_top_icon_grey) : mContext.getResources().getColor(R.color.webview_nagivator_light_grey));
                    next.setTextColor(wv.canGoForward() ? mContext.getResources().getColor(R.color.wb_top_icon_grey) : mContext.getResources().getColor(R.color.webview_nagivator_light_grey));
                }

                return true;
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                back.setTextColor(wv.canGoBack() ? mContext.getResources().getColor(R.color.wb_top_icon_grey) : mContext.getResources().getColor(R.color.webview_nagivator_light_grey));
                next.setTextColor(wv.canGoForward() ? mContext.getResources().getColor(R.color.wb_top_icon_grey) : mContext.getResources().getColor(R.color.webview_nagivator_light_grey));
                // The default implementation forwards to the String overload above, so the mailto
                // and tel handling still applies on newer API levels.
                return super.shouldOverrideUrlLoading(view, request);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(final WebView view, WebResourceRequest request) {
                // Only logs each request; the super result lets the WebView fetch the resource
                // normally.
                LogUtils.debug("CustomWebViewFragment-Request", String.valueOf(request.getUrl()));
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtils.debug("CustomWebViewFragment-onPageFinished", url);
                super.onPageFinished(view, url);
                // Once the page has finished loading, the history is settled, so the colours match
                // what back and forward can actually do.
                back.setTextColor(wv.canGoBack() ? mContext.getResources().getColor(R.color.wb_top_icon_grey) : mContext.getResources().getColor(R.color.webview_nagivator_light_grey));
                next.setTextColor(wv.canGoForward() ? mContext.getResources().getColor(R.color.wb_top_icon_grey) : mContext.getResources().getColor(R.color.webview_nagivator_light_grey));
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap with no history does nothing.
                if (wv.canGoBack()) {
                    wv.goBack();
                }
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wv.canGoForward()) {
                    wv.goForward();
                }
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click can arrive after the fragment has detached, when getActivity() returns
                // null.
                if (getActivity() != null)
                    getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Stops any pending load so the client callbacks above stop firing once the fragment is
        // gone, and releases the WebView.
        if (wv != null) {
            wv.stopLoading();
            wv.destroy();
        }
        super.onDestroy();
    }

    private void setURL(String url) {
        // Anything starting with "http" (https included) or "file" is loaded as an address, with
        // DOM storage, a wide viewport and overview mode turned on. Mixed content is set to
        // compatibility mode on API 21 and above. Any other string, such as "<p>Hi</p>", is
        // rendered as HTML with no base URL.
        if (url.startsWith("http") || url.startsWith("file")) {
            wv.getSettings().setDomStorageEnabled(true);
            wv.getSettings().setUseWideViewPort(true);
            wv.getSettings().setLoadWithOverviewMode(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                LogUtils.debug("CustomWebViewFragment", ">=lollipop");
                wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            wv.loadUrl(url);
        } else {
            wv.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
        }
        wv.requestFocus();
    }
}
