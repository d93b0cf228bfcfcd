/*
 * Shows a readings feed as a list of titles with short prayer text, and opens DailyReadingsDetails
 * for the tapped reading. Each resume calls retreiveFeed, which downloads through a
 * DownloadOrRetreiveTask only when no readings are cached and otherwise passes the cache to
 * onGsonReceived as a 200 response. A 200 response with items builds the adapter and click
 * listener. An empty feed shows dialog 0, any other code shows dialog 1, and the no-data OK button
 * calls retreiveFeed again.
 */
package com.talredex.Mirivex.FaithService.View;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseTabContentView;
import com.talredex.Mirivex.FaithService.Activity.DailyReadingsDetails;
import com.talredex.Mirivex.FaithService.Model.Reading;
import com.talredex.Mirivex.FaithService.Model.Readings;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.OnGsonRetreivedListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.util.List;

public class DailyReadingsTab extends BaseTabContentView implements OnGsonRetreivedListener{
	
	private Context context;
	private ListView listView;
	private ProgressBar progressBar;
	private DownloadOrRetreiveTask task;
	/**
	 * Cached feed, reused on later resumes while it holds at least one reading.
	 */
	private Readings readings;
	
	/**
	 * Default DailyReadingsTab Constructor
	 * @param context
	 */
	public DailyReadingsTab(Context context){
		this.context = context;
	}
	
	@Override
	public void onCreate (Context context, Bundle savedInstanceState) {
		super.onCreate(context, savedInstanceState);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View content = 	inflater.inflate(R.layout.common_listview_main, null);
		listView = (ListView)content.findViewById(R.id.common_listview_listView);
		progressBar = (ProgressBar)content.findViewById(R.id.common_listview_progressBar);
		progressBar.setVisibility(View.VISIBLE);
		setContentView(content);
		Utils.enableFocusToList(context, listView);
		String devicetype = context.getResources().getString(R.string.primary_ui);
		// "coverflow" in any letter case sends down-focus to the chant icon; any other value sends
		// it to the main app icon.
		if(devicetype.equalsIgnoreCase("coverflow")) {
			listView.setNextFocusDownId(R.id.bottombar_chant_icon);
		}else{
			listView.setNextFocusDownId(R.id.bottombar_mainapp_icon);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		retreiveFeed();
	}
	
	private void retreiveFeed() {
		listView.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		// The cached value, possibly null, is handed to the task with the feed URL and the
		// Readings class to parse into.
		if(readings == null || readings.getReadings().isEmpty()) {
			task= new DownloadOrRetreiveTask(context, "readings", null,
				"readings", Utils.buildFeedUrl(context,R.string.faithreadings), readings, Readings.class, false, this);
			task.execute();
		}
		else {
			onGsonReceived(readings, 200);
		}
	}
	
	@Override
	public void onGsonReceived(Object obj, int responseCode) {
		// The spinner is hidden before branching, so dialogs 0 and 1 appear without it; the list
		// stays hidden unless setListView runs.
		progressBar.setVisibility(View.GONE);
		if(responseCode == 200) {
			readings = (Readings)obj;
			if(readings == null || readings.getReadings().isEmpty()) {
				showDialog(0);
			}else {
				setListView();
			}
		}
		else {
			showDialog(1);
		}
	}
	
	private void setListView() {
		// A new adapter is built each time, using the saint row layout for readings.
		listView.setAdapter(new ReadingsAdapter(context, R.layout.faithservice_saint_row, readings.getReadings()));
		progressBar.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		// Unlike the podcasts tab, row clicks are wired whatever the accessibility setting.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, DailyReadingsDetails.class);
				// The reading must implement Parcelable for this cast. It travels under the
				// "reading" key to an activity started with request code 0, which needs the
				// context to be an Activity.
				intent.putExtra("reading", (Parcelable) readings.getReadings().get(position));
				ApplicationController.sendTrackerEvent("FaithService", "Readings Selected", readings.getReadings().get(position).getTitle(), 0);
				((Activity)context).startActivityForResult(intent, 0);
			}
		});
	}
	
	private class ReadingsAdapter extends ArrayAdapter<Reading> {
		
		int resourceID;
		
		public ReadingsAdapter(Context ctx, int resourceID, List<Reading> readingsList) {
			super(ctx, resourceID, readingsList);
			this.resourceID = resourceID;
		}
		
		@Override
		public View getView(int position, View row, ViewGroup parent) {
		
			if (row == null) {
			    LayoutInflater mInflater = (LayoutInflater) getContext().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = mInflater.inflate(resourceID, null);
			}
		              
		    // The last row gets 40 dp of bottom pad, for example 80 px at density 2.0; the int
		    // cast truncates fractions. Other rows are reset to 0 because recycled views may still
		    // carry it.
		    if(bottomBarType != R.layout.ui_bottombar_wheel) {
		    	if(position == getCount() - 1)
		    		row.setPadding(0, 0, 0, (int)(40 * ApplicationController.density));
		    	else
		    		row.setPadding(0, 0, 0, 0);
		    }
		    // The shared row layout has a date field that readings do not use, so it is hidden on
		    // every row.
		    View dateText = row.findViewById(R.id.faithservice_saint_date);
		    dateText.setVisibility(View.GONE);
		    TextView titleText = (TextView)row.findViewById(R.id.faithservice_saint_title);
		    // A null title or prayer text leaves a recycled row's old text in place; non-null text
		    // is rendered from HTML.
		    if (getItem(position).getTitle() != null) {
				titleText.setText(android.text.Html.fromHtml(getItem(position).getTitle()));
			}
              
		    //To remove HTML tags from prayerText
		    TextView prayerText = (TextView)row.findViewById(R.id.faithservice_saint_desc);
              
		    if (getItem(position).getPrayerShortText() != null) {
		    	prayerText.setText(android.text.Html.fromHtml(getItem(position).getPrayerShortText()));
		    }
		    return row;
		}
	}
	
	/**
	 * Retries through retreiveFeed, which downloads again when the cache is null or empty.
	 */
	@Override
	protected void onNoDataDialogOKClicked() {
		retreiveFeed();
	}
	
}
