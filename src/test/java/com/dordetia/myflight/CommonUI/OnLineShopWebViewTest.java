/*
 * Builds MainActivity, adds an OnLineShopWebView fragment whose "wb_url" argument points at the
 * shop, and once its view exists takes the WebView from R.id.wb_wb. It then calls the
 * WebViewClient the fragment installed with an HTTP authentication request for the shop's host and
 * realm, through a handler that records proceed or cancel in a StringBuilder.
 */
package com.dordetia.myflight.CommonUI;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;

import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Member.Stub;
import com.dordetia.myflight.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The online shop page: a host asking for HTTP authentication gets no credentials the user didn't save. */
@RunWith(RobolectricTestRunner.class)
public class OnLineShopWebViewTest {

    @Test
    public void anAuthenticationRequestWithoutSavedCredentialsIsCancelled() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        OnLineShopWebView shop = new OnLineShopWebView();
        Bundle args = new Bundle();
        args.putString("wb_url", "http://www.shop.example/");
        shop.setArguments(args);
        main.addFragment(shop);
        // Polls until the fragment has a view, because findViewById on a null view would throw.
        Stub.await(() -> shop.getView() != null);
        WebView web = shop.getView().findViewById(R.id.wb_wb);
        StringBuilder answer = new StringBuilder();
        HttpAuthHandler handler = new HttpAuthHandler() {
            @Override
            public void proceed(String username, String password) {
                answer.append("proceed ").append(username);
            }

            @Override
            public void cancel() {
                answer.append("cancel");
            }
        };
        // A proceed call would append "proceed " and the user name, so the equality below holds
        // only if cancel alone was called, exactly once.
        shadowOf(web).getWebViewClient().onReceivedHttpAuthRequest(web, handler, "www.shop.example", "Shop");
        assertEquals("cancel", answer.toString());
    }
}
