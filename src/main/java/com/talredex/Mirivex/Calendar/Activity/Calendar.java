/*
 * An activity that shows events in one of three tabbed views (list, today, month) inside a single
 * content area. It picks the first view from intent extras, resource flags and accessibility
 * state. On creation it rewrites the stored event date and time columns into the device time zone.
 * It then either shows a view at once or, for district apps with saved schools, waits for onResume
 * to load categories, whose feed listener shows the view. The fields title, param, categoryId and
 * moduleID are shared state: displayFragment copies them into each fragment's arguments, and they
 * change when the category picker returns through onActivityResult.
 */
package com.talredex.Mirivex.Calendar.Activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Calendar.Fragments.CalendarListFragment;
import com.talredex.Mirivex.Calendar.Fragments.MonthViewFragment;
import com.talredex.Mirivex.Calendar.Fragments.TodayViewFragment;
import com.talredex.Mirivex.Calendar.Model.Category;
import com.talredex.Mirivex.Calendar.Parser.CalendarCategoryFeedParser;
import com.talredex.Mirivex.Calendar.Tasks.RetrieveEvent;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.District.Activity.SchoolDataReader;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.DatabaseHelper;
import com.talredex.Mirivex.Utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class Calendar extends BaseFrameActivity implements OnClickListener {
	/**
	 * Static, so it is shared by every instance of this activity; it is passed as the
	 * incomingActivity extra when forwarding to the district category list.
	 */
	private static int lastSelectedTab = 0;
	private static final String TAG = "Calendar";

	/**
	 * Tab indices matched by the switch in displayFragment and by the selTab intent extra.
	 */
	public static final int EVENTSLIST = 0;
	public static final int TODAYVIEW = 1;
	public static final int MONTHVIEW = 2;

	/**
	 * When true, RetrieveEvent.PAGE_SIZE is set to 1 instead of 25, and the flag is forwarded to
	 * each fragment.
	 */
	private boolean redirectDetail;
	private int moduleID;
	/**
	 * Tab currently shown. displayFragment stores it so that onResume, the feed listener and
	 * onActivityResult show the same tab again.
	 */
	private int defaultfragment;
	private String title;
	private String param;
	private boolean isDistrict;
	/**
	 * Filled from the intent, saved preferences, SchoolDataReader's active ids or the picker
	 * result, and handed to fragments through their arguments.
	 */
	private String categoryId;
	private boolean isSearchEvents;
	private boolean isTodayView;
	private boolean showTabs;
	private ImageButton categoriesView;
	private CalendarListFragment listFragment;
	private Fragment todayviewFragment;
	private Fragment monthviewFragment;
	private DatabaseHelper dbHelper;
	boolean isInitalCategoryOn;
	private boolean isNoEventPopUp;
	/**
	 * These formats write the eventdate and eventtime columns. Locale.US keeps digits and AM/PM
	 * markers fixed; "hh:mm aa" gives 12-hour text such as "03:05 PM".
	 */
	SimpleDateFormat timezoneDateFormat = new SimpleDateFormat("yyyy-MM-dd",
			Locale.US);
	SimpleDateFormat timezoneTimeFormat = new SimpleDateFormat("hh:mm aa",
			Locale.US);
	/**
	 * Shared by the download task and listner; the listener reads parser.getFeed() after the task
	 * reports its status.
	 */
	CalendarCategoryFeedParser parser = new CalendarCategoryFeedParser();
	/**
	 * Request code for both category screens; onActivityResult handles only this code.
	 */
	private static final int CATEGORY_REQUEST = 999;
	private ArrayList<Category> categories = new ArrayList<Category>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		redirectDetail = getIntent().getBooleanExtra("redirect_detail", false);
		moduleID = getIntent().getIntExtra("ModuleID", ActivityPicker.CALENDAR);
		// getExtras() returns null when the launching intent has no extras, so this line requires
		// extras to be present.
		title = getIntent().getExtras().getString("Title");
		param = getIntent().getStringExtra("Param");
		isDistrict = getIntent().getExtras()
				.getBoolean("isDistrict", false);
		categoryId = getIntent().getStringExtra("categoryId");
		defaultfragment = getIntent().getIntExtra("selTab", 0);
		showTabs = getResources().getBoolean(R.bool.showEventTabs);
		isSearchEvents = getIntent().getBooleanExtra("SearchEvents", false);
		isTodayView = getIntent().getBooleanExtra("isTodayView", false);
		findViewById(R.id.header_view_line).setVisibility(View.GONE);
		Timber.d("Module ID: " + moduleID);
		// PAGE_SIZE is a static, so this setting applies to every later RetrieveEvent use until
		// something else changes it.
		RetrieveEvent.PAGE_SIZE = redirectDetail ? 1 : 25;
		ApplicationController.isEventDistrict = isDistrict;
		setContentPane(R.layout.calendar_layout_main);
		categoriesView = (ImageButton) findViewById(R.id.common_event_categories);
		((ImageView) findViewById(R.id.calendarevent_searchevents))
				.setOnClickListener(this);
		if (title != null) {
			setActivityTitle(title);
		} else {
			setActivityTitle(getResources().getString(R.string.events));
		}
		// Both tables are normalised before any fragment can read event dates from them.
		updateDBTimeZone("event");
		updateDBTimeZone("event_category");
		// The checks below run in order, so each later check overrides the earlier ones. Example:
		// selTab 2 with showTodayEventDefault true and a moduleID other than CALENDAR ends as
		// TODAYVIEW.
		if (defaultfragment == -1) {
			defaultfragment = EVENTSLIST;
		}
		if (ApplicationController.isAccessibilityEnabled()) {
			defaultfragment = TODAYVIEW;
		}
		if (isTodayView) {
			showTabs = false;
			defaultfragment = Calendar.TODAYVIEW;
		}
		if (getResources().getBoolean(R.bool.showTodayEventDefault)
				&& moduleID != ActivityPicker.CALENDAR) {
			defaultfragment = TODAYVIEW;
		}
		
		isInitalCategoryOn = getIntent().getBooleanExtra("isInitialCategory", false);
		isNoEventPopUp = getIntent().getBooleanExtra("noPopUp", false);
		
		// noPopUp opens the category picker straight away, without the prompt.
		if (isNoEventPopUp) {
			onForwardButtonPressed(null);
		} else if (isInitalCategoryOn) {
			categoriesView.setVisibility(View.VISIBLE);
			categoriesView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onForwardButtonPressed(v);
				}
			});
			
			// A null preference means no categories were ever saved, so the user is asked once.
			// "Sure!" opens the picker; "Not Now" only closes the dialog.
			categoryId = mPrefs.getString("savedCategories", null);
			if (categoryId == null) {
				AlertDialog dialog = new AlertDialog.Builder(context)
						.setMessage("Would you like to customize your events?")
						.setCancelable(false)
						.setNegativeButton("Not Now",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								})
						.setPositiveButton("Sure!",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
										onForwardButtonPressed(null);
									}
								}).create();
				dialog.show();
			}
		} else {
			// With neither flag set, the forward text is hidden.
			forwardTextView.setVisibility(View.GONE);
		}

		// Tabs appear for the calendar module when not searching, or for other modules when
		// showTabs is true, and never under accessibility. Example: moduleID CALENDAR with
		// SearchEvents true hides them.
		if (((moduleID == ActivityPicker.CALENDAR && !isSearchEvents)
				|| (moduleID != ActivityPicker.CALENDAR && showTabs))
				&& !ApplicationController.isAccessibilityEnabled()) {
			findViewById(R.id.calendar_tab_borderline).setVisibility(
					View.VISIBLE);
			// Pre-styles the list tab as selected; displayFragment later restyles all tabs for the
			// tab actually chosen.
			findViewById(R.id.calendarevent_listEvents)
					.setBackgroundDrawable(
							getResources().getDrawable(R.color.tab_bg_color));
			((TextView) findViewById(R.id.calendarevent_listEvents))
					.setTextColor(getResources().getColor(R.color.white));
			findViewById(R.id.calendarevent_todayEvents).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							displayFragment(TODAYVIEW);
						}
					});
			findViewById(R.id.calendarevent_listEvents).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							displayFragment(EVENTSLIST);
						}
					});
			findViewById(R.id.calendarevent_monthEvents)
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							displayFragment(MONTHVIEW);
						}
					});
		} else {
			findViewById(R.id.calendar_tab_layout).setVisibility(View.GONE);
			findViewById(R.id.calendar_tab_borderline).setVisibility(
					View.GONE);
		}
		// For a district app with saved schools, a Schools forward button is shown and no fragment
		// is displayed here. featchCategoryList, run from onResume, shows it after categories
		// load.
		if (ApplicationController.isDistrictApp && isDistrict
				&& ApplicationController.isSchoolsSaved) {
			forwardTextView.setVisibility(View.VISIBLE);
			forwardTextView.setText(getResources().getString(R.string.schools));
			forwardButton.setVisibility(View.VISIBLE);
		} else {
			displayFragment(defaultfragment);
		}
	}

	/** Rewrites the stored event dates and times of the given table in the device time zone. */
	private void updateDBTimeZone(String tableName) {
		// Created lazily and kept in the field, so both calls from onCreate share one helper.
		if (dbHelper == null) {
			dbHelper = new DatabaseHelper(context);
		}
		SQLiteDatabase sqliteDatabase = dbHelper.getWritableDatabase();
		String query = "select * from " + tableName;
		// Reads every row; both tables must have guid and eventutctime columns.
		Cursor cursor = sqliteDatabase.rawQuery(query, null);
		// Values are collected into two maps keyed by guid, and the updates run only after the
		// cursor is closed. A repeated guid keeps its last row's values, and the update then
		// writes them to every row with that guid.
		HashMap<String, String> dataMap = new HashMap<String, String>();
		HashMap<String, String> dataMap1 = new HashMap<String, String>();
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				// The converted Date is formatted twice, once into the date map and once into the
				// time map.
				Date date = Utils
						.getDeviceTimeZoneDate(cursor.getString(cursor
								.getColumnIndex("eventutctime")));
				dataMap.put(cursor.getString(cursor.getColumnIndex("guid")),
						timezoneDateFormat.format(date));
				dataMap1.put(cursor.getString(cursor.getColumnIndex("guid")),
						timezoneTimeFormat.format(date));
				cursor.moveToNext();
			}
		}
		cursor.close();
		for (String id : dataMap.keySet()) {
			ContentValues contentValues = new ContentValues();
			contentValues.put("eventdate", dataMap.get(id));
			contentValues.put("eventtime", dataMap1.get(id));
			sqliteDatabase.update(tableName, contentValues, "guid=?",
					new String[] { id });
		}
		// Closing here is followed by getWritableDatabase on the next call, which opens the
		// database again.
		sqliteDatabase.close();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, including the return from the category picker, so categories
		// are checked again each time.
		if (ApplicationController.isDistrictApp && isDistrict) {
			featchCategoryList();
		}
	}
	
	private void featchCategoryList() {
		String moduleId = moduleID + "";
		SchoolDataReader dataReader = new SchoolDataReader(context);
		List<String> idList;
		ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		pairs.add(new BasicNameValuePair("mid", moduleID + ""));
		
		String feedUrl1;

		// A non-empty school list decides between the cached-category path and the download for
		// those schools.
		idList = dataReader.getSchoolIds();
		if (idList != null && !idList.isEmpty()) {
			String getAllSavedCategoriesID = SchoolDataReader
					.getAllCategorisId(context, moduleId);
			// If categories for this module are already cached, the active ones are used without a
			// download. If none are active, the empty view is shown instead of a fragment.
			if (!TextUtils.isEmpty(getAllSavedCategoriesID)) {
				String getActiveSavedCategoriesID = SchoolDataReader
						.getActiveCategorisId(context, moduleId);
				if (!TextUtils.isEmpty(getActiveSavedCategoriesID)) {
					progressBar.setVisibility(View.GONE);
					categoryId = getActiveSavedCategoriesID;
					displayFragment(defaultfragment);
				} else {
					progressBar.setVisibility(View.GONE);
					((TextView) findViewById(R.id.empty))
							.setVisibility(View.VISIBLE);
				}
			} else {
				// With no cached categories, they are downloaded for the saved schools. The ids
				// are joined with commas, so "4" and "7" become "4,7".
				pairs.add(new BasicNameValuePair("schools", TextUtils.join(",",
						idList)));
				feedUrl1 = Utils.buildFeedUrl(this, R.string.calendarCategoryFeed,
						pairs); 
				progressBar.setVisibility(View.VISIBLE);
				DownloadOrRetreiveTask backgroundTask = new DownloadOrRetreiveTask(
						this, "event_category_" + moduleID,
						null, feedUrl1, parser, true, listner);
				backgroundTask.execute();
			}
		} else {
			// With no saved schools, the feed is requested with schools=0, and no progress bar is
			// shown for this download.
			pairs.add(new BasicNameValuePair("schools", "0"));
			String table = "event_category_" + moduleId;
			feedUrl1 = Utils.buildFeedUrl(context, R.string.calendarCategoryFeed,pairs);
			DownloadOrRetreiveTask backgroundTask = new DownloadOrRetreiveTask(
					this, table, null, feedUrl1, parser, false, listner);
			backgroundTask.execute();
		}

	}
	/**
	 * Each parsed category is cached only on HTTP 200, and the active ids are read back
	 * afterwards. The fragment is shown for any status, using whatever categoryId is current.
	 */
	OnFeedRetreivedListener listner = new OnFeedRetreivedListener() {
		@Override
		public void onFeedRetrevied(int status) {
			progressBar.setVisibility(View.GONE);
			if ((status == 200)) {
				if ((parser.getFeed() != null) && (!parser.getFeed().isEmpty())) {
					for (Category data : parser.getFeed()) {
						SchoolDataReader.cacheCategoryList(context, moduleID + "",
								data.getSchoolid(), data.getId(), data.getName());
					}
				}
				categoryId = SchoolDataReader.getActiveCategorisId(
						context, moduleID + "");
			}
			displayFragment(defaultfragment);

		}
	};

	/**
	 * All three tabs are first reset to unselected colours, and only the chosen one is
	 * highlighted. An unknown index highlights nothing and replaces nothing, but it is still
	 * stored.
	 */
	void displayFragment(int defaultfragment) {
		Bundle bundle = new Bundle();
		bundle.putString("Title", title);
		bundle.putString("Param", param);
		bundle.putString("categoryId", categoryId);
		bundle.putInt("ModuleID", moduleID);
		bundle.putBoolean("redirect_detail", redirectDetail);
		findViewById(R.id.calendarevent_listEvents).setBackgroundDrawable(
				getResources().getDrawable(R.color.white));
		findViewById(R.id.calendarevent_monthEvents).setBackgroundDrawable(
				getResources().getDrawable(R.color.white));
		findViewById(R.id.calendarevent_todayEvents).setBackgroundDrawable(
				getResources().getDrawable(R.color.white));
		((TextView) findViewById(R.id.calendarevent_listEvents))
				.setTextColor(getResources().getColor(R.color.tab_bg_color));
		((TextView) findViewById(R.id.calendarevent_monthEvents))
				.setTextColor(getResources().getColor(R.color.tab_bg_color));
		((TextView) findViewById(R.id.calendarevent_todayEvents))
				.setTextColor(getResources().getColor(R.color.tab_bg_color));
		switch (defaultfragment) {
		case EVENTSLIST:
			findViewById(R.id.calendarevent_listEvents)
					.setBackgroundDrawable(
							getResources().getDrawable(R.color.tab_bg_color));
			((TextView) findViewById(R.id.calendarevent_listEvents))
					.setTextColor(getResources().getColor(R.color.white));
			FragmentTransaction fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();
			fragmentTransaction.disallowAddToBackStack();
			// Each fragment instance is reused. The first display sets its arguments; later
			// displays merge the new bundle into the existing arguments, so a changed categoryId
			// or title reaches it.
			if (listFragment == null) {
				listFragment = new CalendarListFragment();
				listFragment.setArguments(bundle);
			} else {
				listFragment.getArguments().putAll(bundle);
			}
			fragmentTransaction.replace(R.id.calendar_content_layout,
					listFragment);
			// commitAllowingStateLoss lets this run from callbacks that may arrive after state is
			// saved, and executePendingTransactions applies the replacement at once.
			fragmentTransaction.commitAllowingStateLoss();
			getSupportFragmentManager().executePendingTransactions();
			break;
		case TODAYVIEW:
			findViewById(R.id.calendarevent_todayEvents).setBackgroundDrawable(
					getResources().getDrawable(R.color.tab_bg_color));
			((TextView) findViewById(R.id.calendarevent_todayEvents))
					.setTextColor(getResources().getColor(R.color.white));
			fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();
			fragmentTransaction.disallowAddToBackStack();
			if (todayviewFragment == null) {
				todayviewFragment = new TodayViewFragment();
				todayviewFragment.setArguments(bundle);
			} else {
				todayviewFragment.getArguments().putAll(bundle);
			}
			fragmentTransaction.replace(R.id.calendar_content_layout,
					todayviewFragment);
			fragmentTransaction.commitAllowingStateLoss();
			getSupportFragmentManager().executePendingTransactions();
			break;
		case MONTHVIEW:
			findViewById(R.id.calendarevent_monthEvents).setBackgroundDrawable(
					getResources().getDrawable(R.color.tab_bg_color));
			((TextView) findViewById(R.id.calendarevent_monthEvents))
					.setTextColor(getResources().getColor(R.color.white));
			fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();
			fragmentTransaction.disallowAddToBackStack();
			if (monthviewFragment == null) {
				monthviewFragment = new MonthViewFragment();
				monthviewFragment.setArguments(bundle);
			} else {
				monthviewFragment.getArguments().putAll(bundle);
			}
			fragmentTransaction.replace(R.id.calendar_content_layout,
					monthviewFragment);
			fragmentTransaction.commitAllowingStateLoss();
			getSupportFragmentManager().executePendingTransactions();
			break;
		}
		// The parameter hides the field, so this.defaultfragment is needed to record the tab just
		// shown.
		this.defaultfragment = defaultfragment;
	}

	/**
	 * The forward button and text are always hidden. Passing false leaves categoriesView's
	 * visibility unchanged.
	 */
	public void showCategories(boolean visible) {
		forwardButton.setVisibility(View.GONE);
		forwardTextView.setVisibility(View.GONE);
		if (visible) {
			categoriesView.setVisibility(View.VISIBLE);
			categoriesView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onForwardButtonPressed(v);
				}
			});
		}

	}

	public ImageView getForwardButton() {
		return forwardButton;
	}

	@Override
	public TextView getForwardTextView() {
		return forwardTextView;
	}
	
	public void setCategories(ArrayList<Category> categories) {
		this.categories = categories;
		// The categories button appears only for two or more categories. For example, a list of
		// size 1 hides the forward controls and shows nothing in their place.
		showCategories(categories != null && categories.size() > 1);
	}
	

	@Override
	protected void onNoDataDialogOKClicked() {
		// Retries by rerunning the onResume logic, which fetches categories again for district
		// events.
		onResume();
	}

	@Override
	protected void onForwardButtonPressed(View view) {
		// District events open EventCalanderListActivity. Other events open CalendarCategories
		// with the current category list. Both use CATEGORY_REQUEST, so onActivityResult handles
		// the result.
		if (ApplicationController.isDistrictApp && isDistrict) {
			finish();
			Intent intent = new Intent(this,
					EventCalanderListActivity.class);
			intent.putExtra("ModuleID", moduleID);
			intent.putExtra("Param", param);
			intent.putExtra("incomingActivity", lastSelectedTab);
			intent.putExtra("isDistrict", isDistrict);
			intent.putExtra("Title", title);
			startActivityForResult(intent, CATEGORY_REQUEST);

		} else {
			Intent intent = new Intent(this,
					CalendarCategories.class);
			intent.putExtra("ModuleID", moduleID);
			intent.putExtra("Title", title);
			intent.putExtra("Param", param);
			intent.putExtra("incomingActivity", "List");
			intent.putExtra("isInitialCategoryOn", isInitalCategoryOn);
			intent.putExtra("isNoPopUp", isNoEventPopUp);
			intent.putParcelableArrayListExtra("categories", categories);
			startActivityForResult(intent, CATEGORY_REQUEST);
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK leaves title, param and categoryId as they are.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == CATEGORY_REQUEST && data != null) {
		
			// Each extra falls back to the current value when it is missing, and the current tab
			// is then shown again with the merged arguments.
			title = data.getExtras().getString("Title", title);
			param = data.getExtras().getString("Param", param);
			categoryId = data.getExtras().getString("categoryId",
					categoryId);
			setActivityTitle(title);
			displayFragment(defaultfragment);
		
		}
	}

	@Override
	public void onClick(View v) {
		LinearLayout parent = (LinearLayout) findViewById(R.id.lazyevents_calendarevent_linerlayout3);
		TextView clear_text = (TextView) findViewById(R.id.lazyevents_calendarevent_delete);
		switch (v.getId()) {
		case R.id.calendarevent_searchevents:
			// Search acts only while the list fragment is resumed. It toggles the filter bar, and
			// hiding the bar also hides the clear text and the soft keyboard.
			if (listFragment != null && listFragment.isResumed()) {
				if (parent.getVisibility() == View.VISIBLE) {
					parent.setVisibility(View.GONE);
					clear_text.setVisibility(View.GONE);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				} else {
					parent.setVisibility(View.VISIBLE);
				}
			}
			break;
		}
	}
}
