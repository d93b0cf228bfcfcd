/*
 * Shows a searchable list of tweets for the module id passed in the launching intent. onResume
 * either reuses the data already held by the two parsers or calls retreiveFeed, which downloads an
 * account feed and a merged tweet feed with this activity as listener. onFeedRetrevied handles
 * each result. In district mode, the first successful result caches every account under its school
 * and starts a second tweet download for the cached accounts; loadAccounts, now false, sends that
 * second result to setList. setList binds tweetParser's data to a TweetAdapter and restores the
 * scroll state saved in onPause. The search header inside the list filters that adapter, and
 * searchString lets the filter be reapplied on resume.
 */
package com.talredex.Mirivex.Twitter.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.District.Activity.SchoolDataReader;
import com.talredex.Mirivex.District.Activity.SchoolListActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.DownloadTaskItem;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Twitter.Adapter.TweetAdapter;
import com.talredex.Mirivex.Twitter.Model.TwitterAccount;
import com.talredex.Mirivex.Twitter.Parser.TweetParser;
import com.talredex.Mirivex.Twitter.Parser.TwitterAccountFeedParser;
import com.talredex.Mirivex.Utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class display tweets from xml feed.
 */

public class TwitterMain extends BaseFrameActivity implements OnFeedRetreivedListener {
	/**
	 * Both parsers are replaced before each download, and onResume checks their parsed data to
	 * decide whether a new download is needed.
	 */
	private TweetParser tweetParser = new TweetParser();
	private TwitterAccountFeedParser accountFeedParser = new TwitterAccountFeedParser();
	private ListView listView;
	private String strURL;
	/**
	 * Height of the search header, measured on layout and used to scroll the header out of view.
	 */
	private int searchBarHeight;
	private RelativeLayout searchHeader;
	private ImageView searchButton;
	private ImageView clearSearchText;
	private ImageView twitterIcon;
	private EditText searchField;
	private String searchString = "";
	private TweetAdapter adapter;
	private DownloadOrRetreiveTask downloadTask;
	/**
	 * While false, the next layout pass scrolls the list once; setList resets it so a freshly
	 * bound list also starts with the header hidden.
	 */
	private boolean isAnimated = false;
	/**
	 * True until the district account list has been cached once, so the tweet download that
	 * follows is not treated as another account result.
	 */
	private boolean loadAccounts = true;
	private int callingFromModule;
	private String title;
	private boolean isDistrict;
	/**
	 * Scroll state captured in onPause and applied again by setList after the adapter is rebound.
	 */
	private Parcelable listState;
	protected Animation moveDownList;
	protected Animation moveUpwardList;
	private OnClickListener twitterIconListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the Twitter home page in whatever app handles a plain view intent.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("https://twitter.com/"));
			startActivity(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentPane(R.layout.twitter_main_layout);
		// Load the heading.
		title = getIntent().getStringExtra("Title");
		isDistrict = getIntent().getExtras().getBoolean("isDistrict", false);
		if (title == null) {
			title = getResources().getString(R.string.twitterheading);
		}
		setActivityTitle(title);
		listView = (ListView) findViewById(R.id.twitter_list);
		// Inflated against the list for its layout params but not attached; it is added as a
		// header that cannot be selected and has no data item.
		searchHeader = (RelativeLayout) getLayoutInflater().inflate(R.layout.twitter_list_header, listView, false);
		listView.addHeaderView(searchHeader, null, false);
		searchField = (EditText) searchHeader.findViewById(R.id.twitter_main_searchText);
		searchHeader.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

				// This listener fires on every layout pass, so the height stays current, but the
				// smooth scroll runs only while isAnimated is false. For example, a 120px header
				// is scrolled away over one second.
				searchBarHeight = searchHeader.getHeight();
				if (!isAnimated) {
					listView.smoothScrollBy(searchBarHeight, 1000);
					isAnimated = true;
				}
			}
		});
		searchButton = (ImageView) searchHeader.findViewById(R.id.twitter_main_searchicon);
		clearSearchText = (ImageView) searchHeader.findViewById(R.id.twitter_clear_search);
		searchField.addTextChangedListener(searchTextWatcher);
		twitterIcon = (ImageView) searchHeader.findViewById(R.id.twittericon);
		twitterIcon.setOnClickListener(twitterIconListener);
		Utils.enableFocusToList(this, listView);
		// Listener for the search button.
		searchButton.setOnClickListener(searchListener);
		clearSearchText.setOnClickListener(searchListener);
		callingFromModule = getIntent().getIntExtra("ModuleID", ActivityPicker.TWITTER);
		this.strURL = getIntent().getStringExtra("Url");
		// A URL longer than 10 characters means a single feed was requested, so the work goes to
		// TwitterFeedList and this screen finishes. finish() does not return early, so the rest of
		// onCreate still runs.
		if (strURL != null && strURL.length() > 10) {
			Intent intent = new Intent(this, TwitterFeedList.class);
			intent.putExtra("account", "Twitter");
			intent.putExtra("URL", strURL);
			intent.putExtra("Title", title);
			startActivity(intent);
			finish();

		}
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// The forward button and its label are inherited and hidden by default. They reappear here
		// only for a district app launched as district with schools saved, or later from setList.
		forwardButton = (ImageButton) findViewById(R.id.common_event_categories);
		forwardButton.setOnClickListener(forwardClickListener);

		forwardButton.setVisibility(View.GONE);
		forwardTextView.setVisibility(View.GONE);
		if (ApplicationController.isDistrictApp && isDistrict && ApplicationController.isSchoolsSaved) {
			// Show the schools button here.
			forwardButton.setVisibility(View.VISIBLE);
			forwardTextView.setText(getResources().getString(R.string.schools));
			forwardTextView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		/*
		 * Parse the tweet if not parsed yet.
		 */
		if (accountFeedParser != null && tweetParser != null && accountFeedParser.getFeed() != null
				&& tweetParser.getParsedData() != null) {
			// Both parsers already hold data, so the result path runs with a success code and no
			// network request.
			onFeedRetrevied(200);
		} else {
			retreiveFeed();
		}
		// If search string is not empty then restore the previous state.
		if (adapter != null && searchString.length() > 0) {
			// Reapplies the last non-empty search so the restored list matches the text still in
			// the field.
			adapter.getFilter().filter(searchString);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (listView != null) {
			// Saves the scroll position before the list can be rebuilt on resume.
			listState = listView.onSaveInstanceState();
		}
	}

	void setListPositon() {
		if (listView != null && listState != null) {
			listView.onRestoreInstanceState(listState);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// get the list view position here..
		listState = savedInstanceState.getParcelable("listViewState");

	}

	/*
	 * Listener for search text.
	 */
	private TextWatcher searchTextWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Non-empty text is remembered and filters the list. The clear icon is shown only
			// while the field holds text.
			if (s.length() > 0) {
				searchString = s.toString();
				if (adapter != null) {
					adapter.getFilter().filter(s);
				}
				clearSearchText.setVisibility(View.VISIBLE);
			} else {
				clearSearchText.setVisibility(View.GONE);
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void afterTextChanged(Editable s) {
		}

	};

	/*
	 * Listener for search button.
	 */
	private OnClickListener searchListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The search icon and the clear icon share this listener. Setting the field to empty
			// fires onTextChanged, which hides the clear icon, and the empty filter brings back
			// the full list.
			if (adapter != null) {
				searchString = "";
				searchField.setText(searchString);
				adapter.getFilter().filter(searchString);
				searchButton.setImageResource(R.drawable.search_icon_off_black);
				// Hide the keyboard when user presses the search.
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			}
		}
	};

	void onSchoolListCall() {
		Intent schoolIntent = new Intent(this, SchoolListActivity.class);
		schoolIntent.putExtra("ModuleID", callingFromModule);
	}

	/*
	 * Initiate the async download for downloading xml feed.
	 */
	void retreiveFeed() {
		// Both requests carry the same mid parameter. The account feed is queued before the merged
		// tweet feed, and each cache key includes the module id, so every module keeps its own
		// entries.
		progressBar.setVisibility(View.VISIBLE);
		NameValuePair nameValuePair;
		ArrayList<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		nameValuePair = new BasicNameValuePair("mid", callingFromModule + "");
		paramsList.add(nameValuePair);

		ArrayList<DownloadTaskItem> feedList = new ArrayList<DownloadTaskItem>();
		String url = Utils.buildFeedUrl(this, R.string.twitterMergeFeed, paramsList);
		// New parsers make sure results from an earlier download are not mistaken for this one.
		tweetParser = new TweetParser();
		DownloadTaskItem task = new DownloadTaskItem(this,
				"twittermerge_" + callingFromModule, null, url, tweetParser, true);

		url = Utils.buildFeedUrl(this, R.string.twitterFeed, paramsList);
		accountFeedParser = new TwitterAccountFeedParser();
		feedList.add(new DownloadTaskItem(this, "twitter_" + callingFromModule, null, url,
				accountFeedParser, true));
		feedList.add(task);
		// This is where the feed is initiated.
		downloadTask = new DownloadOrRetreiveTask(feedList, this);
		downloadTask.execute();

	}

	@Override
	protected void onForwardButtonPressed(View view) {
		Intent intent;
		// Choosing schools in district mode sets loadAccounts again, so the next successful result
		// re-caches accounts and downloads tweets once more.
		if (ApplicationController.isDistrictApp && isDistrict) {
			intent = new Intent(this, TwitterSchoolList.class);
			intent.putExtra("ModuleID", callingFromModule);
			loadAccounts = true;

		} else {
			intent = new Intent(this, TwitterCategoryList.class);
			intent.putExtra("ModuleID", callingFromModule);
		}
		startActivityForResult(intent, 0);
	}

	@Override
	public void onFeedRetrevied(int resultCode) {
		// This is the last call back from the activity.
		// Here set the adapter and update the listview.
		if (resultCode == 200) {
			// District first pass: runs only when the account feed is non-empty. The flag is
			// cleared first, because the download started below calls this method again.
			if (ApplicationController.isDistrictApp && isDistrict && loadAccounts && accountFeedParser != null
					&& accountFeedParser.getFeed() != null && accountFeedParser.getFeed().size() != 0) {
				loadAccounts = false;
				progressBar.setVisibility(View.VISIBLE);
				// Saving account details to cache.
				List<TwitterAccount> list = accountFeedParser.getFeed();
				Iterator<TwitterAccount> iterator = list.iterator();
				while (iterator.hasNext()) {
					TwitterAccount schoolData = iterator.next();
					// Each account is cached against its school id under the module id, so the
					// list read back below comes from this cache.
					SchoolDataReader.cacheCategoryList(context, "" + callingFromModule, schoolData.getSchoolid(),
							schoolData.getAccount(), "");
				}
				ArrayList<DownloadTaskItem> feedList = new ArrayList<DownloadTaskItem>();
				ArrayList<NameValuePair> paramsList = new ArrayList<NameValuePair>();
				List<String> strAccountList = SchoolDataReader.readCategoryfromCache(context, "" + callingFromModule,
						null, "0");
				// With no cached accounts there is nothing to request, so the list is cleared and
				// an empty message ending in Tweets is shown.
				if (strAccountList == null || strAccountList.isEmpty()) {
					progressBar.setVisibility(View.GONE);
					TextView empty = (TextView) findViewById(R.id.empty);
					empty.setText(getResources().getString(R.string.empty_text) + " Tweets");
					listView.setEmptyView(empty);
					listView.setAdapter(null);
					return;
				}
				// For example, cached accounts a and b become the single ac parameter "a,b".
				String accountString = TextUtils.join(",", strAccountList);
				paramsList.add(new BasicNameValuePair("ac", accountString));
				tweetParser = new TweetParser();
				String url = Utils.buildFeedUrl(this, R.string.twitterDataFeed, paramsList);
				// Reuses the merged-feed cache key, so these district tweets take the place of the
				// merged result for this module.
				DownloadTaskItem task = new DownloadTaskItem(this, "twittermerge_"
						+ callingFromModule, null, url, tweetParser, true);
				feedList.add(task);
				// down load the feed.
				downloadTask = new DownloadOrRetreiveTask(feedList, this);
				downloadTask.execute();
			} else if (tweetParser != null && tweetParser.getParsedData() != null) {
				// Reached on a second district pass, or on any non-district success with parsed
				// tweets.
				setList();
			} else {
				progressBar.setVisibility(View.GONE);
				// Outside district mode a dialog reports the missing tweets; in district mode the
				// list shows a no-results message instead.
				if (!ApplicationController.isDistrictApp && !isDistrict) {
					showDialog(0);
				} else {
					TextView empty = (TextView) findViewById(R.id.empty);
					empty.setText(getResources().getString(R.string.noresults));
					listView.setEmptyView(empty);

				}
			}
		} else {
			progressBar.setVisibility(View.GONE);
			// Any code other than 200 counts as a failed download.
			showDialog(1);
		}
	}

	void setList() {
		progressBar.setVisibility(View.INVISIBLE);
		// More than one account outside district mode lets the forward button open the account
		// list.
		if (!isDistrict && accountFeedParser.getFeed() != null && accountFeedParser.getFeed().size() > 1) {
			forwardButton.setVisibility(View.VISIBLE);
			forwardTextView.setText(getResources().getString(R.string.twitteraccountheading));

		}
		// Cleared so the next layout pass scrolls the search header out of view over the new rows.
		isAnimated = false;
		adapter = new TweetAdapter(this, R.layout.twitter_tweetadapter_row, tweetParser.getParsedData());
		listView.setAdapter(adapter);
		listView.setVisibility(View.VISIBLE);
		// Applied after setAdapter, because restoring before the rows exist would have nothing to
		// position.
		setListPositon();

	}

}
