/*
 * Keeps a per-date history of flight search keywords in one SQLite table, storing an arrival or
 * departure result size for each keyword. getInstance builds the single helper, fixes the database
 * file path and opens one writable database shared through static fields. The insert, query and
 * update methods all use that shared handle, so getInstance must have run before any of them are
 * called. Each method wraps its work in a transaction that is marked successful and ended in its
 * finally block.
 */
package com.dordetia.myflight.FlightSearch;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;

public class FlightSearchKeyWordSQLiteHelper extends SQLiteOpenHelper {
    /**
     * Absolute path of the database file, assigned in getInstance before the helper is built.
     */
    public static String PATH_LOGCAT;
    static final String dbName = "/flightSearch.sqlite";
    private static final String TABLE_SEARCH_HISTORY = "SearchHistory";
    private static final String KEY_SEARCH_DATE = "date";
    private static final String KEY_SEARCH_KEYWORD = "keyWord";
    private static final String KEY_SEARCH_ARR_SIZE = "arrSize";
    private static final String KEY_SEARCH_DEP_SIZE = "depSize";
    private static FlightSearchKeyWordSQLiteHelper instance = null;
    private static SQLiteDatabase db;
    private String TAG = FlightSearchKeyWordSQLiteHelper.class.getName();
    /**
     * Raising this value makes onUpgrade run on an existing file.
     */
    private static int sqliteVersion = 2;

    public FlightSearchKeyWordSQLiteHelper(Context context) {
        // Passing an absolute path as the name makes the helper open that exact file. If this is
        // called directly before getInstance has set PATH_LOGCAT, the name is null and the
        // database is in memory only.
        super(context, PATH_LOGCAT , null, sqliteVersion);
    }

    public static FlightSearchKeyWordSQLiteHelper getInstance(Context c) {
        if (instance==null){
            // The path is fixed on the first call only. It uses external storage when mounted
            // and writable, otherwise the app files dir, under a fixed folder name.
            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                    && Environment.getExternalStorageDirectory().canWrite()) {
                PATH_LOGCAT = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                        + "HKIA错" +  dbName;
            }else{
                PATH_LOGCAT = c.getFilesDir().getAbsolutePath() + File.separator
                        + "HKIA错" +  dbName;
            }
            // The application context is kept rather than the caller's context, since the instance
            // lives as long as the process.
            instance= new FlightSearchKeyWordSQLiteHelper(c.getApplicationContext());
            db = instance.getWritableDatabase();
        }
        // Reopens the shared handle if it is missing on a later call.
        if(db==null)
            db = instance.getWritableDatabase();
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The two size columns are TEXT, so sizes are stored and returned as strings.
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_SEARCH_HISTORY + " (id integer primary key, " +
                KEY_SEARCH_DATE + " TEXT, " +
                KEY_SEARCH_KEYWORD + " TEXT, " +
                KEY_SEARCH_ARR_SIZE + " TEXT, " +
                KEY_SEARCH_DEP_SIZE + " TEXT" + ");";
        db.execSQL(sql);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops every stored search record rather than migrating it.
        String sql = "DROP TABLE IF EXISTS " + TABLE_SEARCH_HISTORY ;
        db.execSQL(sql);
        onCreate(db);
    }


    /**
     * Insert search record
     */
    public boolean insertSearchRecord(String date, String keyWord, String type, String size) {
        boolean returnValue = true;
        try {
            db.beginTransaction();
            ContentValues contentValues = new ContentValues();
            contentValues.put(KEY_SEARCH_DATE, date);
            contentValues.put(KEY_SEARCH_KEYWORD, keyWord);
            // Only "arr" or "dep" selects a size column; any other type stores a row with both
            // sizes null. A null type throws, which is caught and returns false.
            if(type.equals("arr")) contentValues.put(KEY_SEARCH_ARR_SIZE, size);
            if(type.equals("dep")) contentValues.put(KEY_SEARCH_DEP_SIZE, size);
            if (db.insert(TABLE_SEARCH_HISTORY, null, contentValues) == -1) returnValue = false;
            contentValues.clear();
        } catch(Exception ex){
            ex.toString();
            returnValue = false;
        } finally {
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return returnValue;
    }

    /**
     * query Key word record, if no record matches, every entry of the returned array is null
     */
    public String[] queryKeyWordRecord(String date , String keyWord){
        String[] result = new String[3];
        // Returns {keyword, arrSize, depSize}; when several rows match, the loop leaves the last
        // row's values.
        String SQL = "Select * from " + TABLE_SEARCH_HISTORY + " where " + KEY_SEARCH_KEYWORD + " = ?"
                + " and " + KEY_SEARCH_DATE + " = ?;";
        Cursor cursor = null;
        try {
            db.beginTransaction();
            // String.valueOf turns a null argument into the text "null", so a null keyword or date
            // matches only rows holding that literal text.
            cursor = db.rawQuery(SQL, new String[]{ String.valueOf(keyWord), String.valueOf(date) });
            while (cursor.moveToNext()) {
                result[0] = cursor.getString(cursor.getColumnIndex(KEY_SEARCH_KEYWORD));
                result[1] = cursor.getString(cursor.getColumnIndex(KEY_SEARCH_ARR_SIZE));
                result[2] = cursor.getString(cursor.getColumnIndex(KEY_SEARCH_DEP_SIZE));
            }
        } catch (Exception ex) {
            ex.toString();
        } finally {
            if (cursor != null)
                cursor.close();
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return result;
    }

    /**
     * update key word record
     */
    public boolean updateKeyWordRecord(String date , String keyWord , String type , String size){
        boolean result = true;
        try{
            db.beginTransaction();
            ContentValues contentValues = new ContentValues();
            if(type.equals("arr")) contentValues.put(KEY_SEARCH_ARR_SIZE, size);
            if(type.equals("dep")) contentValues.put(KEY_SEARCH_DEP_SIZE, size);
            // The where arguments follow the placeholder order: date first, then keyword. The
            // count of changed rows is ignored, so true is returned even when no row matched.
            db.update(TABLE_SEARCH_HISTORY, contentValues, KEY_SEARCH_DATE + " = ? and " + KEY_SEARCH_KEYWORD + " = ?" , new String[]{ date, keyWord });
            contentValues.clear();
        }catch (Exception ex){
            ex.toString();
            result = false;
        }finally {
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return result;
    }
}
