/*
 * Opens the app's local SQLite database and creates its seven tables from the TABLE_CREATE
 * statements. onCreate and onUpgrade run the same list; since every statement is CREATE TABLE IF
 * NOT EXISTS, an upgrade adds any missing table and leaves existing tables and their rows as they
 * are.
 */
package com.dordetia.myflight.FlightSearch;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class StuffDbHelper extends SQLiteOpenHelper {

	public StuffDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		for (int i = 0; i < TABLE_CREATE.length; i++) {
			String sql = TABLE_CREATE[i];
			sqLiteDatabase.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
		// No column is altered or dropped here, so a changed column list in TABLE_CREATE does not
		// reach a table that already exists.
		for (int j = 0; j < TABLE_CREATE.length; j++) {
			String sql = TABLE_CREATE[j];
			sqLiteDatabase.execSQL(sql);
		}
	}

	public static     String           DATABASE_NAME    = "myflightstuff.sqlite";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade the next time a database with a
	 * lower version is opened.
	 */
	public static     int            DATABASE_VERSION = 0x3;
	public static final String ART = "art_table";
	public static final String SHOP = "shop_table";
	public static final String SPEC_NOTICE = "spec_notice";
	public static final String MY_SHOP_FAVIORITY = "art_my_shop_faviority";
	public static final String MY_ART_FAVIORITY = "art_my_art_faviority";
	public static final String THIRD_PART_TOKEN = "third_part_token";
	public static final String BLUE_TOOL_DATA = "blue_tool_data";


	/**
	 * No statement refers to another table, so the order only sets creation order; notice_id,
	 * user_name or id as primary key means a plain insert of an existing key fails.
	 */
	public static String[] TABLE_CREATE = new String[]{
			"CREATE TABLE IF NOT EXISTS "
					+ SPEC_NOTICE
					+ " (notice_id TEXT PRIMARY KEY);",
			"CREATE TABLE IF NOT EXISTS "
					+ SHOP
					+ " (notice_id TEXT PRIMARY KEY);",
			"CREATE TABLE IF NOT EXISTS "
					+ ART
					+ " (notice_id TEXT PRIMARY KEY);",
			"CREATE TABLE IF NOT EXISTS "
					+ MY_SHOP_FAVIORITY
					+ " (notice_id TEXT PRIMARY KEY, favoriteType TEXT, favoriteId TEXT);",
			"CREATE TABLE IF NOT EXISTS "
					+ MY_ART_FAVIORITY
					+ " (notice_id TEXT PRIMARY KEY, favoriteType TEXT, favoriteId TEXT);",
			"CREATE TABLE IF NOT EXISTS "
					+ THIRD_PART_TOKEN
					+ " (user_name TEXT PRIMARY KEY, token TEXT);",
			"CREATE TABLE IF NOT EXISTS "
					+ BLUE_TOOL_DATA
					+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, content TEXT, time TEXT);"
	};
}
