/*
 * Shows the district feed's schools as a two-section checklist: the schools saved for this module
 * first, then every other feed school sorted by name. On each resume the feed is downloaded only
 * when the parser holds no schools. The callback onFeedRetrevied then has getListData split the
 * schools against the module's district_categories rows stored under sid "999", and setList
 * rebuilds the adapter. Tapping a row flips its active flag, writes the school to school_campus
 * and, for a school in the lower section, moves it into the saved list. The clear button and the
 * back button rewrite the module's rows from savedSchools.
 */
package com.talredex.Mirivex.District.Activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Mirivex.District.Model.School;
import com.talredex.Mirivex.District.Parser.SchoolFeedParser;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.DatabaseHelper;
import com.talredex.Mirivex.Utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

public class SchoolCategoryListActivity extends BaseRetrieveListActivity {

	private static String TAG = "SchoolCategoryListActivity";

	private int moduleID;
	/**
	 * List position of the second header, always the saved count plus one; rows after it are
	 * unsaved schools. The adapter constructor reads it.
	 */
	private int sectionIndex = 0;
	private String defaultSchoolID = "999";// sid under which the saved schools are stored
	private List<School> savedSchools;
	private List<School> unSavedSchools;
	private SchoolFeedParser schoolFeed = new SchoolFeedParser();
	SavedSchoolListAdapter adapter;
	/**
	 * Scroll state of the list, captured before a tap rebuilds the adapter so setList can put the
	 * user back where they were.
	 */
	Parcelable state;
	List<School> adapterList;
	/**
	 * Two density-independent pixels converted once, used as icon padding in both the click
	 * handler and the adapter.
	 */
	int UNIT_2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UNIT_2 = Utils.dipConverter(context, 2);
		moduleID = getIntent().getIntExtra("ModuleID", 16);
		forwardTextView.setVisibility(View.VISIBLE);
		forwardTextView.setText(getResources().getString(R.string.clear));
		setActivityTitle(getResources().getString(R.string.schools));

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back re-splits the lists from the database even when the
		// feed is already cached.
		retreiveFeed();
	}

	@Override
	protected void retreiveFeed() {
		progressBar.setVisibility(View.VISIBLE);
		// When the parser already holds schools nothing is downloaded; the callback is called
		// directly with 200 so both cases build the list the same way.
		if (schoolFeed.getSchools().isEmpty()) {
			String nakedUrl = context.getResources().getString(
					R.string.districtSchoolFeed)
					+ "?";
			List<NameValuePair> queryParms = new ArrayList<NameValuePair>();
			queryParms.add(new BasicNameValuePair("i", context.getResources()
					.getString(R.string.instanceName)));
			String feedUrl = Utils.buildFeedUrl(nakedUrl, queryParms);
			DownloadOrRetreiveTask downloadTask = new DownloadOrRetreiveTask(
					context, "Schools", null, feedUrl, schoolFeed, true, this);
			downloadTask.execute();
		} else
			onFeedRetrevied(200);
	}

	@Override
	public void onFeedRetrevied(int responseCode) {
		progressBar.setVisibility(View.GONE);
		// A non-200 code, or a 200 with no schools, shows dialog 0 and leaves any existing list as
		// it was.
		if (responseCode == 200) {
			if (!schoolFeed.getSchools().isEmpty()) {
				getListData();
				setList();
			} else {
				showDialog(0);
			}
		} else {
			showDialog(0);
		}

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The icon is reset to an empty checkbox at once; setList at the end rebuilds every row
		// from the new flags in any case.
		ImageView imv = (ImageView) v
				.findViewById(R.id.ui_curvedlist_icon);
		imv.setBackgroundDrawable(context
				.getResources().getDrawable(
						R.drawable.dis_checkbox));
		imv.setPadding(UNIT_2, UNIT_2, UNIT_2, UNIT_2);
		imv.setImageDrawable(null);
		School school = (School) v.getTag();
		// Layout is header at 0, saved schools at 1..n, second header at n+1, unsaved schools
		// after it. With 2 saved schools sectionIndex is 3, so a tap at 4 is the first unsaved
		// school. Header rows are disabled by the adapter and never reach here.
		if(position > sectionIndex)
		unSavedSchools.remove(school);
		
		if (school.isActive() ==1) {
			school.setActive(0);
		} else {
			school.setActive(1);
		}
		
		// The insert uses CONFLICT_IGNORE, so when the row clashes with a unique constraint of
		// school_campus the stored active value stays as it was and -1 is logged.
		AddNewSchool(school);
		if(position > sectionIndex){
		// Only a tap in the lower section moves the school to My Schools and shows the
		// confirmation; a saved school just toggles its check mark and stays put.
		savedSchools.add(school);
		
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder((this));
		alertBuilder
				.setTitle(school.getDisplayName())
				.setMessage("Has been added to My Schools.")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog alert = alertBuilder.create();
		alert.show();
		}
		// Taken before setList replaces the adapter; setList restores it after attaching the new
		// one.
		state = l.onSaveInstanceState();
		setList();
	}

	/**
	 * Stores the school's id, names and current active flag, then calls Utils.isSchoolConfigured
	 * before the database is closed.
	 */
	private void AddNewSchool(School school) {
		DatabaseHelper DBHelper = new DatabaseHelper(context);
		SQLiteDatabase db = DBHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("schoolId", school.getSchoolID());
		values.put("displayName", school.getDisplayName());
		values.put("shortName", school.getshortName());
		values.put("active", school.isActive());
		long saveResult = db.insertWithOnConflict("school_campus",
				null, values, SQLiteDatabase.CONFLICT_IGNORE);
		Log.i(TAG, "saved school:" + school.getDisplayName() + " :" + saveResult);
		Utils.isSchoolConfigured(context);
		db.close();

	}

	/**
	 * The saved list comes from the database; the unsaved list is a copy of the parser's static
	 * map minus the saved ids. Removing from the copy leaves the parser's map intact, but its
	 * values are the parser's own School objects, so toggling one later changes it there too.
	 */
	private void getListData() {
		LinkedHashMap<Integer, School> savedSchoolsMap = getSavedSchoolsByModule();
		savedSchools = new ArrayList<School>(savedSchoolsMap.values());
		// Remove the saved schools from the all schools list
		LinkedHashMap<Integer, School> unsavedSchoolsMap = new LinkedHashMap<Integer, School>();
		unsavedSchoolsMap.putAll(SchoolFeedParser.getSchoolMap());

		for (School savedSchool : savedSchools) {
			if (unsavedSchoolsMap.containsKey(savedSchool.getSchoolID()))
				unsavedSchoolsMap.remove(savedSchool.getSchoolID());
		}
		unSavedSchools = new ArrayList<School>(unsavedSchoolsMap.values());
		
		synchronized (unSavedSchools) {
			// Sorted by display name with String.compareTo, so capitals sort before lowercase.
			Collections.sort(unSavedSchools, new Comparator<School>() {
				public int compare(School s1, School s2) {
					return s1.getDisplayName().compareTo(s2.getDisplayName());
				}
			});
		}
	}

	@Override
	protected void onForwardButtonPressed(View v) {
		super.onForwardButtonPressed(v);
		if (savedSchools == null)
			return;
		// Set all saved schools to be unselected (inactive state)
		SchoolDataReader.clearDB(context, null, String.valueOf(moduleID));
		for (School school : savedSchools) {
			SchoolDataReader.cacheCategoryList(context, "" + moduleID,
					defaultSchoolID, "" + school.getSchoolID(),
					school.getDisplayName(),"0");
			school.setActive(0);
		}
		
		setList();
	}

	@Override
	protected void onBackButtonPressed(View v) {
		super.onBackButtonPressed(v);
		// Saves the current flags on leaving, since taps alone change school_campus but not
		// district_categories.
		updateCategories();

	}

	/**
	 * Reads the module's rows under sid "999", keyed by catid. The InActive column is read into
	 * the active flag, the same value updateCategories and the clear button write into it. On an
	 * exception the map holds whatever was read before the failure.
	 */
	private LinkedHashMap<Integer, School> getSavedSchoolsByModule() {
		DatabaseHelper DBHelper = new DatabaseHelper(context);
		LinkedHashMap<Integer, School> eventMap = new LinkedHashMap<Integer, School>();
		SQLiteDatabase db = null;
		try {
			db = DBHelper.getWritableDatabase();
			String[] columnNames = null;

			Cursor cursor = db.query("district_categories", columnNames, " mid=? and sid=?",
					new String[] { "" + moduleID  ,""+defaultSchoolID},null, null, "sid");
			if (cursor.getCount() != 0) {
				while (cursor.moveToNext()) {
					School school = new School();
					school.setSchooldID(cursor.getInt(cursor
							.getColumnIndex("catid")));
					school.setDisplayName(cursor.getString(cursor
							.getColumnIndex("catname")));
					school.setActive(cursor.getInt(cursor
							.getColumnIndex("InActive")));
					eventMap.put(school.getSchoolID(), school);
				}
			}
			cursor.close();
			db.close();
		} catch (Exception exception) {
			if (db != null)
				db.close();
		}
		return eventMap;
	}

	/**
	 * The delete runs before the null check, so if the list was never loaded the module's rows are
	 * removed and nothing is written back. Otherwise each saved school is re-inserted with its
	 * current flag as "1" or "0".
	 */
	private void updateCategories() {
		SchoolDataReader.clearDB(context, null, "" + moduleID);
		if (savedSchools == null)
			return;
		for (School school : savedSchools) {
			SchoolDataReader.cacheCategoryList(context, "" + moduleID,
					defaultSchoolID, "" + school.getSchoolID(),
					school.getDisplayName(),""+school.isActive());

		}
	}

	@Override
	protected void setList() {
		adapterList = new ArrayList<School>();
		adapterList.addAll(savedSchools);
		adapterList.addAll(unSavedSchools);
		// header of the unsaved schools follows the first header and the saved schools
		sectionIndex = savedSchools.size() + 1;
		adapter = new SavedSchoolListAdapter(context, R.layout.ui_curvedlist_row, adapterList);
		listView.setAdapter(adapter);
		listView.setVisibility(View.VISIBLE);
		adapter.notifyDataSetChanged();
		if (state != null)
			listView.onRestoreInstanceState(state);
	}

	/**
	 * Lays two header rows over the flat school list; headerInsertionPoints maps list positions to
	 * header titles, and every other position maps to a school.
	 */
	private class SavedSchoolListAdapter extends BaseAdapter {
		public static final int TYPE_SECTION = 0;
		public static final int TYPE_TEXT = 1;
		List<School> schools;
		LinkedHashMap<Integer, String> headerInsertionPoints = new LinkedHashMap<Integer, String>();
		int resource;
		

		public SavedSchoolListAdapter(Context context, int resource,
				List<School> schools) {
			this.schools = schools;
			this.resource = resource;
			headerInsertionPoints
					.put(0,
							getResources().getString(
									R.string.district_section_my_schools));
			headerInsertionPoints
					.put(sectionIndex ,
							getResources().getString(
									R.string.district_section_add_more));
		}
		
		@Override
		public int getCount() {
			// Always two headers, as sectionIndex is at least 1 and never collides with 0. With 2
			// saved and 5 unsaved schools the list has 9 rows.
			return schools.size() + headerInsertionPoints.size();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			if (headerInsertionPoints == null)
				return true;
			// Header positions report disabled, so the ListView does not deliver clicks for them.
			return !headerInsertionPoints.containsKey(position);
		}

		@Override
		public Object getItem(int position) {
			if (headerInsertionPoints != null
					&& headerInsertionPoints.containsKey(position)) {
				return headerInsertionPoints.get(position).toString();
			}
			// Counts the headers before the position to find the school index. With 2 saved
			// schools the headers sit at 0 and 3; position 5 has two headers before it, giving
			// index 3, the first unsaved school.
			int countHeader = 0;
			for (int i = 0; i < position; i++) {
				if (headerInsertionPoints != null
						&& headerInsertionPoints.containsKey(i))
					countHeader++;
			}

			int index = (position - countHeader);
			School item = null;
			if (index < schools.size()) {
				item = schools.get(index);
			}

			return item;

		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			if (headerInsertionPoints != null
					&& headerInsertionPoints.containsKey(position))
				return TYPE_SECTION;
			return TYPE_TEXT;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			switch (type) {
			case TYPE_SECTION:
				// Views are recycled per type because getViewTypeCount is 2, so a header's
				// convertView is always a header layout.
				LayoutInflater inflatr = (LayoutInflater) getApplicationContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				if (convertView == null) {
					convertView = inflatr.inflate(
							R.layout.directory_common_listheader, null);
				}
				TextView txtHeader = (TextView) convertView
						.findViewById(R.id.directory_listheader_header);
				if (txtHeader != null) {
					txtHeader.setText(getItem(position).toString());
					int s_padding = Utils.dipConverter(context, 3);
					int b_padding = Utils.dipConverter(context, 5);
					txtHeader.setPadding(0, s_padding, 0, s_padding);
					txtHeader.setTypeface(null, Typeface.BOLD);
					txtHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);

				}
				convertView.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.school_list_divider));
				break;
			case TYPE_TEXT:
				if (convertView == null) {
					LayoutInflater inflater = (LayoutInflater) context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(resource, null);
				}

				School item = (School) getItem(position);

				ImageView icon = (ImageView) convertView
						.findViewById(R.id.ui_curvedlist_icon);

				Drawable drawable = context.getResources().getDrawable(
						R.drawable.dis_checkbox);
				if (ApplicationController.isXXHighResolution)
					icon.setBackgroundDrawable(Utils.resizeToXXhdpi(context,
							drawable));
				else
					icon.setBackgroundDrawable(drawable);
				icon.setPadding(UNIT_2, UNIT_2, UNIT_2, UNIT_2);
				// The image is cleared before the check mark is set so a recycled row does not
				// keep the mark of the school it showed before.
				icon.setImageDrawable(null);
				
				if (item.isActive() == 1) {
					Drawable drawable2 = context.getResources().getDrawable(
							R.drawable.checkmark);
					if (ApplicationController.isXXHighResolution)
						icon.setImageDrawable(Utils.resizeToXXhdpi(context,
								drawable2));
					else
						icon.setImageDrawable(drawable2);

				}

				TextView title = (TextView) convertView
						.findViewById(R.id.ui_curvedlist_title);
				title.setText(item.getDisplayName());
				title.setTextColor(Color.BLACK);
				title.setSingleLine(true);
				title.setEllipsize(TextUtils.TruncateAt.END);
				title.setPadding(Utils.dipConverter(context, 8), 0, 0, 0);
				ImageView ima = (ImageView) convertView
						.findViewById(R.id.ui_curvedlist_arrowimage);
				ima.setVisibility(View.INVISIBLE);
				// onListItemClick reads the School back from this tag.
				convertView.setTag(item);
				convertView.setBackgroundDrawable(null);
				break;
			}
			return convertView;
		}
	}

}
