/*
 * Shows the athletics sport categories for a module and sends a tap to the matching sports screen.
 * onResume calls retreiveFeed, which loads the category feed into a CategoryFeedParser (filtered
 * by campus when one is set). onFeedRetrevied then fills the list through setList. A tap builds
 * top-navigation sub-modules from the tapped category, chooses the target activity from its news,
 * schedule, roster and image flags, and starts it. When the feed has more than one campus, the
 * forward button opens AthleticsCampusChooser, and a selection there clears the parser and reloads
 * the feed for the stored campus.
 */
package com.talredex.Mirivex.XAthletics.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.SubModuleConfig.Model.SubModuleData;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.XAthletics.AthleticsTopNavActivitiyPicker;
import com.talredex.Mirivex.XAthletics.Model.Category;
import com.talredex.Mirivex.XAthletics.Nuo.Activity.SportsImageGrid;
import com.talredex.Mirivex.XAthletics.Nuo.Activity.SportsNews;
import com.talredex.Mirivex.XAthletics.Nuo.Activity.SportsRoster;
import com.talredex.Mirivex.XAthletics.Nuo.Activity.SportsSchedule;
import com.talredex.Mirivex.XAthletics.Parser.CategoryFeedParser;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class Athletics extends BaseRetrieveListActivity {
	public static final String TAG = "Athletics";
	private ArrayList<String> list = new ArrayList<String>();
	private String selectedCampusID;
	private CategoryFeedParser categoryFeedParser;
	/**
	 * Top-nav sub-modules passed on to the next screen. The list starts from the intent and is
	 * replaced by addSubmoduleItems when a tapped category enables at least one section.
	 */
	private ArrayList<SubModuleData.SubModule> subModuleItems;
	private boolean isScheduleDisabled = false;
	private boolean isNewsDisabled = false;
	private boolean isAthleticsLandingEnabled = false;
	/**
	 * Used both as the request code and as the result code the chooser returns on a selection.
	 */
	private static final int REQUEST_ATHLETICS_CHOOSER = 1001;
	/**
	 * Resource flag that forces the schedule section on even when a category does not enable it.
	 */
	private boolean showSchedule = false;
	private int mid;
	private boolean showHeadlines = false;;
	/**
	 * True between a campus selection and the next feed callback, so onResume does not start a
	 * second load.
	 */
	private boolean isFromChooser = false;
	static boolean finish_flag;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String moduleTitle = getIntent().getStringExtra("Title");
		showSchedule = this.getResources().getBoolean(R.bool.showSchedule);
		if (moduleTitle == null)
			moduleTitle = this.getResources().getString(R.string.athleticsheading);

		setText(moduleTitle);

		subModuleItems = getIntent().getParcelableArrayListExtra("topNavModules");
		isAthleticsLandingEnabled = getIntent().getExtras().getBoolean("athleticslanding");
		selectedCampusID = getIntent().getExtras().getString("athleticsCampusID");
		mid = getIntent().getIntExtra("ModuleID", -1);
		isFromChooser = false;
	}

	// Calls the Custom Adapter class for UI
	protected void setList() {
		// Runs after a successful feed. It rebuilds the name list from the parser and shows it.
		// The Campuses forward button appears only when the feed has two or more campuses and the
		// athletics landing flag is off.
		isScheduleDisabled = categoryFeedParser.isScheduleDisabled();
		isNewsDisabled = categoryFeedParser.isNewsDisabled();
		showSchedule = this.getResources().getBoolean(R.bool.showSchedule);
		list.clear();
		for (int i = 0; i < categoryFeedParser.getCategories().size(); i++)
			list.add(categoryFeedParser.getCategories().get(i).getName());
		listView.setAdapter(new CustomAdapter(this, R.layout.common_normal_row, list));
		listView.setVisibility(View.VISIBLE);
		if (categoryFeedParser.getCampuses() != null && categoryFeedParser.getCampuses().size() > 1 && isAthleticsLandingEnabled == false) {
			forwardTextView.setText("Campuses");
			forwardTextView.setVisibility(View.VISIBLE);
			forwardButton.setVisibility(View.VISIBLE);
		}
		setListPositon();
	}

	protected void onResume() {
		super.onResume();

		// Skipped right after a campus choice, because onActivityResult, which Android runs before
		// onResume, has already started the reload.
		if (isFromChooser == false)
			retreiveFeed();
	}

	protected void retreiveFeed() {
		progressBar.setVisibility(View.VISIBLE);

		String urlString;

		// A campus filter is added only for a real ID. Null, empty and the "none" default from
		// preferences all fall back to the URL with the module parameter alone.
		if (selectedCampusID != null && selectedCampusID.equals("none") == false && selectedCampusID.isEmpty() == false) {
			List<BasicNameValuePair> params1 = new ArrayList<BasicNameValuePair>();
			params1.add(new BasicNameValuePair("CampusId", selectedCampusID));
			params1.add(new BasicNameValuePair("mid", mid + ""));
			urlString = Utils.buildFeedUrl(this, R.string.athleticsCategoryFeed, params1);

		} else {
			List<BasicNameValuePair> params1 = new ArrayList<BasicNameValuePair>();
			params1.add(new BasicNameValuePair("mid", mid + ""));
			urlString = Utils.buildFeedUrl(this, R.string.athleticsCategoryFeed, params1);

		}

		// Reuses categories already parsed, for example when returning from a sports screen,
		// instead of downloading again. onActivityResult nulls the parser to force a fresh load.
		if (categoryFeedParser != null && categoryFeedParser.getCategories().size() != 0)
			onFeedRetrevied(HttpURLConnection.HTTP_OK);
		else {
			categoryFeedParser = new CategoryFeedParser();
			// The cache key includes the campus, so keys differ per campus: campus 12 gives
			// "Athletics_12" and no campus gives "Athletics_null".
			downloadTask = new DownloadOrRetreiveTask(this, "Athletics_" + selectedCampusID, null, urlString, categoryFeedParser, false, this);
			downloadTask.execute();
		}
	}

	protected void onListItemClick(ListView list, View v, int position, long id) {
		Log.e("ATHLETICS", this.list.get(position).trim());
		Log.e("ATHLETICS", position + "");
		Intent intent = new Intent();
		intent.putExtra("GameName", this.list.get(position).trim());
		// Builds top-nav sections from the tapped category before routing. If the category enables
		// none, the previous subModuleItems remain.
		addSubmoduleItems(categoryFeedParser.getCategories().get(position));

		// A row whose name equals the sports heading string opens SportsHeadlines and gets no
		// SportID or top-nav extras.
		if (this.list.get(position).trim().equalsIgnoreCase(this.getResources().getString(R.string.sportsheading)))
			intent.setClass(Athletics.this, SportsHeadlines.class);
		else {
			int newposition;
			// With showHeadlines set, row 0 is not a category, so list position 3 maps to category
			// 2.
			if (showHeadlines) {
				newposition = position - 1;
				intent.putExtra("SportID", categoryFeedParser.getCategories().get(newposition).getSportID());
			} else {
				newposition = position;
				intent.putExtra("SportID", categoryFeedParser.getCategories().get(position).getSportID());
			}
			if (subModuleItems != null)
				filterSubModuleItems(subModuleItems, categoryFeedParser.getCategories().get(newposition));

			intent.putParcelableArrayListExtra("topNavModules", subModuleItems);

			// The schedule extra is sent unless the feed disables schedules, but showSchedule
			// overrides that. Its value is the category flag OR showSchedule.
			if (categoryFeedParser.isScheduleDisabled() == false || showSchedule == true)
				intent.putExtra("AthleticsScheduleEnabled", categoryFeedParser.getCategories().get(newposition).isScheduleEnabled() || showSchedule);

			if (categoryFeedParser.isNewsDisabled() == false)
				intent.putExtra("AthleticsNewsEnabled", categoryFeedParser.getCategories().get(newposition).isNewsEnabled());

			// Without any top-nav sections the older screens are used: ScheduleEvent when news is
			// off, AthleticsNews otherwise.
			if (subModuleItems == null) {
				if (categoryFeedParser.getCategories().get(newposition).isNewsEnabled() == false)
					intent.setClass(Athletics.this, ScheduleEvent.class);

				else
					intent.setClass(Athletics.this, AthleticsNews.class);
			}

			else {
				// When news is off, picks the first enabled section in the order schedule, roster,
				// photos. Anything else, including news on, opens SportsNews. For example, news
				// off, schedule off and roster on gives SportsRoster.
				if ( categoryFeedParser.getCategories().get(newposition).isNewsEnabled() == false
								&& (categoryFeedParser.getCategories().get(newposition).isScheduleEnabled() || showSchedule))
					intent.setClass(Athletics.this, SportsSchedule.class);
				else if (categoryFeedParser.getCategories().get(newposition).isNewsEnabled() == false && categoryFeedParser.getCategories().get(newposition).isScheduleEnabled() == false
								&& categoryFeedParser.getCategories().get(newposition).isRosterEnabled())

					intent.setClass(Athletics.this, SportsRoster.class);
				else if (categoryFeedParser.getCategories().get(newposition).isNewsEnabled() == false && categoryFeedParser.getCategories().get(newposition).isScheduleEnabled() == false
								&& categoryFeedParser.getCategories().get(newposition).isRosterEnabled() == false && categoryFeedParser.getCategories().get(newposition).isImageGridEnabled())

					intent.setClass(Athletics.this, SportsImageGrid.class);
				else
					intent.setClass(Athletics.this, SportsNews.class);
			}

		}

		startActivityForResult(intent, 0);

		ApplicationController.sendTrackerEvent("Selected " + this.list.get(position).trim(), getActivityTitle().toString(), this.list.get(position).trim(), 0);
	}

	/**
	 * Sets each sub-module's enabled flag in place from the category, matching on the picker's
	 * code constants. Schedule is also enabled by showSchedule. Sub-modules with unknown codes are
	 * left as they are.
	 */
	private void filterSubModuleItems(ArrayList<SubModuleData.SubModule> subModuleItems2, Category category) {
		for (SubModuleData.SubModule subModule : subModuleItems2) {
			if (subModule.getCodeIdentifier().equals(AthleticsTopNavActivitiyPicker.NEWS))
				subModule.setEnabled(category.isNewsEnabled());
			else if (subModule.getCodeIdentifier().equals(AthleticsTopNavActivitiyPicker.PHOTOS))
				subModule.setEnabled(category.isImageGridEnabled());
			else if (subModule.getCodeIdentifier().equals(AthleticsTopNavActivitiyPicker.ROSTER))
				subModule.setEnabled(category.isRosterEnabled());
			else if (subModule.getCodeIdentifier().equals(AthleticsTopNavActivitiyPicker.SCHEDULE))
				subModule.setEnabled(category.isScheduleEnabled() || showSchedule);
		}

	}

	/**
	 * Creates one top-nav entry per enabled section, in the order news, schedule, roster, photos.
	 * The entries use the same code strings the picker maps to activities, and all share ID 2001
	 * and the topnav group. subModuleItems is replaced only when at least one section is enabled.
	 */
	private void addSubmoduleItems(Category category) {
		ArrayList<SubModuleData.SubModule> modules = new ArrayList<SubModuleData.SubModule>();

		if (category.isNewsEnabled()) {
			SubModuleData.SubModule module = new SubModuleData.SubModule();
			module.setCodeIdentifier("athletics_news");
			module.setSubModuleID(2001);
			module.setCodeSegmentID(2001);
			module.setGroup("topnav");
			module.setTitle("News");
			module.setEnabled(true);
			module.setFeedType("InCode");

			modules.add(module);
		}

		if (category.isScheduleEnabled()) {
			SubModuleData.SubModule module = new SubModuleData.SubModule();
			module.setCodeIdentifier("athletics_schedule");
			module.setSubModuleID(2001);
			module.setCodeSegmentID(2001);
			module.setGroup("topnav");
			module.setTitle("Schedule");
			module.setEnabled(true);
			module.setFeedType("InCode");
			modules.add(module);
		}

		if (category.isRosterEnabled()) {
			SubModuleData.SubModule module = new SubModuleData.SubModule();
			module.setCodeIdentifier("athletics_roster");
			module.setSubModuleID(2001);
			module.setCodeSegmentID(2001);
			module.setGroup("topnav");
			module.setTitle("Roster");
			module.setEnabled(true);
			module.setFeedType("InCode");

			modules.add(module);
		}

		if (category.isImageGridEnabled()) {
			SubModuleData.SubModule module = new SubModuleData.SubModule();
			module.setCodeIdentifier("athletics_photos");
			module.setSubModuleID(2001);
			module.setCodeSegmentID(2001);
			module.setGroup("topnav");
			module.setTitle("Photos");
			module.setEnabled(true);
			module.setFeedType("InCode");

			modules.add(module);
		}
		if (modules.isEmpty() == false) {
			subModuleItems = new ArrayList<SubModuleData.SubModule>();
			subModuleItems.addAll(modules);

		}

	}

	/**
	 * Handles both a finished download and the cached path in retreiveFeed. Any code other than
	 * HTTP 200 hides the progress bar and shows dialog 1. An empty category list shows a short "No
	 * Items Found" toast instead of the list.
	 */
	public void onFeedRetrevied(int httpResponseCode) {
		isFromChooser = false;
		if (httpResponseCode == HttpURLConnection.HTTP_OK) {
			if (this.categoryFeedParser.getCategories().size() == 0) {
				progressBar.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				Toast.makeText(Athletics.this, "No Items Found", Toast.LENGTH_SHORT).show();

			} else {
				setList();
				progressBar.setVisibility(View.GONE);
			}
		} else {
			progressBar.setVisibility(View.GONE);
			showDialog(1);
		}

	}

	protected void onForwardButtonPressed(View v) {
		// redirect the page to the campus chooser
		Intent intent = new Intent(Athletics.this, AthleticsCampusChooser.class);
		// The chooser reads the campus list from this extra, and its result comes back in
		// onActivityResult.
		intent.putParcelableArrayListExtra("campuses", categoryFeedParser.getCampuses());
		startActivityForResult(intent, REQUEST_ATHLETICS_CHOOSER);

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_ATHLETICS_CHOOSER:
			// The chooser returns 1001 only on a selection, after it has saved the campus ID.
			// Cancel returns RESULT_CANCELED, and the current list is kept.
			if (resultCode == REQUEST_ATHLETICS_CHOOSER) {
				selectedCampusID = getSharedPreferences("u360prefs", MODE_PRIVATE).getString("athleticsCampusID", "none");
				listView.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.VISIBLE);

				// Dropping the parser defeats the reuse check in retreiveFeed, so the new campus
				// is downloaded. isFromChooser keeps onResume from loading again.
				categoryFeedParser = null;
				isFromChooser = true;
				retreiveFeed();

			}
			break;

		}
	}

	// Custom Adapter class for UI
	class CustomAdapter extends ArrayAdapter<String> {
		int resourceID;

		public CustomAdapter(Context context, int resource, List<String> items) {
			super(context, resource, items);
			resourceID = resource;
		}

		/**
		 * Reuses convertView when one is given and inflates the row layout otherwise. The trimmed
		 * category name goes into the row's entry TextView before the row is passed through
		 * getCustomRow.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(resourceID, null);
			}

			String listItem = getItem(position);

			TextView titleEntry = (TextView) v.findViewById(R.id.common_normalrow_Entry);

			titleEntry.setText(listItem.trim());

			return context.getCustomRow(context, v);
		}
	}

}
