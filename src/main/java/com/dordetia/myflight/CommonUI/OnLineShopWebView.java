/*
 * Shows a web page in a WebView with back, forward and close buttons and a load progress bar.
 * onCreate reads the URL, the hide-buttons flag and the bottom bar value from the arguments.
 * onCreateView inflates the layout, then init wires the views and WebView clients, and only then
 * does setURL apply more settings and start the load, since it needs the WebView that init looks
 * up. The WebViewClient refreshes the back and forward colours from the WebView history. It
 * decides SSL errors by comparing a SHA-256 certificate fingerprint through isSSLCertOk and
 * hexToBytes, and answers HTTP auth only with credentials already stored in the WebView. onDestroy
 * stops and destroys the WebView.
 */
package com.dordetia.myflight.CommonUI;

import android.annotation.TargetApi;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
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

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.HashMap;

/**
 * @usage 线上商店
 */
public class OnLineShopWebView extends _AbstractFragment {
    /**
     * Looked up in init; it stays null until onCreateView runs, which is why onDestroy checks it.
     */
    ProgressWebView wv;
    /**
     * Filled from the wb_url argument in onCreate and loaded by setURL from onCreateView.
     */
    String URL = "";
    /**
     * When true, init hides the back and forward buttons; the close button is always left as laid
     * out.
     */
    boolean isGoneBtn = false;
    int bottomBar = 3;                            // 网页父容器高度调整参数
    int topBar = CoreData.TOPBAR_HIDE;            // Top toolbar标识
    RelativeLayout rel_topBar;                    // Top toolbar布局
    IconFontTextView back, next, close;
    View rootView;
    ProgressBar pb;
    String username = null;
    String password = null;
    boolean isAuth = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not retained across configuration changes, so a new instance is built and onCreate reads
        // the arguments again.
        setRetainInstance(false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            URL = bundle.getString("wb_url");
            isGoneBtn = bundle.getBoolean("goneBtn");
            try {
                // Bundle.getInt returns 0 for a missing key rather than throwing, so when
                // arguments exist but lack bottom_bar the default of 3 becomes 0.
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

    /**
     * @usage 设置父容器的高度
     * @return 返回对应的需要常量即可
     */
    @Override
    protected int setShowBottomBarIndex() {
        // Returns the value left by onCreate: 3 when there were no arguments, otherwise the
        // bottom_bar argument, or 0 if that key was absent.
        return bottomBar;
    }

    /**
     * @usage 设置Top Toolbar的状态
     * @return 返回对应的需要常量即可
     */
    @Override
    protected int setTopToolBar() {
        // Returns CoreData.TOPBAR_HIDE, since topBar is never reassigned in this class.
        return topBar;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_custom_web_view, container, false);
        // init must run before setURL, because setURL works on the WebView that init finds.
        init();
        setURL(URL);
        return rootView;
    }

    public void init() {
        rel_topBar = rootView.findViewById(R.id.rel_topBar);
        //初始化Top Toolbar的显示状态
        if (topBar != CoreData.TOPBAR_HIDE) {
            rel_topBar.setVisibility(View.GONE);
        } else {
            // With topBar left at CoreData.TOPBAR_HIDE this branch runs, so the toolbar is shown.
            rel_topBar.setVisibility(View.VISIBLE);
        }
        back = rootView.findViewById(R.id.btn_wb_back);
        next = rootView.findViewById(R.id.btn_wb_next);
        close = rootView.findViewById(R.id.btn_wb_close);
        pb = rootView.findViewById(R.id.pb_wv_pb);


        // Gives the three icon buttons spoken labels for accessibility from string resources.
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
        wv = rootView.findViewById(R.id.wb_wb);
        wv.getSettings().setJavaScriptEnabled(true);           // 支持执行 JavaScript
        wv.getSettings().setSupportZoom(true);                 // 支持缩放
        wv.getSettings().setBuiltInZoomControls(true);         // 设置内置缩放控件
        wv.getSettings().setDisplayZoomControls(false);        // 隐藏缩放控件

        wv.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // The bar reappears when a later load reports under 100 after an earlier load hid
                // it; for example 40 shows it filled to 40, and 100 fills it and then hides it.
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
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Only SSL_INVALID errors can pass, and only when the server certificate's SHA-256
                // fingerprint equals the fixed value; every other primary error is cancelled.
                if (error.getPrimaryError() == SslError.SSL_INVALID) {
                    // 证书指纹匹配时才继续加载
                    if (isSSLCertOk(error.getCertificate(), "d58466265635972e7897b22bd871d12ef2160808361a6f0f86426cb24faacf6f")) {
                        handler.proceed();
                    } else {
                        LogUtils.error("HKAirportShop", "证书校验失败");
                        handler.cancel();
                    }
                } else {
                    handler.cancel();
                }
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                String username = null;
                String password = null;
                // Stored credentials are read only when the handler allows it;
                // getHttpAuthUsernamePassword gives null or an array of user name and password
                // saved for that host and realm.
                if (handler.useHttpAuthUsernamePassword() && view != null) {
                    String[] dp = view.getHttpAuthUsernamePassword(host, realm);
                    if (dp != null && dp.length == 2) {
                        username = dp[0];
                        password = dp[1];
                    }
                }
                // If either part is missing the request is cancelled and no credential prompt is
                // shown.
                if (username == null || password == null) {
                    // 无已保存的凭据时取消认证
                    handler.cancel();
                } else {
                    handler.proceed(username, password);
                }
            }

            // The WebResourceRequest overloads exist from API 21; older devices call only the
            // String overloads, which are not overridden here.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Colours reflect history when the navigation is requested, before the new page
                // joins it, so onPageFinished repeats this to pick up the updated state.
                back.setTextColor(wv.canGoBack() ? mContext.getResources().getColor(R.color.wb_top_icon_grey) : mContext.getResources().getColor(R.color.webview_nagivator_light_grey));
                next.setTextColor(wv.canGoForward() ? mContext.getResources().getColor(R.color.wb_top_icon_grey) : mContext.getResources().getColor(R.color.webview_nagivator_light_grey));
                LogUtils.error("urlsss:", request.getUrl().toString());
                // The superclass returns false, so the WebView loads the URL itself instead of
                // handing it to another app.
                return super.shouldOverrideUrlLoading(view, request);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                LogUtils.debug("CustomWebViewFragment-Request", String.valueOf(request.getUrl()));
                // Logging only; the superclass returns null, so the WebView fetches the resource
                // normally.
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtils.debug("CustomWebViewFragment-onPageFinished", url);
                super.onPageFinished(view, url);
                // Grey marks a direction that has history, light grey one that does not.
                back.setTextColor(wv.canGoBack() ? mContext.getResources().getColor(R.color.wb_top_icon_grey) : mContext.getResources().getColor(R.color.webview_nagivator_light_grey));
                next.setTextColor(wv.canGoForward() ? mContext.getResources().getColor(R.color.wb_top_icon_grey) : mContext.getResources().getColor(R.color.webview_nagivator_light_grey));

            }
        });
        // Back and forward do nothing when there is no history in that direction, matching the
        // light-grey colour.
        back.setOnClickListener((View v) -> {
            if (wv.canGoBack()) {
                wv.goBack();
            }
        });


        next.setOnClickListener((View v) -> {
            if (wv.canGoForward()) {
                wv.goForward();
            }
        });
        // Close goes through the activity's back handling, checked for null because a detached
        // fragment has no activity.
        close.setOnClickListener((View v) -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }

        });


    }


    /**
     * SSL证书校验
     * @param cert
     * @param fingerprint
     * @return 校验通过或不通过
     */
    public static boolean isSSLCertOk(SslCertificate cert, String fingerprint) {
        // 根据校验码fingerprint，将证书校验码从String型转为十六进制
        byte[] bytes = hexToBytes(fingerprint);
        // 将服务器证书转为InputStream
        Bundle bundle = SslCertificate.saveState(cert);
        // The bytes saved under x509-certificate are parsed back into an X.509 certificate, hashed
        // with SHA-256 and compared byte for byte with the expected digest. A missing bundle or
        // byte array, any parsing or digest exception, or a fingerprint that hexToBytes turns into
        // null all give false.
        if (bundle != null) {
            byte[] bytearray = bundle.getByteArray("x509-certificate");
            if (bytearray != null) {
                InputStream is = new ByteArrayInputStream(bytearray);
                // 读取证书
                CertificateFactory factory = null;
                try {
                    factory = CertificateFactory.getInstance("X.509");
                    Certificate ca = factory.generateCertificate(is);

                    // 向MessageDigest传入SHA-256算法，并读取证书
                    MessageDigest localMessageDigest = MessageDigest.getInstance("SHA-256");
                    byte[] encodedCertificate = localMessageDigest.digest(ca.getEncoded());
                    // Arrays.equals needs equal length and equal contents, and returns false when
                    // the expected array is null.
                    return Arrays.equals(encodedCertificate, bytes);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }
        return false;
    }


    /**
     * 将小写十六进制字符串转为字节数组
     */
    public static byte[] hexToBytes(String str) {
        // Null or blank input gives null, which isSSLCertOk then treats as a mismatch.
        if (str == null || str.trim().length() == 0) {
            return null;
        }
        // Each byte takes two characters, so an odd trailing character is ignored; "0a1f" gives
        // length 2.
        int length = str.length() / 2;
        char[] chars = str.toCharArray();
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            // Digits map by their index in the lowercase table, so uppercase letters are not
            // found. For "1f": high is 1 << 4 = 16, low is 15, and the byte is 16 | 15 = 31, which
            // is 0x1f.
            int high = "0123456789abcdef".indexOf(chars[pos]) << 4;
            int low = "0123456789abcdef".indexOf(chars[pos + 1]);
            if (high == -1 || low == -1) {
                return null;
            }
            bytes[i] = (byte) (low | high);
        }
        return bytes;
    }

    @Override
    public void onDestroy() {
        if (wv != null) {
            // Stops any pending load and releases the WebView before the fragment is torn down.
            wv.stopLoading();
            wv.destroy();
        }
        super.onDestroy();
    }


    /**
     * 跳转页面
     * @param url
     */
    private void setURL(String url) {
        // These settings are applied just before the load so the page uses its own viewport and
        // opens zoomed out to fit the screen width.
        wv.getSettings().setDomStorageEnabled(true);
        wv.getSettings().setUseWideViewPort(true);
        wv.getSettings().setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 the WebView blocks mixed content by default; compatibility mode lets
            // some insecure subresources, such as images, load on HTTPS pages.
            wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        HashMap<String, String> hashUrl = new HashMap<>();
        hashUrl.put("Authorization", "TlRM");
        wv.loadUrl(url);
        // Gives the WebView focus so key events and form input reach the page.
        wv.requestFocus();
    }

}
