/*
 * Shows either a web page or an HTML string in a WebView, with a back button that pops the
 * fragment back stack. setContent has to be called before the view is created, because
 * onCreateView reads content and loadAsUrl once to pick the load method.
 */
package com.fensara.mapsdk.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.zenmeria.pmpmapsdk.R;

public class PMPBrowserFragment extends Fragment {

	private ImageButton backButton;
	private WebView webView;
	private String content;
	private boolean loadAsUrl;
	/**
	 * Returning false lets the WebView load clicked links itself instead of handing them to
	 * another app.
	 */
	private class BrowserWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return false;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.pmp_browser_fragment, container,
				false);

		backButton = (ImageButton) root.findViewById(R.id.btn_back);
		webView =  (WebView) root.findViewById(R.id.wv_browser);
		webView.setWebViewClient(new BrowserWebViewClient());
		// Overview mode with a wide viewport zooms the page out so its full width fits the screen.
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});

		if (loadAsUrl) {
			webView.loadUrl(content);
		} else {
			webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8",
					null);
		}
		return root;
	}

	public void setContent(String content, boolean loadAsUrl) {
		this.content = content;
		this.loadAsUrl = loadAsUrl;
	}

}
