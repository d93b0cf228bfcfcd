/*
 * Shows a list of direction entries from a downloaded feed and, when one is tapped, offers to open
 * its location in a map app. onCreate reads the feed URL, module id, title and param from the
 * launching intent. onResume calls retreiveFeed, which starts a DownloadOrRetreiveTask into
 * dirParser unless the parser already holds directions, in which case it goes straight to
 * onFeedRetrevied(200). onFeedRetrevied treats 200 as success and either fills the list through
 * setList and CustomAdapter or shows dialog 0 for an empty result or dialog 1 for any other
 * status. dirParser is the shared state: the retrieve check, the adapter and the click handler all
 * read its directions list.
 */
package com.talredex.Mirivex.XAthletics.Nuo.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talredex.Mirivex.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.XAthletics.Model.Direction;
import com.talredex.Mirivex.XAthletics.Parser.DirectionsParser;

import java.util.ArrayList;

public class AthleticsDirections extends BaseRetrieveListActivity {
	public DirectionsParser dirParser = new DirectionsParser();

	/**
	 * Assigned in onFeedRetrevied, but setList reads its own local copy from dirParser, so the
	 * rows shown always come straight from the parser.
	 */
	ArrayList<Direction> dirs = new ArrayList<Direction>();

	private String feedUrl;
	private int moduleID;
	private String title;
	private String param;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Intent extras = getIntent();
		feedUrl = extras.getStringExtra("feedUrl");
		// Falls back to 16 when the intent carries no "ModuleID" extra.
		moduleID = extras.getIntExtra("ModuleID", 16);
		title = extras.getStringExtra("Title");
		param = extras.getStringExtra("Param");
		
		setText(title == null ? "Directions" : title);
	}

	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only the first; retreiveFeed skips the network once the parser
		// already holds directions.
		retreiveFeed();

	}

	/**
	 * Show the list, or a dialog when the directions download fails or
	 * returns nothing
	 * 
	 * @param status
	 */
	public void onFeedRetrevied(int status) {

		if (status == 200) {
			// A successful status with zero parsed directions is handled as a failure case,
			// showing dialog 0 instead of an empty list.
			if (dirParser.getDirections().size() == 0) {

				progressBar.setVisibility(ProgressBar.INVISIBLE);
				showDialog(0);
			} else {

				dirs = dirParser.getDirections();
				setList();
			}
		} else {

			progressBar.setVisibility(ProgressBar.INVISIBLE);
			showDialog(1);
		}
	}

	// Retrive feed
	protected void retreiveFeed() {
		// An empty parser means no usable data is held yet, so a download is started; otherwise
		// the held directions are reused through the same success path.
		if (dirParser.getDirections().size() == 0) {
			progressBar.setVisibility(ProgressBar.VISIBLE);

			downloadTask = new DownloadOrRetreiveTask(this, "DirectionSearch",
					null, feedUrl, dirParser, false, this);

			downloadTask.execute();

		} else {
			onFeedRetrevied(200);
		}
	}

	// Set list style and data
	protected void setList() {

		// This local shadows the dirs field, so the adapter receives the parser's list directly.
		ArrayList<Direction> dirs = dirParser.getDirections();
		listView.setAdapter(new CustomAdapter(this, dirs, R.layout.links_links_row));

		listView.setVisibility(TextView.VISIBLE);

		listView.requestFocus();
		// GONE removes the bar from layout, while the failure paths only hide it with INVISIBLE.
		progressBar.setVisibility(ProgressBar.GONE);
		setListPositon();
	}

	// List item click listener
	protected void onListItemClick(ListView l, View v, final int position,
			long id) {

		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setMessage("Open direction using Google map?");
		ab.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				// position indexes the same parser list the adapter was built on, so the tapped
				// row and the chosen direction match.
				String latitude = dirParser.getDirections().get(position)
						.getLatitude();
				String longitude = dirParser.getDirections().get(position)
						.getLongitude();
				String schoolname = dirParser.getDirections().get(position)
						.getSchoolname();
				// For example, latitude "40.1", longitude "-75.2" and school "North" produce the
				// URI geo:40.1,-75.2?q=North.
				Intent intent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("geo:" + latitude + "," + longitude + "?q="
								+ schoolname));
				startActivity(intent);

			}
		});
		ab.setNegativeButton("Disallow", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
			}
		});
		ab.create().show();
	}

	// Class cutom adapter for custom listview
	class CustomAdapter extends ArrayAdapter<Direction> {
		int resourceID;

		CustomAdapter(Context context, ArrayList<Direction> info, int resource) {
			super(context, resource, info);
			this.resourceID = resource;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			// reuse views
			if (v == null) {
				LayoutInflater li = (LayoutInflater) this.getContext()
						.getApplicationContext().getSystemService(
								Context.LAYOUT_INFLATER_SERVICE);
				// Inflates only when there is no recycled view; a reused row just has its label
				// overwritten below.
				v = li.inflate(resourceID, null);
			}
			TextView label = (TextView) v.findViewById(R.id.links_row_title);
			Direction item = getItem(position);
			label.setText(item.getSchoolname());

			// The filled row passes through getCustomRow on the enclosing activity's context, and
			// its result is what the list displays.
			return context.getCustomRow(context, v);
		}

	}

}
