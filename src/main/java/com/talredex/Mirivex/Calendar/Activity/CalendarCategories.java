/*
 * Lets the user pick calendar categories: either one category is returned at once, or, when
 * isInitialCategoryOn is set, several are toggled and then confirmed with Done. onCreate reads the
 * intent extras and seeds selectedCategories from the comma-separated string persisted in mPrefs;
 * if nothing was saved and categories are known, it defaults to every category id. onResume calls
 * retreiveFeed, which takes categories from the intent, from RetrieveEvent, or from a JSON feed,
 * then setList binds them to CalendarCategoryAdapter. The adapter draws its checkboxes from the
 * same selectedCategories list that onItemClicked changes, and sendResult returns and saves the
 * final selection.
 */
package com.talredex.Mirivex.Calendar.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Calendar.CalendarFeedRetreivedListener;
import com.talredex.Mirivex.Calendar.Model.Category;
import com.talredex.Mirivex.Calendar.Model.Event;
import com.talredex.Mirivex.Calendar.Model.EventMetadata;
import com.talredex.Mirivex.Calendar.Tasks.RetrieveEvent;
import com.talredex.Mirivex.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.FeedDownloader.OnGsonRetreivedListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.orientation.activity.OrientationActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class CalendarCategories extends BaseRetrieveListActivity implements CalendarFeedRetreivedListener {

	private List<Category> categories;
	private int moduleID;
	private String title;
	/**
	 * Always 1; passed as the page number when events are requested through RetrieveEvent.
	 */
	private final int currentPageCount = 1;
	RetrieveEvent eventRetreiveTask;
	private String param;
	private String incomingActivity;
	CalendarCategoryAdapter adapter;
	private boolean isInitalCategoryOn;
	private boolean isNoPopUp;
	String savedCategories;
	/**
	 * Category ids as strings, in the order they were selected; read by the adapter for checkbox
	 * state and joined by sendResult into the result.
	 */
	private List<String> selectedCategories = new ArrayList<>();
	TextView tvDone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// May be null when the extra is absent; retreiveFeed treats null, one item, several items
		// and an empty list differently.
		categories = getIntent().getParcelableArrayListExtra("categories");
		moduleID = getIntent().getIntExtra("ModuleID", ActivityPicker.CALENDAR);
		title = getIntent().getStringExtra("Title");
		setActivityTitle(title);
		param = getIntent().getStringExtra("Param");
		// This activity is the listener, so results arrive in onDataRetreived or onError.
		eventRetreiveTask = new RetrieveEvent(CalendarCategories.this, Integer.toString(moduleID), null);
		incomingActivity = getIntent().getStringExtra("incomingActivity");
		isNoPopUp = getIntent().getBooleanExtra("isNoPopUp", false);
		isInitalCategoryOn = getIntent().getBooleanExtra("isInitialCategoryOn",false);
		// get the persisted selected categories if there are any...
		savedCategories = mPrefs.getString("savedCategories", null);
		tvDone = (TextView)findViewById(R.id.tv_category_done);

		if (isInitalCategoryOn) {
			findViewById(R.id.category_list_header).setVisibility(View.VISIBLE);
			// handle done button click event
			tvDone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					sendResult();
				}
			});
			// if no categories is saved this is likely the first time
			// default category selection is all selected
			if (savedCategories == null && categories != null) {
				// Produces a string with a trailing comma, e.g. "4,9,"; split(",") later drops the
				// trailing empty piece, giving ["4","9"].
				savedCategories = "";
				for (Category cat:categories) {
					savedCategories = savedCategories + cat.getId() + ",";
				}
				// default all selected so Done is enabled and highlighted
				tvDone.setEnabled(true);
				tvDone.setTypeface(Typeface.DEFAULT_BOLD);
				tvDone.setTextColor(getResources().getColor(R.color.blue));
			}
		}
		else {
			// show the selected category row
			findViewById(R.id.row_categories).setVisibility(View.VISIBLE);
			// default to all categories selected if nothing was saved
			if (savedCategories == null && categories != null) {
				// Same all-selected default, so a later split yields every id.
				savedCategories = "";
				for (Category cat:categories) {
					savedCategories = savedCategories + cat.getId() + ",";
				}
			}
		}

		// generate selected category list from current saved categories for "Done" button dependencies ...
		if (savedCategories!=null && savedCategories.length()>0) {
			selectedCategories.addAll(Arrays.asList(savedCategories.split(",")));
		}
	}


	@Override
	public void onBackPressed() {
		sendResult();
	}

	@Override
	protected void onBackButtonPressed(View v) {
		sendResult();
	}

	@Override
	protected void onForwardButtonPressed(View v) {
		sendResult();
	}

	private void sendResult() {
		// With nothing selected, isNoPopUp wins over isInitalCategoryOn; if neither is set the
		// screen just closes with no result.
		if (selectedCategories.size() == 0) {
			// Done has been clicked without selecting any categories, so make an
			// intelligent decision on which activity to send the user back (or forward!) to...
			if (isNoPopUp) {
				// forward to the orientation screen of this module
				Intent intent = new Intent(CalendarCategories.this, OrientationActivity.class);
				intent.putExtra("ModuleID", moduleID);
				startActivity(intent);
				finish();
				return;
			} else if (isInitalCategoryOn) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("No Category")
						.setMessage("Please select any one Category")
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
				AlertDialog dialog = builder.create();
				dialog.show();
				// Returning keeps the screen open so the user can still pick a category.
				return;
			}
			// nothing at all selected, so go back to the previous page
			finish();
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (String catID : selectedCategories) {
			sb.append(catID + ",");
		}
		// drop the trailing comma
		String selected = sb.subSequence(0, (sb.length() - 1)).toString();
		Intent resultIntent = new Intent();
		resultIntent.putExtra("Param", param);
		resultIntent.putExtra("categoryId", selected);
		resultIntent.putExtra("isInitialCategoryOn", isInitalCategoryOn);
		setResult(RESULT_OK, resultIntent);
		// Read back in onCreate next time; it has no trailing comma, and the split works either
		// way.
		mPrefs.edit().putString("savedCategories", selected).apply();

		// The tracker gets the joined string including its trailing comma.
		ApplicationController.sendTrackerEvent("Events", "Event Category Selected", sb.toString(), 0);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		retreiveFeed();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Any click enables Done, even one that clears the last selection; sendResult handles the
		// empty case.
		tvDone.setEnabled(true);
		tvDone.setTypeface(Typeface.DEFAULT_BOLD);
		tvDone.setTextColor(getResources().getColor(R.color.blue));
		onItemClicked(position);
	}

	@Override
	protected void retreiveFeed() {
		if (categories == null) {
			progressBar.setVisibility(View.VISIBLE);
			eventRetreiveTask.retreiveEventsAsync(new Date(), currentPageCount, this);
		} else if (!categories.isEmpty() && categories.size() == 1) {
			onItemClicked(0);
			finish();
			overridePendingTransition(0, 0);
		} else if (!categories.isEmpty()) {
			setList();
		} else {

			// An empty but non-null list means no categories came in with the intent, so they are
			// downloaded for this module as JSON.
			List<NameValuePair> postParam = new ArrayList<>();
			postParam.add(new BasicNameValuePair("mid", String.valueOf(moduleID)));
			postParam.add(new BasicNameValuePair("format", "json"));

			String url = Utils.buildFeedUrl(this, R.string.calendar_initial_category_feed, postParam);

			progressBar.setVisibility(View.VISIBLE);
			// Gson parses the response into CategoryList; "event_category_list" is passed as both
			// key arguments to the task.
			new DownloadOrRetreiveTask(context, "event_category_list", null, "event_category_list", url, new CategoryList(), CategoryList.class, true,
					new OnGsonRetreivedListener() {
						@Override
						public void onGsonReceived(Object returnObj, int tag) {
							categories = ((CategoryList) returnObj).getCategories();
							progressBar.setVisibility(View.GONE);

							// Default to all selected if nothing previously selected...
							if (isInitalCategoryOn && savedCategories == null) {
								savedCategories = "";
								selectedCategories.clear();
								for (Category category:categories) {
									savedCategories = savedCategories + category.getId() + ",";
									selectedCategories.add(category.getId());
								}
								tvDone.setTextColor(getResources().getColor(R.color.blue));
								tvDone.setTypeface(Typeface.DEFAULT_BOLD);
								tvDone.setEnabled(true);
							}
							setList();
						}
					}).execute();
		}
	}

	@Override
	protected void setList() {
 		// The adapter wraps the same list object held in categories.
 		adapter = new CalendarCategoryAdapter(CalendarCategories.this, R.layout.common_eventcategories_row, categories);
   		listView.setAdapter(adapter);
		listView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		setListPositon();
	}

	@Override
	public void onDataRetreived(EventMetadata metadata, List<Event> events, ArrayList<Category> categories) {
		progressBar.setVisibility(View.INVISIBLE);
		this.categories = categories;
		if (!categories.isEmpty() && categories.size() == 1) {
			onItemClicked(0);
			finish();
			overridePendingTransition(0, 0);
		} else if (!categories.isEmpty())
			setList();
		else	// no categories...
			onFeedEmpty();
	}

	@Override
	public void onError(String message) {
		progressBar.setVisibility(View.INVISIBLE);
		// The dialog is shown only while the activity is not finishing.
		if (!isFinishing())
			showDialog(0);

	}

	@Override
	public void onFeedEmpty() {
		progressBar.setVisibility(View.GONE);
		Toast.makeText(CalendarCategories.this, "No Categories to Display", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onFeedRetrevied(int currentPageCount) {
	}

	/**
	 * In multi-select mode this toggles the id and redraws the rows; otherwise it returns the
	 * clicked category's id and name and closes.
	 */
	public void onItemClicked(int position) {
		if (isInitalCategoryOn) {
			// Check if item in Selected List
			String catID = categories.get(position).getId();
			// contains and remove compare ids with String.equals, and remove(Object) drops the
			// first match.
			if (selectedCategories.contains(catID)) {
				// catID is already selected so we must remove it
				selectedCategories.remove(catID);
			} else {
				// add the catID in the Selected List
				selectedCategories.add(categories.get(position).getId());
			}

			// The adapter is null until setList has run, e.g. during the one-category auto-select.
			if (adapter != null)
				adapter.notifyDataSetChanged();


		} else {
			Intent intent = new Intent();
			intent.putExtra("Param", param);
			intent.putExtra("categoryId", categories.get(position).getId());
			intent.putExtra("Title", categories.get(position).getName());
			intent.putExtra("isInitialCategoryOn", false);

			ApplicationController.sendTrackerEvent("Events", "Event Category Selected", categories.get(position).getName(), 0);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Inner class, so getView reads the activity's isInitalCategoryOn and selectedCategories
	 * directly.
	 */
	public class CalendarCategoryAdapter extends ArrayAdapter<Category> {

		private int resourceID;

		public CalendarCategoryAdapter(Context context, int textViewResourceId, List<Category> objects) {
			super(context, textViewResourceId, objects);
			this.resourceID = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// A recycled row is reused; otherwise the row layout passed to the constructor is
			// inflated.
			if (v == null) {
				LayoutInflater vi;
				vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(resourceID, null);
			}

			TextView name = (TextView) v.findViewById(R.id.common_normalrow_Entry);
			name.setText(getItem(position).getName());

			// Both checkbox states are set explicitly so a recycled row never keeps the previous
			// item's image.
			if (isInitalCategoryOn) {
				ImageView itemCheckBox = (ImageView) v.findViewById(R.id.common_normalrow_arrow);

				if (selectedCategories.contains(getItem(position).getId())) {
					itemCheckBox.setImageResource(R.drawable.checkbox_selected);
				} else {
					itemCheckBox.setImageResource(R.drawable.checkbox_up);
				}
			}
			// The row passes through the base class's getCustomRow before it is returned.
			return getCustomRow(CalendarCategories.this.context, v);
		}
	}

	/**
	 * Target type for Gson; its field name categories is what the JSON is mapped onto.
	 */
	class CategoryList {
		List<Category> categories;

		public List<Category> getCategories() {
			return categories;
		}

		public void setCategories(List<Category> categories) {
			this.categories = categories;
		}
	}

}
