/*
 * Defines the app's local SQLite schema of seven tables and lets SQLiteOpenHelper create it on
 * first open and rebuild it when the version changes. The helper compares DB_VERSION with the
 * version stored in the database file. Raising DB_VERSION makes every existing install run
 * onUpgrade, which drops all tables and calls onCreate, so stored rows are discarded, not
 * migrated.
 */
package com.talredex.Mirivex.Utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	// Database Version
	private static final int DB_VERSION = 21;

	// Database Name
	private static final String DATABASE_NAME = "u360mobile.sqlite";

	/**
	 * Table names are public so other code can query the same names used in the CREATE and DROP
	 * statements here.
	 */
	public final static String TABLE_EVENT = "event";
	public final static String TABLE_EVENT_CATEGORY = "event_category";
	public final static String TABLE_NEWSITEM = "news_item";
	public final static String TABLE_EVENT_CATEGORIES = "event_categories";
	public final static String TABLE_CATEGORIES = "categories";
	public final static String TABLE_SCHOOL_CAMPUS = "school_campus";
	public final static String TABLE_DISTRICT_CATEGORIES = "district_categories";

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DB_VERSION);
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		// creating tables
		String createNewsTable = "CREATE TABLE " + TABLE_EVENT
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, title VARCHAR NOT NULL, link VARCHAR, description VARCHAR, pubdate VARCHAR, eventdate VARCHAR NOT NULL, eventtime VARCHAR NOT NULL, eventutctime VARCHAR, location VARCHAR, eventtimeoverride VARCHAR, categoryId VARCHAR, guid VARCHAR UNIQUE, mid VARCHAR NOT NULL);";

		// Same column set as the event table, including the unique guid and the required mid,
		// eventdate and eventtime.
		String createEventCategoryTable = "CREATE TABLE "
				+ TABLE_EVENT_CATEGORY
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, title VARCHAR NOT NULL, link VARCHAR, description VARCHAR, pubdate VARCHAR, eventdate VARCHAR NOT NULL, eventtime VARCHAR NOT NULL, eventutctime VARCHAR, location VARCHAR, eventtimeoverride VARCHAR, categoryId VARCHAR, guid VARCHAR UNIQUE, mid VARCHAR NOT NULL);";

		String createNewsItemTable = "CREATE TABLE " + TABLE_NEWSITEM
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, description VARCHAR, guid VARCHAR UNIQUE);";

		String createEventCategoriesTable = "CREATE TABLE "
				+ TABLE_EVENT_CATEGORIES
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, categoryId VARCHAR UNIQUE, count INTEGER, categoryName VARCHAR NOT NULL, mid VARCHAR NOT NULL);";

		String createCategoriesTable = "CREATE TABLE " + TABLE_CATEGORIES
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, categoryId VARCHAR UNIQUE, categoryName VARCHAR NOT NULL, active INTEGER);";

		String createDistrictCampusTable = "CREATE TABLE "
				+ TABLE_SCHOOL_CAMPUS
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, schoolId VARCHAR UNIQUE, displayName VARCHAR NOT NULL, shortName VARCHAR NOT NULL, active INTEGER);";

		// Uniqueness covers the catid, mid and sid combination, so one category id may recur
		// across different mid or sid values.
		String createDistrictCatTable = "CREATE TABLE "
				+ TABLE_DISTRICT_CATEGORIES
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, mid VARCHAR, sid VARCHAR, catname VARCHAR, catid VARCHAR NOT NULL, InActive INTEGER, UNIQUE (catid,mid,sid));";

		// Runs when the database file does not yet exist or when called from onUpgrade after the
		// drops; CREATE TABLE on a table that already exists would fail.
		db.execSQL(createNewsTable);
		db.execSQL(createEventCategoryTable);
		db.execSQL(createNewsItemTable);
		db.execSQL(createEventCategoriesTable);
		db.execSQL(createCategoriesTable);
		db.execSQL(createDistrictCampusTable);
		db.execSQL(createDistrictCatTable);
	}

	/**
	 * oldVersion and newVersion are ignored: any change, for example 20 to 21, does the same full
	 * drop and rebuild. None of these tables declare foreign keys, so the drop order does not
	 * matter.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_EVENT);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_EVENT_CATEGORY);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NEWSITEM);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_EVENT_CATEGORIES);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SCHOOL_CAMPUS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_DISTRICT_CATEGORIES);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CATEGORIES);

		// Create tables again
		onCreate(db);
	}
}
