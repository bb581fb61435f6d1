/*
 * Runs a payment or refund screen for a parking booking or an instant payment. In payment mode it
 * posts the payment reference, amount and locale to a server page in a WebView and watches each
 * finished URL for the pay path. On a success URL it waits two seconds. It then either confirms
 * the instant payment through Retrofit or looks up the booking with OkHttp, and opens a
 * confirmation screen with the result. In refund mode no page loads; it subtracts the price
 * difference from the booking amount and shows refund text with an OK button. The callbacks share
 * mType, paySuccess and info, and finish() returns the last two to the caller.
 */
package com.dordetia.myflight.SmartParking;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dordetia.myflight.Base._AbstractActivity;
import com.dordetia.myflight.R;
import com.dordetia.myflight.SmartParking.phase2.ConfirmedInstantOrderActivity;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.object.HttpResult;
import com.dordetia.myflight.Utils.object.InstantOrderEntity;
import com.dordetia.myflight.Utils.object.InstantPaymentEntity;
import com.dordetia.myflight.Utils.object.SmartParkInfoEntity;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ClassicPayActivity extends _AbstractActivity {
    /**
     * Values of the "type" extra. Any value other than INSTANTPAYMENT_TYPE takes the smart parking
     * path, both when info is read and in the delayed runnable.
     */
    public static final int INSTANTPAYMENT_TYPE=2;
    public static final int SMARTPARKING_TYPE=1;
    private WebView wb;
    /**
     * Set to true in refund mode, or from the result page URL in onPageFinished. finish() copies
     * it into the result intent.
     */
    private boolean paySuccess = false;
    private ProgressBar pg1;
    private AppCompatTextView tvPayFail;
    private AppCompatTextView tvFailOk;
    /**
     * The booking read from the "info" extra unless this is an instant payment. In refund mode its
     * amount is reduced, and confirmation() replaces it with the server's copy.
     */
    private SmartParkInfoEntity info;
    private boolean needRefunded;
    /**
     * Read from the same "info" extra key only for instant payments. run hands it to
     * confirmPayment().
     */
    private InstantPaymentEntity pay;
    private int mType;
    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("success", paySuccess);
        intent.putExtra("info", info);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classic_payment);
        // A true extra switches the whole screen to refund mode, so no gateway page is loaded.
        needRefunded = getIntent().getBooleanExtra("needRefunded", false);
        mType=getIntent().getIntExtra("type",SMARTPARKING_TYPE);
        String title = "";
        String locale;

        AppCompatTextView tvPriceDifference;
        AppCompatTextView tvWillBeRefundInDays;
        // Maps the app language code to the gateway's locale and a localized header title. Any
        // code that is not recognised falls back to English; for example, "sc" gives locale
        // "zh_cn".
        String lang = LocaleManger.getCurrentLanguage(getBaseContext(), 0);
        if (lang.equals("tc")) {
            locale = "zh_tw";
            title = needRefunded ? "退款" : "支付網關";
        } else if (lang.equals("sc")) {
            title = needRefunded ? "退款" : "支付网关";
            locale = "zh_cn";
        } else if (lang.equals("jp")) {
            title = needRefunded ? "返金" : "ペイメントゲートウェイ";
            locale = "ja";
        } else if (lang.equals("kr")) {
            title = needRefunded ? "환불" : "결제 게이트웨이";
            locale = "ko";
        } else {
            title = needRefunded ? "Refund" : "Payment Gateway";
            locale = "en";
        }
        // For instant payments the "info" extra holds an InstantPaymentEntity instead, so info
        // stays null on that path.
        if (mType!=INSTANTPAYMENT_TYPE)
        info= getIntent().getParcelableExtra("info");
        if (needRefunded) {
            new HeaderWrapper(this, title, HeaderWrapper.SHOW_TITLE_CLOSE);
            // The difference arrives as a string. With an amount of 300 and "50", the new amount
            // is 250. A missing or non-numeric value, or a null info, throws inside the try, and
            // the amount is left unchanged.
            String priceDiff = getIntent().getStringExtra("priceDifference");
            try {
                info.setAmt(info.getAmt()-Integer.parseInt(priceDiff));
            } catch (Exception e) {
                e.printStackTrace();
            }
            tvPriceDifference = (AppCompatTextView) findViewById(R.id.tv_price_difference);
            tvWillBeRefundInDays = (AppCompatTextView) findViewById(R.id.tv_will_be_refund_in_days);
            findViewById(R.id.webview).setVisibility(View.GONE);
            // The refund text shows priceDiff as given; String.valueOf turns a missing extra into
            // the text "null".
            tvPriceDifference.setText(String.format(Locale.getDefault(), getString(R.string.smart_parking_hkd_for_refund), String.valueOf(priceDiff)));
            tvPriceDifference.setVisibility(View.VISIBLE);
            tvWillBeRefundInDays.setVisibility(View.VISIBLE);
            tvFailOk = (AppCompatTextView) findViewById(R.id.tv_pay_fail_ok);
            // Refund mode counts as a success with no network call, so finish() reports success
            // true.
            paySuccess = true;
            tvFailOk.setText(getString(R.string.ok));
            tvFailOk.setVisibility(View.VISIBLE);
            // OK opens the confirmed screen in edit-done mode with the reduced booking, then
            // finish() returns the result to the caller.
            tvFailOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ClassicPayActivity.this, SmartParkingConfirmedPayActivity.class);
                    intent.putExtra("info",info);
                    intent.putExtra("type",SmartParkingConfirmedPayActivity.SHOW_EDIT_DONE_TYPE);
                    startActivity(intent);
                    finish();
                }
            });
        } else {
            new HeaderWrapper(this, title, HeaderWrapper.SHOW_TITLE_CLOSE);
            wb = (WebView) findViewById(R.id.webview);
            pg1 = (ProgressBar) findViewById(R.id.progressBar1);
            tvPayFail = (AppCompatTextView) findViewById(R.id.tv_pay_fail);
            tvFailOk = (AppCompatTextView) findViewById(R.id.tv_pay_fail_ok);

            // The bar shows the loading percentage and is hidden once the page reports 100.
            wb.setWebChromeClient(new WebChromeClient() {
                public void onProgressChanged(WebView view, int progress) {
                    if (progress == 100) {
                        pg1.setVisibility(View.GONE);
                    } else {
                        pg1.setVisibility(View.VISIBLE);
                        pg1.setProgress(progress);
                    }
                    super.onProgressChanged(view, progress);
                }
            });
            wb.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // Only URLs that contain the prefix followed by "/pay" are treated as result
                    // pages, so the gateway's own pages are passed over. The isFinishing check
                    // keeps a closing screen from acting. Success is any URL with "success"
                    // anywhere in it.
                    if (url.contains(CoreData.prefix() + "/pay") && !isFinishing()) {
                        paySuccess = url.contains("success");
                        if (paySuccess) {
                            try {
                                showLoadingDialog();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // run fires two seconds later on the UI thread through the view's
                            // handler. onDestroy removes it if the screen closes first.
                            view.postDelayed(run, 2000);
                        } else {
                            // On a failed result the page is hidden and the failure text and OK
                            // button take its place.
                            view.setVisibility(View.GONE);
                            tvPayFail.setVisibility(View.VISIBLE);
                            tvFailOk.setVisibility(View.VISIBLE);
                            tvFailOk.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // For instant payments this sets success false. finish() then
                                    // replaces that result with its own intent, where paySuccess
                                    // is also false on this path.
                                    if (mType==INSTANTPAYMENT_TYPE) {
                                        Intent intent=new Intent();
                                        intent.putExtra("success",false);
                                        setResult(RESULT_OK,intent);
                                    }
                                    finish();
                                }
                            });
                        }
                    }
                    super.onPageFinished(view, url);
                }

                @Override
                public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
                    // Cancelling makes the WebView stop the load instead of going on. The same
                    // failure view is shown, and paySuccess keeps whatever value it had.
                    handler.cancel();
                    view.setVisibility(View.GONE);
                    tvPayFail.setVisibility(View.VISIBLE);
                    tvFailOk.setVisibility(View.VISIBLE);
                    tvFailOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });

                }
            });


            WebSettings webSettings = wb.getSettings();
            webSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小
            webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
            // The gateway page needs JavaScript. setMixedContentMode exists only from API 21,
            // hence the version check.
            webSettings.setJavaScriptEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }

            webSettings.setSupportZoom(true); //支持缩放
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true); //缩放至屏幕的大小
            webSettings.setDefaultTextEncodingName("utf-8");
            webSettings.setLoadsImagesAutomatically(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setDefaultTextEncodingName("utf-8");

            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新窗口

            // Instant payments send every parameter in the query string with an empty body. Smart
            // parking appends the "url" extra to the path and sends payNo, amount and locale as
            // form bytes, such as "payNo=A1&amount=120&locale=en". Any exception is printed and
            // leaves the page blank.
            try {
                if (mType==INSTANTPAYMENT_TYPE){
                    pay= getIntent().getParcelableExtra("info");
                    String url=Environment.DOMAIN_API_SPARKING()+ CoreData.API_POST_INSTANT_PAY+"payNo="+pay.getRefNoForPay()+"&amount="+pay.getPaymentAmt()+"&locale=" + locale;
                    wb.postUrl(url, new byte[]{});
                }else {
                    String url = Environment.DOMAIN_API_SPARKING() + CoreData.API_POST_SMART_PARK_PAYMENT + getIntent().getStringExtra("url");
                    String data = "payNo=" + getIntent().getStringExtra("payNo") + "&amount=" + getIntent().getStringExtra("amt") + "&locale=" + locale;
                    wb.postUrl(url, data.getBytes());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The analytics event is logged once per opening of the payment screen and never in
            // refund mode.
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SMART_CAR_PARK_PAYMENT);
        }

        // The header close button works in both modes. finish() then writes the result again with
        // the same paySuccess plus info.
        findViewById(R.id.iftv_smart_parking_header_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("success", paySuccess);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        initNotificationBar();
    }

    /**
     * Builds the full confirm URL with the query already attached; only the email is URI-encoded.
     * An empty reply ends in a dialog whose button returns success true. An order list hands the
     * first order to ConfirmedInstantOrderActivity.toHere.
     */
    private void confirmPayment(InstantPaymentEntity pay){
        showLoadingDialog();
        String domain= Environment.DOMAIN_API_SPARKING();
        String url=CoreData.API_POST_INSTANT_PAY_CONFIRM;
        String email=pay.getEmail();
        String payNo=pay.getPaymentRefNo();
        String lang= LocaleManger.getSparkingLanguage(this);

        String pramas=domain+url+"email="+Uri.encode(email)+"&paymentRefNo="+payNo+"&locale="+lang;

        ApiClient.getClient().create(ApiInterface.class)
                .INSTANT_PAYMENT_CONFIRM(pramas).enqueue(new Callback<HttpResult<List<InstantOrderEntity>>>() {
            @Override
            public void onResponse(Call<HttpResult<List<InstantOrderEntity>>> call, Response<HttpResult<List<InstantOrderEntity>>> response) {
                // The reply can arrive after the user has closed the screen; returning early
                // avoids touching its views.
                if (isFinishing())
                    return;
                wb.setVisibility(View.GONE);
                closeLoadingDialog();
                // A missing body, missing data or an empty list all count as "no order". The
                // server's status message is shown if it is present, otherwise the generic
                // connection-failure tip.
                if (null==response.body()||null==response.body().getData()||response.body().getData().isEmpty()) {
                    closeLoadingDialog();
                    if (null!=response.body()&&null!=response.body().getStatus()&&!TextUtils.isEmpty(response.body().getStatus().getMessage())) {
                        showNewOneBtnDialog(response.body().getStatus().getMessage(), getString(R.string.smart_parking_continue), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent  intent=new Intent();
                                intent.putExtra("success",true);
                                setResult(RESULT_OK,intent);
                                finish();
                            }
                        },true);
                        showNewOneBtnDialog(response.body().getStatus().getMessage(), getString(R.string.smart_parking_continue), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent  intent=new Intent();
                                intent.putExtra("success",true);
                                setResult(RESULT_OK,intent);
                                finish();
                            }
                        },true);
                    } else
                        showNewOneBtnDialog(getResources().getString(R.string.smart_parking_conection_fail_tip), getString(R.string.smart_parking_continue), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent  intent=new Intent();
                                intent.putExtra("success",true);
                                setResult(RESULT_OK,intent);
                                finish();
                            }
                        },true);

                }else{
                    ConfirmedInstantOrderActivity.toHere(response.body().getData().get(0),ClassicPayActivity.this);

                }
            }

            @Override
            public void onFailure(Call<HttpResult<List<InstantOrderEntity>>> call, Throwable t) {
                // A network failure shows a dialog with no click listener, so the screen stays
                // open for another try.
                t.printStackTrace();
                closeLoadingDialog();
                showNewOneBtnDialog(getResources().getString(R.string.smart_parking_conection_fail_tip), getString(R.string.smart_parking_continue), null,true);
            }
        });

    }

    /**
     * Results are ignored unless they are RESULT_OK with data. Request code 203 and
     * CoreData.GET_INSTANT_PAY_RESULT both close this screen with success true; other codes are
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode!= RESULT_OK||data==null)
            return;
        if (requestCode==203){
            Intent intent=new Intent();
            intent.putExtra("success",true);

            setResult(RESULT_OK,intent);
            finish();
        }else if (requestCode== CoreData.GET_INSTANT_PAY_RESULT){
            Intent  intent=new Intent();
            intent.putExtra("success",true);
            setResult(RESULT_OK,intent);
            finish();
        }
    }

    /**
     * Posts the pay reference and locale as a form map. On a reply, info becomes the returned
     * booking, and the confirmed screen opens in edit-done mode when the "charge" extra is true,
     * or booking-info mode otherwise. A failure only closes the loading dialog.
     */
    private void confirmation() {
        Map<String, String> map = new HashMap<>();
        map.put("refNoForPay", getIntent().getStringExtra("payNo"));
        map.put("locale", LocaleManger.getSparkingLanguage(this));
        ApiClient.getClient().create(ApiInterface.class).SMART_PARK_BOOKING_CONFIRMATION(Environment.DOMAIN_API_SPARKING() + CoreData.API_POST_SMART_PARK_CONFIRMED_INFO, map).enqueue(new Callback<HttpResult<SmartParkInfoEntity>>() {
            @Override
            public void onResponse(Call<HttpResult<SmartParkInfoEntity>> call, Response<HttpResult<SmartParkInfoEntity>> response) {
                try {
                    closeLoadingDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This assumes a body with data. A null body here would throw inside the callback.
                ClassicPayActivity.this.info = response.body().getData();
                info.setBookRefNo(response.body().getData().getBookRefNo());
                info.setPaymentRefNo(response.body().getData().getPaymentRefNo());

                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SMART_CAR_PARK_CONFIRM_ORDERY);
                Intent intent = new Intent(ClassicPayActivity.this, SmartParkingConfirmedPayActivity.class);
                intent.putExtra("info", response.body().getData());
                intent.putExtra("type", getIntent().getBooleanExtra("charge", false) ? SmartParkingConfirmedPayActivity.SHOW_EDIT_DONE_TYPE : SmartParkingConfirmedPayActivity.SHOW_BOOKING_INFO_TYPE);
                ClassicPayActivity.this.startActivity(intent);
                ClassicPayActivity.this.finish();

            }

            @Override
            public void onFailure(Call<HttpResult<SmartParkInfoEntity>> call, Throwable t) {
                try {
                    closeLoadingDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Counts search retries for the life of the activity. Because it is checked before it is
     * incremented, failures at counts 0, 1 and 2 retry, so there are at most four attempts in all.
     */
    private int count=0;
    /**
     * Looks up the paid booking by email and booking reference through a plain OkHttp form POST.
     * When finish is true and a match comes back, it opens the confirmed screen and closes this
     * one.
     */
    private void search(final String email, final String booRefNo, final boolean finish) {
        showLoadingDialog();
        String domain = Environment.DOMAIN_API_SPARKING();
        String url = CoreData.API_POST_SMART_PARK_SEARCH;
        Map<String, String> map = new HashMap<>();
        map.put("bookRefNo", booRefNo);
        map.put("email", email);
        map.put("locale",  LocaleManger.getSparkingLanguage(this));


        showLoadingDialog();

        OkHttpClient mOkHttpClient = new OkHttpClient();
        //创建一个Request
        FormBody formBody = new FormBody.Builder()
                .add("bookRefNo", booRefNo)
                .add("email", email)
                .add("locale", LocaleManger.getSparkingLanguage(this))
                .build();
        // The form body carries the same three fields as the map above.
        Request request = new Request.Builder()
                .url(domain + url)
                .post(formBody)
                .build();

        // OkHttp runs these callbacks on a background thread, so every view change below goes
        // through runOnUiThread.
        try{
            final okhttp3.Call call = mOkHttpClient.newCall(request);
            //请求加入调度
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(okhttp3.Call call, IOException e) {
                    e.printStackTrace();
                    // Each failed request calls search again with the same arguments. After the
                    // retries run out, only the loading dialog is closed and no message is shown.
                    if (count<3){
                        count++;

                        search(email,booRefNo,finish);
                    }else{
                closeLoadingDialog();
                    }
                }

                @Override
                public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                    // If the screen is already finishing, the response is closed without being
                    // read, so its connection is released.
                    if (!isFinishing())
                        try {
                            closeLoadingDialog();
                            String resBody=response.body().string();
                            // A body that is not JSON throws here and is handled by the catch
                            // below.
                            JSONObject js= new JSONObject(resBody);
                            // getJSONObject throws when "status" is absent, and the catch below
                            // shows the connection failure tip. Data is parsed only when the status code is 0.
                            if (js.getJSONObject("status")!=null){
                                Gson gson=new Gson();
                                Type statusType=  new TypeToken<HttpResult.Status>(){}.getType();
                                HttpResult.Status status=gson.fromJson(js.getJSONObject("status").toString(),statusType);
                                // Only status code 0 leads on to parsing the booking list. Any
                                // other code just leaves the dialog closed and the screen as it
                                // is.
                                if (status!=null&&status.getCode()==0){
                                    Type type= new TypeToken<HttpResult<List<SmartParkInfoEntity>>>(){}.getType();
                                    final HttpResult<List<SmartParkInfoEntity>> res=gson.fromJson(resBody,type);
                                    // An empty or missing list does nothing further, so the user
                                    // stays on the hidden-result page.
                                    if (res!=null&&res.getData()!=null&&!res.getData().isEmpty()) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                wb.setVisibility(View.GONE);
                                                SmartParkInfoEntity info = res.getData().get(0);
                                                if (info != null) {
                                                    // run always passes true. With false, nothing would
                                                    // be opened.
                                                    if (finish) {
                                                        Intent intent = new Intent(ClassicPayActivity.this, SmartParkingConfirmedPayActivity.class);
                                                        intent.putExtra("info", info);
                                                        intent.putExtra("type", getIntent().getBooleanExtra("charge", false) ? SmartParkingConfirmedPayActivity.SHOW_EDIT_DONE_TYPE : SmartParkingConfirmedPayActivity.SHOW_BOOKING_INFO_TYPE);
                                                        startActivity(intent);
                                                        finish();
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any parsing or read error shows the connection-failure dialog on the
                            // UI thread, with no listener, so the screen stays open.
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showNewOneBtnDialog(getResources().getString(R.string.smart_parking_conection_fail_tip), getString(R.string.smart_parking_continue), null,true);
                                }
                            });
                        }
                    else
                        response.close();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        // wb is null in refund mode. Removing run stops a pending confirm or search from firing
        // after the activity is gone.
        if (wb != null) {
            wb.removeCallbacks(run);
            wb.stopLoading();
        }
        super.onDestroy();
    }
    /**
     * Fired two seconds after a success URL. The type picks the path: instant payments confirm
     * pay, and smart parking searches with the booking's email and reference.
     */
    private Runnable run=new Runnable() {
        @Override
        public void run() {
            if (mType==INSTANTPAYMENT_TYPE){
                confirmPayment(pay);
            }
            else{
                search(info.getEmailAddress(),info.getBookRefNo(),true);
            }
        }
    };
}
