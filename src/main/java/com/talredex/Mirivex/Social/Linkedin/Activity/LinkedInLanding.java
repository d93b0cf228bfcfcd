/*
 * Fetches the social feed for the module id from the launching intent and keeps its LinkedIn part
 * in the static SocialRequests.linkedindata. It then places UIFragment into the tabs container of
 * the landing layout. onCreate starts the download through retreiveFeed, the download task calls
 * back into onFeedRetrevied, and the no-data dialog's OK starts the same download again.
 */
package com.talredex.Mirivex.Social.Linkedin.Activity;

import android.os.Bundle;
import android.view.View;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Social.Linkedin.Fragments.UIFragment;
import com.talredex.Mirivex.Social.Linkedin.SocialRequests;
import com.talredex.Mirivex.Social.Model.SocialFeedData;
import com.talredex.Mirivex.Social.parser.SocialFeedParser;
import com.talredex.Mirivex.Utils.Utils;

import java.util.ArrayList;

/**
 * LinkedIn module: loads the LinkedIn links of the social feed, shows the JOIN / JOBS / CLASSMATES tabs
 * on top and the page of the selected tab below them (container R.id.content_frament).
 */
public class LinkedInLanding extends BaseFrameActivity implements OnFeedRetreivedListener {

	private SocialFeedParser socialFeedParser;
	private DownloadOrRetreiveTask downloadTask;
	private int moduleID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a ModuleID extra, the default LinkedIn module id is used; the id goes into both
		// the mid query parameter and the cache key.
		moduleID = getIntent().getIntExtra("ModuleID", ActivityPicker.LINKEDIN);
		String title = getIntent().getStringExtra("Title");
		setActivityTitle(title != null ? title : "LinkedIn");
		// The tab pages go into the container of this layout, not into the frame's own one.
		findViewById(R.id.content_frament).setId(View.NO_ID);
		setContentPane(R.layout.linkedin_landing_main);
		retreiveFeed();
	}

	private void retreiveFeed() {
		setProgressBar(true);
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mid", String.valueOf(moduleID)));
		// A fresh parser for each attempt, so onFeedRetrevied reads only the data of the latest
		// download.
		socialFeedParser = new SocialFeedParser();
		// The cache key is "linkedindata_" plus the module id, for example "linkedindata_7" for
		// module 7.
		downloadTask = new DownloadOrRetreiveTask(this, "linkedindata_" + moduleID, null,
				Utils.buildFeedUrl(this, R.string.socialfeed, params), socialFeedParser, false, this);
		downloadTask.execute();
	}

	@Override
	public void onFeedRetrevied(int responseCode) {
		setProgressBar(false);
		// Dialog 1 covers any response code other than 200; dialog 0 below covers a successful
		// response that has no LinkedIn data.
		if (responseCode != 200) {
			showDialog(1);
			return;
		}
		// Stored statically because the LinkedIn fragments read the links from SocialRequests
		// instead of receiving them.
		SocialRequests.linkedindata = ((SocialFeedData) socialFeedParser.getModelData()).getLinkedInData();
		if (SocialRequests.linkedindata == null) {
			showDialog(0);
			return;
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.linkedin_landing_tabs, new UIFragment()).commit();
	}

	@Override
	protected void onNoDataDialogOKClicked() {
		retreiveFeed();
	}

	/**
	 * GONE rather than INVISIBLE, so the hidden bar takes no space.
	 */
	public void setProgressBar(boolean showProgress) {
		progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
	}
}
