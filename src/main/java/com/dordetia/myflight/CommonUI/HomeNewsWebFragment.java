/*
 * Shows a web address or a raw HTML string from its arguments in a WebView, with back, forward and
 * close buttons and a progress bar. onCreate reads "wb_url", "goneBtn" and "bottom_bar" from the
 * arguments. onCreateView then inflates the layout, runs init to wire up the views and listeners,
 * and loads the content through setURL. The chrome client drives the progress bar, onPageFinished
 * dims the navigation buttons that cannot act, and clicked links leave this page for a new
 * fragment or an external app. onDestroy stops and destroys the WebView.
 */
package com.dordetia.myflight.CommonUI;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._AbstractFragment;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.LogUtils;

public class HomeNewsWebFragment extends _AbstractFragment {
    /**
     * Set in onCreateView before init runs, because init finds every view through it.
     */
    View rootView;
    ProgressWebView wv;
    ProgressBar pb;
    IconFontTextView next, back, close;
    /**
     * Either a URL or HTML markup; setURL decides which by its prefix.
     */
    String URL = "";
    boolean isGoneBtn = false;
    /**
     * Returned by setShowBottomBarIndex. It stays 3 only when there are no arguments at all.
     */
    int bottomBar = 3;
    /**
     * Never changed in this class. It is reported through setTopToolBar, and init shows rel_topBar
     * only when this equals TOPBAR_HIDE.
     */
    int topBar = CoreData.TOPBAR_HIDE;
    RelativeLayout rel_topBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is not kept across activity recreation, so a configuration change runs
        // onCreate again from the arguments.
        setRetainInstance(false);
        if (getArguments() != null) {
            // Bundle.getString returns null for a missing key, and onCreateView checks for that
            // before loading. A missing "goneBtn" reads as false.
            URL = getArguments().getString("wb_url");
            isGoneBtn = getArguments().getBoolean("goneBtn");
            try {
                // Bundle.getInt returns 0 for a missing key, so arguments without "bottom_bar"
                // give 0, not the default 3.
                bottomBar = getArguments().getInt("bottom_bar");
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
        return bottomBar;
    }

    @Override
    protected int setTopToolBar() {
        return topBar;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_custom_web_view, container, false);
        init();
        // A null or empty URL skips loading and leaves the WebView blank.
        if (URL != null && URL.length() > 0)
            setURL(URL);
        else
            LogUtils.debug("CustomWebViewFragment", "URL is empty");
        return rootView;
    }

    public void init() {
        rel_topBar = (RelativeLayout) rootView.findViewById(R.id.rel_topBar);
        // With topBar fixed at TOPBAR_HIDE, this branch makes rel_topBar visible.
        if (topBar != CoreData.TOPBAR_HIDE)
            rel_topBar.setVisibility(View.GONE);
        else
            rel_topBar.setVisibility(View.VISIBLE);
        back = (IconFontTextView) rootView.findViewById(R.id.btn_wb_back);
        next = (IconFontTextView) rootView.findViewById(R.id.btn_wb_next);
        close = (IconFontTextView) rootView.findViewById(R.id.btn_wb_close);
        pb = (ProgressBar) rootView.findViewById(R.id.pb_wv_pb);
        // getActivity() is expected to be non-null here because init runs from onCreateView while
        // the fragment is attached.
        back.setCustomContentDescription(getActivity().getResources().getString(R.string.acc_pervious_page));
        next.setCustomContentDescription(getActivity().getResources().getString(R.string.acc_next_page));
        close.setCustomContentDescription(getActivity().getResources().getString(R.string.acc_back));
        // Only back and next are hidden; close always stays visible.
        if (isGoneBtn) {
            back.setVisibility(View.GONE);
            next.setVisibility(View.GONE);
        } else {
            back.setVisibility(View.VISIBLE);
            next.setVisibility(View.VISIBLE);
        }
        wv = (ProgressWebView) rootView.findViewById(R.id.wb_wb);
        // Pinch zoom works through the built-in controls, but setDisplayZoomControls(false) hides
        // the on-screen zoom buttons.
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setSupportZoom(true);
        wv.getSettings().setBuiltInZoomControls(true);
        wv.getSettings().setDisplayZoomControls(false);
        wv.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // Progress 30 shows a hidden bar and sets it to 30. Progress 100 sets the bar to
                // 100 and then hides it, ready for the next load.
                if (progress < 100 && pb.getVisibility() == View.GONE) {
                    pb.setVisibility(View.VISIBLE);
                }
                pb.setProgress(progress);
                if (progress == 100) {
                    pb.setVisibility(View.GONE);
                }
            }
        });
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Always returns true, so this WebView never follows a clicked link itself; server
                // redirects are let through by the overload below. Each page opens in its own
                // fragment with "bottom_bar" set to -1. The link is dropped if the fragment is
                // detached.
                if (url.startsWith("mailto:") || url.startsWith("tel:")) {
                    // A failure to start the activity, such as no app handling the scheme, is
                    // logged and the link is dropped.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(i);
                    } catch (Exception e) {
                        LogUtils.debug("CustomWebViewFragment", "error: " + e.toString());
                    }
                } else {
                    // The new fragment gets its arguments under the same keys this class's
                    // onCreate reads.
                    CustomWebViewFragment f = new CustomWebViewFragment();
                    try {
                        Bundle b = new Bundle();
                        b.putString("wb_url", url);
                        b.putInt("bottom_bar", -1);
                        f.setArguments(b);
                    } catch (Exception e) {
                    }
                    if (getActivity() != null)
                        ((MainActivity) getActivity()).addFragment(f);
                }
                return true;
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Server redirects are followed in place rather than opened in a new fragment.
                if (request.isRedirect())
                    return false;
                // Non-redirect requests go through the String overload, so on API 24 and above
                // both paths handle links the same way.
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Returns the default result, so no request is intercepted.
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Darker grey means the WebView can navigate that way and light grey means it
                // cannot; the colours are refreshed after each page finishes. mContext comes from
                // _AbstractFragment.
                back.setTextColor(wv.canGoBack() ? mContext.getResources().getColor(R.color.wb_top_icon_grey) : mContext.getResources().getColor(R.color.webview_nagivator_light_grey));
                next.setTextColor(wv.canGoForward() ? mContext.getResources().getColor(R.color.wb_top_icon_grey) : mContext.getResources().getColor(R.color.webview_nagivator_light_grey));
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping a button with no history in that direction does nothing.
                if (wv.canGoBack()) {
                    wv.goBack();
                }
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (wv.canGoForward())
                    wv.goForward();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close hands the fragment's exit to the activity's back handling.
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Stops any load in progress and releases the WebView before the base class tears down.
        if (wv != null) {
            wv.stopLoading();
            wv.destroy();
        }
        super.onDestroy();
    }

    /**
     * A string starting with "http" (which also matches "https") or "file" is loaded as an
     * address, with DOM storage, wide viewport and overview mode on. Anything else, such as
     * "<p>Hi</p>", is rendered as HTML with a null base URL.
     */
    private void setURL(String url) {
        if (url.startsWith("http") || url.startsWith("file")) {
            wv.getSettings().setDomStorageEnabled(true);
            wv.getSettings().setUseWideViewPort(true);
            wv.getSettings().setLoadWithOverviewMode(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On Lollipop and above, only passive http resources such as images are allowed inside https pages.
                wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            wv.loadUrl(url);
        } else {
            wv.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
        }

        // Focus goes to the WebView after the load call.
        wv.requestFocus();
    }
}
