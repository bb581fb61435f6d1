/*
 * Opens the local SQLite database myflight.sqlite and creates two tables, a recent list and a
 * saved-flight list, which have identical columns. Upgrading runs the same create statements
 * again, so existing tables keep their rows and columns and only missing tables are added.
 */
package com.dordetia.myflight.FlightSearch;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {
    public static final String RECENT = "recent_table";
    public static final String MYFLIGHT = "myflight_table";
    public static final String SHOP = "shop_table";
    public static final String ART = "art_table";
    public static final String SPEC_NOTICE = "spec_notice";
    /**
     * onCreate runs these statements in array order. Because each one uses IF NOT EXISTS,
     * onUpgrade can run them all again without an error.
     */
    public static String[] TABLE_CREATE = {"CREATE TABLE IF NOT EXISTS recent_table (_id INTEGER PRIMARY KEY AUTOINCREMENT,recordID TEXT NOT NULL,arrival BOOLEAN,time TEXT,date TEXT,flightNum TEXT,largeLogoUrl TEXT,airport_en TEXT,airport_tw TEXT,airport_cn TEXT,airline_en TEXT,airline_tw TEXT,airline_cn TEXT,GOID TEXT);",
            "CREATE TABLE IF NOT EXISTS myflight_table (_id INTEGER PRIMARY KEY AUTOINCREMENT,recordID TEXT NOT NULL,arrival BOOLEAN,time TEXT,date TEXT,flightNum TEXT,largeLogoUrl TEXT,airport_en TEXT,airport_tw TEXT,airport_cn TEXT,airline_en TEXT,airline_tw TEXT,airline_cn TEXT,GOID TEXT);"};
    public static String DATABASE_NAME = "myflight.sqlite";
    /**
     * When this number is raised, SQLiteOpenHelper calls onUpgrade on any device that holds a
     * lower version.
     */
    public static int DATABASE_VERSION = 13;

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        for (String sql : TABLE_CREATE) {
            sqLiteDatabase.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // This reruns the create statements. A table that already exists is left as it is, so a
        // changed column list in TABLE_CREATE never reaches it.
        onCreate(sqLiteDatabase);
    }
}
