/*
 * Shows the news categories saved for one school and module and lets the user tick or untick them.
 * onCreate reads matching rows from the district_categories table into accounts, and the adapter
 * shows a checkmark for each row whose InActive flag is not 1. Taps flip the flag in memory only;
 * update rewrites the rows for this school and module when either back path is taken. The forward
 * "Clear" button saves every category as inactive at once and redraws the list. Nothing is
 * downloaded, so retreiveFeed and onFeedRetrevied do nothing.
 */
package com.talredex.Mirivex.XCampusNews.Activity;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Mirivex.District.Activity.SchoolDataReader;
import com.talredex.Mirivex.NewsFeedParser.Model.NewsCategory;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.DatabaseHelper;
import com.talredex.Mirivex.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class CampusNewsCategoryActivity extends BaseRetrieveListActivity {

	private String title;
	private int moduleID;
	/**
	 * In-memory category list backing the adapter; its InActive flags are what update writes back.
	 */
	List<NewsCategory> accounts;
	private CategoryAdpater adapter;
	int padding;
	DatabaseHelper dbHelper;
	int schoolId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		moduleID = getIntent().getIntExtra("ModuleID", ActivityPicker.CAMPUS_NEWS);
		title = getIntent().getStringExtra("Title");
		// School id used with moduleID to select and rewrite category rows; defaults to 0 when the
		// intent has no "sid".
		schoolId = getIntent().getIntExtra("sid", 0);
		dbHelper = new DatabaseHelper(context);
		padding = Utils.dipConverter(context, 2f);
		if (title == null)
			setActivityTitle(getResources().getString(R.string.categories));
		else
			setActivityTitle(title);
		getSavedCategories();
		// accounts is never null here because getSavedCategories assigns it before its try block;
		// "Clear" is offered only when at least one category exists.
		if (!accounts.isEmpty()) {
			forwardTextView.setVisibility(View.VISIBLE);
			forwardTextView.setText("Clear");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(accounts != null && !accounts.isEmpty()){
			setList();
		}else{
			// With no categories the list shows a fixed message instead of rows.
			TextView textView = (TextView) findViewById(R.id.empty);
			textView.setText("No Categories Available");
			listView.setEmptyView(textView);
		}
	}

	@Override
	protected void retreiveFeed() {

	}

	@Override
	public void onFeedRetrevied(int responseCode) {

	}

	@Override
	protected void onBackButtonPressed(View view) {
		super.onBackButtonPressed(view);
		// Saving after super persists the toggles made on this screen; the system back key does
		// the same below.
		update();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		update();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The tapped row is redrawn in place instead of through the adapter: the checkbox
		// background is reset and the image cleared, then a checkmark is added only when the
		// category turns active.
		ImageView imageView = (ImageView) v.findViewById(R.id.ui_curvedlist_icon);
		Drawable selDrawable = context.getResources().getDrawable(R.drawable.dis_checkbox);
		imageView.setBackgroundDrawable(ApplicationController.isXXHighResolution ? Utils.resizeToXXhdpi(context, selDrawable) : selDrawable);
		imageView.setPadding(padding, padding, padding, padding);
		NewsCategory category = (NewsCategory) v.getTag();
		imageView.setImageDrawable(null);
		// InActive 1 becomes 0 and shows the checkmark; any other value becomes 1 and leaves the
		// image empty. Both the tag and the list entry are set so update sees the change.
		if (category.getInActive() == 1) {
			category.setInActive(0);
			accounts.get(position).setInActive(0);
			Drawable selDrawable1 = context.getResources().getDrawable(R.drawable.checkmark);
			imageView
					.setImageDrawable(ApplicationController.isXXHighResolution ? Utils.resizeToXXhdpi(context, selDrawable1) : selDrawable1);
		} else {
			accounts.get(position).setInActive(1);
			category.setInActive(1);
		}
	}

	@Override
	protected void setList() {
		// The adapter is built on accounts, so flags changed later show after
		// notifyDataSetChanged.
		adapter = new CategoryAdpater(this, R.layout.ui_curvedlist_row, accounts);
		listView.setAdapter(adapter);
		progressBar.setVisibility(View.INVISIBLE);
		listView.setVisibility(View.VISIBLE);
		listView.requestFocus();
		setListPositon();
	}

	private class CategoryAdpater extends ArrayAdapter<NewsCategory> {

		private int textViewResourceId;

		public CategoryAdpater(Context context, int textViewResourceId, List<NewsCategory> categories) {
			super(context, textViewResourceId, categories);
			this.textViewResourceId = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every view property below is set on each call to avoid showing
			// a previous item's state.
			View v = convertView;
			if (v == null) {
				LayoutInflater vi;
				vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(textViewResourceId, null);
			}
			ImageView imageView = (ImageView) v.findViewById(R.id.ui_curvedlist_icon);
			Drawable selDrawable = context.getResources().getDrawable(R.drawable.dis_checkbox);
			imageView.setBackgroundDrawable(ApplicationController.isXXHighResolution ? Utils.resizeToXXhdpi(context, selDrawable) : selDrawable);
			imageView.setPadding(padding, padding, padding, padding);
			NewsCategory category = getItem(position);
			// Same rule as the click handler: InActive 1 shows no checkmark, anything else shows
			// one.
			if (category.getInActive()== 1){
				imageView.setImageDrawable(null);
			}else {
				Drawable selDrawable1 = context.getResources().getDrawable(R.drawable.checkmark);
				imageView
						.setImageDrawable(ApplicationController.isXXHighResolution ? Utils.resizeToXXhdpi(context, selDrawable1) : selDrawable1);
			}
			TextView textView = (TextView) v.findViewById(R.id.ui_curvedlist_title);
			textView.setText(getItem(position).getName());
			textView.setTextColor(Color.BLACK);
			textView.setTypeface(null, Typeface.BOLD);
			ImageView arrow = (ImageView) v.findViewById(R.id.ui_curvedlist_arrowimage);
			arrow.setVisibility(View.INVISIBLE);
			v.setBackgroundDrawable(null);
			// onListItemClick reads the category back from this tag.
			v.setTag(getItem(position));
			return v;
		}
	}

	@Override
	protected void onForwardButtonPressed(View view) {
		super.onForwardButtonPressed(view);
		// clearDB takes the school id before the module id, while cacheCategoryList takes the
		// module id first. All rows for this school and module are deleted and re-inserted with
		// InActive "1".
		SchoolDataReader.clearDB(context, String.valueOf(schoolId), String.valueOf(moduleID));
		for(NewsCategory category : accounts){
			SchoolDataReader.cacheCategoryList(context, "" + moduleID, "" + schoolId, category.getId(), category.getName(), "1");
			// The in-memory flag is set too, so the redraw below shows every row unticked.
			category.setInActive(1);
		}
		adapter.notifyDataSetChanged();
	}

	private void update() {
		// Rows are deleted and rewritten rather than updated, with each category's current
		// InActive value.
		SchoolDataReader.clearDB(context, "" + schoolId, "" + moduleID);
		for(NewsCategory category : accounts){
			SchoolDataReader.cacheCategoryList(context, "" + moduleID, "" + schoolId, category.getId(), category.getName(), "" + category.getInActive());
		}
	}

	private void getSavedCategories() {
		DatabaseHelper sql = new DatabaseHelper(context);
		accounts = new ArrayList<NewsCategory>();
		SQLiteDatabase sqldb = null;
		try {
			sqldb = sql.getWritableDatabase();
			// Selects rows whose mid and sid match this screen; catid, catname, sid and InActive
			// fill each NewsCategory.
			Cursor db = sqldb.query("district_categories", null, " mid=? and sid=?", new String[] { "" + moduleID,
					"" + schoolId }, null, null, null);
			if (db.getCount() != 0) {
				while (db.moveToNext()) {
					NewsCategory category = new NewsCategory();
					category.setId(db.getString(db.getColumnIndex("catid")));
					category.setName(db.getString(db.getColumnIndex("catname")));
					category.setSchoolid(db.getString(db.getColumnIndex("sid")));
					category.setInActive(db.getInt(db.getColumnIndex("InActive")));
					accounts.add(category);
				}
			}
			db.close();
			sqldb.close();
		} catch (Exception e) {
			// An exception leaves accounts holding whatever rows were read before it, possibly
			// none.
			if(sqldb != null)
				sqldb.close();
		}
	}
}
