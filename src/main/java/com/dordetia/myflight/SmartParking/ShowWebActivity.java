/*
 * Shows web content in a WebView under a back-and-title header, taking the title from the "title"
 * extra. The FULL_WB_CONTENT extra is either a URL or the name of an asset file whose HTML is read
 * and loaded as a string.
 */
package com.dordetia.myflight.SmartParking;

import android.os.Bundle;
import android.webkit.WebView;

import com.dordetia.myflight.Base._AbstractActivity;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class ShowWebActivity extends _AbstractActivity {
    String wbContent = "";
    WebView wv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classic_payment);
        findView();
        setData();
    }

    public void findView() {
        this.wv = (WebView) findViewById(R.id.webview);
    }

    public void setData() {
        this.wbContent = getIntent().getStringExtra(CoreData.FULL_WB_CONTENT);
        String title = getIntent().getStringExtra("title");
        new HeaderWrapper(this, title, HeaderWrapper.SHOW_BACK_TITLE);
        if (this.wbContent.startsWith("http")) {
            this.wv.loadUrl(this.wbContent);
        } else {
            this.wv.loadDataWithBaseURL(null, getFromAssets(this.wbContent), "text/html", "utf-8", null);
        }
        initNotificationBar();
    }

    public String getFromAssets(String fileName) {
        // readLine drops line endings, so lines are joined with no breaks. Any read error returns
        // an empty string and the page shows nothing.
        try (BufferedReader bufReader = new BufferedReader(new InputStreamReader(getResources().getAssets().open(fileName)))) {
            StringBuilder builder = new StringBuilder();
            while (true) {
                String line = bufReader.readLine();
                if (line == null) {
                    return builder.toString();
                }
                builder.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
