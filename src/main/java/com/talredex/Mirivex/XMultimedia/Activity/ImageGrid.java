/*
 * Shows a three-column grid of thumbnails for one entry of a multimedia feed or a Flickr public
 * feed. onCreate reads the intent extras and calls retrieveFeed, which builds the feed URL and
 * cache key and starts a DownloadOrRetreiveTask with this activity as its listener. On a 200
 * response, onFeedRetrevied picks the entry index pos, fills highResURL and calls setListView,
 * whose adapter reads multimediadata.get(pos) for every cell. Tapping a cell opens the slide
 * activity at that image, and a failed download shows dialog 0, whose OK button fetches again.
 */
package com.talredex.Mirivex.XMultimedia.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseActivity;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.XMultimedia.Model.MultimediaFeed;
import com.talredex.Mirivex.XMultimedia.Parser.FlickrFeedParser;
import com.talredex.Mirivex.XMultimedia.Parser.MultimediaFeedParser;

import java.util.ArrayList;

public class ImageGrid extends BaseFrameActivity implements OnFeedRetreivedListener {

	protected static final String TAG = "ImageGrid";
	private GridView gridView;
	private ImageAdapter imageadapter;
	private MultimediaFeedParser multiMediaParser;
	private FlickrFeedParser flickrParser;
	private ArrayList<MultimediaFeed.Feed> multimediadata;
	private Bundle bundle;
	private int width;
	private int moduleID;
	private String title;
	private String param;
	private String calledFrom;
	public ProgressDialog dialog;

	/**
	 * High-res URLs of the chosen entry in image order, so index i matches grid position i. It is
	 * cleared only on the "bottombar" path, so a second successful fetch otherwise appends to it.
	 */
	private ArrayList<String> highResURL = new ArrayList<String>();
	/**
	 * Index into multimediadata of the entry shown; -1 means not chosen yet and starts the default
	 * selection in onFeedRetrevied.
	 */
	private int pos = -1;
	/**
	 * First indexes of an image-type and a flickr-type entry, kept as fallbacks when no entry is
	 * marked default.
	 */
	private int firstImages = -1;
	private int firstFlickr = -1; // use flickr pics
	/**
	 * Type of the chosen entry; it sets the adapter's isFlickr and is forwarded to the slide
	 * screen.
	 */
	private String fetchFrom = null;

	private static final int USE_DEFAULT_PICS = -1;
	/**
	 * Value 0 matches showDialog(0) in the failure branch of onFeedRetrevied.
	 */
	private static final int SET_LIST = 0;
	private static final int CHECK_IMAGE_READY = 1;

	private static final int DIALOG_LOADING_MESSAGE = 2;

	private DownloadOrRetreiveTask downloadTask;

	/**
	 * The "Url" extra; it is kept only when it is a Flickr feed URL, which is how onFeedRetrevied
	 * knows to read flickrParser.
	 */
	private String flickrFeedUrl = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentPane(R.layout.xmultimedia_imagegrid_main);
		width = this.getWindowManager().getDefaultDisplay().getWidth();
		gridView = (GridView) findViewById(R.id.xmultimedia_imagegrid_gridview);
		setFocusFlowToBB(gridView, R.id.xmultimedia_imagegrid_gridview);
		bundle = this.getIntent().getExtras();
		if (null != bundle) {
			// pos is overwritten only when the extra is present; otherwise it stays -1.
			if(bundle.containsKey("pos"))
				pos = bundle.getInt("pos"); 
			}
		moduleID = this.getIntent().getIntExtra("ModuleID", ActivityPicker.NOT_VALID);
		title = this.getIntent().getStringExtra("Title");
		param = this.getIntent().getStringExtra("Param");
		
		flickrFeedUrl = this.getIntent().getStringExtra("Url");

		if (title != null)
			setActivityTitle(title);
		else
			setActivityTitle(R.string.images);

		retrieveFeed();
	}

	private void retrieveFeed() {
		calledFrom = this.getIntent().getStringExtra("calledfrom");
		boolean isFlickr = false;
		String store = "Multimedia";

		// initDefaultGrid clears param, moduleID and the Flickr URL before the URL is built, so
		// the plain multimedia feed is requested.
		if (calledFrom != null && calledFrom.equals("bottombar")) {
			initDefaultGrid();
		}

		else if (calledFrom != null && calledFrom.equals("Multimedia")) {
			if (bottomBarType == R.layout.ui_bottombar
					|| bottomBarType == R.layout.ui_bottombar_wheel) {
				View btn = getBottomBar().findViewById(R.id.bottombar_pics_icon);
				btn.setEnabled(false);
			}
		}

		multiMediaParser = new MultimediaFeedParser();
		// The grid stays hidden behind the progress bar until setListView runs.
		gridView.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		ArrayList<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
		// Example: param "7" and moduleID 3 give store "Multimedia_7_3" and a URL carrying id=7
		// and mid=3.
		if (null != param) {
			BasicNameValuePair bvp = new BasicNameValuePair("id", param);
			nvps.add(bvp);
			store += "_" + param;
		}
		if (moduleID != ActivityPicker.NOT_VALID){
			BasicNameValuePair bvp = new BasicNameValuePair("mid", moduleID+"");
			nvps.add(bvp);
			store += "_" + moduleID;
		}
		String url = "";
		if (nvps.isEmpty())
			url = Utils.buildFeedUrl(this.getApplicationContext(),R.string.multimediaFeed);
		else
			url = Utils.buildFeedUrl(this.getApplicationContext(),R.string.multimediaFeed, nvps);

		// A Flickr public feed URL replaces the built URL, is switched to RSS and parsed by
		// FlickrFeedParser under the fixed key "flickr_social".
		if (null != flickrFeedUrl && flickrFeedUrl.contains("api.flickr.com/services/feeds")) {
			url = changeRssFeed(flickrFeedUrl);
			isFlickr = true;
			flickrParser = new FlickrFeedParser();
			store = "flickr_social";
		}else if(null != flickrFeedUrl && !flickrFeedUrl.isEmpty()){
			url = flickrFeedUrl;
			flickrFeedUrl = null;
		}

		if (isFlickr)
			downloadTask = new DownloadOrRetreiveTask(this, store, null, // null
																			// since
																			// its
																			// not
																			// defined
																			// in
																			// resources.
					url, flickrParser, false, this);
		else
			downloadTask = new DownloadOrRetreiveTask(this, store, null, // null
																				// since
																				// its
																				// not
																				// defined
																				// in
																				// resources.
					url, multiMediaParser, false, this);
		// The task runs asynchronously and reports through onFeedRetrevied.
		downloadTask.execute();
	}

	private void initDefaultGrid() {
		param = null;
		moduleID = ActivityPicker.NOT_VALID;
		title = this.getIntent().getStringExtra("Title");
		flickrFeedUrl = null;
		flickrParser = null;
		if (title != null)
			setActivityTitle(title);
		else
			setActivityTitle(R.string.images);

		if (bottomBarType == R.layout.ui_bottombar
				|| bottomBarType == R.layout.ui_bottombar_wheel) {
			View btn = getBottomBar().findViewById(
					R.id.bottombar_pics_icon);
			btn.setEnabled(false);
		}
	}
	
	private String changeRssFeed(String url){
		// Every "format=atom" is replaced; a URL without it comes back unchanged.
		String newStr = url.replace("format=atom", "format=rss_200");
		return newStr;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		gridView.setVisibility(View.INVISIBLE);
		imageadapter = null;
		if (downloadTask != null) {
			// Cancels an in-flight download, allowing interruption, so the activity being
			// destroyed is not called back.
			downloadTask.cancel(true);
		}
	}

	private void setListView() {
		int margin = 10;
		// Three columns share the width left after four 10dp gaps; e.g. width 1080 and a 30px gap
		// give (1080 - 120) / 3 = 320.
		int r = (width - Utils.dipConverter(context, margin) * 4) / 3;
		gridView.setColumnWidth(r);
		progressBar.setVisibility(View.GONE);

		// An existing adapter is reused, so its isFlickr keeps the value from when it was built.
		if (imageadapter == null)
			imageadapter = new ImageAdapter(this.context);
		gridView.setAdapter(imageadapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent i = new Intent(ImageGrid.this,((ApplicationController) getApplication()).getCustomClasses("slide", Slide.class));
				i.putExtra("position", position);
				// The whole URL list goes with the tapped position so the slide screen can start
				// at that image.
				i.putExtra("url", highResURL);
				i.putExtra("pos", pos);
				i.putExtra("Title",ImageGrid.this.title);
				if (fetchFrom != null)
					i.putExtra("fetchFrom", fetchFrom);
				// Forwards the entry at pos, not the tapped image; the cast requires Feed to be
				// Parcelable.
				i.putExtra("feed", (Parcelable) multimediadata.get(pos));
				startActivityForResult(i, 0);

				ApplicationController.sendTrackerEvent("Viewed Image",
						getActivityTitle().toString(), highResURL
								.get(position), 0);
			}
		});
		gridView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onFeedRetrevied(int responseCode) {
		if (responseCode == 200) {
			// The bottom-bar path starts the selection from scratch and empties the URL list.
			if (calledFrom != null && calledFrom.equals("bottombar")) {
				pos = -1;
				firstImages = -1;
				firstFlickr = -1;
				highResURL.clear();
			}
			// This test matches the parser choice in retrieveFeed: the field is still set only for
			// a Flickr feed.
			if (null != flickrFeedUrl && !flickrFeedUrl.equals("")) {
				multimediadata = flickrParser.getFeeds();
			} else {
				multimediadata = multiMediaParser.getFeed().getFeeds();
			}
			// On an empty feed only the "No Data" text is shown and the grid stays invisible.
			if (multimediadata.size() == 0) {
				TextView TvEmpty = (TextView) findViewById(R.id.empty_text);
				TvEmpty.setVisibility(View.VISIBLE);
				TvEmpty.setText("No Data");
			} else {
				String imageType = this.getResources().getString(
						R.string.imagetype);
				String flickr = this.getResources().getString(
						R.string.flickrtype);
				// A param picks the first entry whose ID matches it, ignoring case; with no match
				// pos keeps its earlier value.
				if (param != null && !param.equals("")) {
					for (int i = 0; i < multimediadata.size(); i++) {
						String paramValue = multimediadata.get(i).getID();
						if (paramValue.equalsIgnoreCase(param)) {
							pos = i;
							break;
						}
					}
				}
				// Order: default image entry, default Flickr entry, first image entry, first
				// Flickr entry, where default means getDefaultID() is "1". Example: types [flickr,
				// image, image with default "1"] give pos 2; with no default, pos is firstImages,
				// 1.
				if (pos == USE_DEFAULT_PICS) {
					for (int i = 0; i < multimediadata.size(); i++) {
						String defaultValue = multimediadata.get(i).getDefaultID();
						String type = multimediadata.get(i).getType();
						if (type.equalsIgnoreCase(imageType)) {
							if (firstImages == USE_DEFAULT_PICS) {// checks if
																	// this is
																	// the first
																	// time we
																	// come
																	// across
																	// images
								firstImages = i;
							}
							if (defaultValue.equalsIgnoreCase("1")) {
								pos = i;
								break;
							}
						}
					}
					// if no IMAGES of type imagegrid found, we will go for
					// default FLICKR module
					if (pos == USE_DEFAULT_PICS) {
						for (int i = 0; i < multimediadata.size(); i++) {
							String defaultValue = multimediadata.get(i)
									.getDefaultID();
							String type = multimediadata.get(i).getType();
							if (type.equalsIgnoreCase(flickr)) {
								if (firstFlickr == USE_DEFAULT_PICS) {
									firstFlickr = i;
								}
								if (defaultValue.equalsIgnoreCase("1")) {
									pos = i;
									break;
								}
							}
						}
					}

					// if no default is found, we will go for the first images
					// module, then the first flickr module
					if (pos == USE_DEFAULT_PICS)
						pos = firstImages;

					if (pos == USE_DEFAULT_PICS)
						pos = firstFlickr;

					// Nothing usable: a toast is shown and the activity finishes, and pos stays -1
					// so the grid is never set up.
					if(pos == USE_DEFAULT_PICS){
						Toast.makeText(this,"No Images to display",Toast.LENGTH_LONG).show();
						finish();
					}
				}
				if (pos != USE_DEFAULT_PICS) {
					fetchFrom = multimediadata.get(pos).getType();
					for (int j = 0; j < multimediadata.get(pos).getImages().size(); j++) {
						MultimediaFeed.Feed.Image image = multimediadata
								.get(pos).getImages().get(j);
						highResURL.add(image.getHighResURL());
					}
					setListView();
				}
			}
		} else {
			// A non-200 response hides the progress bar and shows dialog 0, created by the base
			// class; its OK button leads to onNoDataDialogOKClicked.
			progressBar.setVisibility(View.GONE);
			showDialog(0);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_LOADING_MESSAGE:
			dialog = new ProgressDialog(this);
			dialog.setMessage("Loading please wait...");
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// Back can dismiss it, but a touch outside cannot.
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			return dialog;
		case SET_LIST:
			return super.onCreateDialog(0);
		default:
			return null;
		}
	}

	@Override
	protected void onNoDataDialogOKClicked() {
		// With a module ID or a kept Flickr URL the full retrieveFeed path runs again; otherwise
		// the plain feed task is rebuilt here.
		if (moduleID != ActivityPicker.NOT_VALID || (null != flickrFeedUrl && !flickrFeedUrl.equals(""))) {
			retrieveFeed();
			return;
		}
		multiMediaParser = new MultimediaFeedParser();
		if (param != null) {
			BasicNameValuePair bvp = new BasicNameValuePair("id", param);
			ArrayList<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
			nvps.add(bvp);
			downloadTask = new DownloadOrRetreiveTask(this, "Multimedia_"
					+ param, null, Utils.buildFeedUrl(this
					.getApplicationContext(), R.string.multimediaFeed, nvps),
					multiMediaParser, false, this);
		} else {
			// Unlike retrieveFeed, this task gets the feed resource string as its third argument.
			downloadTask = new DownloadOrRetreiveTask(this, "Multimedia",
					this.getResources().getString(R.string.multimediaFeed),
					Utils.buildFeedUrl(this.getApplicationContext(),
							R.string.multimediaFeed), multiMediaParser,
					false, this);
		}
		downloadTask.execute();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so later getIntent() calls, such as in retrieveFeed, read its
		// extras; nothing is fetched here.
		setIntent(intent);
	}

	/**
	 * 100x130 dp scaled by screen density, with free aspect ratio.
	 */
	private Utils.ImageConfig normalSize = new Utils.ImageConfig() {
		@Override
		public int getWidth() {
			int dpi = (int) (100 * ApplicationController.density);
			return dpi;
		}

		@Override
		public int getHeight() {
			int dpi = (int) (130 * ApplicationController.density);
			return dpi;
		}

	    @Override
	    public boolean isFixAspect() {
	        return false;
	    }

	};

	/**
	 * A 100x100 dp square scaled by density, with fixed aspect ratio.
	 */
	private Utils.ImageConfig flickr = new Utils.ImageConfig() {
		@Override
		public int getWidth() {
			int dpi = (int) (100 * ApplicationController.density);
			return dpi;
		}

		@Override
		public int getHeight() {
			int dpi = (int) (100 * ApplicationController.density);
			return dpi;
		}

	    @Override
	    public boolean isFixAspect() {
	        return true;
	    }

	};

	// Adapter class for grid view
	public class ImageAdapter extends BaseAdapter {
		private Activity context;
		private boolean isFlickr;

		public ImageAdapter(Context context) {
			this.context = (Activity) context;
			// Flickr mode is decided once, when the adapter is built, from fetchFrom.
			isFlickr = (fetchFrom != null && fetchFrom
					.equalsIgnoreCase(getResources().getString(
							R.string.flickrtype))) ? true : false;
		}

		public int getCount() {
			// One cell per image of the chosen entry, so pos must be a valid index before the
			// adapter is attached.
			return multimediadata.get(pos).getImages().size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View row = null;
			ImageView iv = null;
			// A new square ImageView is made only when no recycled view is given; otherwise
			// convertView is reused.
			if (null == convertView) {
				iv = new ImageView(this.context);
				iv.setId(R.id.imagegrid_row_image);
				int margin = 5;
				// Side uses 5dp gaps, e.g. width 1080 and a 15px gap give (1080 - 60) / 3 = 340.
				int r = (width - Utils.dipConverter(context, margin) * 4) / 3;
				iv.setLayoutParams(new AbsListView.LayoutParams(r, r));
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else {
				iv = (ImageView) convertView;
			}

			MultimediaFeed.Feed.Image image = multimediadata.get(pos)
					.getImages().get(position);
			
			// Glide loads the low-res URL center-cropped and keeps both the source and resized
			// images in its disk cache.
			Glide.with(context)
		    .load(image.getLowResURL())
		    .centerCrop()
		    .diskCacheStrategy(DiskCacheStrategy.ALL)
		    .into(iv);

			// The row wrapper comes from BaseActivity, so the context must be a BaseActivity.
			row = ((BaseActivity) context).getCustomRow(context, iv);
			return row;
		}
	}
}
