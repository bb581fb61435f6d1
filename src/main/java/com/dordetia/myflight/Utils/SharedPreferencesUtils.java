/*
 * Keeps the app's small pieces of local state (login details, notification switches, search
 * histories, menu layouts, baggage data and display settings) in Android SharedPreferences through
 * static getter and setter pairs. Most pairs read and write one key in the private file named
 * "sp", while some keep their value in a file of their own whose name is the same text as the key,
 * so a getter only sees what its matching setter wrote when both use the same file and key. Lists
 * are written as JSON with Gson and parsed back with a TypeToken, and a missing key falls back to
 * a fixed default chosen per getter. Every setter uses apply(), which updates the in-memory copy
 * before returning and writes to disk in the background, so a read right after a write already
 * sees the new value. Apart from getInstallationId, which works from Build fields alone, every
 * method needs a Context to reach the preference files.
 */
package com.dordetia.myflight.Utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dordetia.myflight.Utils.object.CustomizeMenuObject;
import com.dordetia.myflight.Utils.object.LuggageTagRegisterBean;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Holds no instance state: all members are static, and several key constants also serve as
 * preference file names for the methods that keep their value in a separate file.
 */
public class SharedPreferencesUtils {
    public static final String ACCESS_TOKEN = "ACCESS_TOKEN";
    public static final String PASSWORD = "PASSWORD";
    /**
     * Not final, so any reassignment at runtime changes the key used by setLoginType and
     * getLoginType, and a value written under the earlier key is no longer read back.
     */
    public static String LOGIN_TYPE = "LOGIN_TYPE";
    public static final String REMEMBER_ME = "REMEMBER_ME";
    public static final String BAIDU_USER_KEY="BAIDU_USER";
    public static final String BAIDU_USER_ID_KEY="BAIDU_USER_ID";
    public static final String RECEIEVE_AIRPORT_PUSH_KEY="RECEIEVE_AIRPORT_NOTICE";
    public static final String RECEIEVE_LATEST_PUSH_KEY="RECEIEVE_LATEST_NOTICE";
    public static final String INIT_RECEIEVE_AIRPORT_PUSH_KEY="INIT_RECEIEVE_AIRPORT_NOTICE";
    public static final String INIT_RECEIEVE_LATEST_PUSH_KEY="INIT_RECEIEVE_LATEST_NOTICE";
    public static final String RECEIEVE_ROAD_CONDITION_PUSH_KEY="RECEIEVE_ROAD_CONDITION_NOTICE";
    /**
     * Only ever written as true by setWifiClicked; nothing in this class sets it back to false.
     */
    public static final String WIFI_CLICKED= "WIFI_CLICKED";
    public static String UPLOAD_IMAGE_FRONT = "UPLOAD_IMAGE_FRONT";
    public static String UPLOAD_IMAGE_BACK = "UPLOAD_IMAGE_BACK";
    public static String MAGENTO_ID = "MAGENTO_ID";
    public static String IS_EMAIL_COMFIRMED="IS_EMAIL_COMFIRMED";
    public static String SHOP_DINE_SEARCH_KEYWORD ="SHOP_DINE_SEARCH_KEYWORD";
    public static String CURRENT_BOOKMARK_FLIGHT ="CURRENT_BOOKMARK_FLIGHT";
    /**
     * Used both as the file name and as the key inside that file by the inbox overlay pair.
     */
    public static String INBOX_OVERLAY ="INBOX_OVERLAY";

    //Mobile Number
    public static String VERIFY_PHONE_NUMBER = "VERIFY_PHONE_NUMBER";
    public static String PHONE_NUMBER = "PHONE_NUMBER";

    /**
     * This constant and the baggage constants below are each used as both a file name and the key
     * inside that file, so each of these values sits alone in its own preference file.
     */
    public static final String TRANSPORT_SHOW_OR_NOT = "TRANSPORT_SHOW_OR_NOT";
    public static final String WEATHER_SHOW_OR_NOT = "WEATHER_SHOW_OR_NOT";
    public static final String BAGGAGE_SHOW_OR_NOT = "BAGGAGE_SHOW_OR_NOT";
    public static final String BAGGAGE_SETUP_SELECT = "BAGGAGE_SETUP_SELECT";
    public static final String BAGGAGE_SCAN_DATA_LIST = "BAGGAGE_SCAN_DATA_LIST";
    public static final String BAGGAGE_SCAN_DATA_EDIT = "BAGGAGE_SCAN_DATA_EDIT";
    public static final String BAGGAGE_LIST_DATA_ISHAVE = "BAGGAGE_LIST_DATA_ISHAVE";
    public static final String BAGGAGE_LIST_DATA_ISAIRLINE = "BAGGAGE_LIST_DATA_ISAIRLINE";
    public static final String BAGGAGE_LIST_DATA_FLIGHTNO = "BAGGAGE_LIST_DATA_FLIGHTNO";
    public static final String BAGGAGE_LIST_DATA_FLIGHTID = "BAGGAGE_LIST_DATA_FLIGHTID";
    public static final String BAGGAGE_COLOR_MAPPING = "BAGGAGE_COLOR_MAPPING";
    public static final String BAGGAGE_FIRST= "BAGGAGE_FIRST";
    public static final String FCM_TOKEN= "FCM_TOKEN";
    public static final String SETTING_DISABILITY_STATUS= "SETTING_DISABILITY_STATUS";
    public static final String LOGIN_NAME= "LOGIN_NAME";
    public static final String LOGIN_EMAIL= "LOGIN_EMAIL";
    public static final String TITLE_DATA= "TITLE_DATA";
    /**
     * Names both the file and the key for the stored date string.
     */
    public static final String LAST_SHOW_WIFI_DIALOG_DATE="LAST_SHOW_WIFI_DIALOG_DATE";
    public static final String APP_VESION = "APP_VERSION";
    /**
     * Holds a float scale read by getFontSize, which falls back to 1.15 when nothing was stored.
     */
    public static final String FONT_SIZE_KEY = "FONT_SIZE_KEY";
    public static final String CURRENT_LANGUAGE_KEY = "CURRENT_LANGUAGE";
    /**
     * Despite the shop-and-dine wording, only the shop location history pair reads and writes this
     * key.
     */
    public static final String SEARCH_SHOP_DINE_HISTORY_KEY = "SEARCH_SHOP_DINE_HISTORY";
    public static final String SEARCH_DINE_HISTORY_KEY = "SEARCH_DINE_HISTORY";
    public static final String SEARCH_SHOP_CATEGORIES_HISTORY_KEY = "SEARCH_SHOP_CATEGORY_HISTORY";
    public static final String SEARCH_DINE_CATEGORIES_HISTORY_KEY = "SEARCH_DINE_CATEGORY_HISTORY";
    public static final String SEARCH_ENTERTAINMENT_CATEGORIES_HISTORY_KEY = "SEARCH_ENTERTAINMENT_CATEGORY_HISTORY";
    public static final String SEARCH_HISTORY_KEY = "SEARCH_HISTORY";
    public static final String SEARCH_ENTERTAINMENTHISTORY_KEY = "SEARCH_ENTERTAINMENT_HISTORY";
    /**
     * Serves as file name and key for the stored UUID string.
     */
    public static final String UUID_TOKEN= "uuid_token";
    public static final String HOME_PAGE_MODE_KEY = "HOME_PAGE_MODE";
    /**
     * Used as a key in two different files: the main "sp" file and the file named by
     * RECORD_MENU_APPEND_NEW_FUNCTION, which keeps the two flags stored under it independent of
     * each other.
     */
    public static final String APP_VER_FOR_CUSTOM_MENU_LIST_KEY = "APP_VER_FOR_CUSTOM_MENU_LIST_8";
    /**
     * Used only as a file name, never as a key.
     */
    public static final String RECORD_MENU_APPEND_NEW_FUNCTION = "MENU_APPEND_NEW_FUNCTION";
    public static final String CUSTOM_MENU_LIST_KEY = "CUSTOM_MENU_LIST";
    public static final String CUSTOM_MENU_LIST_KEY_NEW = "CUSTOM_MENU_LIST_NEW";

    public static final String FIRST_TIME_OPEN_AFTER_INSTALL_KEY = "FIRST_TIME_OPEN_AFTER_INSTALL";

    /**
     * Name of the main private preference file shared by most getter and setter pairs here;
     * renaming it would make every one of those getters return its default.
     */
    public static final String SHARE_PREFERENCES_NAME = "sp";

    /**
     * Stores the language text as given; putString with a null value removes the key, so
     * getCurrentLanguage then returns its empty default.
     */
    public static void setCurrentLanguage(Context ctx,String language){
        SharedPreferences sp = ctx.getSharedPreferences(SHARE_PREFERENCES_NAME,ctx.MODE_PRIVATE);
        sp.edit().putString(CURRENT_LANGUAGE_KEY,language).apply();
    }

    /**
     * A null context gives "" instead of throwing, and "" is also the result when no language was
     * ever stored, so callers cannot tell the two cases apart.
     */
    public static String getCurrentLanguage(Context ctx){
        if(ctx == null) return "";

        SharedPreferences sp = ctx.getSharedPreferences(SHARE_PREFERENCES_NAME,ctx.MODE_PRIVATE);
        return sp.getString(CURRENT_LANGUAGE_KEY,"");
    }

    /**
     * Serialises the whole list into one JSON array string, for example [3, 17] becomes "[3,17]",
     * which replaces any earlier history under this key.
     */
    public static void setShopLocationSearchHistory(Context mContext, ArrayList<Integer> list){
        SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME, mContext.MODE_PRIVATE);
        Gson gson = new Gson();
        String json=gson.toJson(list);
        sp.edit().putString(SEARCH_SHOP_DINE_HISTORY_KEY,json).apply();
    }

    /**
     * Only the file lookup is guarded: if getSharedPreferences throws, as it does for a null
     * context, an empty list comes back, while a malformed stored value still makes Gson throw.
     */
    public static ArrayList<Integer> getShopLocationSearchHistory(Context mContext){
        ArrayList<Integer> tempList=new ArrayList<>();
        SharedPreferences sp;
        try{
            sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME, mContext.MODE_PRIVATE);
        }catch(Exception e){
            return tempList;
        }
        String value = sp.getString(SEARCH_SHOP_DINE_HISTORY_KEY, "");
        if(!TextUtils.isEmpty(value)) {
            // The anonymous TypeToken subclass keeps the generic type ArrayList<Integer> at
            // runtime, which Gson needs to build Integer elements instead of its default number
            // type for untyped lists.
            Type type = new TypeToken<ArrayList<Integer>>(){}.getType();
            Gson gson = new Gson();
            // A list saved as null was written as the text null, which Gson parses back to null,
            // so this getter can return null rather than an empty list.
            tempList = gson.fromJson(value,type);
        }else{
            // Both a missing key and a stored empty string end up here and yield a fresh empty
            // list.
            tempList = new ArrayList<>();
        }
        return tempList;
    }

    /**
     * Uses the same JSON encoding as the location history but its own key, so category and
     * location histories never overwrite each other.
     */
    public static void setShopCategoriesSearchHistory(Context mContext,ArrayList<Integer> list){
        SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME, mContext.MODE_PRIVATE);
        Gson gson = new Gson();
        String json=gson.toJson(list);
        sp.edit().putString(SEARCH_SHOP_CATEGORIES_HISTORY_KEY,json).apply();
    }

    /**
     * Returns an empty list when nothing is stored; unlike the shop location getter, a null
     * context throws here because the lookup is not guarded.
     */
    public static ArrayList<Integer> getShopCategoriesSearchHistory( Context mContext){
        ArrayList<Integer> tempList=new ArrayList<>();
        SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME, mContext.MODE_PRIVATE);
        String value = sp.getString(SEARCH_SHOP_CATEGORIES_HISTORY_KEY, "");
        if(!TextUtils.isEmpty(value)) {
            Type type = new TypeToken<ArrayList<Integer>>(){}.getType();
            Gson gson = new Gson();
            tempList = gson.fromJson(value,type);
        }else{
            tempList = new ArrayList<>();
        }
        return tempList;
    }

    /**
     * Replaces the whole stored dine category list with the JSON form of the given list.
     */
    public static void setDineCategoriesSearchHistory( Context mContext,ArrayList<Integer> list){
        SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME, mContext.MODE_PRIVATE);
        Gson gson = new Gson();
        String json=gson.toJson(list);
        sp.edit().putString(SEARCH_DINE_CATEGORIES_HISTORY_KEY,json).apply();
    }

    /**
     * Parses the dine category JSON with an ArrayList<Integer> TypeToken, or returns an empty list
     * when the key is absent or empty.
     */
    public static ArrayList<Integer> getDineCategoriesSearchHistory( Context mContext){
        ArrayList<Integer> tempList= new ArrayList<Integer>();
        SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME, mContext.MODE_PRIVATE);
        String value = sp.getString(SEARCH_DINE_CATEGORIES_HISTORY_KEY, "");
        if(!TextUtils.isEmpty(value)) {
            Type type = new TypeToken<ArrayList<Integer>>(){}.getType();
            Gson gson = new Gson();
            tempList = gson.fromJson(value,type);
        }else{
            tempList = new ArrayList<>();
        }
        return tempList;
    }

    /**
     * Writes the same JSON array form that getIntegerList reads back.
     */
    public static void setDineLocationSearchHistory(Context mContext, ArrayList<Integer> list){
        SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME, mContext.MODE_PRIVATE);
        sp.edit().putString(SEARCH_DINE_HISTORY_KEY, new Gson().toJson(list)).apply();
    }

    /**
     * Delegates to getIntegerList, so an unset key gives an empty list.
     */
    public static ArrayList<Integer> getDineLocationSearchHistory(Context mContext){
        return getIntegerList(mContext, SEARCH_DINE_HISTORY_KEY);
    }

    /**
     * Stored in the main file under the entertainment history key, separate from the shop and dine
     * histories.
     */
    public static void setEntertainmentLocationSearchHistory(Context mContext, ArrayList<Integer> list){
        SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME, mContext.MODE_PRIVATE);
        sp.edit().putString(SEARCH_ENTERTAINMENTHISTORY_KEY, new Gson().toJson(list)).apply();
    }

    /**
     * Delegates to getIntegerList with the entertainment key.
     */
    public static ArrayList<Integer> getEntertainmentLocationSearchHistory(Context mContext){
        return getIntegerList(mContext, SEARCH_ENTERTAINMENTHISTORY_KEY);
    }

    /**
     * Shared reader for integer-list histories in the main file: an absent or empty value gives a
     * new empty list, otherwise the JSON is parsed. For example, a stored "[5,9]" returns a
     * two-element list holding 5 and 9.
     */
    private static ArrayList<Integer> getIntegerList(Context mContext, String key){
        SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME, mContext.MODE_PRIVATE);
        String value = sp.getString(key, "");
        if (TextUtils.isEmpty(value)) {
            return new ArrayList<>();
        }
        return new Gson().fromJson(value, new TypeToken<ArrayList<Integer>>(){}.getType());
    }

    /**
     * Replaces the stored entertainment category list with the JSON of the given list.
     */
    public static void setEntertainmentCategoriesSearchHistory( Context mContext,ArrayList<Integer> list){
        SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME, mContext.MODE_PRIVATE);
        Gson gson = new Gson();
        String json=gson.toJson(list);
        sp.edit().putString(SEARCH_ENTERTAINMENT_CATEGORIES_HISTORY_KEY,json).apply();
    }

    /**
     * Returns an empty list when nothing is stored, otherwise the parsed Integer list.
     */
    public static ArrayList<Integer> getEntertainmentCategoriesSearchHistory( Context mContext){
        ArrayList<Integer> tempList=new ArrayList<>();
        SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME, mContext.MODE_PRIVATE);
        String value = sp.getString(SEARCH_ENTERTAINMENT_CATEGORIES_HISTORY_KEY, "");
        if(!TextUtils.isEmpty(value)) {
            Type type = new TypeToken<ArrayList<Integer>>(){}.getType();
            Gson gson = new Gson();
            tempList = gson.fromJson(value,type);
        }else{
            tempList = new ArrayList<>();
        }
        return tempList;
    }

    /**
     * Gson escapes quotes and other special characters in each entry, so search terms round-trip
     * unchanged through the stored JSON.
     */
    public static void setSearchHistory(Context mContext, ArrayList<String> list){
        SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME, mContext.MODE_PRIVATE);
        Gson gson = new Gson();
        String json=gson.toJson(list);
        sp.edit().putString(SEARCH_HISTORY_KEY,json).apply();
    }

    /**
     * Uses a String TypeToken so entries come back as strings; an empty list is returned when the
     * key is absent or empty.
     */
    public static ArrayList<String> getSearchHistory( Context mContext){
        ArrayList<String> tempList=new ArrayList<>();
        SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME, mContext.MODE_PRIVATE);
        String value = sp.getString(SEARCH_HISTORY_KEY, "");
        if(!TextUtils.isEmpty(value)) {
            Type type = new TypeToken<ArrayList<String>>(){}.getType();
            Gson gson = new Gson();
            tempList = gson.fromJson(value,type);
        }else{
            tempList = new ArrayList<>();
        }
        return tempList;
    }

    /**
     * The flag is saved under a key whose exact text matters: changing that string makes every
     * install read the default true again.
     */
    public static void setAppVersionForCustomizeMenuList(Context mContext, boolean isFirstTime){
        SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME, mContext.MODE_PRIVATE);
        sp.edit().putBoolean(APP_VER_FOR_CUSTOM_MENU_LIST_KEY,isFirstTime).apply();
    }
    /**
     * Defaults to true until a false value has been written.
     */
    public static Boolean getAppVersionForCustomizeMenuList( Context mContext){
        SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME, mContext.MODE_PRIVATE);
        return sp.getBoolean(APP_VER_FOR_CUSTOM_MENU_LIST_KEY,true);
    }
    /**
     * Reads from the separate file named by RECORD_MENU_APPEND_NEW_FUNCTION, reusing the
     * custom-menu key inside it, so this flag does not share a value with
     * getAppVersionForCustomizeMenuList even though the key text is the same; defaults to true.
     */
    public static Boolean getRecordNewMenuIsAppend( Context mContext){
        SharedPreferences sp = mContext.getSharedPreferences(RECORD_MENU_APPEND_NEW_FUNCTION, mContext.MODE_PRIVATE);
        return sp.getBoolean(APP_VER_FOR_CUSTOM_MENU_LIST_KEY,true);
    }
    /**
     * Writes and then reads back; since apply() updates the in-memory map before returning, the
     * read yields isAppend and the default passed to getBoolean is not reached.
     */
    public static Boolean setRecordNewMenuIsAppend( Context mContext,boolean isAppend){
        SharedPreferences sp = mContext.getSharedPreferences(RECORD_MENU_APPEND_NEW_FUNCTION, mContext.MODE_PRIVATE);
        sp.edit().putBoolean(APP_VER_FOR_CUSTOM_MENU_LIST_KEY,isAppend).apply();
        return sp.getBoolean(APP_VER_FOR_CUSTOM_MENU_LIST_KEY,isAppend);
    }

    /**
     * Gson maps fields by name unless the class names them otherwise, so renaming a field of
     * CustomizeMenuObject leaves previously stored lists without that value when read back.
     */
    public static void setCustomizeMenuList( Context mContext,ArrayList<CustomizeMenuObject> list){
        SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME, mContext.MODE_PRIVATE);
        Gson gson = new Gson();
        String json=gson.toJson(list);
        sp.edit().putString(CUSTOM_MENU_LIST_KEY,json).apply();
    }
    /**
     * Parses the stored menu JSON into CustomizeMenuObject items, or returns an empty list when
     * nothing is stored.
     */
    public static ArrayList<CustomizeMenuObject> getCustomizeMenuList( Context mContext){
        ArrayList<CustomizeMenuObject> tempList=new ArrayList<>();
        SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME, mContext.MODE_PRIVATE);
        String value = sp.getString(CUSTOM_MENU_LIST_KEY, "");
        if(!TextUtils.isEmpty(value)) {
            Type type = new TypeToken<ArrayList<CustomizeMenuObject>>(){}.getType();
            Gson gson = new Gson();
            tempList = gson.fromJson(value,type);
        }else{
            tempList = new ArrayList<>();
        }
        return tempList;
    }
    /**
     * Kept under a second key, so the old and new menu lists exist side by side and writing one
     * leaves the other untouched.
     */
    public static void setCustomizeMenuListNew( Context mContext,ArrayList<CustomizeMenuObject> list){
        SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME, mContext.MODE_PRIVATE);
        Gson gson = new Gson();
        String json=gson.toJson(list);
        sp.edit().putString(CUSTOM_MENU_LIST_KEY_NEW,json).apply();
    }
    /**
     * Reads only the second menu key; it never falls back to the list stored under the first key.
     */
    public static ArrayList<CustomizeMenuObject> getCustomizeMenuListNew( Context mContext){
        ArrayList<CustomizeMenuObject> tempList=new ArrayList<>();
        SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME, mContext.MODE_PRIVATE);
        String value = sp.getString(CUSTOM_MENU_LIST_KEY_NEW, "");
        if(!TextUtils.isEmpty(value)) {
            Type type = new TypeToken<ArrayList<CustomizeMenuObject>>(){}.getType();
            Gson gson = new Gson();
            tempList = gson.fromJson(value,type);
        }else{
            tempList = new ArrayList<>();
        }
        return tempList;
    }

    /**
     * isFirstTime is unboxed for putBoolean, so passing null throws instead of storing anything.
     */
    public static void setFirstTimeOpenAfterInstallStatus(Context mContext,Boolean isFirstTime){
        SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME, mContext.MODE_PRIVATE);
        sp.edit().putBoolean(FIRST_TIME_OPEN_AFTER_INSTALL_KEY,isFirstTime).apply();
    }
    /**
     * Defaults to true, so a fresh install counts as first open until false is written.
     */
    public static boolean getFirstTimeOpenAfterInstallStatus( Context mContext){
        SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME, mContext.MODE_PRIVATE);
        return sp.getBoolean(FIRST_TIME_OPEN_AFTER_INSTALL_KEY,true);
    }

    /**
     * Stores the home page mode text as given, with no check that it is a known mode.
     */
    public static void setHomePageModeStatus(Context mContext, String status){
        SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME, mContext.MODE_PRIVATE);
        sp.edit().putString(HOME_PAGE_MODE_KEY,status).apply();
    }

    /**
     * Falls back to CoreData.mode_personalize when no mode was stored.
     */
    public static String getHomePageModeStatus( Context mContext){
        SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME, mContext.MODE_PRIVATE);
        return sp.getString(HOME_PAGE_MODE_KEY, CoreData.mode_personalize);
    }

    /**
     * Stores the channel id string in the main file.
     */
    public static void setBaiduUser(Context mContext, String channelId){
        SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME, mContext.MODE_PRIVATE);
        sp.edit().putString(BAIDU_USER_KEY,channelId).apply();
    }
    /**
     * Returns "" until a channel id has been stored.
     */
    public static String getBaiduUser( Context mContext){
        SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME, mContext.MODE_PRIVATE);
        return sp.getString(BAIDU_USER_KEY, "");
    }

    /**
     * Stores the user id string in the main file.
     */
    public static void setBaiduUserId(Context mContext, String uid){
        SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME, mContext.MODE_PRIVATE);
        sp.edit().putString(BAIDU_USER_ID_KEY,uid).apply();
    }
    /**
     * Returns "" until a user id has been stored.
     */
    public static String getBaiduUserId( Context mContext){
        SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME, mContext.MODE_PRIVATE);
        return sp.getString(BAIDU_USER_ID_KEY, "");
    }

    /**
     * Stores the push token in the main file, replacing any earlier one.
     */
    public static void setFcmToken(Context mContext, String token){
        SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME, mContext.MODE_PRIVATE);
        sp.edit().putString(FCM_TOKEN,token).apply();
    }
    /**
     * Returns "" when no token has been stored yet.
     */
    public static String getFcmToken( Context mContext){
        SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME, mContext.MODE_PRIVATE);
        return sp.getString(FCM_TOKEN, "");
    }

    /*Allow Receive The Airport Push*/
    public static void setAllowReceiveAirportPush(Context mContext, Boolean allowReceiveFlag){
        // Any exception, including a null context or a null flag failing to unbox, is swallowed
        // without logging, so a failed write leaves the earlier value in place.
        try {
            SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME, mContext.MODE_PRIVATE);
            sp.edit().putBoolean(RECEIEVE_AIRPORT_PUSH_KEY, allowReceiveFlag).apply();
        }catch(Exception e){}
    }
    /**
     * Defaults to true, so airport notifications count as allowed until false is stored; a null
     * context throws here because the read is not guarded.
     */
    public static Boolean getAllowReceiveAirportPush( Context mContext){
        SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME, mContext.MODE_PRIVATE);
        return sp.getBoolean(RECEIEVE_AIRPORT_PUSH_KEY, true);
    }

    /*Allow Receive The Latest Push*/
    public static void setAllowReceiveLatestPush(Context mContext, Boolean allowReceiveFlag){
        // Failures are swallowed silently, as in the airport setter.
        try {
            SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME, mContext.MODE_PRIVATE);
            sp.edit().putBoolean(RECEIEVE_LATEST_PUSH_KEY, allowReceiveFlag).apply();
        }catch(Exception e){}
    }
    /**
     * Defaults to true until false is stored.
     */
    public static Boolean getAllowReceiveLatestPush( Context mContext){
        SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME, mContext.MODE_PRIVATE);
        return sp.getBoolean(RECEIEVE_LATEST_PUSH_KEY, true);
    }

    /*Init Receive The Airport Push*/
    public static void setInitAllowReceiveAirportPush(Context mContext, Boolean allowReceiveFlag){
        // Unlike the allow setter this is not wrapped in try, so a null flag or context throws.
        SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME, mContext.MODE_PRIVATE);
        sp.edit().putBoolean(INIT_RECEIEVE_AIRPORT_PUSH_KEY, allowReceiveFlag).apply();
    }
    /**
     * Defaults to false, the opposite of the allow flag, so a fresh install reads as not yet
     * initialised.
     */
    public static Boolean getInitAllowReceiveAirportPush( Context mContext){
        SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME, mContext.MODE_PRIVATE);
        return sp.getBoolean(INIT_RECEIEVE_AIRPORT_PUSH_KEY, false);
    }

    /*Init Receive The Latest Push*/
    public static void setInitAllowReceiveLatestPush(Context mContext, Boolean allowReceiveFlag){
        // Not guarded, so a null flag or context throws.
        SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME, mContext.MODE_PRIVATE);
        sp.edit().putBoolean(INIT_RECEIEVE_LATEST_PUSH_KEY, allowReceiveFlag).apply();
    }
    /**
     * Defaults to false until the latest-notice init flag is set.
     */
    public static Boolean getInitAllowReceiveLatestPush( Context mContext){
        SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME, mContext.MODE_PRIVATE);
        return sp.getBoolean(INIT_RECEIEVE_LATEST_PUSH_KEY, false);
    }

    /*Wifi Clicked*/
    public static void setWifiClicked(Context mContext){
        // Takes no value and always writes true; there is no matching reset here.
        SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME, mContext.MODE_PRIVATE);
        sp.edit().putBoolean(WIFI_CLICKED, true).apply();
    }
    /**
     * Returns false until setWifiClicked has run at least once.
     */
    public static boolean getWifiClicked( Context mContext){
        SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME, mContext.MODE_PRIVATE);
        return sp.getBoolean(WIFI_CLICKED, false);
    }

    /**
     * Stores the raw float scale; no range is enforced, so any value including zero or negative is
     * kept.
     */
    public static void setFontSize(Context mContext, float size){
        SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME,
                mContext.MODE_PRIVATE);
        sp.edit().putFloat(FONT_SIZE_KEY, size).apply();
    }

    public static float getFontSize(Context mContext){
        SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME,
                mContext.MODE_PRIVATE);
        // 1.15 is returned when no size was saved, so a fresh install starts at that scale rather
        // than at 1.0.
        float fontSize = sp.getFloat(FONT_SIZE_KEY, 1.15f);
        // Logs every read through LogUtils.debug, including reads that fall back to the default.
        LogUtils.debug("SharedPreferenceUtils", "getFontSize: " + fontSize);
        return fontSize;
    }

    /**
     * Stores the version text as given, overwriting the previous one.
     */
    public static void setAppVersion(Context mContext,String version){
        SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME,
                mContext.MODE_PRIVATE);
        sp.edit().putString(APP_VESION, version).apply();
    }

    /**
     * Returns "" when no version was stored, for example on the first run after install.
     */
    public static String getAppVersion(Context mContext){
        SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME,
                mContext.MODE_PRIVATE);
        return sp.getString(APP_VESION, "");
    }

    /**
     * The date is stored as plain text; its format is whatever the caller passes, and the getter
     * returns it unchanged.
     */
    public static void setLastShowWifiDialogDate(Context mContext,String dateStr){
        SharedPreferences sp = mContext.getSharedPreferences(LAST_SHOW_WIFI_DIALOG_DATE,
                mContext.MODE_PRIVATE);
        sp.edit().putString(LAST_SHOW_WIFI_DIALOG_DATE, dateStr).apply();
    }

    /**
     * Returns "" when no date has been stored.
     */
    public static String getLastShowWifiDialogDate(Context mContext){
        SharedPreferences sp = mContext.getSharedPreferences(LAST_SHOW_WIFI_DIALOG_DATE,
                mContext.MODE_PRIVATE);
        return sp.getString(LAST_SHOW_WIFI_DIALOG_DATE, "");
    }


    /**
     * Kept in its own file named by SETTING_DISABILITY_STATUS rather than in the main file.
     */
    public static void setSettingDisability(Context mContext,boolean status){
        SharedPreferences sp = mContext.getSharedPreferences(SETTING_DISABILITY_STATUS,
                mContext.MODE_PRIVATE);
        sp.edit().putBoolean(SETTING_DISABILITY_STATUS, status).apply();
    }

    /**
     * Defaults to false when nothing was stored.
     */
    public static boolean getSettingDisability(Context mContext){
        SharedPreferences sp = mContext.getSharedPreferences(SETTING_DISABILITY_STATUS,
                mContext.MODE_PRIVATE);
        return sp.getBoolean(SETTING_DISABILITY_STATUS, false);
    }

    /**
     * The status is free text, not a boolean, and is stored as given.
     */
    public static void setWeatherShowOrNot(Context mContext,String statusLive){
        SharedPreferences sp = mContext.getSharedPreferences(WEATHER_SHOW_OR_NOT,
                mContext.MODE_PRIVATE);
        sp.edit().putString(WEATHER_SHOW_OR_NOT, statusLive).apply();
    }
    /**
     * Returns "" when nothing was stored.
     */
    public static String getWeatherShowOrNot(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences(WEATHER_SHOW_OR_NOT, mContext.MODE_PRIVATE);
        return sp.getString(WEATHER_SHOW_OR_NOT, "");
    }

    /**
     * Stored as free text in its own file.
     */
    public static void setTransportShowOrNot(Context mContext,String statusLive){
        SharedPreferences sp = mContext.getSharedPreferences(TRANSPORT_SHOW_OR_NOT,
                mContext.MODE_PRIVATE);
        sp.edit().putString(TRANSPORT_SHOW_OR_NOT, statusLive).apply();
    }
    /**
     * Returns "" when nothing was stored, like the weather getter.
     */
    public static String getTransportShowOrNot(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences(TRANSPORT_SHOW_OR_NOT, mContext.MODE_PRIVATE);
        return sp.getString(TRANSPORT_SHOW_OR_NOT, "");
    }

    /**
     * Stored as free text in its own file.
     */
    public static void setBaggageShowOrNot(Context mContext,String statusLive){
        SharedPreferences sp = mContext.getSharedPreferences(BAGGAGE_SHOW_OR_NOT,
                mContext.MODE_PRIVATE);
        sp.edit().putString(BAGGAGE_SHOW_OR_NOT, statusLive).apply();
    }
    public static String getBaggageShowOrNot(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences(BAGGAGE_SHOW_OR_NOT, mContext.MODE_PRIVATE);
        // Unlike the weather and transport getters, the default here is "0", not "".
        return sp.getString(BAGGAGE_SHOW_OR_NOT, "0");
    }

    /**
     * Replaces the stored selection with the JSON array of the given strings.
     */
    public static void setBaggageSetupSelect(Context mContext,ArrayList<String> list){
        SharedPreferences sp = mContext.getSharedPreferences(BAGGAGE_SETUP_SELECT, mContext.MODE_PRIVATE);
        Gson gson = new Gson();
        String json=gson.toJson(list);
        sp.edit().putString(BAGGAGE_SETUP_SELECT,json).apply();
    }
    /**
     * Returns an empty list when no selection was stored.
     */
    public static ArrayList<String> getBaggageSetupSelect(Context mContext){
        ArrayList<String> tempList=new ArrayList<>();
        SharedPreferences sp = mContext.getSharedPreferences(BAGGAGE_SETUP_SELECT, mContext.MODE_PRIVATE);
        String value = sp.getString(BAGGAGE_SETUP_SELECT, "");
        if(!TextUtils.isEmpty(value)) {
            Type type = new TypeToken<ArrayList<String>>(){}.getType();
            Gson gson = new Gson();
            tempList = gson.fromJson(value,type);
        }else{
            tempList = new ArrayList<>();
        }
        return tempList;
    }

    /**
     * Each TagAndRemarkEntity is written field by field through Gson reflection into one JSON
     * array.
     */
    public static void setBaggageScanDataList(Context mContext, List<LuggageTagRegisterBean.TagAndRemarkEntity> list){
        SharedPreferences sp = mContext.getSharedPreferences(BAGGAGE_SCAN_DATA_LIST, mContext.MODE_PRIVATE);
        Gson gson = new Gson();
        String json=gson.toJson(list);
        sp.edit().putString(BAGGAGE_SCAN_DATA_LIST,json).apply();
    }
    public static List<LuggageTagRegisterBean.TagAndRemarkEntity> getBaggageScanDataList(Context mContext){
        List<LuggageTagRegisterBean.TagAndRemarkEntity> tempList=new ArrayList<>();
        SharedPreferences sp = mContext.getSharedPreferences(BAGGAGE_SCAN_DATA_LIST, mContext.MODE_PRIVATE);
        String value = sp.getString(BAGGAGE_SCAN_DATA_LIST, "");
        if(!TextUtils.isEmpty(value)) {
            // The TypeToken names ArrayList, so the parsed value is an ArrayList even though the
            // method is declared to return List.
            Type type = new TypeToken<ArrayList<LuggageTagRegisterBean.TagAndRemarkEntity>>(){}.getType();
            Gson gson = new Gson();
            tempList = gson.fromJson(value,type);
        }else{
            tempList = new ArrayList<>();
        }
        return tempList;
    }

    /**
     * Stores the text as given in its own file.
     */
    public static void setBaggageScanDataEdit(Context mContext,String data){
        SharedPreferences sp = mContext.getSharedPreferences(BAGGAGE_SCAN_DATA_EDIT,mContext.MODE_PRIVATE);
        sp.edit().putString(BAGGAGE_SCAN_DATA_EDIT, data).apply();
    }
    /**
     * Returns "" when nothing was stored.
     */
    public static String getBaggageScanDataEdit(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences(BAGGAGE_SCAN_DATA_EDIT, mContext.MODE_PRIVATE);
        return sp.getString(BAGGAGE_SCAN_DATA_EDIT, "");
    }
    /**
     * Stored in its own file; defaults to false on read.
     */
    public static void setBaggageListDataIsHave(Context mContext,boolean isHave){
        SharedPreferences sp = mContext.getSharedPreferences(BAGGAGE_LIST_DATA_ISHAVE,mContext.MODE_PRIVATE);
        sp.edit().putBoolean(BAGGAGE_LIST_DATA_ISHAVE, isHave).apply();
    }
    /**
     * Returns false until true has been stored.
     */
    public static boolean getBaggageListDataIsHave(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences(BAGGAGE_LIST_DATA_ISHAVE, mContext.MODE_PRIVATE);
        return sp.getBoolean(BAGGAGE_LIST_DATA_ISHAVE, false);
    }
    /**
     * Stored in its own file under BAGGAGE_LIST_DATA_ISAIRLINE.
     */
    public static void setBaggageListDataIsAirline(Context mContext,boolean isHave){
        SharedPreferences sp = mContext.getSharedPreferences(BAGGAGE_LIST_DATA_ISAIRLINE,mContext.MODE_PRIVATE);
        sp.edit().putBoolean(BAGGAGE_LIST_DATA_ISAIRLINE, isHave).apply();
    }
    /**
     * Returns false when nothing was stored.
     */
    public static boolean getBaggageListDataIsAirline(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences(BAGGAGE_LIST_DATA_ISAIRLINE, mContext.MODE_PRIVATE);
        return sp.getBoolean(BAGGAGE_LIST_DATA_ISAIRLINE, false);
    }
    /**
     * Stores the flight number text as given.
     */
    public static void setBaggageListDataFlightNo(Context mContext,String flightNo){
        SharedPreferences sp = mContext.getSharedPreferences(BAGGAGE_LIST_DATA_FLIGHTNO,mContext.MODE_PRIVATE);
        sp.edit().putString(BAGGAGE_LIST_DATA_FLIGHTNO, flightNo).apply();
    }
    /**
     * Returns "" when no flight number was stored.
     */
    public static String getBaggageListDataFlightNo(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences(BAGGAGE_LIST_DATA_FLIGHTNO, mContext.MODE_PRIVATE);
        return sp.getString(BAGGAGE_LIST_DATA_FLIGHTNO, "");
    }
    /**
     * Stores the flight id text as given.
     */
    public static void setBaggageListDataFlightId(Context mContext,String flightId){
        SharedPreferences sp = mContext.getSharedPreferences(BAGGAGE_LIST_DATA_FLIGHTID,mContext.MODE_PRIVATE);
        sp.edit().putString(BAGGAGE_LIST_DATA_FLIGHTID, flightId).apply();
    }
    /**
     * Returns "" when no flight id was stored.
     */
    public static String getBaggageListDataFlightId(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences(BAGGAGE_LIST_DATA_FLIGHTID, mContext.MODE_PRIVATE);
        return sp.getString(BAGGAGE_LIST_DATA_FLIGHTID, "");
    }
    /**
     * The value is already JSON text and is stored verbatim; this class never parses it.
     */
    public static void setBaggageListColorMapping(Context mContext,String colorMappingJson){
        SharedPreferences sp = mContext.getSharedPreferences(BAGGAGE_COLOR_MAPPING,mContext.MODE_PRIVATE);
        sp.edit().putString(BAGGAGE_COLOR_MAPPING, colorMappingJson).apply();
    }
    /**
     * Returns "" when no mapping was stored; callers must parse the text themselves.
     */
    public static String getBaggageListColorMapping(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences(BAGGAGE_COLOR_MAPPING, mContext.MODE_PRIVATE);
        return sp.getString(BAGGAGE_COLOR_MAPPING, "");
    }

    /**
     * Builds a repeatable id from Build values alone, with no Context and no stored state: a digit
     * string and the device serial are each reduced with String.hashCode and used as the two
     * halves of a UUID, so the same device values give the same result on each call.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public synchronized static String getInstallationId() {
        // The string is "35" followed by one digit per Build field, 15 characters in all: each
        // term is a length modulo 10, so a model name 14 characters long adds "4", and lengths
        // that differ by 10 give the same digit. On API 21 and above the first entry of
        // SUPPORTED_ABIS is measured, below that CPU_ABI.
        String m_szDevIDShort = "35"
                + (Build.BOARD.length() % 10)
                + (Build.BRAND.length() % 10)
                + (Build.VERSION.SDK_INT>=21?(Build.SUPPORTED_ABIS[0].length() % 10):(Build.CPU_ABI.length() % 10))
                + (Build.DEVICE.length() % 10)
                + (Build.DISPLAY.length() % 10)
                + (Build.HOST.length() % 10)
                + (Build.ID.length() % 10)
                + (Build.MANUFACTURER.length() % 10)
                + (Build.MODEL.length() % 10)
                + (Build.PRODUCT.length() % 10)
                + (Build.TAGS.length() % 10)
                + (Build.TYPE.length() % 10)
                + (Build.USER.length() % 10); //13 位

        // The serial string's hashCode becomes the low half of the UUID.
        String m_szAndroidID = Build.SERIAL;

        // The int hashCodes are widened to long with sign extension: a positive hash such as
        // 305419896 (hex 12345678) gives the high half 0x0000000012345678, so the text starts
        // "00000000-1234-5678", while a negative hash fills the upper 32 bits with f digits.
        UUID deviceUuid = new UUID(m_szDevIDShort.hashCode(), m_szAndroidID.hashCode());
        String unique = deviceUuid.toString();
        return unique;
    }

    /**
     * Only reads the stored value and returns "" when none exists; it never creates a UUID itself.
     */
    public synchronized static String getRandomUUID(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences(UUID_TOKEN,mContext.MODE_PRIVATE);
        return sp.getString(UUID_TOKEN, "");
    }

    /**
     * Stores the given UUID text in its own file, replacing any earlier one.
     */
    public static void setRandomUUID(Context mContext,String newUUID){

        SharedPreferences sp = mContext.getSharedPreferences(UUID_TOKEN,mContext.MODE_PRIVATE);
        sp.edit().putString(UUID_TOKEN,newUUID).apply();
    }
    /**
     * Kept in the "airlinephototime" file under the key "time"; returns 0 when nothing was stored.
     */
    public synchronized static long getFlightAirlineTime(Context mContext) {

        SharedPreferences sp = mContext.getSharedPreferences("airlinephototime",mContext.MODE_PRIVATE);
        return sp.getLong("time", 0);
    }
    /**
     * Stores the long as given, overwriting the previous time.
     */
    public static void setFlightAirlineTime(Context mContext,long ms){

        SharedPreferences sp = mContext.getSharedPreferences("airlinephototime",mContext.MODE_PRIVATE);
        sp.edit().putLong("time",ms).apply();
    }

    /*Allow Receive The Road Condition Push*/
    public static void setAllowRoadConditionPush(Context mContext, Boolean allowReceiveFlag){
        // Failures, including a null flag or context, are swallowed silently.
        try {
            SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME, mContext.MODE_PRIVATE);
            sp.edit().putBoolean(RECEIEVE_ROAD_CONDITION_PUSH_KEY, allowReceiveFlag).apply();
        }catch(Exception e){}
    }
    /**
     * Defaults to true until false is stored.
     */
    public static Boolean getAllowReceiveRoadConditionPush( Context mContext){
        SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME, mContext.MODE_PRIVATE);
        return sp.getBoolean(RECEIEVE_ROAD_CONDITION_PUSH_KEY, true);
    }

    /**
     * Reads key "data" from the "MyProfile" file; on any exception the trace is printed and "" is
     * returned, the same result as when nothing was stored.
     */
    public static String getMyProfileDetails(Context mContext) {
        String data = "";
        try {
            SharedPreferences sp = mContext.getSharedPreferences("MyProfile",
                    mContext.MODE_PRIVATE);
            data = sp.getString("data", "");
        } catch(Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Writes the text to key "data" in the "MyProfile" file; exceptions are printed and the write
     * is skipped.
     */
    public static void setMyProfileDetails(Context mContext, String data){
        try {
            SharedPreferences sp = mContext.getSharedPreferences("MyProfile",
                    mContext.MODE_PRIVATE);
            sp.edit().putString("data", data).apply();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds a login count that judgeLoginSuccessTimes moves from 0 to 1 to 2 and then leaves
     * alone.
     */
    public static final String FIRST_TIME_LOGIN_SUCCESS = "FIRST_TIME_LOGIN_SUCCESS";
    /**
     * Stores any int given; only judgeLoginSuccessTimes limits the value to 2.
     */
    public static void setLoginSuccessTimes(Context mContext, int data){
        try {
            SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME,
                    mContext.MODE_PRIVATE);
            sp.edit().putInt(FIRST_TIME_LOGIN_SUCCESS, data).apply();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns 0 both when no count is stored and when reading fails.
     */
    public static int getLoginSuccessTimes(Context ctx){
        int successTimes = 0;
        try {
            SharedPreferences sp = ctx.getSharedPreferences(SHARE_PREFERENCES_NAME,
                    ctx.MODE_PRIVATE);
            successTimes = sp.getInt(FIRST_TIME_LOGIN_SUCCESS, 0);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return successTimes;
    }

    /**
     * Moves the count up one step, stopping at 2, and returns the value now stored. For example,
     * the first call after install reads 0, writes 1 and returns 1; the second returns 2; every
     * later call reads 2, writes nothing and returns 2. A stored value outside 0 and 1 is returned
     * unchanged.
     */
    public static int judgeLoginSuccessTimes(Context ctx){
        int currentTimes = getLoginSuccessTimes(ctx);
        if(currentTimes == 0){ //First
            setLoginSuccessTimes(ctx,1);
        }else if(currentTimes == 1){ //Second
            setLoginSuccessTimes(ctx,2);
        }
        // The re-read sees the value just written because apply() updates the in-memory
        // preferences at once.
        return getLoginSuccessTimes(ctx);
    }

    /**
     * Stores the email text in the main file; exceptions are printed and ignored.
     */
    public static void setLoginEmail(Context mContext, String data){
        try {
            SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME,
                    mContext.MODE_PRIVATE);
            sp.edit().putString(LOGIN_EMAIL, data).apply();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns "" when no email is stored or the read fails.
     */
    public static String getLoginEmail(Context mContext) {
        String data = "";
        try {
            SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME,
                    mContext.MODE_PRIVATE);
            data = sp.getString(LOGIN_EMAIL, "");
        } catch(Exception e) {
            e.printStackTrace();
        }
        return data;
    }
    /**
     * Stores the user name in the main file; exceptions are printed and ignored.
     */
    public static void setLoginUserName(Context mContext, String data){
        try {
            SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME,
                    mContext.MODE_PRIVATE);
            sp.edit().putString(LOGIN_NAME, data).apply();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns "" when no name is stored or the read fails.
     */
    public static String getLoginUserName(Context mContext) {
        String data = "";
        try {
            SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME,
                    mContext.MODE_PRIVATE);
            data = sp.getString(LOGIN_NAME, "");
        } catch(Exception e) {
            e.printStackTrace();
        }
        return data;
    }



    /**
     * The key "isFacebookLogin" is written as a literal here and in the getter, not as a constant,
     * so both lines must change together.
     */
    public static void setFacebookLogin(Context mContext, boolean data){
        try {
            SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME,
                    mContext.MODE_PRIVATE);
            sp.edit().putBoolean("isFacebookLogin", data).apply();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns false when the flag is unset or the read fails.
     */
    public static boolean getFacebookLogin(Context mContext) {
        boolean data = false;
        try {
            SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME,
                    mContext.MODE_PRIVATE);
            data = sp.getBoolean("isFacebookLogin", false);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Stores the token in the main file, replacing any earlier one; exceptions are printed and
     * ignored.
     */
    public static void setAccessToken(Context mContext, String data){
        try {
            SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME,
                    mContext.MODE_PRIVATE);
            sp.edit().putString(ACCESS_TOKEN, data).apply();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns "" when no token is stored or the read fails, so callers must treat "" as no token.
     */
    public static String getAccessToken(Context mContext) {
        String data = "";
        try {
            SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME,
                    mContext.MODE_PRIVATE);
            data = sp.getString(ACCESS_TOKEN, "");
        } catch(Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Stores the text as given in the main file.
     */
    public static void setTitleData(Context mContext, String data){
        try {
            SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME,
                    mContext.MODE_PRIVATE);
            sp.edit().putString(TITLE_DATA, data).apply();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns "" when nothing is stored or the read fails.
     */
    public static String getTitleData(Context mContext) {
        String data = "";
        try {
            SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME,
                    mContext.MODE_PRIVATE);
            data = sp.getString(TITLE_DATA, "");
        } catch(Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Stores the login type text under whatever key LOGIN_TYPE holds at call time.
     */
    public static void setLoginType(Context mContext, String data){
        try {
            SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME,
                    mContext.MODE_PRIVATE);
            sp.edit().putString(LOGIN_TYPE, data).apply();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns "" when nothing is stored or the read fails.
     */
    public static String getLoginType(Context mContext) {
        String data = "";
        try {
            SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME,
                    mContext.MODE_PRIVATE);
            data = sp.getString(LOGIN_TYPE, "");
        } catch(Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Stores the text exactly as passed in, with no transformation.
     */
    public static void setLoginPassword(Context mContext, String data){
        try {
            SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME,
                    mContext.MODE_PRIVATE);
            sp.edit().putString(PASSWORD, data).apply();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns "" when nothing is stored or the read fails.
     */
    public static String getLoginPassword(Context mContext) {
        String data = "";
        try {
            SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME,
                    mContext.MODE_PRIVATE);
            data = sp.getString(PASSWORD, "");
        } catch(Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Stores the flag in the main file; exceptions are printed and ignored.
     */
    public static void setRememberMe(Context mContext, boolean data){
        try {
            SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME,
                    mContext.MODE_PRIVATE);
            sp.edit().putBoolean(REMEMBER_ME, data).apply();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns false when the flag is unset or the read fails.
     */
    public static boolean getRememberMe(Context mContext) {
        boolean data = false;
        try {
            SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME,
                    mContext.MODE_PRIVATE);
            data = sp.getBoolean(REMEMBER_ME, false);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Stores the text as given under UPLOAD_IMAGE_FRONT.
     */
    public static void setUploadImage_Front(Context mContext, String data){
        try {
            SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME,
                    mContext.MODE_PRIVATE);
            sp.edit().putString(UPLOAD_IMAGE_FRONT, data).apply();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns "" when nothing is stored or the read fails.
     */
    public static String getUploadImage_Front(Context mContext) {
        String data = "";
        try {
            SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME,
                    mContext.MODE_PRIVATE);
            data = sp.getString(UPLOAD_IMAGE_FRONT, "");
        } catch(Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Stores the text as given under UPLOAD_IMAGE_BACK.
     */
    public static void setUploadImage_Back(Context mContext, String data){
        try {
            SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME,
                    mContext.MODE_PRIVATE);
            sp.edit().putString(UPLOAD_IMAGE_BACK, data).apply();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns "" when nothing is stored or the read fails.
     */
    public static String getUploadImage_Back(Context mContext) {
        String data = "";
        try {
            SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME,
                    mContext.MODE_PRIVATE);
            data = sp.getString(UPLOAD_IMAGE_BACK, "");
        } catch(Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Returns "" when no id is stored or the read fails.
     */
    public static String getMagentoId(Context mContext) {
        String data = "";
        try {
            SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME,  mContext.MODE_PRIVATE);
            data = sp.getString(MAGENTO_ID, "");
        } catch(Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Uses an explicit Editor, but the result is the same as the one-line put-and-apply form used
     * elsewhere.
     */
    public static void setMagentoId(Context mContext, String data){
        try {
            SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME,
                    mContext.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(MAGENTO_ID,data);
            editor.apply();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The email text itself is the key in the main file, so each address gets its own int entry
     * alongside every other key there.
     */
    public static void setMemberSyncStatus(Context mContext, String email, int status){
        try {
            SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME,
                    mContext.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(email,status);
            editor.apply();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns 0 when the address has no entry; if the key holds a non-int value, getInt throws
     * ClassCastException, which is caught and also gives 0.
     */
    public static int getMemberSyncStatus(Context mContext, String email) {
        int data = 0;
        try {
            SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME,
                    mContext.MODE_PRIVATE);
            data = sp.getInt(email, 0);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /************Finger**************/
    public static void setUserUseFinger(Context mContext, boolean status){
        // Stores the flag under the literal key "user_use_finger"; exceptions are printed and
        // ignored.
        try {
            SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME,
                    mContext.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("user_use_finger", status);
            editor.apply();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    public static boolean getUserUseFinger(Context mContext) {
        boolean data = false;
        try {
            SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME,
                    mContext.MODE_PRIVATE);
            // An unset key reads as true, while a failed read, such as on a null context, leaves
            // the initial false.
            data = sp.getBoolean("user_use_finger", true);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Stores the flag under IS_EMAIL_COMFIRMED in the main file.
     */
    public static void setIsEmailComfirmed(Context mContext, boolean flag){
        try {
            SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME,
                    mContext.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(IS_EMAIL_COMFIRMED, flag);
            editor.apply();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns false when the flag is unset or the read fails.
     */
    public static boolean isEmailComfirmed(Context mContext) {
        boolean flag = false;
        try {
            SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME,
                    mContext.MODE_PRIVATE);
            flag = sp.getBoolean(IS_EMAIL_COMFIRMED, false);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Returns "" when no keyword is stored or the read fails.
     */
    public static String getShopAndDineSearchKeyWord(Context mContext) {
        String keyWord = "";
        try {
            SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME,
                    mContext.MODE_PRIVATE);
            keyWord = sp.getString(SHOP_DINE_SEARCH_KEYWORD, "");
        } catch(Exception e) {
            e.printStackTrace();
        }
        return keyWord;
    }

    /**
     * Stores the keyword as given, replacing the previous one; exceptions are printed and ignored.
     */
    public static void setShopAndDineSearchKeyWord(Context mContext, String keyWord){
        try {
            SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME,
                    mContext.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(SHOP_DINE_SEARCH_KEYWORD, keyWord);
            editor.apply();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Not guarded, so a null context throws here even though the getter handles null.
     */
    public static void setCurrentBookmarkFlight(Context mContext, String currentBookmarkFlight){
        SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME,mContext.MODE_PRIVATE);
        sp.edit().putString(CURRENT_BOOKMARK_FLIGHT,currentBookmarkFlight).apply();
    }

    /**
     * A null context returns "", the same value as when no flight was stored.
     */
    public static String getCurrentBookmarkFlight(Context mContext){
        if(mContext == null) return "";

        SharedPreferences sp = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME,mContext.MODE_PRIVATE);
        return sp.getString(CURRENT_BOOKMARK_FLIGHT,"");
    }

    /**
     * Kept in its own file named by INBOX_OVERLAY, separate from the main file.
     */
    public static void setInboxOverlay(Context mContext, boolean isFirstTime){
        SharedPreferences sp = mContext.getSharedPreferences(INBOX_OVERLAY, mContext.MODE_PRIVATE);
        sp.edit().putBoolean(INBOX_OVERLAY,isFirstTime).apply();
    }
    /**
     * Returns false until a value has been stored.
     */
    public static boolean getInboxOverlay( Context mContext){
        SharedPreferences sp = mContext.getSharedPreferences(INBOX_OVERLAY, mContext.MODE_PRIVATE);
        return sp.getBoolean(INBOX_OVERLAY,false);
    }
}
