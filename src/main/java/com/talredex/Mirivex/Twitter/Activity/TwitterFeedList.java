/*
 * Shows the tweets from the feed url passed in the intent. onResume reuses tweets already parsed
 * and otherwise starts a download. onFeedRetrevied binds them with TweetAdapter or shows a dialog;
 * tapping a tweet does nothing.
 */
package com.talredex.Mirivex.Twitter.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.talredex.Mirivex.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Twitter.Adapter.TweetAdapter;
import com.talredex.Mirivex.Twitter.Parser.TweetParser;

/**
 * Lists the tweets of one feed (extras account, URL and Title).
 */
public class TwitterFeedList extends BaseRetrieveListActivity {

	private TweetParser tweetParser = new TweetParser();
	private String account;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		account = getIntent().getStringExtra("account");
		url = getIntent().getStringExtra("URL");
		String title = getIntent().getStringExtra("Title");
		setActivityTitle(title != null ? title : getResources().getString(R.string.twitterheading));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A non-null parse result means tweets are already loaded, so returning to this screen
		// shows them without downloading again.
		if (tweetParser.getParsedData() != null) {
			setList();
		} else {
			retreiveFeed();
		}
	}

	@Override
	protected void retreiveFeed() {
		progressBar.setVisibility(View.VISIBLE);
		tweetParser = new TweetParser();
		// Cached under "twitterfeed_" plus the account, so each account keeps its own cached copy.
		downloadTask = new DownloadOrRetreiveTask(this, "twitterfeed_" + account, null, url, tweetParser, true, this);
		downloadTask.execute();
	}

	@Override
	public void onFeedRetrevied(int resultCode) {
		progressBar.setVisibility(View.GONE);
		if (resultCode == 200 && tweetParser.getParsedData() != null && !tweetParser.getParsedData().isEmpty()) {
			setList();
		} else {
			// Dialog 0 when the response was 200 but held no tweets, dialog 1 for any other code.
			showDialog(resultCode == 200 ? 0 : 1);
		}
	}

	@Override
	protected void setList() {
		listView.setAdapter(new TweetAdapter(this, R.layout.twitter_tweetadapter_row, tweetParser.getParsedData()));
		listView.setVisibility(View.VISIBLE);
		setListPositon();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
	}
}
