/*
 * Shows a Facebook page in the inherited web view. onCreate reads the intent extras, may show a
 * forward button for district apps, and starts a download of the social feed into a static
 * SocialFeedParser. On a 200 response with Facebook items, loadURL opens the page saved under
 * fb_page_id or, failing that, the first item's page. The forward button opens FbCategoryList for
 * a result, and a returned page id is loaded and stored in mPrefs.
 */
package com.talredex.Mirivex.Social.fb;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Social.Model.FacebookItem;
import com.talredex.Mirivex.Social.parser.SocialFeedParser;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.WebView.Activity.URLWebViewAPI;

import java.util.ArrayList;
import java.util.Iterator;

public class FacebookWallActivity extends URLWebViewAPI implements
		OnFeedRetreivedListener {
	/**
	 * Static, so every instance shares this parser and its data outlives the activity;
	 * FbCategoryList holds its own separate parser.
	 */
	private static SocialFeedParser socialFeedParser = new SocialFeedParser();
	DownloadOrRetreiveTask downloadTask;
	private int moduleID;
	private boolean isDistrictApp;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		isDistrictApp = getIntent().getExtras().getBoolean("isDistrict",false);

		moduleID = getIntent().getIntExtra("ModuleID", ActivityPicker.FACEBOOK);
		
		setActivityTitle(getIntent().getExtras().getString("Title", "Facebook"));
		
		shareButton.setVisibility(View.GONE);
		
		// The forward button appears only when the app-level district flag, the intent's
		// isDistrict flag and the saved-schools flag are all true.
		if (ApplicationController.isDistrictApp && isDistrictApp
				&& ApplicationController.isSchoolsSaved) {
			isDistrictApp=true;
			forwardButton.setVisibility(View.VISIBLE);
			forwardTextView.setText(getResources().getString(R.string.schools));
			forwardTextView.setVisibility(View.VISIBLE);
		}
		
		retreiveFeed();

	}

	/*
	 * Handles the icon click on navigation bar.
	 */
	@Override
	protected void onForwardButtonPressed(View v) {

		super.onForwardButtonPressed(v);

		if (isDistrictApp) {
			Intent nextintent = new Intent(context, FbCategoryList.class);

			nextintent.putExtra("ModuleID", moduleID);

			startActivityForResult(nextintent, 0);
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// FbCategoryList returns RESULT_OK with page_id and fb_school_id when a tapped school has
		// a page; any other result keeps the current page.
		if (resultCode == RESULT_OK) {

			String strPageId = data.getStringExtra("page_id");
			strLink = "http://m.facebook.com/" + strPageId;
			webview.stopLoading();
			webview.loadUrl(strLink);
			// Each value goes through its own editor and is committed at once; fb_school_id falls
			// back to 0 and is the value FbCategoryList's adapter marks with a checkmark.
			mPrefs.edit().putString("fb_page_id", strPageId).commit();
			mPrefs.edit().putInt("fb_school_id", data.getIntExtra("fb_school_id", 0)).commit();
		}
	}

	/*
	 * Retrieves the social data from network
	 */
	void retreiveFeed() {

		progressBar.setVisibility(View.VISIBLE);

		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("mid", moduleID + ""));

		String feedURL = Utils.buildFeedUrl(context, R.string.socialfeed,
				params);

		// This activity is passed as the listener, so onFeedRetrevied below runs when the download
		// ends.
		downloadTask = new DownloadOrRetreiveTask(context, "facebookdata_"
				+ moduleID, "facebooktems_", feedURL, socialFeedParser, false,
				this);

		downloadTask.setCacheMode(false);
		downloadTask.execute();
	}

	@Override
	public void onFeedRetrevied(int responseCode) {
		// A 200 response with no Facebook items shows dialog 0 and leaves the progress bar
		// visible; any other code hides the bar and shows dialog 1.
		switch (responseCode) {
		case 200:

			if (socialFeedParser.getFacebookData() != null
					&& socialFeedParser.getFacebookData().size() > 0) {

				progressBar.setVisibility(View.GONE);
				loadURL();
			} else
				showDialog(0);

			break;

		default:
			progressBar.setVisibility(View.GONE);
			showDialog(1);
			break;
		}

	}

	private void loadURL() {
		Iterator<FacebookItem> iterator = socialFeedParser.getFacebookData()
				.iterator();
		// This fallback stays only if the list is empty, which the caller already excludes.
		String strURL = "http://m.facebook.com/";
		// Only the first item's page id is used, unless a saved one exists
		while (iterator.hasNext()) {

			FacebookItem item = iterator.next();
			strURL = "http://m.facebook.com/" + ApplicationController.getPrefs().getString("fb_page_id",item.getPageId());
			break;
		}
		webview.stopLoading();
		webview.loadUrl(strURL);

	}
}
