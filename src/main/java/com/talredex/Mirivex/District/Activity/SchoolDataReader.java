/*
 * Static helpers over the app's SQLite tables: school_campus for saved schools,
 * district_categories for per-module rows keyed by mid, sid and catid, plus categories and event.
 * An instance loads the schools with active 1 into static lists and a map that all instances
 * share; each construction replaces them. getSchoolFeedParms keeps the module's sid "999" rows in
 * step with those saved schools and joins their catids into the "schools" feed parameter. Failures
 * are caught; depending on the method they leave null, an empty list or a partial result.
 */
package com.talredex.Mirivex.District.Activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.District.Model.DistrictCategory;
import com.talredex.Mirivex.District.Model.School;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SchoolDataReader {
	static String TAG = "SchoolDataReader";
	Context context;
	/**
	 * Static and shared by every instance; null until an instance is first constructed.
	 */
	private static List<String> schoolIds;
	private static List<School> schools;
	private static HashMap<Integer, School> schoolMap;

	public SchoolDataReader(Context context) {
		super();
		this.context = context;
		// loadSavedSchools fills all three collections; loadSavedSchoolIds then runs the same
		// query again and replaces schoolIds.
		loadSavedSchools();
		loadSavedSchoolIds();
	}

	public List<School> getSchoolList() {
		return schools;
	}

	public List<String> getSchoolIds() {
		return schoolIds;
	}

	/**
	 * Returns the map from the most recent load, or null if no instance has been built yet.
	 */
	public static Map<Integer, School> getSchoolsMap() {
		return schoolMap;
	}

	@SuppressLint("UseSparseArrays")
	public void loadSavedSchools() {
		schoolMap = new HashMap<Integer, School>();
		schoolIds = new ArrayList<String>();
		schools = new ArrayList<School>();
		DatabaseHelper DBHelper = new DatabaseHelper(context);
		SQLiteDatabase db = null;
		try {
			db = DBHelper.getWritableDatabase();
			String[] columnNames = { "_id", "schoolId", "displayName",
					"shortName", "active" };
			Cursor cursor = db.query("school_campus", columnNames, " active=?",
					new String[] { "1" }, null, null, null);
			cursor.moveToFirst();
			if (cursor.getCount() != 0) {
				while (!cursor.isAfterLast()) {
					School school = new School();
					school.setSchooldID(cursor.getInt(cursor
							.getColumnIndex("schoolId")));
					if (school.getSchoolID() == 0) {
						school.setDisplayName(context.getResources().getString(
								R.string.district_display_name));
					} else {
						school.setDisplayName(cursor.getString(cursor
								.getColumnIndex("displayName")));
					}
					school.setshortName(cursor.getString(cursor
							.getColumnIndex("shortName")));
					school.setActive(cursor.getInt(cursor
							.getColumnIndex("active")));
					schools.add(school);
					schoolIds.add(""
							+ cursor.getInt(cursor.getColumnIndex("schoolId")));
					schoolMap.put(school.getSchoolID(), school);
					cursor.moveToNext();
				}
			}
			cursor.close();
			db.close();
		} catch (Exception exception) {
			if (db != null)
				db.close();
		}
	}

	@SuppressLint("UseSparseArrays")
	public static List<String> loadSavedSchoolIds() {
		schoolIds = new ArrayList<String>();

		DatabaseHelper DBHelper = new DatabaseHelper(
				ApplicationController.getContext());
		SQLiteDatabase db = null;
		try {
			db = DBHelper.getWritableDatabase();
			String[] columnNames = { "_id", "schoolId", "displayName",
					"shortName", "active" };
			Cursor cursor = db.query("school_campus", columnNames, " active=?",
					new String[] { "1" }, null, null, null);
			cursor.moveToFirst();
			if (cursor.getCount() != 0) {
				while (!cursor.isAfterLast()) {
					int id = cursor.getInt(cursor.getColumnIndex("schoolId"));
					schoolIds.add(String.valueOf(id));
					cursor.moveToNext();
				}
			}
			cursor.close();
			db.close();
		} catch (Exception exception) {
			if (db != null)
				db.close();
		}
		return schoolIds;
	}
	
	public static BasicNameValuePair getSchoolFeedParms(Context context,String moduleId) {
		// With saved schools, the module's sid "999" rows are first written from school_campus
		// when none exist or their count differs from the active school count. The catids whose
		// InActive is "1" are then joined. Rows 12 and 34 give schools=12,34; no such rows give
		// null. Without saved schools the parameter is schools=0.
		if (ApplicationController.isSchoolsSaved) {
			List<String> savedCatIds = getSavedCategories(context,moduleId);
			SchoolDataReader dataReader = new SchoolDataReader(context);
			// cache the saved schools when none or not all of them are stored for this module
			if((savedCatIds == null) || (dataReader.getSchoolList().size() != savedCatIds.size())){
				List<String> ids =  new ArrayList<String>();;
				for (School school : dataReader.getSchoolList()) {
					cacheCategoryList(context, moduleId, "999",
							"" + school.getSchoolID(), school.getDisplayName(),"1");
					ids.add(""+school.getSchoolID());
				}
			}
			
			List<String> schoolIdsList = readCategoryfromCache(context, moduleId, "999","1");

			if (!schoolIdsList.isEmpty())
				return new BasicNameValuePair("schools", TextUtils.join(",",
						schoolIdsList));
			else
				return null;
		}
		return new BasicNameValuePair("schools", "0");
	}
	
	/**
	 * Joins the catids of the module's rows with InActive "0": catids 5 and 7 build "5,7," and the
	 * last comma is cut, giving "5,7". Returns null when no row matches or the query fails.
	 */
	public static String getActiveCategorisId(Context context,String mid){
		DatabaseHelper DBHelper = new DatabaseHelper(context);
		SQLiteDatabase db = null;
		try {
			db = DBHelper.getWritableDatabase();
			String[] columnNames = null;
			Cursor cursor = db.query("district_categories", columnNames, " mid=? and InActive=?",
					new String[] {mid ,"0"},null, null, null);
			if (cursor.getCount() > 0) {
				String catIds ="";
				while (cursor.moveToNext()) {
					String catid = cursor.getString(cursor.getColumnIndex("catid"));
					catIds += catid+",";
				}
				cursor.close();
				db.close();
				catIds = catIds.substring(0, catIds.length()-1);
				return catIds;
			}
		}
		catch (Exception exception) {
			if (db != null)
				db.close();
		}
		return null;		
	}
	
	/**
	 * Same joining as above, over every row of the module that has a catid.
	 */
	public static String getAllCategorisId(Context context,String mid){
		DatabaseHelper DBHelper = new DatabaseHelper(context);
		SQLiteDatabase db = null;
		try {
			db = DBHelper.getWritableDatabase();
			String[] columnNames = null;
			Cursor cursor = db.query("district_categories", columnNames, " mid=? and catid not null",
					new String[] {mid },null, null, null);
			if (cursor.getCount() > 0) {
				String catIds ="";
				while (cursor.moveToNext()) {
					String catid = cursor.getString(cursor.getColumnIndex("catid"));
					catIds += catid+",";
				}
				cursor.close();
				db.close();
				catIds = catIds.substring(0, catIds.length()-1);
				return catIds;
			}
		}
		catch (Exception exception) {
			if (db != null)
				db.close();
		}
		return null;		
	}
	
	/**
	 * Returns null instead of an empty list when the module has no sid "999" rows or the query
	 * fails, so callers must check for null.
	 */
	public static List<String> getSavedCategories(Context context,String mid){
		List<String> catIds = new ArrayList<String>();
		DatabaseHelper DBHelper = new DatabaseHelper(context);
		SQLiteDatabase db = null;
		try {
			db = DBHelper.getWritableDatabase();
			String[] columnNames = null;
			Cursor cursor = db.query("district_categories", columnNames, " mid=? and sid=?",
					new String[] {mid,"999" },null, null, null);
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					String catid = cursor.getString(cursor.getColumnIndex("catid"));
					catIds.add(catid);
				}
				cursor.close();
				db.close();
				return catIds;
			}
		}
		catch (Exception exception) {
			if (db != null)
				db.close();
		}
		return null;		
	}

	public static void cacheCategoryList(Context context,String mid, String sid, String catId,
			String catName) {
		// Defaults the stored InActive value to "0".
		cacheCategoryList(context, mid, sid, catId, catName,"0");		
	}
	
	public static void cacheCategoryList(Context context,String mid, String sid, String catId,
			String catName,String active) {
		// A null name is stored as an empty string. CONFLICT_REPLACE makes a row that clashes with
		// a unique constraint of the table replace the old one.
		SQLiteDatabase dB = new DatabaseHelper(context).getWritableDatabase();
		if (catName == null) {
			catName = "";
		}
		ContentValues baseValue = new ContentValues();
		baseValue.put("mid", mid);
		baseValue.put("sid", sid);
		baseValue.put("InActive", active);
		baseValue.put("catid", catId);
		baseValue.put("catname", catName);		
		Long i = dB.insertWithOnConflict("district_categories", null, baseValue,
				SQLiteDatabase.CONFLICT_REPLACE);
		Log.w(TAG, "Insert result: " + i);
		dB.close();

	}

	/**
	 * With a sid, matching rows are kept and their InActive set to "1"; with a null sid, every row
	 * of the module is deleted. Errors are only logged.
	 */
	public static void clearDB(Context context, String sid,String mid) {
		SQLiteDatabase dB;
		try {
			dB = new DatabaseHelper(context).getWritableDatabase();
			if (sid != null) {
				String where = " mid=? and sid=?";
				String[] whereArgs = new String[] { mid ,sid};
				ContentValues values = new ContentValues();
				values.put("mid", mid);
				values.put("sid", sid);
				values.put("InActive", "1");
				dB.update("district_categories", values, where, whereArgs);
			} else {
				dB.delete("district_categories", " mid=?", new String[] {mid});
			}
			dB.close();
		} catch (Exception ex) {
			Log.e(TAG, "Exception at clearDB");
		}
	}

	/**
	 * Returns null, not an empty list, when no active category exists or the query fails.
	 */
	public static List<DistrictCategory> getDistrictCategory(Context context) {
		DatabaseHelper DBHelper = new DatabaseHelper(context);
		List<DistrictCategory> dCategories = null;
		try {
			SQLiteDatabase db = DBHelper.getReadableDatabase();
			String[] columnNames = null;
			Cursor cursor = db.query("categories", columnNames,
					" active=?", new String[] { "1" }, null, null, null);
			cursor.moveToFirst();
			if (cursor.getCount() != 0) {
				dCategories = new ArrayList<DistrictCategory>();
				while (!cursor.isAfterLast()) {
					DistrictCategory dCategory = new DistrictCategory();
					dCategory.setCatId(cursor.getInt(cursor
							.getColumnIndex("categoryId")));
					dCategory.setCatName(cursor.getString(cursor
							.getColumnIndex("categoryName")));
					dCategory.setActive(cursor.getInt(cursor
							.getColumnIndex("active")));
					dCategories.add(dCategory);
					cursor.moveToNext();
				}
			}
		} catch (Exception dbException) {
			Log.e(TAG, dbException.getMessage());
		}

		return dCategories;
	}

	public static List<String> readCategoryfromCache(Context context,String mid,
			String sid, String isActive) {
		List<String> savedCategories = new ArrayList<String>();
		DatabaseHelper DBHelper = new DatabaseHelper(context);
		SQLiteDatabase db = null;
		try {
			db = DBHelper.getWritableDatabase();
			String[] columnNames = { "_id", "mid", "sid", "InActive", "catid" };
			Cursor cursor = null;
			// Three filters: a module alone matches module and flag; a module with sid adds the
			// sid; a null module returns every row with the flag ignored. Results are ordered by
			// sid and the list is never null.
			if (mid != null && sid == null)
				cursor = db.query("district_categories", columnNames,
						" mid=? and InActive=?", new String[] { mid, isActive },
						null, null, "sid");
			else if (mid != null && sid != null)
				cursor = db.query("district_categories", columnNames,
						" mid=? and sid=? and InActive=?",
						new String[] { mid, sid, isActive }, null, null, "sid");
			else
				cursor = db.query("district_categories", columnNames, null, null,
						null, null, "sid");
			cursor.moveToFirst();
			if (cursor.getCount() != 0) {
				while (!cursor.isAfterLast()) {
					savedCategories.add(cursor.getString(cursor
							.getColumnIndex("catid")));
					cursor.moveToNext();
				}
			}
			cursor.close();
			db.close();
			return savedCategories;
		} catch (Exception exception) {
			if (db != null)
				db.close();
		}
		return savedCategories;
	}    
	/**
	 * Deletes the module's rows from the event table through the instance's context; errors are
	 * only logged.
	 */
	public void clearEventsDB(String mid) {
        try {
        DatabaseHelper DBHelper = new DatabaseHelper(context);
        SQLiteDatabase db = DBHelper.getWritableDatabase();
        db.delete("event", "mid = ?", new String[]{mid});

            db.close();
            Log.d(TAG, "DB cleared");
        } catch (Exception ex) {
            Log.e(TAG, "Exception at clearDB");
        }
    }


}
