/*
 * Keeps chatbot message history in an SQLite file under the app's files directory and returns it
 * as JSON. getInstance builds the path once, creates the singleton and opens a shared writable
 * database in a static field. insertMsg, queryMsg and deleteMsg all use that static field, so
 * getInstance must be called before any of them. Each call runs inside its own transaction, which
 * its finally block commits and ends.
 */
package com.dordetia.myflight.ChatBot;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatBotHistoryMsgSQLiteHelper extends SQLiteOpenHelper {

    private static ChatBotHistoryMsgSQLiteHelper instance;
    private static SQLiteDatabase db;
    /**
     * The constructor passes this as the database name, so it must be set first, as getInstance
     * does.
     */
    public static String PATH_LOGCAT;
    static final String dbName = "/chatbot.sqlite";
    // Table Names
    private static final String TABLE_MSG_HISTORY = "HistoryMsg";
    private static final String KEY_MSG_DATE = "date";
    private static final String KEY_MSG_JSON = "json";
    private static final String KEY_MSG_SENDER_ID = "senderId";

    /**
     * Raising this makes onUpgrade drop and recreate the table, which loses all stored history.
     */
    private static int sqliteVersion = 1;
    private String TAG = ChatBotHistoryMsgSQLiteHelper.class.getName();

    public ChatBotHistoryMsgSQLiteHelper(Context context) {
        super(context, PATH_LOGCAT, null, sqliteVersion);
    }

    /**
     * Example path: "<files dir>/HKIAChatBotMsgSQL/chatbot.sqlite". The leading slash in dbName
     * supplies the final separator.
     */
    public static ChatBotHistoryMsgSQLiteHelper getInstance(Context ctx) {
        if (instance == null) {
            PATH_LOGCAT = ctx.getFilesDir().getAbsolutePath() + File.separator + "HKIAChatBotMsgSQL" + dbName;
            instance = new ChatBotHistoryMsgSQLiteHelper(ctx);
            db = instance.getWritableDatabase();
        }
        // Reopens the shared handle if it is null even though the singleton exists.
        if (db == null) {
            db = instance.getWritableDatabase();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLite fills the integer primary key id itself. randomId and respondType are defined
        // here, but insertMsg leaves them null.
        String CREATE_TABLE_MSG = "CREATE TABLE IF NOT EXISTS "
                + TABLE_MSG_HISTORY + " (id integer primary key, "
                + KEY_MSG_DATE + " TEXT" + ", randomId TEXT"
                + ", " + KEY_MSG_JSON + " TEXT" + ", " + KEY_MSG_SENDER_ID + " TEXT,respondType INTEGER);";
        db.execSQL(CREATE_TABLE_MSG);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        String sql = "DROP TABLE IF EXISTS " + TABLE_MSG_HISTORY;
        db.execSQL(sql);

        onCreate(db);
    }

    /*insert msg*/
    public boolean insertMsg(String date, String msgJson, String sender) {

        try {
            db.beginTransaction();
            ContentValues cv = new ContentValues();
            cv.put(KEY_MSG_DATE, date);
            cv.put(KEY_MSG_JSON, msgJson);
            cv.put(KEY_MSG_SENDER_ID, sender);

            db.insert(TABLE_MSG_HISTORY, null, cv);
            cv.clear();
            // Returns true once the insert has been issued; false is returned only when an
            // exception is thrown.
            return true;
        } catch (Exception e) {
            String s = e.toString();
            return false;
        } finally {
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /*query all msg*/
    public JSONArray queryMsg() {

        JSONArray jsonArray = new JSONArray();
        Cursor cursor = null;
        try {
            db.beginTransaction();
            // Without ORDER BY, rows come back in whatever order SQLite returns them.
            String selectQuery = "Select * from " + TABLE_MSG_HISTORY;
            cursor = db.rawQuery(selectQuery, null);

            while (cursor.moveToNext()) {
                String date = cursor.getString(cursor.getColumnIndex(KEY_MSG_DATE));
                String msg = cursor.getString(cursor.getColumnIndex(KEY_MSG_JSON));
                String sender = cursor.getString(cursor.getColumnIndex(KEY_MSG_SENDER_ID));

                JSONObject jsonObj = new JSONObject();
                try {
                    // The JSON keys reuse the column names, so callers read "date", "json" and
                    // "senderId".
                    jsonObj.put(KEY_MSG_DATE, date);
                    jsonObj.put(KEY_MSG_JSON, msg);
                    jsonObj.put(KEY_MSG_SENDER_ID, sender);
                    jsonArray.put(jsonObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            String s = e.toString();
        } finally {
            // The cursor is closed before the transaction ends.
            if (cursor != null) cursor.close();
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        // Empty when the table has no rows or when the query failed.
        return jsonArray;
    }

    /*delete all msg*/
    public JSONArray deleteMsg() {

        // The returned array is always new and empty.
        JSONArray jsonArray = new JSONArray();
        try {
            db.beginTransaction();
            // A null where clause deletes every row.
            db.delete(TABLE_MSG_HISTORY, null, null);
        } catch (Exception e) {
            String s = e.toString();
        } finally {
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return jsonArray;
    }
}
