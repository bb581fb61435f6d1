/*
 * Shows the baggage notice terms page from app assets in a WebView, in the current language, and
 * gates the Next button on a checkbox inside that page. The page's script reports the checkbox
 * through JavaScriptInterface, which calls setTextBg; that stores isClick and recolours the
 * button. Links in the page are not followed in place but open a CustomWebViewFragment on a
 * matching local asset. Tapping Next while enabled posts the acceptance to the CMS API, and a
 * response with status 0 pushes BaggageArrivalReadyRegisterFragment. onCreateView sets mContext
 * before findView, because findView already calls setTextBg, which reads resources through it.
 */
package com.dordetia.myflight.BaggageArrivalNotice;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._AbstractFragment;
import com.dordetia.myflight.CommonUI.CustomWebViewFragment;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CommonHKIA;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageRejectTermsAndConditionsObject;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BaggageTermsFragment extends _AbstractFragment {


    Context mContext;

    View rootView;
    WebView wb_main_wb;
    LinearLayout rel_all,ll_next;
    TextView txt_next;
    /**
     * Whether the terms checkbox is ticked; false until the page reports otherwise, and the Next
     * click does nothing while it is false.
     */
    boolean isClick;

    @Override
    protected int setTopToolBar() {
        return CoreData.TOPBAR_BAGGAGE_TNC;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_baggage_arrival_notice_terms, container, false);
        mContext = getActivity();
        findView(rootView);
        setListener();
        loadData();

        return rootView;
    }

    /**
     * The interface must be added and JavaScript enabled before the page's script calls
     * Android.isDisclaimerChecked. The asset name is built from the language code, e.g. "tc" loads
     * baggage_terms_tc.html.
     */
    private void loadData() {
        wb_main_wb.getSettings().setJavaScriptEnabled(true);
        final String lang = LocaleManger.getCurrentLanguage(mContext,0);

        JavaScriptInterface JSInterface = new JavaScriptInterface();
        wb_main_wb.addJavascriptInterface(JSInterface, "Android");

        wb_main_wb.loadUrl("file:///android_asset/baggage_terms_" + lang + ".html");

        wb_main_wb.setWebChromeClient(new WebChromeClient());

        // Returning true stops the WebView navigating itself, so the terms page stays loaded under
        // the new fragment.
        wb_main_wb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean  shouldOverrideUrlLoading(WebView  view,String url) {



                String wb_Url = "";
                // Keywords are tested in order, so the first one found in the URL decides which
                // asset opens; the page opens in the current language too.
                if (url.contains("baggage_notice")){
                    wb_Url = "file:///android_asset/baggage_notice_" + lang + ".html";
                }else if (url.contains("baggage_service")){
                    wb_Url = "file:///android_asset/baggage_service_" + lang + ".html";
                }else if (url.contains("baggage_plcs")){
                    wb_Url = "file:///android_asset/baggage_plcs_" + lang + ".html";
                }

                CustomWebViewFragment fragment = new CustomWebViewFragment();
                Bundle bundle = new Bundle();
                bundle.putString("wb_url", wb_Url);
                bundle.putBoolean("goneBtn", true);
                fragment.setArguments(bundle);

                if (getActivity() != null)
                    ((MainActivity) getActivity()).addFragment(fragment);
                return true;
            }

        });
    }

    private void findView(View view) {
        wb_main_wb = view.findViewById(R.id.wb_main_wb);
        rel_all = view.findViewById(R.id.rel_all);
        ll_next = view.findViewById(R.id.ll_next);
        txt_next = view.findViewById(R.id.txt_next);

        CommonHKIA.changeViewSize(mContext,rel_all);

        txt_next.setText(getResources().getString(R.string.baggage_terms_btn));

        // Starts with Next disabled and in the unchecked colour.
        setTextBg(false);

    }

    private void setListener() {
        ll_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!isClick){
                    return;
                }

                // The cast to MainActivity sits in a try so a different host only logs, rather
                // than aborting the request.
                try{
                    ((MainActivity)mContext).showLoadingDialog();
                }catch (Exception e){
                    e.printStackTrace();
                }
                String apiType = Environment.DOMAIN_API_CMS() + "api/baggage/rejectTermsAndConditions";

                Map<String,String> body = new HashMap<String, String>();
                // Sends token and device_id from the same stored value, plus reject "false" to
                // record acceptance.
                body.put("token",SharedPreferencesUtils.getBaiduUser(mContext));
                body.put("device_id",SharedPreferencesUtils.getBaiduUser(mContext));
                body.put("token_type","baidu");
                body.put("reject","false");
                body.put("lang", LocaleManger.getCurrentLanguage(mContext,0));
                body.put("new_device_id", CoreData.INSTALLATION_ID);

                ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
                apiInterface.BAGGAGE_BAGGAGE_REJECTTERMSANDCONDITIONS(apiType,body).enqueue(new Callback<BaggageRejectTermsAndConditionsObject>() {
                    @Override
                    public void onResponse(Call<BaggageRejectTermsAndConditionsObject> call, Response<BaggageRejectTermsAndConditionsObject> response) {

                        // The dialog is closed in both onResponse and onFailure, so it does not
                        // stay up after an error.
                        try{
                            ((MainActivity)mContext).closeLoadingDialog();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        BaggageRejectTermsAndConditionsObject bea = null;
                        try {
                            bea = response.body();
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        // A null body, e.g. from an HTTP error, and any non-zero status leave the
                        // user on this screen with no message.
                        if (bea != null){

                            // The getActivity check skips navigation if the fragment was detached
                            // before the reply arrived.
                            if (bea.getStatus() == 0 && getActivity() != null){
                                ((MainActivity)getActivity()).addFragment(new BaggageArrivalReadyRegisterFragment());
                            }

                        }
                    }

                    @Override
                    public void onFailure(Call<BaggageRejectTermsAndConditionsObject> call, Throwable t) {

                        try{
                            ((MainActivity)mContext).closeLoadingDialog();
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                });

            }
        });
    }

    /**
     * The single place that sets isClick, keeping the click gate and the button colour in step.
     */
    private void setTextBg(boolean checked) {
        isClick = checked;
        txt_next.setBackgroundColor(checked?mContext.getResources().getColor(R.color.baggage_term_btn_bg):mContext.getResources().getColor(R.color.baggage_term_btn_bg_not));
    }


    @Override
    public void onDestroy() {
        super.onDestroy();



    }
    @Override
    protected int setShowBottomBarIndex() {
        return 4;
    }


    /**
     * This class need for String HTML object and send from JavaScript to Android
     */
    public final class JavaScriptInterface {

        /**
         * The page's script calls Android.isDisclaimerChecked(bool) whenever the checkbox changes,
         * on the WebView's own thread, so the button is changed on the UI thread. The annotation is
         * what exposes this method to JavaScript.
         */
        @JavascriptInterface
        public void isDisclaimerChecked(boolean diaclaimer) {

            ((MainActivity) mContext).runOnUiThread(() -> setTextBg(diaclaimer));
        }
    }
}
