/*
 * Stores temperature readings in a single SQLite table and reads them back as JSON. getInstance
 * builds one shared helper on the application context and opens a writable database into a static
 * field. Both insertTemperature and queryTemperature use that field, so getInstance has to run
 * before either is called. Schema version 2 governs upgrades, and an upgrade drops the table and
 * recreates it empty.
 */
package com.dordetia.myflight.Home;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONObject;

public class WeatherSQLiteHelper extends SQLiteOpenHelper {
    private String TAG = WeatherSQLiteHelper.class.getName();

    private static WeatherSQLiteHelper instance = null;
    private static SQLiteDatabase db = null;

    private static final String TABLE_WEATHER = "Weather";
    private static final String TABLE_WEATHER_TIME = "time";
    private static final String TABLE_WEATHER_TIMETYPE = "timeType";
    private static final String TABLE_WEATHER_CENTIGRADE = "centigrade";
    private static final String TABLE_WEATHER_FAHRENHEIT = "fahrenheit";

    private static int sqliteVersion = 2;

    static final String dbName = "weather.sqlite";

    public WeatherSQLiteHelper(Context context) {
        super(context, dbName, null, sqliteVersion);
    }

    /**
     * Creates the single instance lazily; the second null check reopens the database if the static
     * handle is null while an instance already exists.
     */
    public static WeatherSQLiteHelper getInstance(Context context){
        if (instance == null){
            instance = new WeatherSQLiteHelper(context.getApplicationContext());
            db = instance.getWritableDatabase();
        }

        if (db == null) {
            db = instance.getWritableDatabase();
        }

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Builds an integer primary key id plus time, timeType, centigrade and fahrenheit columns,
        // all stored as TEXT.
        String queryTableWeather = "CREATE TABLE IF NOT EXISTS " + TABLE_WEATHER + " (id integer primary key, " + TABLE_WEATHER_TIME + " TEXT, " + TABLE_WEATHER_TIMETYPE + " TEXT, " + TABLE_WEATHER_CENTIGRADE + " TEXT, " + TABLE_WEATHER_FAHRENHEIT + " TEXT);";
        db.execSQL(queryTableWeather);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Raising sqliteVersion runs this on existing databases, so stored readings are discarded
        // rather than migrated.
        String queryTableWeather = "DROP TABLE IF EXISTS " + TABLE_WEATHER;
        db.execSQL(queryTableWeather);
        this.onCreate(db);
    }

    /**
     * Returns false only when an exception is thrown; the row id from insert is not checked. On
     * both paths the finally block marks the transaction successful and ends it, which commits
     * whatever was written.
     */
    public boolean insertTemperature(String time, String timeType, String centigrafe, String fahrenheit) {
        try {
            db.beginTransaction();
            ContentValues cv = new ContentValues();
            cv.put(TABLE_WEATHER_TIME, time);
            cv.put(TABLE_WEATHER_TIMETYPE, timeType);
            cv.put(TABLE_WEATHER_CENTIGRADE, centigrafe);
            cv.put(TABLE_WEATHER_FAHRENHEIT, fahrenheit);

            db.insert(TABLE_WEATHER, null, cv);

            cv.clear();

            return true;
        } catch (Exception e) {
            e.toString();
            return false;
        }finally {
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * Walks every row but writes the same four keys each time, so the result holds only the last
     * row's values. An empty table, or an exception before the first row, yields an empty object.
     */
    public JSONObject queryTemperature() {
        JSONObject resultJsonObject = new JSONObject();
        Cursor cursor = null;
        try {
            db.beginTransaction();

            String sql = "Select * from " + TABLE_WEATHER;
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                String time = cursor.getString(cursor.getColumnIndex(TABLE_WEATHER_TIME));
                String timeType = cursor.getString(cursor.getColumnIndex(TABLE_WEATHER_TIMETYPE));
                String centigrafe = cursor.getString(cursor.getColumnIndex(TABLE_WEATHER_CENTIGRADE));
                String fahrenheit = cursor.getString(cursor.getColumnIndex(TABLE_WEATHER_FAHRENHEIT));

                resultJsonObject.put(TABLE_WEATHER_TIME, time);
                resultJsonObject.put(TABLE_WEATHER_TIMETYPE, timeType);
                resultJsonObject.put(TABLE_WEATHER_CENTIGRADE, centigrafe);
                resultJsonObject.put(TABLE_WEATHER_FAHRENHEIT, fahrenheit);
            }
        } catch (Exception e) {
            e.toString();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }

        return resultJsonObject;
    }
}
