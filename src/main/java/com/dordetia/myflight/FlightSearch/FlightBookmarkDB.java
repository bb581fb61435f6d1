/*
 * Stores flight bookmarks and other saved items in local SQLite tables, using static methods that
 * each open a helper, run one query or write, and close the database before returning. Flight
 * bookmarks live in myflight_table, reached through DbHelper. Special notices, shop and art ids,
 * shop and art favorites, title/content/time records and per-user tokens live in tables reached
 * through StuffDbHelper. No state is kept between calls, so callers may use the methods in any
 * order. saveBookmark is the one shared step: it writes into a database its caller opened and
 * leaves it open, which lets both Bookmark overloads insert rows before closing. Each save except
 * saveBlueToolData and saveThird_Token looks up its key first and inserts only when nothing is
 * found, so saving the same item twice does nothing.
 */
package com.dordetia.myflight.FlightSearch;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dordetia.myflight.Utils.FlightCardEntity;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.LogUtils;
import com.dordetia.myflight.Utils.object.FlightDetailResponseObject;
import com.dordetia.myflight.Wear.WearHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields or instance state. Every member is static and builds its own helper from the given
 * Context, so a call never reuses a connection that another call opened.
 */
public class FlightBookmarkDB {
    /**
     * Turns each row of myflight_table into one JSON object, in the order the query returns the
     * rows; an empty table gives an empty array. The stored recordID and largeLogoUrl appear under
     * the keys ID and logo, so readers of this array use names that differ from the column names.
     */
    public static JSONArray getBookmarkList(Context context) {
        JSONArray result = new JSONArray();
        DbHelper dbHelper = new DbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "select * from " + "myflight_table";
        Cursor cursor;
        cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                String saveID = cursor.getString(cursor.getColumnIndex("recordID"));
                String saveDate = cursor.getString(cursor.getColumnIndex("date"));
                String saveTime = cursor.getString(cursor.getColumnIndex("time"));
                String saveLogo = cursor.getString(cursor.getColumnIndex("largeLogoUrl"));
                String saveGoID = cursor.getString(cursor.getColumnIndex("GOID"));
                String airlines, airports;
                // The language code picks which localized pair fills airlines and airports: "tc"
                // reads the _tw columns, "sc" the _cn columns, and any other code the _en columns.
                if (LocaleManger.getCurrentLanguage(context, 0).equals("tc")) {
                    airlines = cursor.getString(cursor.getColumnIndex("airline_tw"));
                    airports = cursor.getString(cursor.getColumnIndex("airport_tw"));
                } else if (LocaleManger.getCurrentLanguage(context, 0).equals("sc")) {
                    airlines = cursor.getString(cursor.getColumnIndex("airline_cn"));
                    airports = cursor.getString(cursor.getColumnIndex("airport_cn"));
                } else {
                    airlines = cursor.getString(cursor.getColumnIndex("airline_en"));
                    airports = cursor.getString(cursor.getColumnIndex("airport_en"));
                }
                // result.put is the last step in the try, so if an earlier put throws, the row's
                // object is never added and that row is skipped, not half-added.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("ID", saveID);
                    jsonObject.put("date", saveDate);
                    jsonObject.put("time", saveTime);
                    jsonObject.put("logo", saveLogo);
                    jsonObject.put("GOID", saveGoID);
                    jsonObject.put("flightNum", cursor.getString(cursor.getColumnIndex("flightNum")));
                    jsonObject.put("airlines", airlines);
                    jsonObject.put("airports", airports);
                    jsonObject.put("arrival", cursor.getString(cursor.getColumnIndex("arrival")));
                    result.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        // The cursor reads from this connection, so it is closed before the database.
        cursor.close();
        db.close();
        return result;
    }

    /**
     * Copies one flight detail into a bookmark row, then rebuilds the wearable bookmark list
     * whether or not a device is connected. If the recordID is already stored, the existing row
     * stays as it is, because saveBookmark only inserts ids it doesn't find.
     */
    public static void Bookmark(FlightDetailResponseObject flightDetail, Context context) {
        DbHelper dbHelper = new DbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String saveID = flightDetail.data.scheduledInfo.recordId;
        String arrival = flightDetail.data.arrival;
        String date = flightDetail.data.date;
        String time = flightDetail.data.scheduledInfo.time;
        String flightNum = flightDetail.data.mainFlightNum;
        String LogoUrl = flightDetail.data.largeLogoUrl;
        String saveGoID = flightDetail.data.gId;
        // The same mainAirport value fills all three localized airport columns, so getBookmarkList
        // returns that text for every language.
        String airport_en = flightDetail.data.mainAirport;
        String airport_tw = flightDetail.data.mainAirport;
        String airport_cn = flightDetail.data.mainAirport;
        String airline_en = "";
        String airline_tw = "";
        String airline_cn = "";
        // Airline text comes only from the first flight part. With a null or empty part list, all
        // three airline columns are stored as empty strings, not null.
        if (flightDetail.data.scheduledInfo.flightParts != null && !flightDetail.data.scheduledInfo.flightParts.isEmpty()) {
            airline_en = flightDetail.data.scheduledInfo.flightParts.get(0).airline;
            airline_tw = flightDetail.data.scheduledInfo.flightParts.get(0).airline;
            airline_cn = flightDetail.data.scheduledInfo.flightParts.get(0).airline;
        }
        JSONObject result = new JSONObject();
        try {
            result.put("isSaved", false);
            // saveBookmark neither opens nor closes db, so it must be called while this connection
            // is open, before the close below.
            if(saveBookmark(db, saveID,arrival,date,time,flightNum,LogoUrl,airport_en,airport_tw,airport_cn,airline_en,airline_tw,airline_cn,saveGoID)){
                result.put("isSaved", true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This method closes the database, not saveBookmark, because saveBookmark leaves the
        // connection to its caller.
        db.close();
        WearHelper.getInstance(context).createLargeBookmarkedList();
    }

    /**
     * Saves every card over one connection that is opened once for the whole list. An empty list
     * inserts nothing but still closes the database. Unlike the single-flight overload, this one
     * rebuilds the wearable list only when a device is reported connected.
     */
    public static void Bookmark(List<FlightCardEntity> flightCardList, Context context) {
        DbHelper dbHelper = new DbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        for(FlightCardEntity flightDetail : flightCardList) {
            String saveID = flightDetail.scheduledInfo.recordId;
            String arrival = flightDetail.arrival;
            String date = flightDetail.date;
            String time = flightDetail.scheduledInfo.time;
            String flightNum = flightDetail.mainFlightNum;
            String LogoUrl = flightDetail.largeLogoUrl;
            String airport_en = flightDetail.mainAirport;
            String airport_tw = flightDetail.mainAirport;
            String airport_cn = flightDetail.mainAirport;
            String airline_en = "";
            String airline_tw = "";
            String airline_cn = "";
            // As in the single-flight overload, a missing or empty part list leaves all three
            // airline columns as empty strings.
            if (flightDetail.scheduledInfo.flightParts != null && !flightDetail.scheduledInfo.flightParts.isEmpty()) {
                airline_en = flightDetail.scheduledInfo.flightParts.get(0).airline;
                airline_tw = flightDetail.scheduledInfo.flightParts.get(0).airline;
                airline_cn = flightDetail.scheduledInfo.flightParts.get(0).airline;
            }
            String saveGoID = flightDetail.gId;
            JSONObject result = new JSONObject();
            try {
                result.put("isSaved", false);
                if (saveBookmark(db, saveID, arrival, date, time, flightNum, LogoUrl, airport_en, airport_tw, airport_cn, airline_en, airline_tw, airline_cn, saveGoID)) {
                    result.put("isSaved", true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The close comes after the loop so that every saveBookmark call in it shares the open
        // connection.
        db.close();
        if(WearHelper.getInstance(context).checkHaveDeviceConnected()) {
            WearHelper.getInstance(context).createLargeBookmarkedList();
        }
    }

    /**
     * Removes every row whose recordID equals the argument and returns true whether or not any row
     * matched. String.valueOf turns a null id into the text "null", so a null argument matches
     * only rows holding that text, not SQL NULL.
     */
    public static Boolean deleteBookmark(String recordID, Context context) {
        DbHelper dbHelper = new DbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String whereClause = "recordID=?";
        String[] whereArgs = {String.valueOf(recordID)};
        db.delete("myflight_table",whereClause,whereArgs);
        db.close();
        return true;
    }

    /**
     * Passing null for both where arguments deletes every bookmark row. It returns true even when
     * the table was already empty.
     */
    public static Boolean deleteAllBookmark(Context context) {
        DbHelper dbHelper = new DbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("myflight_table",null,null);
        db.close();
        return true;
    }

    /**
     * Returns true when at least one row has this recordID. Only _id is selected because only the
     * row count is read.
     */
    public static boolean isRecorded(String recordID, Context context) {
        DbHelper dbHelper = new DbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        boolean flag = false;
        String[] columns = {"_id"};
        String whereClause = "recordID=?";
        String[] whereArgs = {String.valueOf(recordID)};
        Cursor cursor;
        cursor = db.query("myflight_table", columns, whereClause, whereArgs, null, null,
                null, null);
        flag = cursor.getCount() > 0;
        cursor.close();
        db.close();
        return flag;
    }

    /**
     * Deletes by GOID, so every bookmark that shares the id goes in one call. Returns true even
     * when nothing matched.
     */
    public static Boolean deleteBookmarkForGid(String gid, Context context) {
        DbHelper dbHelper = new DbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String whereClause = "GOID=?";
        String[] whereArgs = {String.valueOf(gid)};
        db.delete("myflight_table",whereClause,whereArgs);
        db.close();
        return true;
    }

    /**
     * This overload takes no gid. It deletes rows whose arrival, flightNum, date and time all
     * equal the arguments exactly, so a row that differs in any one of the four is kept.
     */
    public static Boolean deleteBookmarkForGid(Context context, String savedArrival, String flightNum, String date, String saveTime) {
        DbHelper dbHelper = new DbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String where = "arrival=? and flightNum=? and date=? and time=?";
        String[] whereValue = {savedArrival,flightNum,date,saveTime};
        db.delete("myflight_table",where,whereValue);
        db.close();
        return true;
    }

    /**
     * Returns true when any row has this GOID. A null gid is bound as the text "null".
     */
    public static boolean isRecordedForGid(String gid, Context context) {
        DbHelper dbHelper = new DbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        boolean flag = false;
        String[] columns = {"_id"};
        String whereClause = "GOID=?";
        String[] whereArgs = {String.valueOf(gid)};
        Cursor cursor;
        cursor = db.query("myflight_table", columns, whereClause, whereArgs, null, null,
                null, null);
        flag = cursor.getCount() > 0;
        cursor.close();
        db.close();
        return flag;
    }

    /**
     * Uses the same four-column match as the matching delete overload. It returns true only when
     * some row equals all four values; the projection is null, so every column is fetched even
     * though only the count is read.
     */
    public static boolean isRecordedForGid(Context context, String savedArrival, String flightNum, String date, String saveTime) {
        DbHelper dbHelper = new DbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        boolean flag = false;
        String where = "arrival=? and flightNum=? and date=? and time=?";
        String[] whereValue = {savedArrival,flightNum,date,saveTime};
        Cursor cursor;
        cursor = db.query("myflight_table", null, where, whereValue, null, null,
                null, null);
        flag = cursor.getCount() > 0;
        cursor.close();
        db.close();
        return flag;
    }

    /**
     * Inserts a row only when no row with the same recordID exists. ae, at and ac go to
     * airport_en, airport_tw and airport_cn, and le, lt and lc go to airline_en, airline_tw and
     * airline_cn. It returns true whether it inserted, found a duplicate or caught an exception.
     * The database stays open for the caller; only the cursor is closed here.
     */
    public static Boolean saveBookmark(SQLiteDatabase db,String recordID, String arrival, String date, String time, String flightNum, String largeLogoUrl,String ae,String at,String ac,String le,String lt,String lc,String saveGoID){
        String whereClause = "recordID=?";
        String[] whereArgs = {String.valueOf(recordID)};
        Cursor cursor = null;
        cursor = db.query("myflight_table", null, whereClause, whereArgs, null, null,
                null, null);
        try {
            // Example: saving recordID "A1" twice makes the first call find 0 rows and insert,
            // while the second finds 1 row and writes nothing, so the first row's values remain.
            if (cursor.getCount() == 0) {
                ContentValues value = new ContentValues();
                value.put("recordID", recordID);
                value.put("arrival", arrival);
                value.put("date", date);
                value.put("time", time);
                value.put("flightNum", flightNum);
                value.put("largeLogoUrl", largeLogoUrl);
                value.put("airport_en", ae);
                value.put("airport_tw", at);
                value.put("airport_cn", ac);
                value.put("airline_en", le);
                value.put("airline_tw", lt);
                value.put("airline_cn", lc);
                value.put("GOID", saveGoID);
                db.insert("myflight_table", null, value);
            }
        }catch (Exception e){
            e.printStackTrace();

        }
        // This line is outside the try, so the cursor is closed after the insert both when it
        // succeeded and when its exception was caught.
        cursor.close();
        return true;
    }

    /**
     * Stores a notice id in spec_notice at most once, in the StuffDbHelper database, not the
     * bookmark one. The value passed as recordID is written to the notice_id column.
     */
    public static Boolean saveSpecialNotice(String recordID, Context context){
        StuffDbHelper dbHelper = new StuffDbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String[] columns = {"notice_id"};
        String whereClause = "notice_id=?";
        String[] whereArgs = {String.valueOf(recordID)};
        Cursor cursor = null;
        cursor = db.query("spec_notice", columns, whereClause, whereArgs, null, null,
                null, null);

        // A repeat save finds the existing row and skips the insert, so the table holds each
        // notice id once.
        if (cursor.getCount() == 0) {
            ContentValues value = new ContentValues();
            value.put("notice_id", recordID);

            db.insert("spec_notice", null, value);
        }

        cursor.close();
        db.close();

        return true;
    }

    /**
     * Appends a row with no duplicate check, so saving the same title, content and time twice
     * leaves two rows. The id column that getAllBlueToolData reads and deleteBlueToolDataByID
     * matches is not written here.
     */
    public static Boolean saveBlueToolData(String title, String content, String time, Context context) {
        StuffDbHelper dbHelper = new StuffDbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues value = new ContentValues();
        value.put("title", title);
        value.put("content", content);
        value.put("time", time);

        db.insert("blue_tool_data", null, value);

        db.close();
        return true;
    }

    /**
     * Deletes the blue_tool_data rows whose id equals the argument and returns true whether or not
     * a row matched.
     */
    public static Boolean deleteBlueToolDataByID(String id, Context context) {
        StuffDbHelper dbHelper = new StuffDbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String whereClause = "id=?";
        String[] whereArgs = {String.valueOf(id)};
        db.delete("blue_tool_data", whereClause,whereArgs);

        db.close();
        return true;
    }

    /**
     * Returns one JSON object per blue_tool_data row, with keys id, title, content and time, in
     * query order. An empty table gives an empty array, and a row whose put throws is left out.
     */
    public static JSONArray getAllBlueToolData(Context context) {
        StuffDbHelper dbHelper = new StuffDbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        JSONArray list = new JSONArray();
        String sql = "select * from blue_tool_data";
        Cursor cursor = null;
        cursor = db.rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            do {
                JSONObject jsonObject = new JSONObject();
                String id = cursor.getString(cursor.getColumnIndex("id"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                String time = cursor.getString(cursor.getColumnIndex("time"));
                try {
                    jsonObject.put("id", id);
                    jsonObject.put("title", title);
                    jsonObject.put("content", content);
                    jsonObject.put("time", time);
                    list.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return list;
    }

    /**
     * Uses the same look-up-then-insert pattern as saveSpecialNotice, but on shop_table. Each
     * notice id is stored once, and the method always returns true.
     */
    public static Boolean saveShop(String recordID, Context context){
        StuffDbHelper dbHelper = new StuffDbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String[] columns = {"notice_id"};
        String whereClause = "notice_id=?";
        String[] whereArgs = {String.valueOf(recordID)};
        Cursor cursor = null;
        cursor = db.query("shop_table", columns, whereClause, whereArgs, null, null,
                null, null);

        if (cursor.getCount() == 0) {
            ContentValues value = new ContentValues();
            value.put("notice_id", recordID);

            db.insert("shop_table", null, value);
        }

        cursor.close();
        db.close();
        return true;
    }

    /**
     * Uses the same look-up-then-insert pattern as saveShop, but on art_table, keyed by notice_id.
     */
    public static Boolean saveArt(String recordID, Context context) {
        StuffDbHelper dbHelper = new StuffDbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String[] columns = {"notice_id"};
        String whereClause = "notice_id=?";
        String[] whereArgs = {String.valueOf(recordID)};
        Cursor cursor = null;
        cursor = db.query("art_table", columns, whereClause, whereArgs, null, null,
                null, null);

        if (cursor.getCount() == 0) {
            ContentValues value = new ContentValues();
            value.put("notice_id", recordID);

            db.insert("art_table", null, value);
        }

        cursor.close();
        db.close();
        return true;
    }

    /**
     * The duplicate check uses favoriteId alone, so a second save with the same favoriteId but
     * another recordID or type is ignored. Example: saving ("n1", "shop", "f9") and then ("n2",
     * "shop", "f9") leaves one row, whose notice_id is n1.
     */
    public static Boolean saveMyShopFaviority(String recordID, String type, String favoriteId, Context context) {
        StuffDbHelper dbHelper = new StuffDbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String[] columns = {"favoriteId"};
        String whereClause = "favoriteId=?";
        String[] whereArgs = {String.valueOf(favoriteId)};
        Cursor cursor = null;
        cursor = db.query("art_my_shop_faviority", columns, whereClause, whereArgs, null, null,
                null, null);

        if (cursor.getCount() == 0) {
            ContentValues value = new ContentValues();
            value.put("notice_id", recordID);
            value.put("favoriteType",type);
            value.put("favoriteId",favoriteId);

            db.insert("art_my_shop_faviority", null, value);
        }

        cursor.close();
        db.close();
        return true;
    }

    /**
     * Works like saveMyShopFaviority on art_my_art_faviority: it checks favoriteId only and keeps
     * the first notice_id and favoriteType stored for it.
     */
    public static Boolean saveMyArtFaviority(String recordID, String type, String favoriteId, Context context) {
        StuffDbHelper dbHelper = new StuffDbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String[] columns = {"favoriteId"};
        String whereClause = "favoriteId=?";
        String[] whereArgs = {String.valueOf(favoriteId)};
        Cursor cursor = null;
        cursor = db.query("art_my_art_faviority", columns, whereClause, whereArgs, null, null,
                null, null);

        if (cursor.getCount() == 0) {
            ContentValues value = new ContentValues();
            value.put("notice_id", recordID);
            value.put("favoriteType",type);
            value.put("favoriteId",favoriteId);

            db.insert("art_my_art_faviority", null, value);
        }

        cursor.close();
        db.close();
        return true;
    }

    /**
     * This overload empties the whole shop favorites table; the overload that takes a favoriteId
     * removes a single entry.
     */
    public static void removeMyShopFaviority(Context context) {
        StuffDbHelper dbHelper = new StuffDbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        db.delete("art_my_shop_faviority", null,null);

        db.close();
    }

    /**
     * This overload clears all art favorites; the overload that takes a favoriteId removes just
     * that entry.
     */
    public static void removeMyArtFaviority(Context context) {
        StuffDbHelper dbHelper = new StuffDbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        db.delete("art_my_art_faviority", null,null);

        db.close();
    }

    /**
     * Returns true when favoriteId has a row in the shop favorites table. Only favoriteId is
     * selected because only the count matters.
     */
    public static boolean isMyShopFaviority(String favoriteId, Context context) {
        StuffDbHelper dbHelper = new StuffDbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        boolean flag = false;
        String[] columns = {"favoriteId"};
        String whereClause = "favoriteId=?";
        String[] whereArgs = {String.valueOf(favoriteId)};
        Cursor cursor;
        cursor = db.query("art_my_shop_faviority", columns, whereClause, whereArgs, null, null,
                null, null);

        flag = cursor.getCount() > 0;
        cursor.close();
        db.close();
        return flag;
    }

    /**
     * The same existence check as isMyShopFaviority, run against art_my_art_faviority.
     */
    public static boolean isMyArtFaviority(String favoriteId, Context context) {
        StuffDbHelper dbHelper = new StuffDbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        boolean flag = false;
        String[] columns = {"favoriteId"};
        String whereClause = "favoriteId=?";
        String[] whereArgs = {String.valueOf(favoriteId)};
        Cursor cursor;
        cursor = db.query("art_my_art_faviority", columns, whereClause, whereArgs, null, null,
                null, null);
        flag = cursor.getCount() > 0;
        cursor.close();
        db.close();
        return flag;
    }

    /**
     * Returns the notice_id stored for favoriteId, or null when there is none. If several rows
     * match, only the first one the query returns is read. Both return paths close the cursor and
     * the database first.
     */
    public static String getMyArtFaviorityId(String favoriteId, Context context) {
        StuffDbHelper dbHelper = new StuffDbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String[] columns = {"notice_id"};
        String whereClause = "favoriteId=?";
        String[] whereArgs = {String.valueOf(favoriteId)};
        Cursor cursor;
        cursor = db.query("art_my_art_faviority", columns, whereClause, whereArgs, null, null,
                null, null);

        // 向前移动到第一行,判断Cursor是否已经到了结尾
        if (cursor.moveToFirst()) {
            String noticeId = cursor.getString(cursor.getColumnIndex("notice_id"));
            cursor.close();
            db.close();
            return noticeId;
        }
        cursor.close();
        db.close();
        return  null;
    }

    /**
     * Does the same look-up as getMyArtFaviorityId, on the shop favorites table. It returns null,
     * not an empty string, when favoriteId isn't stored.
     */
    public static String getMyShopFaviorityId(String favoriteId, Context context) {
        StuffDbHelper dbHelper = new StuffDbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String[] columns = {"notice_id"};
        String whereClause = "favoriteId=?";
        String[] whereArgs = {String.valueOf(favoriteId)};
        Cursor cursor;
        cursor = db.query("art_my_shop_faviority", columns, whereClause, whereArgs, null, null,
                null, null);

        // 向前移动到第一行,判断Cursor是否已经到了结尾
        if (cursor.moveToFirst()) {
            String noticeId = cursor.getString(cursor.getColumnIndex("notice_id"));
            cursor.close();
            db.close();
            return noticeId;
        }
        cursor.close();
        db.close();
        return  null;
    }

    /**
     * Returns every notice_id in art_table in query order. An empty table gives an empty list,
     * never null.
     */
    public static ArrayList<String> getArtList(Context context) {
        ArrayList<String> list = new ArrayList<String>();
        StuffDbHelper dbHelper = new StuffDbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String sql = "select * from art_table";
        Cursor cursor = null;
        cursor = db.rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            do {
                String notice_id = cursor.getString(cursor
                        .getColumnIndex("notice_id"));
                list.add(notice_id);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return list;
    }

    /**
     * Returns every notice_id in shop_table in query order, or an empty list when there are none.
     */
    public static ArrayList<String> getShopList(Context context) {
        ArrayList<String> list = new ArrayList<String>();
        StuffDbHelper dbHelper = new StuffDbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String sql = "select * from shop_table";
        Cursor cursor = null;
        cursor = db.rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            do {
                String notice_id = cursor.getString(cursor
                        .getColumnIndex("notice_id"));
                list.add(notice_id);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return list;
    }

    /**
     * Collects the favoriteId column, not notice_id, from every shop favorite row. Use
     * getMyShopFaviorityId to get back the notice id for one of them.
     */
    public static ArrayList<String> getMyShopFaviority(Context context) {
        ArrayList<String> list = new ArrayList<String>();
        StuffDbHelper dbHelper = new StuffDbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String sql = "select * from art_my_shop_faviority";
        Cursor cursor = null;
        cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                String favoriteId = cursor.getString(cursor
                        .getColumnIndex("favoriteId"));
                list.add(favoriteId);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return list;
    }

    /**
     * Returns each stored art favoriteId in query order. Because saves check for duplicates, each
     * id normally appears once.
     */
    public static ArrayList<String> getMyArtFaviority(Context context) {
        ArrayList<String> list = new ArrayList<String>();
        StuffDbHelper dbHelper = new StuffDbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String sql = "select * from art_my_art_faviority";
        Cursor cursor = null;
        cursor = db.rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            do {
                String favoriteId = cursor.getString(cursor
                        .getColumnIndex("favoriteId"));
                list.add(favoriteId);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return list;
    }

    /**
     * Keeps one token per user_name: it inserts when the name is new and otherwise overwrites that
     * row's token. It returns false without opening the database when either argument is null or
     * empty. Any later exception is printed, and true is still returned.
     */
    public static Boolean saveThird_Token(String user_name, String token, Context context) {
        if (TextUtils.isEmpty(user_name) || TextUtils.isEmpty(token))
            return false;

        StuffDbHelper dbHelper = new StuffDbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            String[] columns = {"user_name"};
            String whereClause = "user_name=?";
            String[] whereArgs = {user_name};
            Cursor cursor = null;
            cursor = db.query("third_part_token", columns, whereClause, whereArgs, null, null,
                    null, null);
            if (cursor.getCount() == 0) {
                ContentValues value = new ContentValues();
                value.put("user_name", user_name);
                value.put("token", token);

                db.insert("third_part_token", null, value);
            } else {
                // The arguments are bound in the order token, then user_name, to match the
                // placeholder in SET followed by the one in WHERE.
                String updateSql = "UPDATE third_part_token SET token=? WHERE user_name=?";
                Object[] updateArgs = {token, user_name};
                db.execSQL(updateSql, updateArgs);
            }
            cursor.close();
            db.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Returns only whether a row exists for user_name, as a boolean; the token itself is never
     * returned.
     */
    public static boolean getThird_TokenByUserName(String user_name, Context context) {
        StuffDbHelper dbHelper = new StuffDbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        boolean flag = false;

        String[] columns = {"token"};
        String whereClause = "user_name=?";
        String[] whereArgs = {String.valueOf(user_name)};
        Cursor cursor = null;
        cursor = db.query("third_part_token", columns, whereClause, whereArgs, null, null,
                null, null);

        flag = (cursor.getCount() > 0);

        cursor.close();
        db.close();
        return flag;
    }

    /**
     * Returns the token from the last matching row, or an empty string when none matches. Since
     * saveThird_Token updates an existing name instead of adding a row, a name saved only through
     * it has a single row.
     */
    public static String getThird_TokenForUserName(Context context, String user_name) {
        StuffDbHelper dbHelper = new StuffDbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String refresh_token = "";
        Cursor cursor = null;
        String sql = "select * from third_part_token where user_name=?";
        String[] sqlArgs = {String.valueOf(user_name)};

        cursor = db.rawQuery(sql, sqlArgs);

        if (cursor.getCount() > 0) {
            // moveToLast is safe here because the count check above ensures at least one row
            // exists.
            cursor.moveToLast();
            refresh_token = cursor.getString(cursor.getColumnIndex("token"));
        }
        cursor.close();
        db.close();
        return refresh_token;
    }

    /**
     * Deletes every row whose token equals the argument, whatever user_name it belongs to. A null
     * or empty token returns false before the database is opened.
     */
    public static Boolean removeTheLastThird_TokenByToken(Context context, String token) {
        if (TextUtils.isEmpty(token))
            return false;

        StuffDbHelper dbHelper = new StuffDbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String whereClause = "token=?";
        String[] whereArgs = {token};
        db.delete("third_part_token", whereClause, whereArgs);

        db.close();
        return true;
    }

    /**
     * This is the only reader here that catches exceptions and closes its resources in a finally
     * block. On a failure it logs the error and returns whatever ids were read before it, possibly
     * none, instead of throwing.
     */
    public static ArrayList<String> getSpecialNoteList(Context context) {
        ArrayList<String> list = new ArrayList<String>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            StuffDbHelper dbHelper = new StuffDbHelper(context);
            db = dbHelper.getWritableDatabase();

            String sql = "select * from spec_notice";
            cursor = db.rawQuery(sql, null);

            if (cursor.moveToFirst()) {
                do {
                    String notice_id = cursor.getString(cursor
                            .getColumnIndex("notice_id"));
                    list.add(notice_id);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            LogUtils.debug("FlightBookmarkDB", "error: " + e.toString());
        } finally {
            // The cursor and db are still null if the helper or the query threw before assigning
            // them, which is why they are checked before closing.
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return list;
    }


    /**
     * Deletes every row of art_table and always returns true. After this, getArtList returns an
     * empty list.
     */
    public static Boolean removeArt(Context context) {

        StuffDbHelper dbHelper = new StuffDbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("art_table", null, null);

        db.close();
        return true;
    }

    /**
     * Empties shop_table; it returns true even when the table was already empty.
     */
    public static Boolean removeShop(Context context) {

        StuffDbHelper dbHelper = new StuffDbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        db.delete("shop_table", null,null);

        db.close();
        return true;
    }

    /**
     * Removes only the shop favorite rows for this favoriteId. The no-argument overload clears all
     * of them.
     */
    public static Boolean removeMyShopFaviority(String favoriteId, Context context) {

        StuffDbHelper dbHelper = new StuffDbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String whereClause = "favoriteId=?";
        String[] whereArgs = {String.valueOf(favoriteId)};
        db.delete("art_my_shop_faviority", whereClause, whereArgs);

        db.close();
        return true;
    }

    /**
     * Removes only the art favorite rows for this favoriteId and returns true whether or not any
     * row existed.
     */
    public static Boolean removeMyArtFaviority(String favoriteId, Context context) {

        StuffDbHelper dbHelper = new StuffDbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String whereClause = "favoriteId=?";
        String[] whereArgs = {String.valueOf(favoriteId)};
        db.delete("art_my_art_faviority", whereClause, whereArgs);

        db.close();
        return true;
    }

    /**
     * Returns true when notice_id is present in shop_table, which saveShop fills.
     */
    public static boolean isShopRecorded(String notice_id, Context context) {
        StuffDbHelper dbHelper = new StuffDbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        boolean flag = false;

        String[] columns = {"notice_id"};
        String whereClause = "notice_id=?";
        String[] whereArgs = {String.valueOf(notice_id)};
        Cursor cursor = null;
        cursor = db.query("shop_table", columns, whereClause, whereArgs, null, null,
                null, null);

        flag = (cursor.getCount() > 0);

        cursor.close();
        db.close();
        return flag;
    }

    /**
     * Runs the same existence check against art_table, which saveArt fills.
     */
    public static boolean isArtRecorded(String notice_id, Context context) {
        StuffDbHelper dbHelper = new StuffDbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        boolean flag = false;

        String[] columns = {"notice_id"};
        String whereClause = "notice_id=?";
        String[] whereArgs = {String.valueOf(notice_id)};
        Cursor cursor = null;
        cursor = db.query("art_table", columns, whereClause, whereArgs, null, null,
                null, null);

        flag = (cursor.getCount() > 0);

        cursor.close();
        db.close();
        return flag;
    }

    /**
     * Checks spec_notice, the table that saveSpecialNotice writes and getSpecialNoteList reads.
     */
    public static boolean isSpecNoticeRecorded(String notice_id, Context context) {
        StuffDbHelper dbHelper = new StuffDbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        boolean flag = false;

        String[] columns = {"notice_id"};
        String whereClause = "notice_id=?";
        String[] whereArgs = {String.valueOf(notice_id)};
        Cursor cursor = null;
        cursor = db.query("spec_notice", columns, whereClause, whereArgs, null, null,
                null, null);

        flag = (cursor.getCount() > 0);

        cursor.close();
        db.close();
        return flag;
    }
}
