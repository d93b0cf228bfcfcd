/*
 * Lists the saved schools through the inherited SchoolListActivity so the user can pick the school
 * whose Facebook page to show. onCreate downloads the social feed, filtered by the saved school
 * ids, unless the static parser already has Facebook data. Tapping a school finds that school's
 * page id in the parsed data, returns it with the school id as RESULT_OK, and finishes. The list
 * rows hide their arrow and show a checkmark on the school that matches fb_school_id in
 * preferences.
 */
package com.talredex.Mirivex.Social.fb;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.District.Activity.SchoolDataReader;
import com.talredex.Mirivex.District.Activity.SchoolListActivity;
import com.talredex.Mirivex.District.Model.School;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Social.Model.FacebookItem;
import com.talredex.Mirivex.Social.parser.SocialFeedParser;
import com.talredex.Mirivex.Utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FbCategoryList extends SchoolListActivity implements
		OnFeedRetreivedListener {
	private int moduleID;
	/**
	 * Static, so once the Facebook data is filled, later launches skip the network in
	 * retriveSocialFeed.
	 */
	private static SocialFeedParser socialFeedParser = new SocialFeedParser();
	private DownloadOrRetreiveTask downloadTask;
	private boolean isDistrictApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isDistrictApp = getIntent().getExtras().getBoolean("isDistrict", false);

		moduleID = getIntent().getIntExtra("ModuleID", ActivityPicker.FACEBOOK);

		retriveSocialFeed();

	}

	/*
	 * Handles the icon click on navigation bar.
	 */
	@Override
	protected void onForwardButtonPressed(View v) {

		super.onForwardButtonPressed(v);
		// Forwarding only happens when the intent carried isDistrict set to true.
		if (isDistrictApp) {
			Intent nextintent = new Intent(this, SchoolListActivity.class);
			nextintent.putExtra("ModuleID", moduleID);

			startActivityForResult(nextintent, 0);
		}

	}

	@Override
	public void onFeedRetrevied(int responseCode) {
		// The social-feed download reports to its own anonymous listener, so this override handles
		// the inherited school feed. The list is built only on a 200 response with at least one
		// school; otherwise dialog 0 is shown.
		super.onFeedRetrevied(responseCode);

		progressBar.setVisibility(View.GONE);

		switch (responseCode) {
		case 200:
			if (!schoolFeed.getSchools().isEmpty()) {
				getListData();

				setList();
			} else
				showDialog(0);
			break;

		default:
			showDialog(0);
			break;
		}

	}

	@Override
	protected void setList() {
		super.setList();

		// Replaces the adapter set by the superclass with CustomAdapter so that the selected
		// school gets a checkmark.
		adapter = new CustomAdapter();
		listView.setAdapter(adapter);
	}

	@Override
	protected void onListClicked(int index, View currentView) {

		// The numeric school id is turned into a string because it is matched against
		// FacebookItem's string school id; for example, id 12 becomes "12".
		String schoolID = ((School) currentView.getTag()).getSchoolID() + "";
		String strPageId = null;

		if (socialFeedParser != null
				&& socialFeedParser.getFacebookData() != null) {
			Iterator<FacebookItem> iterator = socialFeedParser
					.getFacebookData().iterator();
			while (iterator.hasNext()) {

				FacebookItem item = iterator.next();
				// The first matching item wins, and items without a school id are skipped.
				if (item.getSchoolId() != null
						&& item.getSchoolId().equals(schoolID)) {
					strPageId = item.getPageId();
					break;
				}
			}

			// A null or empty page id shows a toast and keeps this activity open.
			if (!TextUtils.isEmpty(strPageId)) {
				Intent i = new Intent();
				i.putExtra("page_id", strPageId);
				i.putExtra("fb_school_id", ((School) currentView.getTag())
						.getSchoolID());
				// FacebookWallActivity reads these two extras in its onActivityResult.
				setResult(RESULT_OK, i);
				finish();
			} else {
				Toast.makeText(context, "FB page id not found!",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(context, "FB page id not found!",
					Toast.LENGTH_SHORT).show();
		}

	}

	protected void retriveSocialFeed() {

		progressBar.setVisibility(View.VISIBLE);

		// When the data is already present, no download runs and the progress bar is left for
		// onFeedRetrevied to hide.
		if (socialFeedParser == null
				|| socialFeedParser.getFacebookData().isEmpty()) {

			ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("mid", moduleID + ""));

			// The saved ids are sent as one comma-joined value, so ids "3" and "7" become "3,7";
			// the parameter is left out when the list is null.
			List<String> schoolIds = SchoolDataReader.loadSavedSchoolIds();
			if (schoolIds != null) {
				params.add(new BasicNameValuePair("schools", TextUtils.join(
						",", schoolIds)));
			}
			String feedURL = Utils.buildFeedUrl(context,
					R.string.socialfeed, params);

			downloadTask = new DownloadOrRetreiveTask(context,
					"facebookdata_" + moduleID, "facebooktems_", feedURL,
					socialFeedParser, true, new OnFeedRetreivedListener() {
						@Override
						public void onFeedRetrevied(int responseCode) {

							// This listener only reports failures: a 200 response with null
							// Facebook data, or any other code, shows dialog 0.
							switch (responseCode) {
							case 200:
								if (socialFeedParser == null
										|| socialFeedParser.getFacebookData() == null)
									showDialog(0);
								break;

							default:
								showDialog(0);
								break;
							}
							progressBar.setVisibility(View.GONE);

						}

					});

			downloadTask.execute();
		}
	}

	protected class CustomAdapter extends SavedSchoolListAdapter {

		/**
		 * Read once when the adapter is built; 0 is used when nothing is saved.
		 */
		int selectedSchoolId;

		public CustomAdapter() {
			super();
			selectedSchoolId = mPrefs.getInt("fb_school_id", 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View topView = super.getView(position, convertView, parent);

			// Only rows of view type 1 are treated as school rows with a School tag; other rows
			// are returned as the superclass built them.
			if (getItemViewType(position) == 1) {
				ImageView arrowRight = (ImageView) topView
						.findViewById(R.id.ui_curvedlist_arrowimage);

				// The arrow is hidden first so that a recycled row does not keep another school's
				// checkmark.
				arrowRight.setVisibility(View.INVISIBLE);
				// Mark the currently selected school with a checkmark
				if (((School) topView.getTag()).getSchoolID() == selectedSchoolId) {
					arrowRight.setVisibility(View.VISIBLE);
					arrowRight.setImageResource(R.drawable.checkmark);

				}
			}
			return topView;
		}
	}
}
