/*
 * Abstract list screen that downloads a news feed for one module and leaves row display and item
 * clicks to subclasses. onCreate reads the module id, title, URL and item guid from the intent and
 * builds a default feed URL when none is given. onResume calls retreiveFeed unless the screen is
 * returning from the news detail request. For district news, retreiveFeed may first download a
 * category list; onFeedRetrevied then caches that list and starts a second download of news for
 * the cached category ids. Both methods share strURL, feedParser, newscategoryParser and
 * loadAccounts, and a 200 response with items ends in setList.
 */
package com.talredex.Mirivex.XCampusNews.Activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Mirivex.District.Activity.SchoolDataReader;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.NewsFeedParser.Model.NewsCategory;
import com.talredex.Mirivex.NewsFeedParser.Parser.NewsCategoryFeedParser;
import com.talredex.Mirivex.NewsFeedParser.Parser.NewsFeedParser;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseNews extends BaseRetrieveListActivity {
	private static final String TAG = "BaseNews";
	/**
	 * Replaced in onCreate by the intent's ModuleID (default CAMPUS_NEWS); it is sent as the "mid"
	 * parameter and names the download cache key, e.g. module 5 gives "News_5".
	 */
	protected int callingFromModule = -1;
	NewsFeedParser feedParser = new NewsFeedParser();
	private String title;
	private String strURL;
	/**
	 * Request code that onActivityResult compares against to set fromDetail.
	 */
	final int NEWS_DETAIL = 414;
	String guid = "";
	boolean fromDetail;
	protected boolean isDistrict;
	/**
	 * When true, the next 200 response is treated as the category list rather than as news; it is
	 * cleared once the categories are cached, or when no schools are saved.
	 */
	protected boolean loadAccounts = true;
	private NewsCategoryFeedParser newscategoryParser = new NewsCategoryFeedParser();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		callingFromModule = getIntent().getIntExtra("ModuleID", ActivityPicker.CAMPUS_NEWS);
		isDistrict = getIntent().getBooleanExtra("isDistrict", false);
		title = getIntent().getStringExtra("Title");
		strURL = getIntent().getStringExtra("Url");
		guid = getIntent().getStringExtra("itemguid");
		if (title == null) {
			title = "News";
		}
		setText(title);
		BasicNameValuePair param = new BasicNameValuePair("mid", "" + callingFromModule);
		ArrayList<NameValuePair> nvpList = new ArrayList<NameValuePair>();
		nvpList.add(param);
		// A URL passed in the intent wins; only a missing or empty one is replaced by the newsFeed
		// URL carrying just the mid parameter.
		if (strURL == null || strURL.length() == 0) {
			strURL = Utils.buildFeedUrl(this, R.string.newsFeed, nvpList);
		}
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Dismisses the notification with id 1 whenever the news screen opens.
		notificationManager.cancel(1);
		if (ApplicationController.isDistrictApp && isDistrict) {
			if (ApplicationController.isSchoolsSaved) {
				forwardButton.setVisibility(View.VISIBLE);
				forwardTextView.setText(getResources().getString(R.string.categories));
				forwardTextView.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// onActivityResult runs before onResume, so coming back from the detail screen keeps the
		// current list instead of downloading again.
		if (!fromDetail)
			retreiveFeed();
	}

	@Override
	protected abstract void onListItemClick(ListView l, View v, int position, long id);

	@Override
	protected abstract void setList();

	@Override
	protected void retreiveFeed() {
		progressBar.setVisibility(View.VISIBLE);
		if(ApplicationController.isDistrictApp && isDistrict){
			// District loads always start from an empty parser so a new download replaces the old
			// items.
			feedParser.getNews().clear();
			SchoolDataReader schoolDataReader = new SchoolDataReader(context);
			ArrayList<NameValuePair> nvpList = new ArrayList<NameValuePair>();
			nvpList.add(new BasicNameValuePair("mid", "" + callingFromModule));
			List<String> schools = schoolDataReader.getSchoolIds();
			if (schools != null && !schools.isEmpty()) {
				// A non-empty id string means categories were cached earlier; the feed is then
				// requested only for the active ones, and if none are active the empty message is
				// shown without any download.
				String catArry = SchoolDataReader.getAllCategorisId(context, "" + callingFromModule);
				if (!TextUtils.isEmpty(catArry)) {
					catArry = SchoolDataReader.getActiveCategorisId(context, "" + callingFromModule);
					if(!TextUtils.isEmpty(catArry)){
						nvpList.add(new BasicNameValuePair("categoryId", catArry));
						strURL = Utils.buildFeedUrl(this, R.string.newsFeed, nvpList);
						downloadTask = new DownloadOrRetreiveTask(this, new StringBuilder("News_").append(callingFromModule)
								.toString(), null, strURL, feedParser, false, this);
						downloadTask.execute();
					}else{
						progressBar.setVisibility(View.GONE);
						TextView textView = (TextView) findViewById(R.id.empty);
						textView.setText(getResources().getString(R.string.empty_text) + " " + title);
						listView.setEmptyView(textView);
						listView.setAdapter(null);
					}
				} else {
					// No cached categories yet: the category list is fetched for all saved schools
					// joined with commas, e.g. "3,7", and loadAccounts is set so onFeedRetrevied
					// caches it before news is requested.
					nvpList.add(new BasicNameValuePair("schools", TextUtils.join(",", schools)));
					String urls = Utils.buildFeedUrl(this, R.string.newsCategoryFeed, nvpList);
					newscategoryParser = new NewsCategoryFeedParser();
					loadAccounts = true;
					downloadTask = new DownloadOrRetreiveTask(this, new StringBuilder("News_Category_").append(callingFromModule)
							.toString(), null, urls, newscategoryParser, false, this);
					downloadTask.execute();
				}
			} else {
				// With no saved schools the category step is skipped and news is asked for with
				// schools set to 0.
				loadAccounts = false;
				nvpList.add(new BasicNameValuePair("schools", "0"));
				strURL = Utils.buildFeedUrl(this, R.string.newsFeed, nvpList );
				downloadTask = new DownloadOrRetreiveTask(this, new StringBuilder("News_").append(callingFromModule).toString(), null,
						strURL, feedParser, false, this);
				downloadTask.execute();
			}
		}else{
			// Outside the district path, items already parsed are reused by calling
			// onFeedRetrevied(200) directly, as if a download had succeeded.
			if (feedParser.getNews().size() == 0) {
				downloadTask = new DownloadOrRetreiveTask(this, new StringBuilder("News_").append(callingFromModule).toString(),
						null, strURL, feedParser, false, this);
				downloadTask.execute();
			} else
				onFeedRetrevied(200);
		}
	}

	@Override
	public void onFeedRetrevied(int responseCode) {
		if (responseCode == 200) {
			if(ApplicationController.isDistrictApp && isDistrict){
				// Runs only for a non-empty category response; loadAccounts is reset first so the
				// news response started below falls through to the list branches.
				if(loadAccounts && newscategoryParser != null && newscategoryParser.getFeed() != null && newscategoryParser.getFeed().size() != 0){
					loadAccounts = false;
					for(NewsCategory account : newscategoryParser.getFeed()){
						SchoolDataReader.cacheCategoryList(context, "" + callingFromModule, account.getSchoolid(), account.getId(),
								account.getName());
					}
					// Nulling the parser makes this branch fail for every later response until
					// retreiveFeed creates a new one.
					newscategoryParser = null;
					ArrayList<NameValuePair> nvpList = new ArrayList<NameValuePair>();
					List<String> cat = SchoolDataReader.readCategoryfromCache(context, "" + callingFromModule, null, "0");
					if(cat != null &&  !cat.isEmpty()){
						nvpList.add(new BasicNameValuePair("categoryId", TextUtils.join(",", cat)));
						// A fresh parser is used so the second download starts with no old items.
						feedParser = new NewsFeedParser();
						String urls = Utils.buildFeedUrl(this, R.string.newsFeed, nvpList);
						downloadTask = new DownloadOrRetreiveTask(this, new StringBuilder("News_").append(callingFromModule).toString(), null,
								urls, feedParser, false, this);
						downloadTask.execute();
					}else{
						progressBar.setVisibility(View.GONE);
						TextView textView = (TextView) findViewById(R.id.empty);
						textView.setText(getResources().getString(R.string.empty_text) + " " + title);
						listView.setEmptyView(textView);
						listView.setAdapter(null);
					}
				}else if(feedParser.getNews().size() == 0){
					if (progressBar != null)
						progressBar.setVisibility(View.GONE);
					if (ApplicationController.isDistrictApp && isDistrict) {
						TextView textView = (TextView) findViewById(R.id.empty);
						textView.setText(getResources().getString(R.string.noresults));
					}
				}else {
					setList();
					Utils.enableFocusToList(this, listView);
					listView.requestFocus();
				}
			}else{
				if (feedParser.getNews().size() == 0) {
					if (progressBar != null)
						progressBar.setVisibility(View.GONE);
					if (ApplicationController.isDistrictApp && isDistrict) {
						TextView textView = (TextView) findViewById(R.id.empty);
						textView.setText(getResources().getString(R.string.noresults));
					}
				} else {
					setList();
					Utils.enableFocusToList(this, listView);
					listView.requestFocus();
				}
			}
		} else {
			// Any response other than 200 only hides the progress bar and leaves the list as it
			// was.
			if (progressBar != null)
				progressBar.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request code resets the flag, so the next resume reloads the feed.
		fromDetail = requestCode == NEWS_DETAIL ? true : false;
	}

}
