/*
 * Opens a single web page in its own activity: onCreate reads the title and address from the
 * launching intent, builds the header, loads the page and routes the header's back clicks through
 * a throttled RxView stream to a static handler that finishes the activity.
 */
package com.dordetia.myflight.Member;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dordetia.myflight.Base._AbstractActivity;
import com.dordetia.myflight.R;
import com.dordetia.myflight.SmartParking.HeaderWrapper;
import com.dordetia.myflight.Utils.CoreData;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

/**
 * Shows one of the membership pages (terms, privacy policy, collection statement): the page at the
 * FULL_WB_CONTENT address under the FULL_WB_TITLE title. The header's back control closes it.
 */
public class PolicyWebView extends _AbstractActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy_web_view);
        String title = getIntent().getStringExtra(CoreData.FULL_WB_TITLE);
        // A missing title extra becomes an empty string, so the header never receives null text.
        new HeaderWrapper(this, title == null ? "" : title, HeaderWrapper.SHOW_BACK_TITLE);
        WebView webView = findViewById(R.id.wv_policy);
        // A plain WebViewClient keeps links the page follows inside this web view instead of
        // handing them to a browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(CoreData.FULL_WB_CONTENT));
        // throttleFirst lets through only the first click in each 500 ms window, so a quick double
        // tap calls finish once.
        RxView.clicks(findViewById(R.id.iftv_smart_parking_header_back)).throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(BackClickConsumer.create(this));
        initNotificationBar();
    }

    static void onBackClicked(PolicyWebView view, Object o) {
        view.finish();
    }

    /**
     * Adapts the static onBackClicked to RxJava's Consumer; the private constructor leaves create
     * as the only way to build one.
     */
    static final class BackClickConsumer implements Consumer {

        private final PolicyWebView view;

        private BackClickConsumer(PolicyWebView view) {
            this.view = view;
        }

        public static Consumer create(PolicyWebView view) {
            return new BackClickConsumer(view);
        }

        @Override
        public void accept(Object o) throws Exception {
            // The click value is passed on, but onBackClicked ignores it.
            PolicyWebView.onBackClicked(view, o);
        }
    }
}
