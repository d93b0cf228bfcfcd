/*
 * Lets the user choose which event categories of one module and school are shown, using the
 * district_categories table. onCreate reads the module, school and navigation extras and loads the
 * rows into categories, which onResume hands to CategoryAdpater. A row shows a checkmark when its
 * InActive flag is 0, and a tap flips that flag in memory only. Going back writes the list to the
 * cache through SchoolDataReader, while the forward (clear) button writes every category as
 * inactive. When only one school is present, going back also starts Calendar with the checked
 * category ids.
 */
package com.talredex.Mirivex.Calendar.Activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Calendar.Model.Category;
import com.talredex.Mirivex.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Mirivex.District.Activity.SchoolDataReader;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.DatabaseHelper;
import com.talredex.Mirivex.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class EventCategoryActivity extends BaseRetrieveListActivity {

	/**
	 * Picks the Calendar tab in onBackCall: 1 and 2 select those tabs, and 0 or any other value
	 * selects tab 0.
	 */
	private int incomingActivity;
	private int moduleID;
	private String param;
	/**
	 * Filled by getSavedCategories; the same Category objects back the adapter and are written to
	 * the cache on back or clear.
	 */
	List<Category> categories;
	private String title;
	int schoolId;
	/**
	 * When true, leaving this screen also starts Calendar through onBackCall.
	 */
	private boolean isOneschoolpresent = false;
	DatabaseHelper dbHelper;
	/**
	 * Two density-independent pixels converted to pixels, used as padding around each row's check
	 * icon.
	 */
	int UNIT_2;
	private CategoryAdpater adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		incomingActivity = getIntent().getIntExtra("incomingActivity", 0);
		param = getIntent().getStringExtra("Param");
		moduleID = getIntent().getIntExtra("ModuleID", ActivityPicker.CALENDAR);
		title = getIntent().getStringExtra("Title");
		schoolId = getIntent().getIntExtra("sid", 0);
		isOneschoolpresent = getIntent().getBooleanExtra("isOneSchoolPresent",
				false);
		dbHelper = new DatabaseHelper(context);
		UNIT_2 = Utils.dipConverter(context, 2);

		if (title == null) {
			setActivityTitle(getResources().getString(R.string.categories));
		} else {
			setActivityTitle(title);
		}

		// getSavedCategories always assigns a list, even when the query fails, so the emptiness
		// check can run; the clear action appears only when there is something to clear.
		getSavedCategories();

		if (!categories.isEmpty()) {
			forwardTextView.setVisibility(View.VISIBLE);
			forwardTextView.setText(getResources().getString(R.string.clear));
		}

	}

	private void getSavedCategories() {

		DatabaseHelper dbHelper = new DatabaseHelper(context);
		// Created before the query so that a failing query leaves an empty list rather than null.
		categories = new ArrayList<Category>();
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			// Reads only the rows for this module (mid) and school (sid), with both ids passed as
			// strings.
			Cursor cursor = db.query("district_categories",
					null, " mid=? and sid=?", new String[] { "" + moduleID,
							"" + schoolId }, null, null, null);
			if (cursor.getCount() != 0) {
				while (cursor.moveToNext()) {
					Category cat = new Category();
					cat.setId(cursor.getString(cursor
							.getColumnIndex("catid")));
					cat.setSchoolid(cursor.getString(cursor
							.getColumnIndex("sid")));
					cat.setName(cursor.getString(cursor
							.getColumnIndex("catname")));
					// In this list InActive 1 means unchecked and 0 means checked, as getView
					// shows.
					cat.setInActive(cursor.getInt(cursor
							.getColumnIndex("InActive")));
					categories.add(cat);
				}

			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			if (db != null) {
				db.close();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// An empty list skips setList, so no adapter is created.
		if (categories != null && !categories.isEmpty()) {
			setList();
		}
	}

	@Override
	protected void onBackButtonPressed(View view) {
		super.onBackButtonPressed(view);
		// The choices are saved before onBackCall, which reads them back from the cache.
		update();
		if (isOneschoolpresent) {
			onBackCall();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		update();
		if (isOneschoolpresent) {
			onBackCall();
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Redraws the tapped row's icon in place rather than through the adapter: the box
		// background is set again, and the checkmark is added only when the category becomes
		// active.
		ImageView checkImg = (ImageView) v.findViewById(R.id.ui_curvedlist_icon);
		Drawable checkModuleImage = context.getResources().getDrawable(
				R.drawable.dis_checkbox);
		Drawable checkboxDrawable = ((ApplicationController.isXXHighResolution) ? Utils
				.resizeToXXhdpi(context, checkModuleImage) : checkModuleImage);
		checkImg.setBackgroundDrawable(checkboxDrawable);

		checkImg.setPadding(UNIT_2, UNIT_2, UNIT_2, UNIT_2);
		checkImg.setImageDrawable(null);
		Category category = (Category) v.getTag();

		checkImg.setImageDrawable(null);
		// This toggles the flag: a row with InActive 1 becomes 0 and gains the checkmark, and a
		// row with 0 becomes 1 and keeps the empty image set above.
		if (category.getInActive() == 1) {

			category.setInActive(0);
			categories.get(position).setInActive(0);

			Drawable checkModuleImage1 = context.getResources().getDrawable(
					R.drawable.checkmark);
			Drawable activeModule = ((ApplicationController.isXXHighResolution) ? Utils
					.resizeToXXhdpi(context, checkModuleImage1)
					: checkModuleImage1);
			checkImg.setImageDrawable(activeModule);
		} else {
			categories.get(position).setInActive(1);
			category.setInActive(1);

		}

	}

	@Override
	protected void setList() {

		// Rebuilt on each resume from the current categories list, so toggles made before a pause
		// are kept.
		adapter = new CategoryAdpater(this, R.layout.ui_curvedlist_row,
				categories);
		listView.setAdapter(adapter);
		progressBar.setVisibility(View.INVISIBLE);
		listView.setVisibility(View.VISIBLE);
		listView.requestFocus();

		setListPositon();
	}

	private void update() {

		// Replaces this school's and module's cached categories. The old rows are cleared first,
		// then every category is written with its current InActive flag, including rows the user
		// did not change.
		SchoolDataReader.clearDB(context, "" + schoolId, "" + moduleID);
		for (Category cat : categories) {
			SchoolDataReader.cacheCategoryList(context, "" + moduleID,
					cat.getSchoolid(), cat.getId(), cat.getName(),
					cat.getInActive() + "");
		}

	}

	/**
	 * Draws each Category as a row with a checkbox background, a checkmark when InActive is 0, its
	 * name in bold black, and the forward arrow hidden.
	 */
	private class CategoryAdpater extends ArrayAdapter<Category> {
		private int textViewResourceId;

		public CategoryAdpater(Context context, int textViewResourceId,
				List<Category> objects) {
			super(context, textViewResourceId, objects);
			this.textViewResourceId = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertview, ViewGroup parent) {
			View view = convertview;
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(textViewResourceId, null);
			}
			ImageView checkImg = (ImageView) view.findViewById(R.id.ui_curvedlist_icon);
			Drawable checkModuleImage = context.getResources().getDrawable(
					R.drawable.dis_checkbox);
			Drawable checkboxDrawable = ((ApplicationController.isXXHighResolution) ? Utils
					.resizeToXXhdpi(context, checkModuleImage)
					: checkModuleImage);
			checkImg.setBackgroundDrawable(checkboxDrawable);

			checkImg.setPadding(UNIT_2, UNIT_2, UNIT_2, UNIT_2);

			Category data = getItem(position);
			if (data.getInActive() == 1) {
				checkImg.setImageDrawable(null);

			} else {

				Drawable checkModuleImage1 = context.getResources()
						.getDrawable(R.drawable.checkmark);
				Drawable activeModule = ((ApplicationController.isXXHighResolution) ? Utils
						.resizeToXXhdpi(context, checkModuleImage1)
						: checkModuleImage1);
				checkImg.setImageDrawable(activeModule);
			}

			TextView title = (TextView) view
					.findViewById(R.id.ui_curvedlist_title);

			title.setText(getItem(position).getName());
			title.setTextColor(Color.BLACK);
			// Set Font Bold
			title.setTypeface(null, Typeface.BOLD);

			ImageView forward = (ImageView) view
					.findViewById(R.id.ui_curvedlist_arrowimage);
			forward.setVisibility(View.INVISIBLE);

			view.setBackgroundDrawable(null);

			// onListItemClick reads the Category back from this tag.
			view.setTag(getItem(position));

			return view;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onForwardButtonPressed(View view) {
		super.onForwardButtonPressed(view);
		// Clear marks every category inactive in both the cache and memory, then redraws the list
		// so all checkmarks disappear. Unlike update, it writes this screen's schoolId instead of
		// each category's own school id.
		SchoolDataReader.clearDB(context, String.valueOf(schoolId),
				String.valueOf(moduleID));
		for (Category cat : categories) {
			SchoolDataReader.cacheCategoryList(context, "" + moduleID, ""
					+ schoolId, cat.getId(), cat.getName(), "1");
			cat.setInActive(1);
		}
		adapter.notifyDataSetChanged();

	}

	@Override
	protected void retreiveFeed() {
	}

	@Override
	public void onFeedRetrevied(int index) {
	}

	/**
	 * Starts Calendar on the tab chosen by incomingActivity and passes the module, an "Events"
	 * title and the original Param.
	 */
	void onBackCall() {

		Intent intent;

		if (this.incomingActivity == 0) {
			intent = new Intent(this, Calendar.class);
			intent.putExtra("selTab", 0);
		} else if (this.incomingActivity == 1) {
			intent = new Intent(this, Calendar.class);
			intent.putExtra("selTab", 1);
		} else if (this.incomingActivity == 2) {
			intent = new Intent(this, Calendar.class);
			intent.putExtra("selTab", 2);
		} else
			{
			intent = new Intent(this, Calendar.class);
			intent.putExtra("selTab", 0);
		}

		intent.putExtra("ModuleID", moduleID);
		intent.putExtra("Title", "Events");
		intent.putExtra("Param", this.param);

		SchoolDataReader reader = new SchoolDataReader(context);

		// Cached events for this module are cleared before Calendar starts.
		reader.clearEventsDB(moduleID + "");

		// In a district app with at least one school, this reads the categories cached with the
		// value "0", which is the flag of checked rows. Their ids go out as one comma-separated
		// string, so ids 3 and 7 give "3,7". When none are checked, noCategory is set instead.
		if (ApplicationController.isDistrictApp) {

			List<String> sids = reader.getSchoolIds();
			if (sids != null && !sids.isEmpty()) {

				List<String> catIds = SchoolDataReader.readCategoryfromCache(
						context, "" + moduleID, null, "0");
				if (!catIds.isEmpty()) {
					intent.putExtra("categoryId", TextUtils.join(",", catIds));
				} else
					intent.putExtra("noCategory", true);
			}

		}
		startActivityForResult(intent, 0);
	}
}
