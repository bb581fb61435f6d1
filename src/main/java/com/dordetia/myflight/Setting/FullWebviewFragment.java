/*
 * Shows either a remote URL or an HTML string full screen in a WebView. onCreateView reads the
 * content type, the content itself and the top bar index from the arguments. findView then binds
 * and sizes the layout, and setData loads the content according to its type. setTopToolBar returns
 * whatever index the arguments supplied.
 */
package com.dordetia.myflight.Setting;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.dordetia.myflight.Base._AbstractFragment;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CommonHKIA;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.LogUtils;

public class FullWebviewFragment extends _AbstractFragment {
    View rootView;
    Context mContext;
    Context context;
    WebView wv;
    RelativeLayout rel_all;

    String wbType = "";
    String wbContent = "";

    /**
     * Replaced from the arguments in onCreateView. If the bundle lacks the key, getInt returns 0
     * rather than keeping this default.
     */
    int topBarIndex = CoreData.TOPBAR_SETTING_DETAIL_TNC;

    @Override
    protected int setTopToolBar() {
        return topBarIndex;
    }

    @Override
    protected int setShowBottomBarIndex() {
        return 3;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRetainInstance(false);
        // Taken from the activity here for findView's sizing call. context is taken separately
        // from the container later.
        mContext = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup
            container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_full_webview, container, false);
        context = container.getContext();

        // If getArguments() is null the first call throws and the exception is only logged. The
        // empty type, the empty content and the default top bar index then stay in place.
        try {
            wbType = getArguments().getString(CoreData.FULL_WB_TYPE);
            wbContent = getArguments().getString(CoreData.FULL_WB_CONTENT);
            topBarIndex = getArguments().getInt(CoreData.FULL_WB_TITLE);
        } catch (Exception er) {
            LogUtils.debug("FullWebviewFragment", "Error: " + er.toString());
        }


        findView();
        setData();

        return rootView;
    }


    public void findView() {

        wv = (WebView) rootView.findViewById(R.id.wb_main_wb);
        rel_all = (RelativeLayout) rootView.findViewById(R.id.rel_all);

        CommonHKIA.changeViewSize(mContext, rel_all);
    }

    public void setData() {

        wv.getSettings().setJavaScriptEnabled(true);

        // The type picks between loading a URL and loading raw HTML with no base URL. Any other
        // type, including the empty default, loads nothing.
        if (wbType.equals(CoreData.FULL_WB_TYPE_URL))
            wv.loadUrl(wbContent);
        else if (wbType.equals(CoreData.FULL_WB_TYPE_HTML))
            wv.loadDataWithBaseURL(null, wbContent, "text/html", "utf-8", null);


    }
}
