/*
 * Lists schools for the Twitter module and caches Twitter accounts for them. featchCategory
 * downloads the account feed for one school id, and the download reports back to onFeedRetrevied.
 * On success that callback caches each account under this module and school, then drops the
 * parser. Tapping a school opens TwitterCategoryListActivity with that school's id and the module
 * id.
 */
package com.talredex.Mirivex.Twitter.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.District.Activity.SchoolDataReader;
import com.talredex.Mirivex.District.Activity.SchoolListActivity;
import com.talredex.Mirivex.District.Model.School;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Twitter.Model.TwitterAccount;
import com.talredex.Mirivex.Twitter.Parser.TwitterAccountFeedParser;
import com.talredex.Mirivex.Utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TwitterSchoolList extends SchoolListActivity {
	/**
	 * Set only by featchCategory and cleared by the next successful callback. A later success with
	 * no new request therefore caches nothing.
	 */
	TwitterAccountFeedParser accountFeedParser = null;
	private int moduleID;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		// The module id defaults to ActivityPicker.TWITTER. It is part of the cache key and is
		// passed on to the category screen.
		moduleID = getIntent().getIntExtra("ModuleID", ActivityPicker.TWITTER);
		setActivityTitle(getResources().getString(R.string.schools));
	}
	
	@Override
	public void onFeedRetrevied(int resultCode) {
		// The base class handles the result first, then the accounts are cached.
		super.onFeedRetrevied(resultCode);
		if (resultCode == 200) {
			if (accountFeedParser != null && accountFeedParser.getFeed() != null
					&& accountFeedParser.getFeed().size() != 0) {
				// Saving account details to cache.
				List<TwitterAccount> list = accountFeedParser.getFeed();
				Iterator<TwitterAccount> iterator = list.iterator();
				while (iterator.hasNext()) {
					TwitterAccount schoolData = iterator.next();
					// Uses the same module and school arguments as TwitterMain, so TwitterMain can
					// read these accounts back from the cache.
					SchoolDataReader.cacheCategoryList(context, "" + moduleID, schoolData.getSchoolid(),
							schoolData.getAccount(), "");
				}

			}
			accountFeedParser = null;
		} 

	}
	
	@Override
	protected void onListClicked(int position, View view) {
		Intent i = new Intent(context,TwitterCategoryListActivity.class);
		i.putExtra("Title",getResources().getString(R.string.categories));
		// The row's tag must be a School, or the cast throws.
		i.putExtra("sid", ((School)view.getTag()).getSchoolID());
		i.putExtra("ModuleID", moduleID);
		startActivityForResult(i,0);
	}

	@Override
	protected void featchCategory(int schoolID) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("schools", String.valueOf(schoolID)));
		String url = Utils.buildFeedUrl(this, R.string.twitterFeed, params);
		accountFeedParser = new TwitterAccountFeedParser();
		DownloadOrRetreiveTask task = new DownloadOrRetreiveTask(this, "twitter_" + moduleID, null, url,
				accountFeedParser, true, this);
		task.execute();
	}

}
