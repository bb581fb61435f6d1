/*
 * Shows the baggage-service terms page from local assets in a WebView and lets the user reject
 * those terms. JavaScript is enabled and an "Android" bridge is registered. Page script reports
 * the disclaimer checkbox through it, and the button's colour changes to match. Every link tap in
 * the page is intercepted and opens a matching language-specific asset in a new
 * CustomWebViewFragment. The bottom button asks for confirmation, then posts a reject request to
 * the CMS API. A response with status 0 clears two stored baggage flags. findView must run before
 * setListener and loadData, since both use the views it binds.
 */
package com.dordetia.myflight.Setting;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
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
import com.dordetia.myflight.Utils.ToastUtil;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageRejectTermsAndConditionsObject;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingBaggageTermsFragment extends _AbstractFragment {
    View rootView;

    WebView wb_main_wb;
    LinearLayout ll_next;

    Context mContext;
    TextView txt_next;

    LinearLayout rel_all;
    /**
     * Last checkbox state the page reported through the bridge.
     */
    boolean isClick;

    @Override
    protected int setTopToolBar() {
        return CoreData.TOPBAR_BAGGAGE_TNC_SETTING;
    }

    @Override
    protected int setShowBottomBarIndex() {
        return 4;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup
            container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_baggage_arrival_notice_terms, container, false);
        // The activity is stored here and later cast to MainActivity for the loading dialog and
        // the UI-thread hop.
        mContext = getActivity();
        findView(rootView);
        setListener();

        loadData();
        return rootView;
    }

    private void loadData() {

        wb_main_wb.getSettings().setJavaScriptEnabled(true);

        final String lang = LocaleManger.getCurrentLanguage(mContext, 0);

        String url = "";

        url = "file:///android_asset/baggage_setting_terms_" + lang + ".html";

        wb_main_wb.loadUrl(url);

        JavaScriptInterface jsi = new JavaScriptInterface();
        // Page script reaches the bridge under this name, as Android.isDisclaimerChecked(true).
        wb_main_wb.addJavascriptInterface(jsi, "Android");

        wb_main_wb.setWebViewClient(new WebViewClient() {

            // Returning true keeps the WebView from navigating itself; each link instead opens a
            // new fragment. Matching uses substrings tried in order, so ".../baggage_service.html"
            // maps to baggage_service_<lang>.html. A link that matches none passes an empty
            // wb_url.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                CustomWebViewFragment fragment = new CustomWebViewFragment();

                String wb_url = "";
                if (url.contains("baggage_notice")) {
                    wb_url = "file:///android_asset/baggage_notice_" + lang + ".html";
                } else if (url.contains("baggage_service")) {
                    wb_url = "file:///android_asset/baggage_service_" + lang + ".html";
                } else if (url.contains("baggage_plcs")) {
                    wb_url = "file:///android_asset/baggage_plcs_" + lang + ".html";
                }

                Bundle bd = new Bundle();
                bd.putString("wb_url", wb_url);
                bd.putBoolean("goneBtn", true);
                fragment.setArguments(bd);
                // When the fragment is detached, the tap is consumed and nothing opens.
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).addFragment(fragment);
                }

                return true;
            }
        });
    }


    private void findView(View rootView) {

        wb_main_wb = (WebView) rootView.findViewById(R.id.wb_main_wb);
        rel_all = (LinearLayout) rootView.findViewById(R.id.rel_all);
        ll_next = (LinearLayout) rootView.findViewById(R.id.ll_next);
        txt_next = (TextView) rootView.findViewById(R.id.txt_next);
        CommonHKIA.changeViewSize(mContext, rel_all);

        // Initial label and colour. setTextBg later replaces the colour once the page reports the
        // checkbox.
        txt_next.setText(getResources().getString(R.string.baggage_reject_btn));
        txt_next.setBackgroundColor(getResources().getColor(R.color.baggage_setting_tac));

    }

    private void setListener() {
        ll_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reject request is sent only from the positive button. The negative button
                // just closes the dialog.
                CommonHKIA.showAlertDialog(mContext, getString(R.string.baggage_dialog_setting_reject),
                        getString(R.string.yes), getString(R.string.no), true, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                // A failed cast or dialog error is printed and the request still
                                // goes out.
                                try {
                                    ((MainActivity) mContext).showLoadingDialog();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // The endpoint is built from the environment's CMS domain, so it
                                // follows whichever environment Environment returns.
                                String url = Environment.DOMAIN_API_CMS() + "api/baggage/rejectTermsAndConditions";

                                Map<String, String> map = new HashMap<String, String>();
                                // token and device_id both carry the same stored user value, and
                                // new_device_id carries the installation ID.
                                map.put("token", SharedPreferencesUtils.getBaiduUser(mContext));
                                map.put("device_id", SharedPreferencesUtils.getBaiduUser(mContext));
                                map.put("token_type", "baidu");
                                map.put("reject", "true");
                                map.put("lang", LocaleManger.getCurrentLanguage(mContext, 0));
                                map.put("new_device_id", CoreData.INSTALLATION_ID);

                                ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
                                Call<BaggageRejectTermsAndConditionsObject> call = apiService.BAGGAGE_BAGGAGE_REJECTTERMSANDCONDITIONS(url, map);
                                // enqueue runs asynchronously. Retrofit on Android delivers these
                                // callbacks on the main thread, so the toasts and preference
                                // writes run there.
                                call.enqueue(new Callback<BaggageRejectTermsAndConditionsObject>() {
                                    @Override
                                    public void onResponse(Call<BaggageRejectTermsAndConditionsObject> call, Response<BaggageRejectTermsAndConditionsObject> response) {
                                        // The loading dialog is closed first in both callbacks, so
                                        // it does not stay open whatever the outcome.
                                        try {
                                            ((MainActivity) mContext).closeLoadingDialog();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        BaggageRejectTermsAndConditionsObject respo = null;

                                        try {
                                            // body() is null for a non-success HTTP code. The null
                                            // check below then skips both toasts, and nothing is
                                            // shown.
                                            respo = response.body();
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }

                                        if (respo != null) {

                                            // Status 0 counts as success. Only then are the two
                                            // stored baggage-list flags set to false.
                                            if (respo.getStatus() == 0) {
                                                ToastUtil.showLongMsg(mContext, "拒绝条款成功", false);
                                                SharedPreferencesUtils.setBaggageListDataIsHave(mContext, false);
                                                SharedPreferencesUtils.setBaggageListDataIsAirline(mContext, false);
                                            } else {
                                                ToastUtil.showLongMsg(mContext, "拒绝条款失败", false);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<BaggageRejectTermsAndConditionsObject> call, Throwable t) {
                                        try {
                                            ((MainActivity) mContext).closeLoadingDialog();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });



                                // The dialog closes right after the request is queued, without
                                // waiting for the response.
                                dialogInterface.cancel();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                dialogInterface.cancel();
                            }
                        },
                        true
                );
            }
        });
    }

    /**
     * Called from page script through JavaScriptInterface, on the UI thread. It stores the checkbox
     * state in isClick and recolors the button to match.
     */
    private void setTextBg(boolean flag) {

        isClick = flag;

        txt_next.setBackgroundColor(flag ? mContext.getResources().getColor(R.color.baggage_term_btn_bg) : mContext.getResources().getColor(R.color.baggage_term_btn_bg_not));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }


    public final class JavaScriptInterface {
        @JavascriptInterface
        public void isDisclaimerChecked(boolean flag) {
            ((MainActivity) mContext).runOnUiThread(() -> setTextBg(flag));
        }
    }


}
