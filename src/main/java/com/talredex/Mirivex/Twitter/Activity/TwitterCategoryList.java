/*
 * Lists the Twitter accounts set up for a module and opens the tweets of a tapped account.
 * onResume reuses parsed accounts when present and otherwise downloads the account feed for the
 * module id. onFeedRetrevied then binds the list or shows a dialog. A tap builds the tweet feed
 * url for that account and passes it to TwitterFeedList, with the account as the title.
 */
package com.talredex.Mirivex.Twitter.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Twitter.Model.TwitterAccount;
import com.talredex.Mirivex.Twitter.Parser.TwitterAccountFeedParser;
import com.talredex.Mirivex.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the Twitter accounts of the module (extra ModuleID); an account opens its tweets.
 */
public class TwitterCategoryList extends BaseRetrieveListActivity {

	/**
	 * Replaced by each download. onResume treats a non-null feed as already loaded, so coming back
	 * to this screen does not download again.
	 */
	private TwitterAccountFeedParser accountFeedParser = new TwitterAccountFeedParser();
	private int moduleID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		moduleID = getIntent().getIntExtra("ModuleID", ActivityPicker.TWITTER);
		setActivityTitle(getResources().getString(R.string.twitteraccountheading));
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (accountFeedParser.getFeed() != null) {
			setList();
		} else {
			retreiveFeed();
		}
	}

	@Override
	protected void retreiveFeed() {
		progressBar.setVisibility(View.VISIBLE);
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mid", String.valueOf(moduleID)));
		// A fresh parser for each download, so the callback reads only this download's data; the
		// cache key is "twitter_" plus the module id, for example "twitter_12" for module 12.
		accountFeedParser = new TwitterAccountFeedParser();
		downloadTask = new DownloadOrRetreiveTask(this, "twitter_" + moduleID, null,
				Utils.buildFeedUrl(this, R.string.twitterFeed, params), accountFeedParser, false, this);
		downloadTask.execute();
	}

	@Override
	public void onFeedRetrevied(int resultCode) {
		progressBar.setVisibility(View.GONE);
		if (resultCode == 200 && accountFeedParser.getFeed() != null && !accountFeedParser.getFeed().isEmpty()) {
			setList();
		} else {
			// Dialog 0 for a successful response with no accounts, dialog 1 for any other response
			// code.
			showDialog(resultCode == 200 ? 0 : 1);
		}
	}

	@Override
	protected void setList() {
		listView.setAdapter(new AccountAdapter(this, R.layout.ui_curvedlist_row, accountFeedParser.getFeed()));
		listView.setVisibility(View.VISIBLE);
		setListPositon();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Positions match the feed order, since the adapter is built on the same feed list.
		String account = accountFeedParser.getFeed().get(position).getAccount();
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		// The account goes into the ac parameter of the tweet feed url, and the same string serves
		// as the cache name and the title on the next screen.
		params.add(new BasicNameValuePair("ac", account));
		Intent intent = new Intent(this, TwitterFeedList.class);
		intent.putExtra("account", account);
		intent.putExtra("URL", Utils.buildFeedUrl(this, R.string.twitterDataFeed, params));
		intent.putExtra("Title", account);
		startActivity(intent);
	}

	private class AccountAdapter extends ArrayAdapter<TwitterAccount> {

		private int resourceId;

		public AccountAdapter(Context context, int resourceId, List<TwitterAccount> accounts) {
			super(context, resourceId, accounts);
			this.resourceId = resourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
			}
			((TextView) view.findViewById(R.id.ui_curvedlist_title)).setText(getItem(position).getAccount());
			// Account rows are shown without an icon.
			view.findViewById(R.id.ui_curvedlist_icon).setVisibility(View.GONE);
			return view;
		}
	}
}
