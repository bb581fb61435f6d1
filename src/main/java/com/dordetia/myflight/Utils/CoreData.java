/*
 * Holds constants and process-wide state that other classes read and write directly through static
 * fields. Mutable fields start as empty strings, zero, false or null and keep whatever was last
 * written until the process ends, with no locking, so the value one screen sets is the one the
 * next screen reads. The constants fall into groups: extra keys and action strings for intents and
 * deep links, numeric ids for top bars and notification kinds, map lookup keys, API paths joined
 * to the Environment domains, and fixed texts in five languages. The two methods work out their
 * values on each call, while the final fields that call Environment take their domain once, when
 * CoreData is first loaded.
 */
package com.dordetia.myflight.Utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.dordetia.myflight.Utils.object.DisclaimerObject;
import com.dordetia.myflight.Utils.object.FavioriteObject;
import com.dordetia.myflight.Utils.object.MapGetPOIMapping;
import com.dordetia.myflight.Wifi.WifiConnector;
import com.dordetia.myflight.Wifi.WifiMainFragment;

import java.util.Date;

/**
 * The app's shared constants and session state: intent keys, deep-link types, top-bar ids, API
 * paths appended to the Environment domains, and the values screens hand each other through
 * static fields.
 */
public class CoreData {

    // ---- Session ----
    public static String ACCESS_TOKEN = "";
    /**
     * Like ACCESS_TOKEN, the string session values start as "" rather than null, so reading one
     * before it is set gives an empty string instead of throwing on a method call.
     */
    public static String ACCESS_MagentoId = "";
    public static String THIRD_TOKEN = "";
    public static String INSTALLATION_ID = "";
    public static String loginType = "";
    /**
     * LOGIN_COUNT and epoch_time start at 0, and currentDate at null, until code assigns them.
     */
    public static int LOGIN_COUNT;
    public static String CURRENT_APP_VESION = "";
    public static Date currentDate;
    public static long epoch_time;
    public static String verificationByEmailType = "";
    public static String verificationByMobileType = "";
    public static final int TOKEN_EXPIRE_CODE = 100001;
    public static final int FACEBOOK_ERROR_521001 = 521001;
    public static final int FACEBOOK_ERROR_522002 = 522002;
    /**
     * Null until something assigns it, so every reader must allow for null.
     */
    public static FavioriteObject favioriteObject;

    // ---- Keys and fixed values ----
    public static final String FLURRY_KEY = "MYFLIGHT_FLURRY_KEY";
    public static final String BAIDU_DT = "3";
    public static final String channelHKIA = "GooglePlay";
    /**
     * Evaluated once, when CoreData is first loaded; if Environment.DOMAIN_API_FLIGHT() returns
     * something else later, this field still holds the first value.
     */
    public static final String NETWORK_AVAILABLE_DOMAIN = Environment.DOMAIN_API_FLIGHT();
    public static final String mode_personalize = "personalize";
    public static final String mode_classic = "classic";
    public static final String MORE_SHOPONLINE = "ShopOnline";
    public static final String BAGGAGE_ICON_TYPE_OLD = "old";
    public static final int BAGGAGE_BIND_FLIGHT_COUNT = 3;
    public static final int CURRENTMENU_MAX_COUNT = 8;
    public static final int MSG_EXPIRED_DATE = 30;
    /**
     * Written as products so the parts stay readable: 60 * 1000 = 60 000 and 3 * 1000 = 3 000, one
     * minute and three seconds when taken as milliseconds. Declared long, so they pass to long
     * parameters without a cast.
     */
    public static final long update_rate = 60 * 1000;
    public static final long scrolling_rate = 3 * 1000;
    /**
     * 301 and 302 differ from each other, so a result handler comparing against them can tell
     * which request a reply belongs to.
     */
    public static final int GET_INSTANT_PAY_RESULT = 301;
    public static final int GET_INSTANT_TIME_RESULT = 302;
    /**
     * Three distinct values, 1 to 3, one for each kind of date picker.
     */
    public static final int DATE_PICKER_FLIGHT = 1;
    public static final int DATE_PICKER_FERRY = 2;
    public static final int DATE_PICKER_COACH = 3;

    // ---- Flight status codes as the flight server sends them ----
    public static final String FLIGHT_STATUS_REMOVALESTIMATED = "Removal Estimated";
    public static final String FLIGHT_STATUS_ONSCHEDULE = "On Schedule";
    public static final String FLIGHT_STATUS_NOSTATUS = "No Status";
    public static final String FLIGHT_STATUS_ESTAT = "Est at";
    public static final String FLIGHT_BAGGAGESTATUS_STARTED = "started";
    public static final String FLIGHT_BAGGAGESTATUS_COMPLETED = "completed";
    public static final String FLIGHT_BAGGAGESTATUS_DELAY = "delayed";

    // ---- Screen and navigation state ----
    public static int SCREEN_WIDTH_PIXEL;
    /**
     * Pixel sizes are int and dp sizes float; all four stay 0 until assigned.
     */
    public static int SCREEN_HEIGHT_PIXEL;
    public static float SCREEN_WIDTH_DP;
    public static float SCREEN_HEIGHT_DP;
    public static int appBarState = -1;
    public static int CURRENT_BOTTOM_BAR;
    // MainActivity handles back only while this is true; AppTNCFragment holds it false while the terms show.
    public static boolean onBackPress = true;
    public static int current_searchType;
    public static int FLIGHT_POSITION;
    /**
     * FLIGHT_LAST_POSITION starts at 1 while FLIGHT_POSITION starts at 0, so the two differ before
     * any flight page is chosen.
     */
    public static int FLIGHT_LAST_POSITION = 1;
    public static int FLIGHT_SELECT_DATE;
    public static int SHOP_DINE_POSITION;
    /**
     * SHOP_POIID, SHOP_TITLE and TYPE start as empty strings, so a check for "not set yet" has to
     * test for emptiness, not for null.
     */
    public static String SHOP_POIID = "";
    public static String SHOP_TITLE = "";
    public static String TYPE = "";
    public static int UNREAD_SPECIAL_ANNO_COUNT;
    /**
     * Both flags start false until a screen sets them.
     */
    public static boolean NEED_TO_UPLOAD_FLIGHT_AGAIN;
    public static boolean haveWeatherSearch;
    public static String flightDetailWeatherTemp = "";
    public static String FLIGHT_HISTORY_SEARCH_WORD = "";
    /**
     * Final, unlike FLIGHT_HISTORY_SEARCH_WORD above it: this is a fixed key name, while the field
     * above holds the word itself.
     */
    public static final String FLIGHT_SEARCH_WORD_HISTORY = "flight_search_word_history";
    /**
     * Start and destination of the transport search, both empty strings until set.
     */
    public static String eTran_start_point = "";
    public static String eTran_destination = "";
    public static String ART_CULT_ID = "";
    public static String ART_CULT_TITLE = "";
    /**
     * Both null until loaded, so readers must allow for null.
     */
    public static DisclaimerObject disclaimerObject;
    public static MapGetPOIMapping mapGetPOIMapping;
    // The airport Wi-Fi connector MainActivity makes, and the Wi-Fi screen it and the tutorial open.
    public static WifiConnector WIFICONNECTOR;
    public static WifiMainFragment WIFIFRAG;
    /**
     * Both start at WIFI_DISCONNECTED, so before the first change the current and previous status
     * are equal.
     */
    public static WifiStatus WIFI_CURR_STATUS = WifiStatus.WIFI_DISCONNECTED;
    public static WifiStatus WIFI_BEFORE_STATUS = WifiStatus.WIFI_DISCONNECTED;

    /**
     * Fields of this type hold one of these three values or null.
     */
    public enum WifiStatus {
        WIFI_CONNECTED, WIFI_CONNECTING, WIFI_DISCONNECTED
    }

    // ---- Share texts of the detail screens ----
    public static String FLIGHT_DETAIL_RECORD_ID = "";
    public static String FLIGHT_DETAIL_RECORD_ID_CLASSIC = "";
    public static String FLIGHT_DETAIL_RECORD_ID_CLASSIC_DEP = "";
    public static String FLIGHT_DETAIL_FLIGHT_NUM = "";
    public static String FLIGHT_DETAIL_SHARE_TO = "";
    public static boolean FLIGHT_DETAIL_SHARE_ISARRIVAL;
    /**
     * The ferry detail also keeps a date string, which the flight and coach groups do not.
     */
    public static String FERRY_DETAIL_RECORD_ID = "";
    public static String FERRY_DETAIL_DATE = "";
    public static String FERRY_DETAIL_SHARE_TO = "";
    public static boolean FERRY_DETAIL_SHARE_ISARRIVAL;
    public static String COACH_DETAIL_RECORD_ID = "";
    public static String COACH_DETAIL_SHARE_TO = "";
    public static boolean COACH_DETAIL_SHARE_ISARRIVAL;

    // ---- Intent keys and actions ----
    public static final String INTENT_FROM = "intent_from";
    public static final String INTENT_URL_SCHEME = "intent_url_scheme";
    public static final String INTENT_WIFI = "intent_wifi";
    public static final String INTENT_WEAR_FLIGHT_DETAIL = "intent_wear_flight_detail";
    public static final String INTENT_WEAR_FLIGHT_LIST = "intent_wear_flight_list";
    public static final String WEAR_IS_ARRIVAL = "wear_is_arrival";
    public static final String WEAR_RECORDID = "wear_record_id";
    public static final String PUSH_INTENT_FROM = "push_intent_flight";
    public static final String PUSH_INTENT_MAP = "push_intent_map";
    public static final String PUSH_INTENT_NOTICE = "push_intent_notice";
    public static final String PUSH_BAGGAGE_PUSH = "push_baggage";
    public static final String PUSH_BAGGAGE_MAINTENANCE = "push_baggage_maintenance";
    public static final String PUSH_ROAD_CONDITION = "push_road_condition";
    public static final String PUSH_SPECIAL_NOTICE = "push_special_notice";
    public static final String PUSH_ECOUPON = "push_ecoupon";
    public static final String PUSH_APP_IS_RUNNING = "push_app_is_running";
    public static final String PUSH_FLIGHTID = "push_flight_id";
    public static final String PUSH_FLIGHTGID = "push_flight_gid";
    public static final String PUSH_FLIGHTRECID = "push_flight_rec_id";
    public static final String PUSH_FLIGHTISARR = "push_flight_is_arr";
    public static final String PUSH_FLIGHT_DESC = "push_flight_desc";
    public static final String PUSH_BAGGAGE_TITLE = "push_baggage_title";
    public static final String PUSH_BAGGAGE_DESC = "push_baggage_desc";
    public static final String PUSH_INTENT_MAP_POIID = "push_map_poi_id";

    // ---- In-app notification types ----
    public static final int INAPP_PUSH_TYPE_FLIGHT = 1;
    public static final int INAPP_PUSH_TYPE_WIFI = 2;
    public static final int INAPP_PUSH_MAP = 3;
    public static final int INAPP_PUSH_NOTICE = 4;
    public static final int INAPP_PUSH_BAGGAGE = 5;
    public static final int INAPP_PUSH_BAGGAGE_MAINTENANCE = 6;
    public static final int INAPP_PUSH_ROAD_CONDITION = 7;
    public static final int INAPP_PUSH_SPECIAL_NOTICE = 8;
    public static final int INAPP_PUSH_ECOUPON = 9;
    public static final int INAPP_PUSH_FROM_CP = 10;

    // ---- Deep links: the scheme, then the link types that follow it. A link type is also the
    // INTENT_FROM action SplashActivity hands MainActivity. No type is a part of an earlier-tested
    // one, except where SplashActivity tests the longer first (flight detail, local sport). ----
    public static final String MYFLIGHT_OLD_URL_SCHEME = "hkgmyflight://";
    public static final String MYFLIGHT_URL_SCHEME = "myflight://";
    public static final String MYFLIGHT_TYPE_CHATBOT = "#fromChatbot";
    public static final String MYFLIGHT_MAP = "hkgmyflight://map";
    public static final String MYFLIGHT_LOCAL_TRANS = "localTrans";
    public static final String MYFLIGHT_LOCAL_TRANS_SEARCH = "transportSearch";
    public static final String MYFLIGHT_SETTING = "setting";
    public static final String MYFLIGHT_SETTING_LANGUAGE = "languageSetting";
    public static final String MYFLIGHT_SKYPIER_FERRY = "skypierFerry";
    public static final String MYFLIGHT_COACH_SKY_LIMO = "coachSkyLimo";
    public static final String MYFLIGHT_PASSENGER_GUIDE = "passengerGuide";
    public static final String MYFLIGHT_CLOSE_BROWSER = "closeBrowser";
    public static final String MYFLIGHT_SEARCH_FLIGHT = "searchFlight";
    public static final String MYFLIGHT_SEARCH_FLIGHT_ARR = "arrival";
    public static final String MYFLIGHT_SEARCH_FLIGHT_DEP = "departure";
    public static final String MYFLIGHT_HKWEATHER = "hkWeather";
    /**
     * Example of the exception: "flightDetail" is the start of "flightDetailChatbot", so a
     * contains test for the shorter type, if run first, would also accept the longer link.
     */
    public static final String MYFLIGHT_FLIGHT_DETAIL = "flightDetail";
    public static final String MYFLIGHT_FLIGHT_DETAIL_CHATBOT = "flightDetailChatbot";
    public static final String MYFLIGHT_FLIGHT_DETAIL_NO_CHATBOT = "flightNo";
    public static final String MYFLIGHT_FLIGHT_DETAIL_ID_CHATBOT = "flightId";
    public static final String MYFLIGHT_FLIGHT_DETAIL_SCHEDULE_CHATBOT = "flightSchedule";
    public static final String MYFLIGHT_FLIGHT_DETAIL_TYPE_CHATBOT = "flightType";
    public static final String MYFLIGHT_FLIGHT_NO = "myflight_flight_no";
    public static final String MYFLIGHT_RECORD_ID = "myflight_record_id";
    /**
     * Starts with a capital letter, unlike the other types, so a case-sensitive match needs
     * exactly this spelling.
     */
    public static final String MYFLIGHT_BAGGAGE = "ArrivalBaggageNotice";
    public static final String MYFLIGHT_BAGGAGE_HTGMT = "baggageHowToGetMyTag";
    public static final String MYFLIGHT_ARTS = "artsCulture";
    public static final String MYFLIGHT_STAY = "stayAtAirport";
    /**
     * "localSport" is the start of "localSportAel", "localSportBus" and "localSportTaxi", so a
     * contains test for it run first would take all three.
     */
    public static final String MYFLIGHT_LOCAL_SPORT = "localSport";
    public static final String MYFLIGHT_LOCAL_SPORT_AEL = "localSportAel";
    public static final String MYFLIGHT_LOCAL_SPORT_BUS = "localSportBus";
    public static final String MYFLIGHT_LOCAL_SPORT_TAXI = "localSportTaxi";
    /**
     * The three car park types share the word "carpark", but none contains another whole, so they
     * keep the rule above.
     */
    public static final String MYFLIGHT_CARPARK_AVAILABILITY = "carparkAvailability";
    public static final String MYFLIGHT_CARPARK_PRICE = "carparkPrice";
    public static final String MYFLIGHT_CARPARK_BOOKING = "carparkBooking";
    public static final String MYFLIGHT_TYPE_LOGIN_OR_REG = "hkgmyflight://loginOrRegister";
    public static final String MYFLIGHT_TYPE_COUPON = "hkgmyflight://coupon";
    public static final String MYFLIGHT_TYPE_WELCOME = "hkgmyflight://welcome";
    public static final String MYFLIGHT_FIRST_OPEN_APP = "firstOpenApp";
    public static final String MYFLIGHT_UPDATE_APP = "updateApp";
    /**
     * "cpCase1" to "cpCase4" differ only in the last digit, so none contains another.
     */
    public static final String MYFLIGHT_CP_CASE1 = "cpCase1";
    public static final String MYFLIGHT_CP_CASE2 = "cpCase2";
    public static final String MYFLIGHT_CP_CASE3 = "cpCase3";
    public static final String MYFLIGHT_CP_CASE4 = "cpCase4";
    public static final String MYFLIGHT_CP_VAR1 = "cp_var1";
    public static final String MYFLIGHT_CP_VAR2 = "cp_var2";

    // ---- Top-bar ids returned by setTopToolBar() ----
    public static final int TOPBAR_HIDE = 0;
    public static final int TOPBAR_HOME = 1;
    public static final int TOPBAR_HOME_MENU_SETTING = 2;
    public static final int TOPBAR_FLIGHT_SEARCH = 3;
    public static final int TOPBAR_FLIGHT_KEYWORD_SEARCH = 4;
    public static final int TOPBAR_FLIGHT_DETAIL_ARRIVE = 5;
    public static final int TOPBAR_FLIGHT_DETAIL_DEPARTURE = 6;
    public static final int TOPBAR_SHOP_DINE = 7;
    public static final int TOPBAR_SHOP_DINE_CATEGORIES_SEARCH = 8;
    public static final int TOPBAR_SHOP_DINE_KEYWORD_SEARCH = 9;
    public static final int TOPBAR_SHOP_DINE_KEYWORD_SEARCH_NEW = 10;
    public static final int TOPBAR_SHOP_DINE_LOCATION_SEARCH = 11;
    public static final int TOPBAR_PROMOTION_KEYWORD_SEARCH = 12;
    public static final int TOPBAR_FACILITIES_SERVICES_DETAIL = 13;
    public static final int TOPBAR_FACL_SERV = 14;
    public static final int TOPBAR_FACL_SERV_DETAIL = 15;
    public static final int TOPBAR_FERRY_SEARCH = 16;
    public static final int TOPBAR_FERRY_KEYWORD_SEARCH = 17;
    public static final int TOPBAR_FERRY_DETAIL = 18;
    public static final int TOPBAR_COACH_SEARCH = 19;
    public static final int TOPBAR_COACH_KEYWORD_SEARCH = 20;
    public static final int TOPBAR_COACH_DETAIL = 21;
    public static final int TOPBAR_TRANSPORT_SEARCH = 22;
    public static final int TOPBAR_TRANSPORT_ROUTE_RESLUT = 23;
    public static final int TOPBAR_TRANSPORT_TNC = 24;
    public static final int TOPBAR_HK_SZ_LINK = 25;
    public static final int TOPBAR_WIFI_MAIN = 26;
    public static final int TOPBAR_DEPARR_MAIN = 27;
    public static final int TOPBAR_DEPARR_DET = 28;
    public static final int TOPBAR_SETTING = 29;
    public static final int TOPBAR_SETTING_DETAIL_TNC = 30;
    public static final int TOPBAR_SETTING_DETAIL_PRI = 31;
    public static final int TOPBAR_SETTING_DETAIL_ACC = 32;
    public static final int TOPBAR_SETTING_DETAIL_CON_US = 33;
    public static final int TOPBAR_WEB_DETAIL = 34;
    public static final int TOPBAR_BOOKMARK = 35;
    public static final int TOPBAR_CAR_PARK = 36;
    public static final int TOPBAR_CAR_PARK_AVAILABILITY = 37;
    public static final int TOPBAR_CAR_PARK_CHARGE = 38;
    public static final int TOPBAR_WEATHER = 39;
    public static final int TOPBAR_WEATHER_SEARCH = 40;
    public static final int TOPBAR_CHATBOT_BACK = 41;
    public static final int TOPBAR_NOTICE_DETAIL = 42;
    public static final int TOPBAR_NOTICE_LIST = 43;
    public static final int TOPBAR_USEFUL_INFO = 44;
    public static final int TOPBAR_USEFUL_INFO_DETAIL = 45;
    public static final int TOPBAR_MEMBER_TNC = 46;
    public static final int TOPBAR_MEMBER_PICS = 47;
    public static final int TOPBAR_MEMBER_PP = 48;
    public static final int TOPBAR_AIRLINE_LOUNGE = 49;
    public static final int TOPBAR_MORE = 50;
    public static final int TOPBAR_TNC = 51;
    public static final int TOPBAR_ART_CULT = 52;
    public static final int TOPBAR_ART_CULT_DETAIL = 53;
    public static final int TOPBAR_BAGGAGE_BACK = 54;
    public static final int TOPBAR_BAGGAGE_BACK_ADD_QUESTION = 55;
    public static final int TOPBAR_BAGGAGE_BACK_CLOSE = 56;
    public static final int TOPBAR_BAGGAGE_BACK_READY = 57;
    public static final int TOPBAR_BAGGAGE_BOOKMARK_BACK = 58;
    public static final int TOPBAR_BAGGAGE_CLOSE = 59;
    public static final int TOPBAR_BAGGAGE_FOUND_BACK = 60;
    public static final int TOPBAR_BAGGAGE_HOWTOUSE = 61;
    public static final int TOPBAR_BAGGAGE_ONLY_TITLE = 62;
    public static final int TOPBAR_BAGGAGE_TNC = 63;
    public static final int TOPBAR_BAGGAGE_TNC_SETTING = 64;
    /**
     * Same number sequence as the TOPBAR_ ids above; only the naming differs.
     */
    public static final int TOP_BAR_SMART_PARKING_BACK = 65;
    public static final int TOP_BAR_INSTANT_PAY_BACK = 66;
    public static final int TOP_BAR_ME_BACK = 67;
    public static final int TOP_BAR_COUPON_BACK = 68;

    // ---- Map POI lookups (category, key) ----
    public static final String MAP_TYPE_POI_ID = "poi_id";
    public static final String MAP_TYPE_BRAND_ID = "brand_id";
    public static final String MAP_CAT_ARRIVAL_HALL = "arrival_hall";
    /**
     * For the arrival hall and for transport to the mainland the key repeats the category text;
     * the ferries category uses its own key.
     */
    public static final String MAP_KEY_ARRIVAL_HALL = "arrival_hall";
    public static final String MAP_CAT_BAG_RECLAIM = "baggage_reclaim";
    public static final String MAP_CAT_BORD_GATE = "boarding_gate";
    public static final String MAP_CAT_CHECK_IN_AISLE = "check_in_aisle";
    public static final String MAP_CAT_TRANSFER_DESK = "transfer_desk";
    public static final String MAP_CAT_CARPARK = "carpark";
    public static final String MAP_CAT_TRANS_TO_MAINLAND = "transport_to_mainland";
    public static final String MAP_KEY_TRANS_TO_MAINLAND = "transport_to_mainland";
    public static final String MAP_CAT_FERRIES_DETAIL_CAT = "ferries";
    public static final String MAP_CAT_FERRIES_DETAIL_KEY = "skypier";

    // ---- API paths appended to the Environment domains ----
    public static final String VERSION_CODE = "app/version";
    public static final String CRAZY_ADS = "api/content/getCrazyAds";
    public static final String MAP_POI_MAPPING_URL = "api/content/getPoiMapping";
    public static final String API_GET_JAVA_SYSTEM_TIME = "api/system/time";
    /**
     * The booking calls all share the "api/booking/" prefix and differ only in the last word.
     */
    public static final String API_POST_SMART_PARK_SEARCH = "api/booking/search";
    public static final String API_POST_SMART_PARK_SUBSCRIBE_LIST = "api/booking/subscribeList";
    public static final String API_POST_SMART_PARK_ADD_SUBSCRIBE = "api/booking/addSubscribe";
    public static final String API_POST_SMART_PARK_EMAIL_VERIFICATION = "api/booking/emailVerification";
    public static final String API_POST_SMART_PARK_CANCEL = "api/booking/cancel";
    public static final String API_POST_SMART_PARK_CANCEL_HOLDING_PARKING = "api/booking/cancelHolding";
    public static final String API_POST_GET_SMART_PARK_CAR_PARK_TIME_LIST = "api/booking/timeList";
    public static final String API_POST_SMART_PARK_CONFIRM_CAR_PARK_TIME = "api/booking/reserve";
    public static final String API_POST_SMART_PARK_STORE_CAR_PARK_INFO = "api/booking/store";
    public static final String API_POST_SMART_PARK_CONFIRMED_INFO = "api/booking/confirmation";
    /**
     * This path ends in "/" so a path segment is added after it, while the instant-pay paths end
     * in "?" so a query string follows directly.
     */
    public static final String API_POST_SMART_PARK_PAYMENT = "api/payment/booking/";
    public static final String API_POST_INSTANT_PAY = "api/payment/instant?";
    public static final String API_POST_INSTANT_PAY_CONFIRM = "api/instant/confirm?";
    public static final String API_POST_INSTANT_PAYMENT = "api/instant/payment?";
    public static final String API_POST_INSTANT_SEARCH_PAYMENT_CARD_ORDER = "api/instant/searchOrder?";
    /**
     * Both are read once, when CoreData is first loaded; prefix() below calls Environment afresh
     * on every use instead.
     */
    public static final String CMS_URL = Environment.DOMAIN_API_CMS();
    public static final String SPARKING_URL = Environment.DOMAIN_API_SPARKING();

    /**
     * The parking server's address without the trailing slash. Its payment result pages live under
     * prefix() + "/pay".
     */
    public static String prefix() {
        String domain = Environment.DOMAIN_API_SPARKING();
        // Removes at most one slash: "abc/" gives "abc", "abc" stays as it is, and "abc//" gives
        // "abc/".
        return domain.endsWith("/") ? domain.substring(0, domain.length() - 1) : domain;
    }

    /**
     * The installed version name, e.g. "7.0.0"; "" when the package manager does not know it.
     */
    public static String getAppVersionName(Context context) {
        try {
            // Looks up this app's own package, so NameNotFoundException is not expected; it is
            // still caught and turned into "".
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName can be null in a PackageInfo, which is also returned as "".
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    // ---- Web pages of the settings screen ----
    public static final String FULL_WB_TYPE = "full_wb_type";
    public static final String FULL_WB_CONTENT = "full_wb_content";
    public static final String FULL_WB_TITLE = "full_wb_title";
    public static final String FULL_WB_TYPE_URL = "url";
    public static final String FULL_WB_TYPE_HTML = "html";
    /**
     * The privacy entries are page paths that differ only in the lang parameter (en, tc, sc, kr,
     * jp), so they go with the "url" type and are joined to a domain.
     */
    public static final String FULL_WB_PRI_ENG = "content/privacy?lang=en";
    public static final String FULL_WB_PRI_TCH = "content/privacy?lang=tc";
    public static final String FULL_WB_PRI_SCH = "content/privacy?lang=sc";
    public static final String FULL_WB_PRI_KR = "content/privacy?lang=kr";
    public static final String FULL_WB_PRI_JP = "content/privacy?lang=jp";
    /**
     * The accessibility and contact entries are inline HTML fragments in five languages, so they
     * go with the "html" type; a text change has to be made in each language.
     */
    public static final String FULL_WB_ACC_ENG = "<h3>Accessibility</h3><p>This app supports the system font size and screen readers. Every button carries a text label.</p>";
    public static final String FULL_WB_ACC_TCH = "<h3>無障礙</h3><p>本應用程式支援系統字體大小及屏幕閱讀器，每個按鈕均附有文字標籤。</p>";
    public static final String FULL_WB_ACC_SCH = "<h3>无障碍</h3><p>本应用程序支持系统字体大小及屏幕阅读器，每个按钮均附有文字标签。</p>";
    public static final String FULL_WB_ACC_KR = "<h3>접근성</h3><p>이 앱은 시스템 글꼴 크기와 화면 낭독기를 지원합니다. 모든 버튼에는 텍스트 라벨이 있습니다.</p>";
    public static final String FULL_WB_ACC_JP = "<h3>アクセシビリティ</h3><p>このアプリはシステムの文字サイズとスクリーンリーダーに対応しています。すべてのボタンに文字ラベルがあります。</p>";
    public static final String FULL_WB_ABT_ENG = "<h3>Contact us</h3><p>Airport information counters are in the Arrivals and Departures halls of Terminal 1.</p>";
    public static final String FULL_WB_ABT_TCH = "<h3>聯絡我們</h3><p>機場詢問處設於一號客運大樓的抵港大堂及離港大堂。</p>";
    public static final String FULL_WB_ABT_SCH = "<h3>联络我们</h3><p>机场问询处设于一号客运大楼的抵港大堂及离港大堂。</p>";
    public static final String FULL_WB_ABT_KR = "<h3>문의하기</h3><p>공항 안내 데스크는 제1터미널 도착장과 출발장에 있습니다.</p>";
    public static final String FULL_WB_ABT_JP = "<h3>お問い合わせ</h3><p>空港案内カウンターは第1ターミナルの到着ロビーと出発ロビーにあります。</p>";

    // ---- Ferry transfer instructions for arriving passengers ----
    public static final String FERRY_ARR_PT1_ENG = "1. Follow the signs to the Transfer Area after leaving the aircraft.";
    public static final String FERRY_ARR_PT2_ENG = "2. Show your ferry ticket and boarding pass at the ferry transfer desk.";
    public static final String FERRY_ARR_PT3_ENG = "3. Take the automated train to the ferry terminal.";
    /**
     * The 60-minute limit is written separately into each of the five paragraphs, so changing it
     * means editing all five.
     */
    public static final String FERRY_ARR_PAR_2_ENG = "Your checked baggage is moved to the ferry for you. Please arrive at the desk at least 60 minutes before sailing.";
    public static final String FERRY_ARR_PT1_TCH = "1. 下機後請跟隨指示前往轉機區。";
    public static final String FERRY_ARR_PT2_TCH = "2. 於渡輪轉乘櫃檯出示船票及登機證。";
    public static final String FERRY_ARR_PT3_TCH = "3. 乘搭旅客捷運系統前往海天客運碼頭。";
    public static final String FERRY_ARR_PAR_2_TCH = "寄艙行李會為你轉運至渡輪。請於開航前最少60分鐘到達櫃檯。";
    public static final String FERRY_ARR_PT1_SCH = "1. 下机后请跟随指示前往转机区。";
    public static final String FERRY_ARR_PT2_SCH = "2. 于渡轮转乘柜台出示船票及登机证。";
    public static final String FERRY_ARR_PT3_SCH = "3. 乘搭旅客捷运系统前往海天客运码头。";
    public static final String FERRY_ARR_PAR_2_SCH = "寄舱行李会为你转运至渡轮。请于开航前最少60分钟到达柜台。";
    public static final String FERRY_ARR_PT1_KR = "1. 비행기에서 내린 후 환승 구역 표지판을 따라가십시오.";
    public static final String FERRY_ARR_PT2_KR = "2. 페리 환승 데스크에서 페리 티켓과 탑승권을 제시하십시오.";
    public static final String FERRY_ARR_PT3_KR = "3. 자동 열차를 타고 페리 터미널로 이동하십시오.";
    public static final String FERRY_ARR_PAR_2_KR = "위탁 수하물은 페리로 옮겨집니다. 출항 최소 60분 전에 데스크에 도착하십시오.";
    public static final String FERRY_ARR_PT1_JP = "1. 降機後、乗り継ぎエリアの案内に従ってください。";
    public static final String FERRY_ARR_PT2_JP = "2. フェリー乗り継ぎカウンターで乗船券と搭乗券を提示してください。";
    public static final String FERRY_ARR_PT3_JP = "3. 自動運転列車でフェリーターミナルへ向かってください。";
    public static final String FERRY_ARR_PAR_2_JP = "お預けの手荷物はフェリーへ転送されます。出航の60分前までにカウンターへお越しください。";
}
