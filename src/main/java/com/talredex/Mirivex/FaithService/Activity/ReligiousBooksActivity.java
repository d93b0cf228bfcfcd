/*
 * Lists religious books from a feed and opens each one either as a web page or as text in
 * PrayerDetails. retreiveFeed runs on every resume: it starts a download task when no books are
 * held, or replays the held list through onGsonReceived with code 200. Both paths therefore meet
 * in onGsonReceived, which shows dialog 0 for an empty list, dialog 1 for a non-200 code, or
 * otherwise calls setList. When the showSingleCourses resource is true and exactly one book
 * exists, setList closes this screen and opens that book directly.
 */
package com.talredex.Mirivex.FaithService.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Mirivex.FaithService.Model.Prayer;
import com.talredex.Mirivex.FaithService.Model.ReligiousBook;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.OnGsonRetreivedListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.WebView.Activity.URLWebViewAPI;

import java.util.List;

public class ReligiousBooksActivity extends BaseRetrieveListActivity implements
		OnGsonRetreivedListener {

	/**
	 * Holds the parsed feed. It is null until the first successful response and is kept across
	 * resumes, so the feed is fetched only while it is null or empty.
	 */
	private ReligiousBook religiousbooks;

	private DownloadOrRetreiveTask task;

	/**
	 * Read from the showSingleCourses boolean resource each time setList runs.
	 */
	private boolean showSingleItem = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String str = getIntent().getStringExtra("Title");

		if (str == null)
			setActivityTitle(R.string.prayers_heading);
		else
			setActivityTitle(str);

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// A type of "link", in any letter case, opens the book text as a URL in the web view; an
		// empty or other type opens PrayerDetails.
		if (!TextUtils.isEmpty(religiousbooks.getReligiousbooks().get(position).getType()) && religiousbooks.getReligiousbooks().get(position).getType().equalsIgnoreCase("link")) {
			Intent intent = new Intent(this, URLWebViewAPI.class);
			intent.putExtra("Title", getActivityTitle());
			intent.putExtra("Url", religiousbooks.getReligiousbooks()
					.get(position).getReligiousBookText());
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, PrayerDetails.class);
			// Wraps the book as a Prayer so PrayerDetails can show it: the book text becomes the
			// prayer text and the title carries over.
			Prayer prayer = new Prayer();
			prayer.setPrayerText((religiousbooks.getReligiousbooks().get(
					position).getReligiousBookText()));
			prayer.setTitle((religiousbooks.getReligiousbooks()
					.get(position).getTitle()));
			intent.putExtra("prayer", prayer);
			intent.putExtra("Title", getActivityTitle());
			startActivityForResult(intent, 0);
		}
		// Logged for both branches, with the activity title as the second argument and the book
		// title as the third.
		ApplicationController.sendTrackerEvent("Selected Book", getActivityTitle().toString(),
				religiousbooks.getReligiousbooks().get(position).getTitle(), 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		retreiveFeed();
	}

	@Override
	protected void retreiveFeed() {
		progressBar.setVisibility(View.VISIBLE);
		if (religiousbooks == null || religiousbooks.getReligiousbooks().isEmpty()) {
			// This activity is passed as the listener, so the task's result is handled in
			// onGsonReceived.
			task = new DownloadOrRetreiveTask(this, "religiousbooks", null,
					"religiousbooks",
					Utils.buildFeedUrl(this, R.string.faithreligiousbooks),
					religiousbooks, ReligiousBook.class, false, this);
			task.execute();
		} else {
			// Code 200 sends the already-held list down the same path as a fresh successful fetch.
			onGsonReceived(religiousbooks, 200);
		}
	}

	@Override
	protected void setList() {
		listView.setAdapter(new CustomListAdpater(this,
				R.layout.common_normal_row,
				religiousbooks.getReligiousbooks()));
		showSingleItem = getResources().getBoolean(R.bool.showSingleCourses);
		// The "No Data" toast appears only when the adapter is empty and the book list itself is
		// null.
		if (listView.getCount() == 0 && religiousbooks.getReligiousbooks() == null) {
			listView.setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "No Data", Toast.LENGTH_SHORT).show();
		} else if (showSingleItem && listView.getCount() == 1) {
			listView.setVisibility(View.GONE);
			// Builds row 0 with no recycled view or parent, so there is a view to hand to
			// onListItemClick.
			View aView = listView.getAdapter().getView(0, null, null);
			// The screen finishes before the click, and the zero transition hides the closing
			// animation, so the user lands directly on the single book.
			this.finish();
			this.overridePendingTransition(0, 0);
			onListItemClick(listView, aView, 0, 0);
		} else {
			listView.setVisibility(View.VISIBLE);
			Utils.enableFocusToList(this, listView);
			progressBar.setVisibility(View.GONE);
			setListPositon();
		}
	}

	@Override
	public void onFeedRetrevied(int responseCode) {

	}

	@Override
	public void onGsonReceived(Object obj, int responseCode) {
		// Only code 200 is accepted; any other code shows dialog 1 and leaves the list untouched.
		if(responseCode == 200)
		{
			religiousbooks = (ReligiousBook)obj;
			if(religiousbooks == null || religiousbooks.getReligiousbooks().isEmpty())
			{
				showDialog(0);
			}else
			{
				setList();			
			}
		}else
		{
			showDialog(1);
		}
		
	}

	/**
	 * Shows each book's title in the given row layout.
	 */
	class CustomListAdpater extends ArrayAdapter<ReligiousBook.Book> {

		int resourceID;

		public CustomListAdpater(Context context, int resourceId,
				List<ReligiousBook.Book> objects) {
			super(context, resourceId, objects);
			resourceID = resourceId;

		}

		@Override
		public View getView(int position, View listView, ViewGroup parent) {
			if (listView == null) {
				LayoutInflater inflator = (LayoutInflater) getContext()
						.getApplicationContext().getSystemService(
								Context.LAYOUT_INFLATER_SERVICE);
				listView = inflator.inflate(resourceID, null);
			}

			// Unless the wheel bottom bar is used, the last row gets 40 dp of bottom padding (40 ×
			// density, so 80 px at density 2.0). Other rows are reset to 0 because recycled rows
			// may carry that padding.
			if (bottomBarType != R.layout.ui_bottombar_wheel) {
				if (position == getCount() - 1)
					listView.setPadding(0, 0, 0, (int) (40 * ApplicationController.density));
				else
					listView.setPadding(0, 0, 0, 0);
			}

			TextView newsTitle = (TextView) listView
					.findViewById(R.id.common_normalrow_Entry);
			newsTitle.setText(getItem(position).getTitle());
			// The filled row goes through the activity's getCustomRow before it is returned.
			return (context.getCustomRow(context, listView));

		}

	}

}
