/*
 * Shows a list of Vimeo videos and opens a detail screen for the tapped one. The JSON list URL
 * comes from the intent's "url" extra, with a trailing ".xml" swapped for ".json". Without it, the
 * multimedia feed is downloaded first and onFeedRetrevied picks the default Vimeo entry's URL from
 * it. The Vimeo list is then downloaded into vimeofeeds, and onGsonListReceived hands it to
 * setList, which binds CustomListAdpater. vimeofeeds and the parser's feed outlive each onResume,
 * so a non-empty cache is reused instead of downloading again.
 */
package com.talredex.Mirivex.XMultimedia.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.reflect.TypeToken;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseActivity;
import com.talredex.Mirivex.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.OnGsonListRetreivedListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.XMultimedia.Model.MultimediaFeed;
import com.talredex.Mirivex.XMultimedia.Model.VimeoFeed;
import com.talredex.Mirivex.XMultimedia.Parser.MultimediaFeedParser;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class VimeoList extends BaseRetrieveListActivity implements
		OnGsonListRetreivedListener {
	private DownloadOrRetreiveTask task;
	private String title, param;
	private ArrayList<VimeoFeed.VimeoItem> vimeolist = new ArrayList<VimeoFeed.VimeoItem>();
	private String urlToParse;
	private String strURL = null;
	protected Parcelable listState;
	private VimeoFeed vimeofeeds;
	private ArrayList<MultimediaFeed.Feed> multimediadata;

	private MultimediaFeedParser parser = new MultimediaFeedParser();

	/**
	 * Fixed 120x80 density-scaled box with free aspect; at density 2.0 getWidth gives 240 px and
	 * getHeight 160 px.
	 */
	private final Utils.ImageConfig mediumSize = new Utils.ImageConfig() {

		@Override
		public boolean isFixAspect() {
			return false;
		}

		@Override
		public int getWidth() {
			return (int) (120f * ApplicationController.density);

		}

		@Override
		public int getHeight() {
			return (int) (80f * ApplicationController.density);

		}

	};

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleTextView.setText("Vimeo");
		title = getIntent().getStringExtra("Title");
		param = getIntent().getStringExtra("Param");
		if (title != null) {
			setText(title);
		} else {
			setText(getResources().getString(R.string.vimeolist));
		}
		// replaceFirst takes a regex anchored at the end, so "a/list.xml" becomes "a/list.json"
		// and a URL not ending that way is kept as is.
		if (getIntent().getStringExtra("url") != null)
			strURL = getIntent().getStringExtra("url")
					.replaceFirst(".xml$", ".json");
		else
			strURL = getIntent().getStringExtra("url");
	}

	@Override
	protected void onResume() {
		super.onResume();
		String call = getIntent().getStringExtra("Callingfrom");
		// Opening from the bottom bar drops the extras-derived param and URL and empties the
		// parser's feed, so retreiveFeed downloads the general multimedia feed again; vimeofeeds
		// is not cleared.
		if (call != null && call.equals("bottombar")) {
			param = null;
			strURL = null;
			parser.getFeed().doClear();
			title = getIntent().getStringExtra("Title");
			if (title != null) {
				setActivityTitle(title);
			} else {
				setActivityTitle(getResources().getString(R.string.vimeolist));
			}
		}
		retreiveFeed();
	}

	@Override
	protected void retreiveFeed() {
		progressBar.setVisibility(View.VISIBLE);
		// A URL of 10 characters or fewer counts as missing and takes the multimedia-feed path.
		if (strURL != null && strURL.length() > 10) {
			urlToParse = strURL;

			// A non-empty list from an earlier load is shown straight away without a new download.
			if (vimeofeeds != null && !vimeofeeds.getFeeds().isEmpty()) {
				onGsonListReceived(vimeofeeds.getFeeds(), 200);
			} else {
				vimeofeeds = new VimeoFeed();
				Type collectionType = new TypeToken<ArrayList<VimeoFeed.VimeoItem>>() {
				}.getType();
				task = new DownloadOrRetreiveTask(this, "vimeofeeds", null,
						"vimeofeeds", urlToParse, collectionType, false, this);
				task.execute();

			}

		} else {
			// With param, the feed is requested with an id=param query and cached under
			// "Multimedia_" plus param, so each id gets its own cache entry.
			if (parser.getFeed().getFeeds().isEmpty()) {
				if (param != null) {
					BasicNameValuePair paramsforMulti = new BasicNameValuePair(
							"id", param);
					ArrayList mArrayList = new ArrayList<>();
					mArrayList.add(paramsforMulti);
					downloadTask = new DownloadOrRetreiveTask(this,
							"Multimedia_" + param, null,
							Utils.buildFeedUrl(getApplicationContext(),
									R.string.multimediaFeed, mArrayList),
							parser, false, this);
					downloadTask.execute();
				} else {
					downloadTask = new DownloadOrRetreiveTask(this,
							"Multimedia", getString(R.string.multimediaFeed),
							Utils.buildFeedUrl(getApplicationContext(),
									R.string.multimediaFeed), parser, false,
							this);
					downloadTask.execute();
				}
			} else {
				// An already parsed multimedia feed goes straight to the URL selection in
				// onFeedRetrevied.
				onFeedRetrevied(200);
			}
		}
	}

	@Override
	protected void setList() {
		// urlToParse is null only when neither the intent nor the multimedia feed gave a Vimeo
		// URL, which shows the "No Data" text instead of a list.
		if (urlToParse != null) {
			listView.setAdapter(new CustomListAdpater(this,
					R.layout.xmultimedia_videolist_row, vimeofeeds.getFeeds()));
			listView.setVisibility(View.VISIBLE);
			Utils.enableFocusToList(context, listView);
			progressBar.setVisibility(View.GONE);
		} else {
			progressBar.setVisibility(View.GONE);
			TextView emptyText = (TextView) findViewById(R.id.empty);
			emptyText.setVisibility(View.VISIBLE);
			emptyText.setText("No Data");
		}
		// listState is captured in onListItemClick, so returning from the detail screen restores
		// the earlier scroll position.
		if (listState != null) {
			listView.onRestoreInstanceState(listState);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Log.e("", "**********List click**********" + position + "");
		Intent intent = new Intent(VimeoList.this, DetailVimeo.class);
		intent.putExtra("content", vimeofeeds.getFeeds().get(position)
				.getDescription());
		intent.putExtra("Title", vimeofeeds.getFeeds().get(position).getTitle());
		intent.putExtra("title", vimeofeeds.getFeeds().get(position).getTitle());
		intent.putExtra("thumbnail", vimeofeeds.getFeeds().get(position)
				.getLargeImageUrl());
		intent.putExtra("contenturl", vimeofeeds.getFeeds().get(position)
				.getUrl());
		// urlID is the Vimeo id that VimeoWebView puts into the player URL.
		intent.putExtra("urlID", vimeofeeds.getFeeds().get(position).getId());

		// Missing play or like counts are sent as "0" so the detail screen always gets a string.
		intent.putExtra(
				"viewcount",
				vimeofeeds.getFeeds().get(position).getStatPlays() != null ? vimeofeeds
						.getFeeds().get(position).getStatPlays() : "0");
		intent.putExtra(
				"likecount",
				vimeofeeds.getFeeds().get(position).getStatLikes() != null ? vimeofeeds
						.getFeeds().get(position).getStatLikes() : "0");
		startActivityForResult(intent, 0);
		// Saved after the detail activity is started, for setList to restore on the next load.
		listState = l.onSaveInstanceState();
		ApplicationController.sendTrackerEvent("Multimedia",
				"Video Selected",
				vimeofeeds.getFeeds().get(position).getTitle(), 0);    

	}

	/**
	 * Binds each VimeoItem to a xmultimedia_videolist_row view and reuses convertView when the
	 * list recycles one.
	 */
	class CustomListAdpater extends ArrayAdapter<VimeoFeed.VimeoItem> {
		Activity context;
		int resourceID;

		public CustomListAdpater(Activity context, int textViewResourceId,
				List<VimeoFeed.VimeoItem> objects) {
			super(context, textViewResourceId, objects);
			this.context = context;
			resourceID = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = null;
			LayoutInflater inflater = context.getLayoutInflater();

			if (convertView == null) {
				convertView = inflater.inflate(resourceID, null);
			}
			row = convertView;

			// extra bottom padding on the last row unless the wheel bottom bar is used
			if (bottomBarType != R.layout.ui_bottombar_wheel) {
				// A recycled view may still carry the last row's padding, so every other position
				// resets it to zero.
				if (position == this.getCount() - 1) {
					convertView.setPadding(0, 0, 0, (int) (40f * ApplicationController.density));

				} else {
					convertView.setPadding(0, 0, 0, 0);
				}
			}
			VimeoFeed.VimeoItem feed = getItem(position);

			TextView videoName = (TextView) row
					.findViewById(R.id.xmultimedia_videolist_name);
			ImageView videoLead = (ImageView) row
					.findViewById(R.id.xmultimedia_videolist_icon);
			ImageView videoRating = (ImageView) row
					.findViewById(R.id.xmultimedia_videolist_star1);
			// The rating star, likes and dislikes views are hidden on every row; only views,
			// duration, title and thumbnail are filled.
			videoRating.setVisibility(View.INVISIBLE);
			TextView videoLikes = (TextView) row
					.findViewById(R.id.xmultimedia_videolist_likes);
			TextView videoDislikes = (TextView) row
					.findViewById(R.id.xmultimedia_videolist_dislikes);
			TextView videoViews = (TextView) row
					.findViewById(R.id.xmultimedia_videolist_views);
			TextView videoTime = (TextView) row
					.findViewById(R.id.xmultimedia_videolist_time);

			videoDislikes.setVisibility(View.GONE);
			videoLikes.setVisibility(View.GONE);
			if (feed.getStatPlays() != null && !feed.getStatPlays().equals("")) {

				videoViews.setText(feed.getStatPlays() + " Views");
			} else {
				videoViews.setVisibility(View.GONE);
			}

			// Duration is in seconds and split into h:m:ss. For example, 3725 gives seconds 5
			// ("05") and time1 = 62 minutes, so the text is "1:2:05". A zero duration leaves the
			// time view untouched.
			if (feed.getDuration() != 0) {
				String videotime;
				int time = feed.getDuration() % 60;
				if (time < 10) {
					videotime = "0" + time;
				} else {
					videotime = time + "";
				}
				int time1 = feed.getDuration() / 60;
				videoTime.setText((time1 / 60) + ":" + time1 % 60 + ":"
						+ videotime);
			}
			videoName.setText(feed.getTitle());

			Glide.with(context).load(feed.getImageurl())
					.placeholder(R.drawable.thumb_image).fitCenter()
					.diskCacheStrategy(DiskCacheStrategy.ALL).into(videoLead);

			// The row goes through the base activity's getCustomRow before it is returned to the
			// ListView.
			return ((BaseActivity) context).getCustomRow(context, convertView);
		}

	}

	@Override
	public void onGsonListReceived(ArrayList<?> feeds, int resCode) {
		if (resCode == 200) {
			// Unchecked cast: the list is decoded with the ArrayList<VimeoItem> TypeToken built
			// before the task runs. An empty list shows dialog 0 and a non-200 code shows dialog
			// 1.
			vimeofeeds.setFeed((ArrayList<VimeoFeed.VimeoItem>) feeds);
			if (vimeofeeds.getFeeds().isEmpty()) {
				showDialog(0);
			} else {
				setList();
			}
		} else {
			showDialog(1);
		}
	}

	/**
	 * Gives the base list activity the creator and list it works with for VimeoItem models.
	 */
	@Override
	public Parcelable.Creator getModelCreator() {
		return VimeoFeed.VimeoItem.CREATOR;
	}

	@Override
	public ArrayList<? extends Parcelable> getModelList() {
		return vimeolist;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// setList makes the list visible again when the next load completes.
		listView.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		multimediadata = null;
	}

	@Override
	public void onFeedRetrevied(int resCode) {
		if (resCode == 200) {
			// The intent URL is checked again here because this path also runs after a multimedia
			// download.
			multimediadata = parser.getFeed().getFeeds();
			if (getIntent().getStringExtra("url") != null)
				urlToParse = getIntent().getStringExtra("url").replaceFirst(
						".xml$", ".json");
			else
				urlToParse = getIntent().getStringExtra("url");
			if (urlToParse == null) {
				// pick the default Vimeo entry from the multimedia feed
				for (int i = 0; i < multimediadata.size(); i++) {
					if (multimediadata.get(i).getDefaultID()
							.equalsIgnoreCase("1")) {
						if (multimediadata
								.get(i)
								.getType()
								.equalsIgnoreCase(
										getResources().getString(
												R.string.vimeo))) {
							urlToParse = multimediadata.get(i).getURL()
									.replaceFirst(".xml$", ".json");

							Log.e("vimeoList", "*****" + urlToParse);
						}
					}
				}
			}
			// Same cache check as in retreiveFeed: a filled vimeofeeds skips the second download.
			if (vimeofeeds != null && !vimeofeeds.getFeeds().isEmpty()) {
				onGsonListReceived(vimeofeeds.getFeeds(), 200);
			} else {
				vimeofeeds = new VimeoFeed();

				Type collectionType = new TypeToken<ArrayList<VimeoFeed.VimeoItem>>() {
				}.getType();
				task = new DownloadOrRetreiveTask(this, "vimeofeeds", null,
						"vimeofeeds", urlToParse, collectionType, false, this);
				task.execute();

			}

		} else {
			// A failed multimedia download hides the spinner and shows dialog 0, the same dialog
			// used for an empty Vimeo list.
			progressBar.setVisibility(View.GONE);
			showDialog(0);

		}

	}

}
