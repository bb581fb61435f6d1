/*
 * Runs at app launch: it restores the stored login token and an installation id, starts background
 * syncs, and then decides which screen opens. When started by a VIEW link, onCreate parses the
 * link into a pageRedirect code plus parameters, finishes, and dispatches at once through
 * pageRedirect(). Otherwise onResume calls getVersionCode, whose server reply can shut the app,
 * replace API hosts or ask for an update before pageRedirect() falls through to checkOpenAppState.
 * Every destination is MainActivity with an INTENT_FROM tag, and links that carried the chatbot
 * marker add MYFLIGHT_TYPE_CHATBOT to that tag. A ten-second timer shows a no-network dialog only
 * if the version request failed.
 */
package com.dordetia.myflight.Base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.dordetia.myflight.FlightSearch.FlightBookmarkDB;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CommonHKIA;
import com.dordetia.myflight.Utils.CommonUtil;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.EncryptionUtils;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.LayoutUtils;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.LogUtils;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.ServiceUtils;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.SubscribeFavoriteObject;
import com.dordetia.myflight.Utils.WindowManagerUtil;
import com.dordetia.myflight.Utils.object.HttpResult;
import com.dordetia.myflight.Utils.object.Member.TitlePhoneCountryObject;
import com.dordetia.myflight.Utils.object.NotificationSettingObject;
import com.dordetia.myflight.Utils.object.PromotionHomeResponseObject;
import com.dordetia.myflight.Utils.object.PushSettingObject;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Builds on _AbstractActivity, which supplies apiInterface and readUUIDFile, since neither is
 * declared here. Every routing method below opens MainActivity; they differ only in the
 * INTENT_FROM tag and the extras they attach.
 */
public class SplashActivity extends _AbstractActivity {
    ImageView iv_activity_splash;
    /**
     * Created in onCreate, restarted on every onResume and cancelled on every onPause, so its
     * onFinish only runs after ten seconds in the foreground without a pause.
     */
    CountDownTimer noNetworkDialogCountDownTimer;

    /**
     * Holds the incoming link while it is parsed, and parsing trims it step by step. An empty
     * value tells pageRedirect() that no link is being handled. It is cleared after a dispatch and
     * also when parsing throws.
     */
    String url_scheme = "";
    String flightNO   = "";
    String recordID   = "";

    // Chatbot
    String flightId;
    String flightNumber;
    String flightSchedule;
    String flightType;

    private boolean isArrival;
    /**
     * Both links come from the "aosv" object in the version reply, and updateDialog opens one of
     * them. optString gives "" when a key is missing.
     */
    String googlePlayLink = "";
    String apkLink        = "";
    Context context;

    PromotionHomeResponseObject promotionHomeResponseObject;
    /**
     * Set when the chatbot marker was found and stripped from the link. The routing methods then
     * append MYFLIGHT_TYPE_CHATBOT to the INTENT_FROM tag so MainActivity can tell where the
     * request came from.
     */
    boolean isFromChatBot = false;
    /**
     * Zero means no link destination, and onResume only runs the version check in that case. The
     * codes below are compared with == in pageRedirect(), so each one has to stay distinct and
     * non-zero.
     */
    int    pageRedirect   = 0;
    int    flightDetail   = 1;
    int    flightSearch   = 2;
    int    flightSearchArr   = 3;
    int    flightSearchDep   = 4;
    int    localTransoprt    = 5;
    int    skypierFerry      = 6;
    int    coachSkyLimo      = 7;
    int    setting           = 8;
    int    closeBrowser      = 9;
    int    passengerGuide    = 10;
    int    baggage           = 11;
    int    weather           = 12;
    int    map               = 13;
    int    map_case1         = 14;
    int    map_case2         = 15;
    int    map_case3         = 16;
    int    map_case4         = 17;
    int    flightDetailChatbot    = 18;
    int    arts    = 19;
    int    stay    = 20;
    int    localSport    = 21;
    int    localSportAel    = 22;
    int    localSportBus    = 23;
    int    localSportTaxi    = 24;
    int    carkparkAvailability    = 25;
    int    carkparkPrice    = 26;
    int    carkparkBooking    = 27;
    int    baggageHtgmt    = 28;

    int    member    = 29;
    int    coupon    = 30;
    int    welcome    = 31;
    int    localeTransferSearch    = 32;

    /**
     * Filled only by map links. The poiIDS query value is split on commas and the title value on
     * spaces, so "52896,52897" becomes two ids.
     */
    String[] poiIDS;
    String[] title;
    String poiCategory  = "";
    String   brandID    = "";

    /**
     * Set by getVersionCode's onFailure and read, then reset, by the timer's onFinish, so one
     * failed request shows the dialog only once.
     */
    boolean   showNoNetworkDialog = false;

    @Override
    @SuppressLint("ResourceType")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loaded into static CoreData fields first, so that the requests started further down in
        // onCreate see the stored token.
        CoreData.ACCESS_TOKEN = SharedPreferencesUtils.getAccessToken(this);
        CoreData.loginType = SharedPreferencesUtils.getLoginType(this);
        context = this;
        // The expiry service is started only for a user who already has a token.
        if(!TextUtils.isEmpty(CoreData.ACCESS_TOKEN)) {
            ServiceUtils.startTokenExpireService(this);
        }
        // check if app is first open : not sharedpreference | update : sharedpreference difference | not update : sharedpreference same

        String[] versionNames = CoreData.getAppVersionName(context).split("\\(");
        // A version name such as "3.1.2(45)" is cut at the first "(" to "3.1.2" and converted to
        // "30102". checkVersionCode compares this value with server versions, and
        // checkOpenAppState compares it with the stored version.
        CoreData.CURRENT_APP_VESION = "" + removeDotNAddZero(versionNames[0]);

        setContentView(R.layout.activity_splash);
        iv_activity_splash = findViewById(R.id.iv_activity_splash);


        CoreData.currentDate = new Date(System.currentTimeMillis());
        final Intent intent = getIntent();
        LocaleManger.setInitLanguage(context.getApplicationContext());
        LayoutUtils.getScreenSize(this);
        // An id is made only when none is held in memory. With storage read permission, a
        // non-empty id from readUUIDFile is reused. Without that permission, or when the file
        // gives nothing, a new random UUID is used. Either way the result is saved to preferences.
        if (TextUtils.isEmpty(CoreData.INSTALLATION_ID)) {

            if(new RxPermissions(this).isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                String installationId = readUUIDFile();
                if (!TextUtils.isEmpty(installationId)) {
                    CoreData.INSTALLATION_ID = installationId;
                } else {
                    CoreData.INSTALLATION_ID = UUID.randomUUID().toString();
                }
            }else{
                CoreData.INSTALLATION_ID = UUID.randomUUID().toString();
            }

            SharedPreferencesUtils.setRandomUUID(this, CoreData.INSTALLATION_ID);
        }

        // These three requests are fired before any routing decision and do not block it. Their
        // callbacks only write preferences, the local database or CoreData flags.
        getTitleAreaCodeCounty();
        upLoadMyFaviory();
        uploadBookmarkFlightData();
        // Ten-second countdown with a one-second tick that does nothing. onFinish shows the dialog
        // only when getVersionCode has failed, and any exception from showing it is caught, for
        // example when the window is already gone.
        noNetworkDialogCountDownTimer = new CountDownTimer(10000, 1000) {
            public void onTick(long millisUntilFinished) {
            }
            public void onFinish() {
                try {
                    if (showNoNetworkDialog) {
                        showNoNetworkDialog = false;
                        showNotNetworkDialog(getString(R.string.msg_network_problem), getString(R.string.confrim));
                    }
                }catch(Exception e){

                }
            }
        };

        // Link launch path. Only a VIEW intent is parsed. Any other start skips to the push
        // registration below, and onResume later runs the version check.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            try{
                Uri url = intent.getData();
                url_scheme = url.toString();
                // Chatbot links carry an extra marker that is removed here, so the checks below
                // see a normal link. replaceAll treats the marker as a regular expression.
                if(url_scheme.contains(CoreData.MYFLIGHT_TYPE_CHATBOT)){
                    isFromChatBot = true;
                    url_scheme = url_scheme.replaceAll(CoreData.MYFLIGHT_TYPE_CHATBOT, "");
                } else{
                    isFromChatBot = false;
                }
                LogUtils.debug("Push-外部浏览器", "Splash-Url:" + url_scheme);
                // A link that is exactly the bare old scheme is treated like no link at all.
                // url_scheme becomes "", so pageRedirect() takes the normal start path.
                if(url_scheme.equals(CoreData.MYFLIGHT_OLD_URL_SCHEME)){
                    url_scheme = "";
                }else if(url_scheme.contains(CoreData.MYFLIGHT_MAP)){
                    Uri myUri = Uri.parse(url_scheme);
                    // The title branch is tested before the plain poiIDS branch because such links
                    // also contain poiIDS. A query value that is missing makes getQueryParameter
                    // return null; split then throws, and the catch below clears url_scheme.
                    if(url_scheme.contains("poiIDS") && url_scheme.contains("title=")){
                        String[] poiIDSTemp = (myUri.getQueryParameter("poiIDS")).split("\\,");
                        String[] title = (myUri.getQueryParameter("title")).split(" ");
                        this.poiIDS = poiIDSTemp;
                        this.title = title;
                        pageRedirect = map_case1;
                    }else if(url_scheme.contains("poiIDS")){
                        String[] poiIDSTemp = (myUri.getQueryParameter("poiIDS")).split("\\,");
                        this.poiIDS = poiIDSTemp;
                        pageRedirect = map_case2;
                    }else if(url_scheme.contains("poiCategory")){
                        poiCategory = myUri.getQueryParameter("poiCategory");
                        pageRedirect = map_case3;
                    }else if(url_scheme.contains("brandID")){
                        brandID = myUri.getQueryParameter("brandID");
                        pageRedirect = map_case4;
                    }else{
                        pageRedirect = map;
                    }
                }else if(url_scheme.contains(CoreData.MYFLIGHT_OLD_URL_SCHEME)){
                    if(url_scheme.contains(CoreData.MYFLIGHT_LOCAL_TRANS)){
                        pageRedirect = localTransoprt;
                    }else if(url_scheme.contains(CoreData.MYFLIGHT_SETTING)){
                        pageRedirect = setting;
                    }else if(url_scheme.contains(CoreData.MYFLIGHT_SKYPIER_FERRY)){
                        pageRedirect = skypierFerry;
                    }else if(url_scheme.contains(CoreData.MYFLIGHT_COACH_SKY_LIMO)){
                        pageRedirect = coachSkyLimo;
                    }else if(url_scheme.contains(CoreData.MYFLIGHT_PASSENGER_GUIDE)){
                        pageRedirect = passengerGuide;
                    }else if(url_scheme.contains(CoreData.MYFLIGHT_CLOSE_BROWSER)){
                        pageRedirect = closeBrowser;
                    }else if(url_scheme.contains(CoreData.MYFLIGHT_SEARCH_FLIGHT)){
                        LogUtils.debug("Push-外部浏览器", "Splash:MYFLIGHT_SEARCH_FLIGHT:" + url_scheme);
                        // The bare search link opens the general list. Otherwise the prefix and
                        // "SEARCH_FLIGHT?type=" are removed, with "?" escaped because replaceAll
                        // uses regular expressions. What is left is compared with the arrival and
                        // departure constants, and any other value falls back to the general
                        // search.
                        if(url_scheme.equals(CoreData.MYFLIGHT_OLD_URL_SCHEME + CoreData.MYFLIGHT_SEARCH_FLIGHT)){
                            pageRedirect = flightSearch;
                        }else{
                            url_scheme = url_scheme.replaceAll(CoreData.MYFLIGHT_OLD_URL_SCHEME, "");
                            url_scheme = url_scheme.replaceAll(CoreData.MYFLIGHT_SEARCH_FLIGHT + "\\?" + "type=", "");
                            if(url_scheme.equals(CoreData.MYFLIGHT_SEARCH_FLIGHT_ARR)){
                                pageRedirect = flightSearchArr;
                            }else if(url_scheme.equals(CoreData.MYFLIGHT_SEARCH_FLIGHT_DEP)){
                                pageRedirect = flightSearchDep;
                            }else{
                                pageRedirect = flightSearch;
                            }
                        }
                    }else if(url_scheme.contains(CoreData.MYFLIGHT_HKWEATHER)){
                        pageRedirect = weather;
                    }else if(url_scheme.contains(CoreData.MYFLIGHT_FLIGHT_DETAIL_CHATBOT)) {
                        pageRedirect = flightDetailChatbot;
                        url_scheme = url_scheme.replaceAll(CoreData.MYFLIGHT_OLD_URL_SCHEME, "");
                        url_scheme = url_scheme.replaceAll(CoreData.MYFLIGHT_FLIGHT_DETAIL_CHATBOT + "\\?", "");
                        // Each &-separated part that contains a key name keeps the text after
                        // "KEY=": indexOf(KEY + "=") plus the key length plus 1 points just past
                        // "=". The else-ifs mean a part that contains several key names fills only
                        // the first. The values stay URL-encoded here.
                        String[] splitStr = url_scheme.split("&");
                        for (int i = 0; i < splitStr.length; i++) {
                            if(splitStr[i].contains(CoreData.MYFLIGHT_FLIGHT_DETAIL_NO_CHATBOT)) {
                                this.flightNumber = splitStr[i].substring(splitStr[i].indexOf(CoreData.MYFLIGHT_FLIGHT_DETAIL_NO_CHATBOT + "=") + CoreData.MYFLIGHT_FLIGHT_DETAIL_NO_CHATBOT.length() + 1);
                            } else if(splitStr[i].contains(CoreData.MYFLIGHT_FLIGHT_DETAIL_ID_CHATBOT)){
                                this.flightId = splitStr[i].substring(splitStr[i].indexOf(CoreData.MYFLIGHT_FLIGHT_DETAIL_ID_CHATBOT + "=") + CoreData.MYFLIGHT_FLIGHT_DETAIL_ID_CHATBOT.length() + 1);
                            } else if(splitStr[i].contains(CoreData.MYFLIGHT_FLIGHT_DETAIL_SCHEDULE_CHATBOT)){
                                this.flightSchedule = splitStr[i].substring(splitStr[i].indexOf(CoreData.MYFLIGHT_FLIGHT_DETAIL_SCHEDULE_CHATBOT + "=") + CoreData.MYFLIGHT_FLIGHT_DETAIL_SCHEDULE_CHATBOT.length() + 1);
                            } else if(splitStr[i].contains(CoreData.MYFLIGHT_FLIGHT_DETAIL_TYPE_CHATBOT)){
                                this.flightType = splitStr[i].substring(splitStr[i].indexOf(CoreData.MYFLIGHT_FLIGHT_DETAIL_TYPE_CHATBOT + "=") + CoreData.MYFLIGHT_FLIGHT_DETAIL_TYPE_CHATBOT.length() + 1);
                            }
                        }
                    }else if(url_scheme.contains(CoreData.MYFLIGHT_FLIGHT_DETAIL)){
                        pageRedirect = flightDetail;
                        url_scheme = url_scheme.replaceAll(CoreData.MYFLIGHT_OLD_URL_SCHEME, "");
                        url_scheme = url_scheme.replaceAll(CoreData.MYFLIGHT_FLIGHT_DETAIL+ "&", "");
                        LogUtils.debug("SplashActivity", "url_scheme: " + url_scheme);
                        // Expects "flightNO=AB123&recordID=42" after stripping, which gives
                        // "AB123" and "42". A missing part or a missing "=" throws
                        // ArrayIndexOutOfBoundsException. The catch then clears url_scheme, so
                        // pageRedirect() goes to the normal start even though the code is
                        // flightDetail.
                        flightNO = url_scheme.split("&")[0].split("=")[1];
                        recordID =  url_scheme.split("&")[1].split("=")[1];
                        // The arrival flag is read from the launching intent's extras, not from
                        // the link, and toMainActivityWFArg passes it on.
                        if(intent.getExtras()!= null)
                            isArrival = intent.getBooleanExtra("isArrive", false);
                        LogUtils.debug("SplashActivity", "flightNo: " + flightNO + "recordID: " + recordID);
                    }else if(url_scheme.contains(CoreData.MYFLIGHT_BAGGAGE)){
                        pageRedirect = baggage;
                    }else if(url_scheme.contains(CoreData.MYFLIGHT_ARTS)){
                        pageRedirect = arts;
                    }else if(url_scheme.contains(CoreData.MYFLIGHT_STAY)){
                        pageRedirect = stay;
                    }else if(url_scheme.contains(CoreData.MYFLIGHT_LOCAL_SPORT_AEL)){
                        pageRedirect = localSportAel;
                    }else if(url_scheme.contains(CoreData.MYFLIGHT_LOCAL_SPORT_BUS)){
                        pageRedirect = localSportBus;
                    }else if(url_scheme.contains(CoreData.MYFLIGHT_LOCAL_SPORT_TAXI)){
                        pageRedirect = localSportTaxi;
                    }else if(url_scheme.contains(CoreData.MYFLIGHT_LOCAL_SPORT)){
                        // "from" and "to" are plain substring tests anywhere in the remaining
                        // link. Both must be present for the transfer search; otherwise the
                        // local-sport page opens.
                        if (url_scheme.contains("from")&& url_scheme.contains("to")){
                            pageRedirect = localeTransferSearch;
                        }else{
                            pageRedirect = localSport;
                        }
                    }else if(url_scheme.contains(CoreData.MYFLIGHT_CARPARK_AVAILABILITY)){
                        pageRedirect = carkparkAvailability;
                    }else if(url_scheme.contains(CoreData.MYFLIGHT_CARPARK_PRICE)){
                        pageRedirect = carkparkPrice;
                    }else if(url_scheme.contains(CoreData.MYFLIGHT_CARPARK_BOOKING)){
                        pageRedirect = carkparkBooking;
                    }else if(url_scheme.contains(CoreData.MYFLIGHT_BAGGAGE_HTGMT)){
                        pageRedirect = baggageHtgmt;
                    }else if(url_scheme.contains(CoreData.MYFLIGHT_LOCAL_TRANS_SEARCH)){
                        pageRedirect = localeTransferSearch;
                    }
                }else if(url_scheme.contains(CoreData.MYFLIGHT_URL_SCHEME)) {
                    // The new scheme rebuilds url_scheme from the full URI, so any chatbot marker
                    // is back in it. getQueryParameter decodes the two values. pageRedirect stays
                    // 0 unless one of the exact matches below applies.
                    url_scheme = url.toString();
                    flightNO = url.getQueryParameter("flightNO");
                    recordID = url.getQueryParameter("recordID");
                    LogUtils.debug("SplashActivity", "flightNo: " + flightNO + "recordID: " + recordID);
                }
                // Exact comparisons made after all the trimming above. A match replaces whatever
                // code was chosen earlier.
                if (TextUtils.equals(url_scheme, CoreData.MYFLIGHT_TYPE_LOGIN_OR_REG)){
                    pageRedirect = member;
                }else if (TextUtils.equals(url_scheme, CoreData.MYFLIGHT_TYPE_COUPON)){
                    pageRedirect = coupon;
                }else if (TextUtils.equals(url_scheme, CoreData.MYFLIGHT_TYPE_WELCOME)){
                    pageRedirect = welcome;
                }
            }catch(Exception e){
                LogUtils.debug("SplashActivity", "error: " + e.toString());
                url_scheme = "";
            }
            // finish() is called inside onCreate before dispatching, so the activity does not go
            // on to onResume, and the version check does not run for link launches.
            this.finish();

            pageRedirect();
        } else {
            // Push registration runs only on the non-link path, and only once a push user id has
            // been stored.
            if(!isFinishing() && (!TextUtils.isEmpty(SharedPreferencesUtils.getBaiduUser(SplashActivity.this)))) {
                RegAirportNotice();
                RegLatestNotice();
                getNotificationSetting();
            }
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        // start() restarts the countdown from ten seconds, so returning from Wi-Fi settings gives
        // the retried request a fresh window.
        if(noNetworkDialogCountDownTimer != null) {
            noNetworkDialogCountDownTimer.start();
        }
        // Runs the version check, and with it the routing, again on every resume while no link
        // target is set. This is how a return from the Wi-Fi settings dialog retries the request.
        if(pageRedirect == 0){
            getVersionCode();
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
        if(noNetworkDialogCountDownTimer != null) {
            noNetworkDialogCountDownTimer.cancel();
        }
    }

    /**
     * Fetches the remote startup config. A null body or malformed JSON throws inside the try and
     * goes straight to pageRedirect(). A network failure only sets the flag and does not route, so
     * startup waits for the timer's dialog.
     */
    public void getVersionCode(){
        String getVersionCode = Environment.DOMAIN_API_FLIGHT() + CoreData.VERSION_CODE;
        apiInterface.GET_VERSION(getVersionCode).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject jsonData = new JSONObject(response.body().string());
                    String turnOnApp =  jsonData.optString("turn_on_app");
                    // Only the exact string "false" shuts the app. The return skips all routing,
                    // and confirming the dialog clears the image, finishes, clears the activity
                    // stack and ends the process with System.exit(0).
                    if (!TextUtils.isEmpty(turnOnApp) && TextUtils.equals(turnOnApp,"false")){
                        CommonHKIA.showAlertDialog(context,
                                getString(R.string.splash_turn_on),
                                getString(R.string.ok),
                                "",
                                false,
                                (dialog, which) -> {
                                    dialog.dismiss();
                                    LayoutUtils.clearImageViewDrawable(iv_activity_splash);
                                    finish();
                                    ActivityManager.getInstance().clear();
                                    System.exit(0);
                                }, null,false );
                        return;
                    }
                    // If "aosv" is absent, jsonObject is null and the reads at the link
                    // assignments throw. The catch below then continues with pageRedirect().
                    JSONObject jsonObject = jsonData.optJSONObject("aosv");

                    JSONObject jsonObjectLink = jsonData.optJSONObject("aos_api_link");
                    if (jsonObjectLink != null && !TextUtils.isEmpty(jsonObjectLink.toString())){
                        String releaseName = WindowManagerUtil.getPackageVersionName(context);
                        // The lookup key keeps the package version name up to one character after
                        // its last dot: "3.1.2" stays "3.1.2", while "3.1.12" becomes "3.1.1". A
                        // name with no dot keeps only its first character.
                        String trimLinkTarget = releaseName.substring(0, releaseName.lastIndexOf(".") + 2);
                        JSONObject jsonObjectLinkVersion = jsonObjectLink.optJSONObject(trimLinkTarget);
                        if (jsonObjectLinkVersion != null && !TextUtils.isEmpty(jsonObjectLinkVersion.toString())){
                            // Set ENVIRONMENT
                            Environment.flightApi = jsonObjectLinkVersion.optString("flightApi");
                            Environment.sparking = jsonObjectLinkVersion.optString("sparking");
                            Environment.cmsApi = jsonObjectLinkVersion.optString("cmsApi");
                            Environment.push = jsonObjectLinkVersion.optString("push");
                            Environment.chatbot = jsonObjectLinkVersion.optString("chatbot");
                            Environment.member = jsonObjectLinkVersion.optString("member");
                        }
                    }
                    googlePlayLink = jsonObject.optString("playstore_link");
                    apkLink = jsonObject.optString("apk_link");

                    // The update check runs only on API 23 and above. Older devices always skip
                    // the update prompt and route directly.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                        checkVersionCode(jsonObject.optString("hard_version"), jsonObject.optString("soft_version"), CoreData.CURRENT_APP_VESION);
                    }else{
                        pageRedirect();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    pageRedirect();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Does not route. The timer's onFinish shows the no-network dialog, whose confirm
                // button continues with checkOpenAppState.
                showNoNetworkDialog = true;
            }
        });
    }

    /**
     * Only the server versions are converted here, because currVers was already converted in
     * onCreate. Example: current "30102", hard "3.0.0" becomes 30000 and soft "3.2" becomes 30200.
     * Hard is not greater, but soft is, so the skippable dialog opens.
     */
    public void checkVersionCode(String hardVers, String softVers, String currVers){
        hardVers = removeDotNAddZero(hardVers);
        softVers = removeDotNAddZero(softVers);
        LogUtils.debug("SplashActivity", "curr: " + currVers);

        // The "-debug" suffix is stripped so debug builds parse too. Any non-numeric text here, or
        // an empty server version, throws NumberFormatException. Inside getVersionCode's try that
        // exception is caught and startup continues to pageRedirect().
        int currNum = Integer.parseInt(currVers.replace("-debug", ""));
        int hardNum = Integer.parseInt(hardVers);
        int softNum = Integer.parseInt(softVers);
        // The hard version is tested first, so when both limits exceed the current build the user
        // gets the dialog that cannot be skipped.
        if(hardNum > currNum){
            LogUtils.debug("SplashActivity", "hard update");
            updateDialog(false);
        }else if(softNum > currNum){
            LogUtils.debug("SplashActivity", "soft update");
            updateDialog(true);
        }else{
            LogUtils.debug("SplashActivity", "normal no update");
            pageRedirect();
        }
    }

    /**
     * Fetches home toggles for the current language (mode 0) with device "android". It builds its
     * own ApiInterface from ApiClient rather than using the inherited apiInterface, and its result
     * only updates the three stored show-or-not settings.
     */
    public void getHomeInfo(){
        Map<String, String> map = new HashMap<String, String>();
        map.put("lang", LocaleManger.getCurrentLanguage(HKIAApplication.getInstance(), 0));
        map.put("device", "android");
        ApiInterface chatbot = ApiClient.getClient().create(ApiInterface.class);
        Call<PromotionHomeResponseObject> getHomeInfo = chatbot.GET_PROMOTION_HOME(Environment.DOMAIN_API_CMS() + "api/getHomeInfo", map);
        getHomeInfo.enqueue(new Callback<PromotionHomeResponseObject>() {
            @Override
            public void onResponse(Call<PromotionHomeResponseObject> call, Response<PromotionHomeResponseObject> response) {
                // The toggles are stored whenever the body holds a result, even after the splash has
                // finished. A failed request keeps the previous values.
                if(response != null) {
                    promotionHomeResponseObject = response.body();
                    if(promotionHomeResponseObject != null && promotionHomeResponseObject.result != null) {
                        SharedPreferencesUtils.setWeatherShowOrNot(HKIAApplication.getInstance(), promotionHomeResponseObject.result.enable_weather);
                        SharedPreferencesUtils.setBaggageShowOrNot(HKIAApplication.getInstance(), promotionHomeResponseObject.result.enable_baggage);
                        SharedPreferencesUtils.setTransportShowOrNot(HKIAApplication.getInstance(), promotionHomeResponseObject.result.enable_transport);
                    }
                }
            }
            @Override
            public void onFailure(Call<PromotionHomeResponseObject> call, Throwable t) {
            }
        });
    }

    /**
     * Turns a dotted version into a digit string by keeping the first segment and writing each
     * later segment in two digits, with at least three segments, e.g. "3.1.2" becomes "30102",
     * "3.1.10" becomes "30110" and "7.1" becomes "70100", so that a later version gives a larger
     * number. Both sides of a comparison must go through this same conversion. An empty input
     * gives "".
     */
    public String removeDotNAddZero(String str){

        String[] array = str.split("\\.");
        String output = "";
        // The loop runs zero times for "" and otherwise at least three times. For "7.1" there are
        // only two parts, so the third pass uses "0", giving "7"+"01"+"00".
        for(int i = 0; i < (str.isEmpty() ? 0 : Math.max(array.length, 3)); i++){
            String part = i < array.length ? array[i] : "0";
            if(i == 0){
                output += part;
            }else{
                // A part that starts with two digits is added as it is, and anything else gets a
                // leading "0". For a debug build, "3.1.2-debug" becomes "30102-debug", and
                // checkVersionCode strips that suffix before parsing.
                output += (part.matches("\\d\\d.*") ? "" : "0") + part;
            }
        }
        return output;
    }

    /**
     * allowSkip chooses between the soft dialog, whose "not now" button continues with
     * pageRedirect(), and the hard dialog, which has only the upgrade button. In both dialogs,
     * upgrading opens a link and does not continue startup from here.
     */
    public void updateDialog(boolean allowSkip){
        if(allowSkip) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(getString(R.string.update_soft_title));
            builder.setCancelable(true);
            builder.setPositiveButton(getString(R.string.update_upgrade), (dialog, id) -> {
                dialog.cancel();
                Message msg = new Message();
                // checkGooglePlay picks the store link or the direct apk link. Both values come
                // from the version reply.
                if(this.checkGooglePlay()) {
                    msg.what = 1;
                    msg.obj = googlePlayLink;
                    openAppBrowser(googlePlayLink);
                }else{
                    msg.what = 1;
                    msg.obj = apkLink;
                    openAppBrowser(apkLink);
                }
            });
            builder.setNegativeButton(getString(R.string.update_not_now), (dialog, id) -> {
                dialog.cancel();
                pageRedirect();
            });
            builder.create().show();
        }else{
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(getString(R.string.update_hard_title));
            builder.setCancelable(true);
            builder.setPositiveButton(getString(R.string.update_upgrade), (dialog, id) -> {
                dialog.cancel();
                Message msg = new Message();
                if(this.checkGooglePlay()) {
                    msg.what = 1;
                    msg.obj = googlePlayLink;
                    openAppBrowser(googlePlayLink);
                }else{
                    msg.what = 1;
                    msg.obj = apkLink;
                    openAppBrowser(apkLink);
                }

            });
            builder.create().show();
        }
    }

    public void openAppBrowser(String url){
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Returns true unless CoreData.channelHKIA equals the channel literal compared here. That
     * literal sends update dialogs to the apk link instead of the store link.
     */
    public boolean checkGooglePlay(){
        return !"HKIA".equals(CoreData.channelHKIA);
    }

    /**
     * Central dispatcher. A non-empty url_scheme means a link was parsed: code 0 takes the normal
     * start and any other code opens its target screen. The closeBrowser code opens nothing, so
     * the finished splash simply goes away.
     */
    public void pageRedirect(){
        if (!url_scheme.equals("")) {
            this.finish();
            if(pageRedirect == 0){
                getHomeInfo();
                checkOpenAppState();
            } else {
                if(pageRedirect == flightSearch){
                    toFlightSearch();
                }else if(pageRedirect == baggage){
                    toBaggageArrivalNotice();
                }else if(pageRedirect == flightSearchArr){
                    toFlightSearchArr();
                }else if(pageRedirect == flightSearchDep){
                    toFlightSearchDep();
                }else if(pageRedirect == weather){
                    toHKWeather();
                }else if(pageRedirect == flightDetailChatbot){
                    toMainActivityWFArgForChatBot(flightNumber, flightId, flightSchedule, flightType);
                }else if(pageRedirect == flightDetail){
                    toMainActivityWFArg(flightNO, recordID);
                }else if(pageRedirect == localTransoprt){
                    toLocalTransport();
                }else if(pageRedirect == skypierFerry){
                    toSkyPierFerry();
                }else if(pageRedirect == coachSkyLimo){
                    toCoachSkyLimo();
                }else if(pageRedirect == setting){
                    toSetting();
                }else if(pageRedirect == closeBrowser){
                    // do nothing
                }else if(pageRedirect == passengerGuide){
                    toPassengerGuide();
                }else if(pageRedirect == map){
                    // url_scheme: map
                    toMap();
                }else if(pageRedirect == map_case1){
                    // url_scheme: map?poiIDS=52896&title=[macdonald]
                    case1(poiIDS,title);
                }else if(pageRedirect == map_case2){
                    // url_scheme: map?poiIDS=52896
                    case2(poiIDS);
                }else if(pageRedirect == map_case3){
                    // url_scheme: map?poiCategory=dining
                    case3(poiCategory);
                }else if(pageRedirect == map_case4){
                    // url_scheme: map?brandID=Cabbage-Club
                    case4(brandID);
                }else if(pageRedirect == arts){
                    toArts();
                }else if(pageRedirect == stay){
                    toStay();
                }else if(pageRedirect == localSport){
                    toLocalSport();
                }else if(pageRedirect == localSportAel){
                    toLocalSportAel();
                }else if(pageRedirect == localSportBus){
                    toLocalSportBus();
                }else if(pageRedirect == localSportTaxi){
                    toLocalSportTaxi();
                }else if(pageRedirect == carkparkAvailability){
                    toCarparkAvailability();
                }else if(pageRedirect == carkparkPrice){
                    toCarparkPrice();
                }else if(pageRedirect == carkparkBooking){
                    toCarparkBooking();
                }else if(pageRedirect == baggageHtgmt){
                    toBaggageArrivalNoticeHowToGetMyTag();
                }else if(pageRedirect == coupon){
                    toCoupon();
                }else if(pageRedirect == welcome){
                    toWelcome();
                }else if(pageRedirect == member){
                    toMember();
                }else if(pageRedirect == localeTransferSearch){
                    toLocalTransferSearch();
                }
                // Cleared after the target method has run, since toLocalTransferSearch still reads
                // url_scheme. Later calls, for example from dialogs, then take the normal start
                // path.
                url_scheme = "";
                isFromChatBot = false;
            }
        } else {
            // No link: the home toggles are refreshed in the background while the stored version
            // decides the first screen.
            getHomeInfo();
            checkOpenAppState();
        }
    }


    /**
     * The stored version selects the start screen. An empty value means a first open and shows the
     * terms screen. A value equal to the current build opens the main page. Any other value is
     * treated as an update: the tutorial opens and the current version is stored, so the next
     * launch goes straight to the main page.
     */
    public void checkOpenAppState(){
        if (SharedPreferencesUtils.getAppVersion(context).equals("")){
            //no sharedpreference
            LogUtils.debug("SplashActivity", "sharedPreference is empty");
            // open TNC
            toMainActivityTNC();
        }else if(SharedPreferencesUtils.getAppVersion(context).equals(CoreData.CURRENT_APP_VESION)){
            //same sharedpreference
            // open main page
            toMainActivity();
            LogUtils.debug("SplashActivity", "sharedPreference click tnc and not update " + CoreData.CURRENT_APP_VESION);
        }else {
            //difference sharedpreference
            // open tutorial and store version name
            SharedPreferencesUtils.setAppVersion(context, "");
            toMainActivityTutorial();
            SharedPreferencesUtils.setAppVersion(context,CoreData.CURRENT_APP_VESION);
            LogUtils.debug("SplashActivity", "sharedPreference click tnc and update "  + CoreData.CURRENT_APP_VESION);
        }
    }

    /**
     * First-open route, tagged MYFLIGHT_FIRST_OPEN_APP, with the chatbot suffix when the launch
     * came from a chatbot link. It finishes the splash itself, because it is also reached from
     * dialogs and not only from pageRedirect().
     */
    public void toMainActivityTNC(){
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if(isFromChatBot) {
            intent.putExtra(CoreData.INTENT_FROM, CoreData.MYFLIGHT_FIRST_OPEN_APP + CoreData.MYFLIGHT_TYPE_CHATBOT);
        } else{
            intent.putExtra(CoreData.INTENT_FROM, CoreData.MYFLIGHT_FIRST_OPEN_APP);
        }
        context.startActivity(intent);
        this.finish();
    }

    /**
     * Update route, tagged MYFLIGHT_UPDATE_APP, and built the same way as the first-open route.
     */
    public void toMainActivityTutorial(){
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if(isFromChatBot) {
            intent.putExtra(CoreData.INTENT_FROM, CoreData.MYFLIGHT_UPDATE_APP + CoreData.MYFLIGHT_TYPE_CHATBOT);
        } else{
            intent.putExtra(CoreData.INTENT_FROM, CoreData.MYFLIGHT_UPDATE_APP);
        }

        context.startActivity(intent);
        this.finish();
    }

    /**
     * Plain main-page start. Unlike the other routes it sets no INTENT_FROM tag, and it uses
     * CLEAR_TOP from this activity instead of NEW_TASK.
     */
    public void toMainActivity(){
        LogUtils.debug("SplashActivity", "toMainActivity");
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        this.finish();
    }

    /**
     * Opens a flight's detail with the flight number, record id and arrival flag from the link. It
     * does not finish the splash, because pageRedirect() already did.
     */
    public void toMainActivityWFArg(String flightNO, String recordID){
        LogUtils.debug("SplashActivity", "toMainActivityWFArg flightNO: " + flightNO + "recordID: " + recordID);
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if(isFromChatBot) {
            intent.putExtra(CoreData.INTENT_FROM, CoreData.INTENT_URL_SCHEME + CoreData.MYFLIGHT_TYPE_CHATBOT);
        } else{
            intent.putExtra(CoreData.INTENT_FROM, CoreData.INTENT_URL_SCHEME);
        }
        intent.putExtra(CoreData.MYFLIGHT_FLIGHT_NO, flightNO);
        intent.putExtra(CoreData.MYFLIGHT_RECORD_ID, recordID);
        intent.putExtra("isArrive", isArrival);
        context.startActivity(intent);
    }

    /**
     * Chatbot flight-detail route. The number is URL-decoded here with UTF-8 because it was cut
     * from the raw link, so "AB%20123" becomes "AB 123"; URLDecoder also turns "+" into a space.
     * The id, schedule and type are passed as they were cut, and a missing number is passed as
     * null.
     */
    public void toMainActivityWFArgForChatBot(String flightNO, String flightId, String flightSchedule, String flightType){
        LogUtils.debug("SplashActivity", "toMainActivityWFArg flightNO: " + this.flightNO + "recordID: " + recordID);
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if(isFromChatBot) {
            intent.putExtra(CoreData.INTENT_FROM, CoreData.MYFLIGHT_FLIGHT_DETAIL_CHATBOT + CoreData.MYFLIGHT_TYPE_CHATBOT);
        } else{
            intent.putExtra(CoreData.INTENT_FROM, CoreData.MYFLIGHT_FLIGHT_DETAIL_CHATBOT);
        }
        try {
            intent.putExtra(CoreData.MYFLIGHT_FLIGHT_DETAIL_NO_CHATBOT, flightNO == null ? null : URLDecoder.decode(flightNO, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        intent.putExtra(CoreData.MYFLIGHT_FLIGHT_DETAIL_ID_CHATBOT, flightId);
        intent.putExtra(CoreData.MYFLIGHT_FLIGHT_DETAIL_SCHEDULE_CHATBOT, flightSchedule);
        intent.putExtra(CoreData.MYFLIGHT_FLIGHT_DETAIL_TYPE_CHATBOT, flightType);
        context.startActivity(intent);
    }

    /**
     * Started from the application context, which the platform only allows together with
     * FLAG_ACTIVITY_NEW_TASK. That flag is set on every route below that uses
     * getApplicationContext().
     */
    public void toMap(){
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if(isFromChatBot) {
            intent.putExtra(CoreData.INTENT_FROM, CoreData.MYFLIGHT_MAP + CoreData.MYFLIGHT_TYPE_CHATBOT);
        } else{
            intent.putExtra(CoreData.INTENT_FROM, CoreData.MYFLIGHT_MAP);
        }
        getApplicationContext().startActivity(intent);
    }

    /**
     * Map links that carry both ids and a title. The two arrays go in as String[] extras under
     * MYFLIGHT_CP_VAR1 and MYFLIGHT_CP_VAR2.
     */
    public void case1(String[] POIID, String[] title){
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if(isFromChatBot) {
            intent.putExtra(CoreData.INTENT_FROM, CoreData.MYFLIGHT_CP_CASE1 + CoreData.MYFLIGHT_TYPE_CHATBOT);
        } else{
            intent.putExtra(CoreData.INTENT_FROM, CoreData.MYFLIGHT_CP_CASE1);
        }
        intent.putExtra(CoreData.MYFLIGHT_CP_VAR1, POIID);
        intent.putExtra(CoreData.MYFLIGHT_CP_VAR2, title);
        getApplicationContext().startActivity(intent);
    }

    /**
     * Map links with ids only. Only MYFLIGHT_CP_VAR1 is set.
     */
    public void case2(String[] POIID){
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if(isFromChatBot) {
            intent.putExtra(CoreData.INTENT_FROM, CoreData.MYFLIGHT_CP_CASE2 + CoreData.MYFLIGHT_TYPE_CHATBOT);
        } else{
            intent.putExtra(CoreData.INTENT_FROM, CoreData.MYFLIGHT_CP_CASE2);
        }
        intent.putExtra(CoreData.MYFLIGHT_CP_VAR1, POIID);
        getApplicationContext().startActivity(intent);
    }

    /**
     * Map links by category. The single category string goes in MYFLIGHT_CP_VAR1, the same key
     * that case2 uses for its id array.
     */
    public void case3(String category){
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if(isFromChatBot) {
            intent.putExtra(CoreData.INTENT_FROM, CoreData.MYFLIGHT_CP_CASE3 + CoreData.MYFLIGHT_TYPE_CHATBOT);
        } else{
            intent.putExtra(CoreData.INTENT_FROM, CoreData.MYFLIGHT_CP_CASE3);
        }
        intent.putExtra(CoreData.MYFLIGHT_CP_VAR1, category);
        getApplicationContext().startActivity(intent);
    }

    /**
     * Map links by brand. The brand id is passed as a single string in MYFLIGHT_CP_VAR1.
     */
    public void case4(String brandID){
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if(isFromChatBot) {
            intent.putExtra(CoreData.INTENT_FROM, CoreData.MYFLIGHT_CP_CASE4 + CoreData.MYFLIGHT_TYPE_CHATBOT);
        } else{
            intent.putExtra(CoreData.INTENT_FROM, CoreData.MYFLIGHT_CP_CASE4);
        }
        intent.putExtra(CoreData.MYFLIGHT_CP_VAR1, brandID);
        getApplicationContext().startActivity(intent);
    }

    public void toSkyPierFerry(){
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if(isFromChatBot) {
            intent.putExtra(CoreData.INTENT_FROM, CoreData.MYFLIGHT_SKYPIER_FERRY + CoreData.MYFLIGHT_TYPE_CHATBOT);
        } else {
            intent.putExtra(CoreData.INTENT_FROM, CoreData.MYFLIGHT_SKYPIER_FERRY);
        }
        getApplicationContext().startActivity(intent);
    }

    public void toCoachSkyLimo(){
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if(isFromChatBot) {
            intent.putExtra(CoreData.INTENT_FROM, CoreData.MYFLIGHT_COACH_SKY_LIMO + CoreData.MYFLIGHT_TYPE_CHATBOT);
        } else{
            intent.putExtra(CoreData.INTENT_FROM, CoreData.MYFLIGHT_COACH_SKY_LIMO);
        }
        getApplicationContext().startActivity(intent);
    }

    public void toSetting(){
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if(isFromChatBot) {
            intent.putExtra(CoreData.INTENT_FROM, CoreData.MYFLIGHT_SETTING + CoreData.MYFLIGHT_TYPE_CHATBOT);
        } else{
            intent.putExtra(CoreData.INTENT_FROM, CoreData.MYFLIGHT_SETTING);
        }
        getApplicationContext().startActivity(intent);
    }

    public void toPassengerGuide(){
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if(isFromChatBot) {
            intent.putExtra(CoreData.INTENT_FROM, CoreData.MYFLIGHT_PASSENGER_GUIDE + CoreData.MYFLIGHT_TYPE_CHATBOT);
        } else{
            intent.putExtra(CoreData.INTENT_FROM, CoreData.MYFLIGHT_PASSENGER_GUIDE);
        }
        getApplicationContext().startActivity(intent);
    }

    public void toLocalTransport(){
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if(isFromChatBot) {
            intent.putExtra(CoreData.INTENT_FROM, CoreData.MYFLIGHT_LOCAL_TRANS + CoreData.MYFLIGHT_TYPE_CHATBOT);
        } else{
            intent.putExtra(CoreData.INTENT_FROM, CoreData.MYFLIGHT_LOCAL_TRANS);
        }
        getApplicationContext().startActivity(intent);
    }

    /**
     * The general search is tagged INTENT_WEAR_FLIGHT_LIST rather than the search-flight constant
     * that was matched in the link.
     */
    public void toFlightSearch(){
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if(isFromChatBot) {
            intent.putExtra(CoreData.INTENT_FROM, CoreData.INTENT_WEAR_FLIGHT_LIST + CoreData.MYFLIGHT_TYPE_CHATBOT);
        } else{
            intent.putExtra(CoreData.INTENT_FROM, CoreData.INTENT_WEAR_FLIGHT_LIST);
        }
        getApplicationContext().startActivity(intent);
    }

    public void toFlightSearchArr(){
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if(isFromChatBot) {
            intent.putExtra(CoreData.INTENT_FROM, CoreData.MYFLIGHT_SEARCH_FLIGHT_ARR + CoreData.MYFLIGHT_TYPE_CHATBOT);
        } else{
            intent.putExtra(CoreData.INTENT_FROM, CoreData.MYFLIGHT_SEARCH_FLIGHT_ARR);
        }
        getApplicationContext().startActivity(intent);
    }

    public void toFlightSearchDep(){
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if(isFromChatBot) {
            intent.putExtra(CoreData.INTENT_FROM, CoreData.MYFLIGHT_SEARCH_FLIGHT_DEP + CoreData.MYFLIGHT_TYPE_CHATBOT);
        } else{
            intent.putExtra(CoreData.INTENT_FROM, CoreData.MYFLIGHT_SEARCH_FLIGHT_DEP);
        }
        getApplicationContext().startActivity(intent);
    }

    public void toBaggageArrivalNotice(){
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if(isFromChatBot) {
            intent.putExtra(CoreData.INTENT_FROM, CoreData.MYFLIGHT_BAGGAGE + CoreData.MYFLIGHT_TYPE_CHATBOT);
        } else{
            intent.putExtra(CoreData.INTENT_FROM, CoreData.MYFLIGHT_BAGGAGE);
        }
        getApplicationContext().startActivity(intent);
    }

    public void toArts(){
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if(isFromChatBot) {
            intent.putExtra(CoreData.INTENT_FROM, CoreData.MYFLIGHT_ARTS + CoreData.MYFLIGHT_TYPE_CHATBOT);
        } else{
            intent.putExtra(CoreData.INTENT_FROM, CoreData.MYFLIGHT_ARTS);
        }
        getApplicationContext().startActivity(intent);
    }

    public void toStay(){
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if(isFromChatBot) {
            intent.putExtra(CoreData.INTENT_FROM, CoreData.MYFLIGHT_STAY + CoreData.MYFLIGHT_TYPE_CHATBOT);
        } else{
            intent.putExtra(CoreData.INTENT_FROM, CoreData.MYFLIGHT_STAY);
        }
        getApplicationContext().startActivity(intent);
    }

    public void toLocalSport(){
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if(isFromChatBot) {
            intent.putExtra(CoreData.INTENT_FROM, CoreData.MYFLIGHT_LOCAL_SPORT + CoreData.MYFLIGHT_TYPE_CHATBOT);
        } else{
            intent.putExtra(CoreData.INTENT_FROM, CoreData.MYFLIGHT_LOCAL_SPORT);
        }
        getApplicationContext().startActivity(intent);
    }

    /**
     * Unlike the other routes, the tag is the trimmed link itself rather than a constant, so
     * MainActivity receives the from/to query text. This works only because pageRedirect() clears
     * url_scheme after this call returns.
     */
    public void toLocalTransferSearch(){
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if(isFromChatBot) {
            intent.putExtra(CoreData.INTENT_FROM, url_scheme + CoreData.MYFLIGHT_TYPE_CHATBOT);
        }else{
            intent.putExtra(CoreData.INTENT_FROM, url_scheme);
        }
        getApplicationContext().startActivity(intent);
    }

    public void toLocalSportAel(){
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if(isFromChatBot) {
            intent.putExtra(CoreData.INTENT_FROM, CoreData.MYFLIGHT_LOCAL_SPORT_AEL + CoreData.MYFLIGHT_TYPE_CHATBOT);
        } else{
            intent.putExtra(CoreData.INTENT_FROM, CoreData.MYFLIGHT_LOCAL_SPORT_AEL);
        }
        getApplicationContext().startActivity(intent);
    }

    public void toLocalSportBus(){
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if(isFromChatBot) {
            intent.putExtra(CoreData.INTENT_FROM, CoreData.MYFLIGHT_LOCAL_SPORT_BUS + CoreData.MYFLIGHT_TYPE_CHATBOT);
        } else{
            intent.putExtra(CoreData.INTENT_FROM, CoreData.MYFLIGHT_LOCAL_SPORT_BUS);
        }
        getApplicationContext().startActivity(intent);
    }

    public void toLocalSportTaxi(){
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if(isFromChatBot) {
            intent.putExtra(CoreData.INTENT_FROM, CoreData.MYFLIGHT_LOCAL_SPORT_TAXI + CoreData.MYFLIGHT_TYPE_CHATBOT);
        } else{
            intent.putExtra(CoreData.INTENT_FROM, CoreData.MYFLIGHT_LOCAL_SPORT_TAXI);
        }
        getApplicationContext().startActivity(intent);
    }

    public void toCarparkAvailability(){
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if(isFromChatBot) {
            intent.putExtra(CoreData.INTENT_FROM, CoreData.MYFLIGHT_CARPARK_AVAILABILITY + CoreData.MYFLIGHT_TYPE_CHATBOT);
        } else{
            intent.putExtra(CoreData.INTENT_FROM, CoreData.MYFLIGHT_CARPARK_AVAILABILITY);
        }
        getApplicationContext().startActivity(intent);
    }

    public void toCarparkPrice(){
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if(isFromChatBot) {
            intent.putExtra(CoreData.INTENT_FROM, CoreData.MYFLIGHT_CARPARK_PRICE + CoreData.MYFLIGHT_TYPE_CHATBOT);
        } else{
            intent.putExtra(CoreData.INTENT_FROM, CoreData.MYFLIGHT_CARPARK_PRICE);
        }
        getApplicationContext().startActivity(intent);
    }

    public void toCarparkBooking(){
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if(isFromChatBot) {
            intent.putExtra(CoreData.INTENT_FROM, CoreData.MYFLIGHT_CARPARK_BOOKING + CoreData.MYFLIGHT_TYPE_CHATBOT);
        } else{
            intent.putExtra(CoreData.INTENT_FROM, CoreData.MYFLIGHT_CARPARK_BOOKING);
        }
        getApplicationContext().startActivity(intent);
    }

    public void toBaggageArrivalNoticeHowToGetMyTag(){
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if(isFromChatBot) {
            intent.putExtra(CoreData.INTENT_FROM, CoreData.MYFLIGHT_BAGGAGE_HTGMT + CoreData.MYFLIGHT_TYPE_CHATBOT);
        } else{
            intent.putExtra(CoreData.INTENT_FROM, CoreData.MYFLIGHT_BAGGAGE_HTGMT);
        }
        getApplicationContext().startActivity(intent);
    }

    /**
     * The member, welcome and coupon routes always send their plain tag, even when isFromChatBot
     * is set.
     */
    public void toMember (){
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(CoreData.INTENT_FROM, CoreData.MYFLIGHT_TYPE_LOGIN_OR_REG);
        getApplicationContext().startActivity(intent);
    }

    public void toWelcome (){
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(CoreData.INTENT_FROM, CoreData.MYFLIGHT_TYPE_WELCOME);
        getApplicationContext().startActivity(intent);
    }

    public void toCoupon (){
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(CoreData.INTENT_FROM, CoreData.MYFLIGHT_TYPE_COUPON);
        getApplicationContext().startActivity(intent);
    }
    public void toHKWeather(){
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if(isFromChatBot) {
            intent.putExtra(CoreData.INTENT_FROM, CoreData.MYFLIGHT_HKWEATHER + CoreData.MYFLIGHT_TYPE_CHATBOT);
        } else{
            intent.putExtra(CoreData.INTENT_FROM, CoreData.MYFLIGHT_HKWEATHER);
        }
        getApplicationContext().startActivity(intent);
    }

    /**
     * Cannot be dismissed by back or outside taps. The confirm button continues startup through
     * checkOpenAppState without any version information. The Wi-Fi button only opens settings, and
     * when the user returns, onResume retries the version request.
     */
    public void showNotNetworkDialog(String msg, final String ok){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(
                ok,
                (dialog, id) -> {
                    dialog.cancel();

                    checkOpenAppState();
                });
        builder.setNegativeButton(
                getResources().getString(R.string.wifi_setting),
                (dialog, id) -> {
                    dialog.cancel();
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivity(intent);
                });

        // show() can throw if the activity's window is already gone; the exception is caught and
        // nothing is shown.
        try {
            builder.show();
        }catch(Exception e){

        }
    }


    /**
     * Reads the server-side notification setting for this push user, installation id and member
     * id. The parameters are encrypted into a text/plain "params=" body.
     */
    public void getNotificationSetting(){
        NotificationSettingObject notificationSettingObject = new NotificationSettingObject(
                SharedPreferencesUtils.getBaiduUser(HKIAApplication.getInstance()),
                SharedPreferencesUtils.getRandomUUID(HKIAApplication.getInstance()),
                CoreData.ACCESS_MagentoId
        );
        String param =  "params=" + EncryptionUtils.encryNotificationSetting(notificationSettingObject);
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), param);
        String url = Environment.DOMAIN_API_FLIGHT() + "HkiaPush/api/getNotificationSetting";
        Call<ResponseBody> call = apiInterface.NOTIFICATION_PUSH_SETTING(url,body);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(!isFinishing()) {
                    if (response.body() == null) return;
                    try {
                        JSONArray result  = new JSONArray(response.body().string());
                        if (result != null && result.length() != 0){
                            // A first element of "1" turns road-condition pushes off, and any
                            // other value turns them on. An empty array leaves the stored setting
                            // as it was, and callbacks that arrive while finishing are ignored.
                            if(TextUtils.equals(result.get(0).toString(), "1")){
                                SharedPreferencesUtils.setAllowRoadConditionPush(HKIAApplication.getInstance().getContext(), false);
                            }else{
                                SharedPreferencesUtils.setAllowRoadConditionPush(HKIAApplication.getInstance().getContext(), true);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * Registers this device for latest-flight pushes with its push ids, OS release, language (mode
     * 1), FCM token, member id and installation id. The fields are encrypted into the body the
     * same way as in getNotificationSetting.
     */
    public void RegLatestNotice() {
        PushSettingObject pushSettingObject = new PushSettingObject(
                SharedPreferencesUtils.getBaiduUserId(HKIAApplication.getInstance()),
                SharedPreferencesUtils.getBaiduUser(HKIAApplication.getInstance()),
                CoreData.BAIDU_DT,
                Build.VERSION.RELEASE,
                LocaleManger.getCurrentLanguage(HKIAApplication.getInstance(), 1),
                SharedPreferencesUtils.getFcmToken(HKIAApplication.getInstance()), CoreData.ACCESS_MagentoId, CoreData.INSTALLATION_ID);
        String param = "params=" + EncryptionUtils.encryptPushSetting(pushSettingObject);
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), param);
        String url = Environment.DOMAIN_API_FLIGHT() + "HkiaPush/api/regFlightNotification";
        Call<ResponseBody> call = apiInterface.REG_LATEST_FLIGHT_NOTICE(url, body);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!isFinishing()) {
                    if (response.body() == null) return;
                    try {
                        JSONArray result = new JSONArray(response.body().string());
                        if (result != null && result.length() != 0) {
                            String resultStatus = result.get(0).toString();
                            // Only the status "1" turns on both the initial and the current
                            // permission flags. Any other status leaves them unchanged.
                            if (resultStatus.equals("1")) {
                                SharedPreferencesUtils.setInitAllowReceiveLatestPush(SplashActivity.this, true);
                                SharedPreferencesUtils.setAllowReceiveLatestPush(SplashActivity.this, true);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * Downloads the title, phone-code and country lists in the sparking language. Only status code
     * 0 stores the data, as Gson JSON, and any other reply keeps the previously stored copy.
     */
    private void getTitleAreaCodeCounty(){
        String lang = LocaleManger.getSparkingLanguage(this);
        Map<String, String> params = new HashMap<>();
        params.put("lang", lang);
        String titleArea = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/getTitlePhoneCodeAndCountry";
        ApiClient.getClient().create(ApiInterface.class).GET_TITLE_AREACODE_COUNTRY(titleArea,params).enqueue(new Callback<TitlePhoneCountryObject>() {
            @Override
            public void onResponse(Call<TitlePhoneCountryObject> call, Response<TitlePhoneCountryObject> response) {
                if(response != null && response.body() != null && response.body().getStatus().getCode() == 0) {
                    SharedPreferencesUtils.setTitleData(SplashActivity.this, new Gson().toJson(response.body().getData()));
                }
            }

            @Override
            public void onFailure(Call<TitlePhoneCountryObject> call, Throwable t) {
            t.printStackTrace();
            }
        });
    }

    /**
     * Sends locally saved favorites of one type for this installation. favoriteIds is sent as a
     * JSON array string, so {"a","b"} becomes ["a","b"]. favoriteType is final so the callback can
     * read it.
     */
    private void postSubscribeShopFavorite(final String favoriteType,String[] favoriteId){
        String lang = LocaleManger.getSparkingLanguage(context);
        Map<String, String> params = new HashMap<>();
        params.put("device_id",CoreData.INSTALLATION_ID);
        params.put("favoriteType",favoriteType);
        params.put("favoriteIds",new Gson().toJson(favoriteId));
        params.put("lang",lang);
        String url = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/myFavorite/subscribeFavorite";
        ApiClient.getClient().create(ApiInterface.class).POST_SUBSCRIBEFAVIORITE(url,
                CoreData.ACCESS_TOKEN,params)
                .enqueue(new Callback<SubscribeFavoriteObject>() {
                    @Override
                    public void onResponse(Call<SubscribeFavoriteObject> call, Response<SubscribeFavoriteObject> response) {
                        if (!isFinishing()) {
                            if (response == null || response.body() == null) {
                                return;
                            }
                            if (response.body().getStatus().getCode() == 0) {
                                // For each item returned with status 0, the remove call for that
                                // type runs before the item is saved. "SHOPPING" and "ART" pick
                                // the database calls, and any other type changes nothing.
                                for (int i = 0; i < response.body().getData().size(); i++) {
                                    SubscribeFavoriteObject.MyFaviorityData data = response.body().getData().get(i);
                                    if (favoriteType.equals("SHOPPING")) {
                                        FlightBookmarkDB.removeShop(HKIAApplication.getInstance().getContext());
                                        FlightBookmarkDB.saveMyShopFaviority(data.getId(), data.getFavoriteType(), data.getFavoriteId(), HKIAApplication.getInstance().getContext());
                                    } else if (favoriteType.equals("ART")) {
                                        FlightBookmarkDB.removeArt(HKIAApplication.getInstance().getContext());
                                        FlightBookmarkDB.saveMyArtFaviority(data.getId(), data.getFavoriteType(), data.getFavoriteId(), HKIAApplication.getInstance().getContext());
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<SubscribeFavoriteObject> call, Throwable t) {

                    }
                });
    }

    /**
     * Builds the sync body by hand. Ids [5, null, 7] give {"syncFlightVos":[5,7]}: null ids are
     * skipped, and a comma follows each id except the one at the last index.
     */
    private void postBookmark(Long[] idList){
        String lang = LocaleManger.getSparkingLanguage(context);
        StringBuilder idJson = new StringBuilder();
        idJson = idJson.append("{\"syncFlightVos\"").append(":[");
        for (int i=0; i < idList.length;i++){
            if (idList[i] != null){
                idJson = idJson.append(idList[i]).append( i == idList.length - 1 ? "" : ",");
            }
        }
        idJson = idJson.append("]}");
        Map<String, String> params = new HashMap<>();
        params.put("device_id",CoreData.INSTALLATION_ID);
        params.put("push_token", SharedPreferencesUtils.getBaiduUser(this));
        params.put("syncDataVo", idJson.toString());
        params.put("lang", lang);
        String deviceId = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/system/syncUserData";
        apiInterface.POST_BOOK_MARK_FLIGHT(deviceId,CoreData.ACCESS_TOKEN, params).enqueue(new Callback<HttpResult>() {
            @Override
            public void onResponse(Call<HttpResult> call, Response<HttpResult> response) {
                if(!isFinishing()) {
                    if (response == null || response.body() == null) {
                        return;
                    }
                    // The re-upload flag stays true unless the server answers status 0. A network
                    // failure also sets it, but a null body leaves it unchanged.
                    CoreData.NEED_TO_UPLOAD_FLIGHT_AGAIN = !(response.body().getStatus().getCode() == 0);
                }
            }

            @Override
            public void onFailure(Call<HttpResult> call, Throwable t) {
                if (!isFinishing()){
                    CoreData.NEED_TO_UPLOAD_FLIGHT_AGAIN = true;
                }
            }
        });
    }

    /**
     * Runs only when no access token is stored. Each favorite type is posted only when its local
     * list is non-empty, so an empty database sends no request.
     */
    private  void upLoadMyFaviory(){
        if (TextUtils.isEmpty(SharedPreferencesUtils.getAccessToken(SplashActivity.this))) {     //未登陸
            String[] shopList = CommonUtil.getSavedShopListFromDb(context);
            String[] artList = CommonUtil.getSavedArtListFromDb(context);

            if (shopList.length > 0) {
                postSubscribeShopFavorite("SHOPPING", shopList);

            }
            if (artList.length > 0) {
                postSubscribeShopFavorite("ART", artList);
            }
        }
    }

    /**
     * Settles CoreData.NEED_TO_UPLOAD_FLIGHT_AGAIN. With a stored token, or with no bookmarked
     * flights, it is set to false straight away; otherwise postBookmark's reply decides.
     */
    private  void uploadBookmarkFlightData(){
        if (TextUtils.isEmpty(SharedPreferencesUtils.getAccessToken(SplashActivity.this))) {     //未登陸
            Long[] idList = CommonUtil.getBookmarkFlight(context);
            if (idList.length > 0) {
                postBookmark(idList);
            } else {
                CoreData.NEED_TO_UPLOAD_FLIGHT_AGAIN = false;
            }
        }else{
            CoreData.NEED_TO_UPLOAD_FLIGHT_AGAIN = false;
        }
    }

    @Override
    protected void onDestroy() {
        // The splash drawable is released before super.onDestroy(), and System.gc() only asks the
        // runtime to collect.
        LayoutUtils.clearImageViewDrawable(iv_activity_splash);
        super.onDestroy();
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and returns true, so the user cannot leave the splash with it. All
        // other keys keep their default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
