/*
 * Shows a photostream feed for one module as a three-column image grid and opens a full-screen
 * slide viewer when an image is tapped. onCreate reads the category extras and sets flags; each
 * onResume calls retreiveFeed, which downloads the feed once per instance and ends in
 * onFeedRetrevied. From there, setGridView picks either every image or one category feed, fills
 * highResUrls and binds ImageAdapter. The adapter and the tap handler share categoryFeed and
 * highResUrls, so both follow the same image order. onNewIntent replaces the category extras that
 * the next grid build reads.
 */
package com.talredex.Mirivex.XMultimedia.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.XMultimedia.Model.PhotoStream;
import com.talredex.Mirivex.XMultimedia.Parser.PhotoStreamParser;

import java.util.ArrayList;

public class Photostream extends BaseFrameActivity implements
		OnFeedRetreivedListener {
	/**
	 * The display width in pixels at creation, used to size the columns and cells.
	 */
	private int width;
	private PhotoStream photostreamData;
	/**
	 * Null means the grid shows every image in the stream; otherwise it shows only this feed's
	 * images.
	 */
	private PhotoStream.Feed categoryFeed;
	private GridView gridView;
	private String categoryType = null, calledFrom, title;
	private boolean isFlickr, isPhotoGrid, isInstagram;
	private PhotoStreamParser photostreamparser;
	private String categoryId;
	private DownloadOrRetreiveTask downloadTask;
	private ImageAdapter imageadapter;
	private int callingFromModule;
	/**
	 * Filled in grid order, so a tapped position indexes the matching full-size URL; the caption
	 * and link lists are parallel to it for that feed type.
	 */
	private ArrayList<String> highResUrls = new ArrayList<String>(),
			instagramCaptions = new ArrayList<String>(),
			instagramLinks = new ArrayList<String>();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentPane(R.layout.xmultimedia_imagegrid_main);
		callingFromModule = getIntent().getIntExtra("ModuleID", ActivityPicker.MULTIMEDIA);
		width = getWindowManager().getDefaultDisplay().getWidth();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		categoryType = getIntent().getStringExtra("categoryType");
		categoryId = getIntent().getStringExtra("categoryId");
		// The flickrtype category sets isFlickr; the imagetype category sets isPhotoGrid only when
		// no categoryId was given; otherwise both stay false.
		if (categoryType != null
				&& categoryType.equalsIgnoreCase(getResources().getString(
						R.string.flickrtype))) {
			isFlickr = true;
		} else if (categoryType != null && categoryId == null
				&& categoryType.equalsIgnoreCase(getResources().getString(
						R.string.imagetype))) {
			isPhotoGrid = true;
		} else
			isFlickr = isPhotoGrid = false;
		gridView = (GridView) findViewById(R.id.xmultimedia_imagegrid_gridview);
		setFocusFlowToBB(gridView, R.id.xmultimedia_imagegrid_gridview);
		title = getIntent().getStringExtra("Title");
		title = title == null ? getResources().getString(R.string.photostream)
				: title;
		setActivityTitle(title);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on each resume because onNewIntent may have replaced the intent with a different
		// title.
		title = getIntent().getStringExtra("Title");
		title = title == null ? getResources().getString(R.string.photostream)
				: title;
		setActivityTitle(title);
		calledFrom = getIntent().getStringExtra("calledfrom");
		if (calledFrom != null) {
			if (calledFrom.equals("bottombar")) {
				if (title != null) {
					setActivityTitle(title);
				} else {
					setActivityTitle(R.string.images);
				}
			}
		}
		retreiveFeed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dropping the adapter makes the next setGridView create a fresh one.
		imageadapter = null;
	}

	private void retreiveFeed() {
		progressBar.setVisibility(View.VISIBLE);
		// Downloads only while no data has been parsed in this instance; later resumes reuse it.
		if (photostreamData == null) {
			ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("mid", callingFromModule
					+ ""));
			String feedUrl = Utils.buildFeedUrl(getApplicationContext(),
					R.string.photostreamfeed, params);
			photostreamparser = new PhotoStreamParser();
			// Stored under a per-module key, e.g. "photostream_12".
			downloadTask = new DownloadOrRetreiveTask(this, "photostream_"
					+ callingFromModule, null, feedUrl, photostreamparser,
					false, this);
			downloadTask.execute();
		} else if (!photostreamData.getFeeds().isEmpty())
			setGridView();
	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls, such as the title read in onResume, see the new
		// extras.
		setIntent(intent);
		categoryType = getIntent().getStringExtra("categoryType");
		categoryId = getIntent().getStringExtra("categoryId");
	}

	private void setGridView() {

		// Cleared on each build so indexes match the grid positions again.
		highResUrls.clear();

		isInstagram = false;

		// The categories button appears only when the stream has more than one feed and no
		// category was asked for.
		if (photostreamData.getFeeds().size() > 1 && categoryType == null) {
			forwardButton.setVisibility(View.VISIBLE);
			forwardTextView.setText(R.string.categories);
			forwardTextView.setVisibility(View.VISIBLE);
			forwardTextView.setOnClickListener(categoriesListener);
		}

		if (categoryType == null) {

			for (PhotoStream.Image image : photostreamData.getImages()) {
				highResUrls.add(image.getHighResURL());
			}

		} else {

			// The lookup order is: the category id first, then the image feed, the flickr feed,
			// and finally a match by name, then by type.
			if (this.categoryId != null) {
				categoryFeed = photostreamData.getFeedById(categoryId);
			} else if (isPhotoGrid) {
				categoryFeed = photostreamData.getImageFeed();
			} else if (isFlickr) {
				categoryFeed = photostreamData.getFlickrFeed();
			} else if (categoryType.equalsIgnoreCase("instagram")
					&& categoryId != null) {
				categoryFeed = photostreamData.getFeedById(categoryId);
			} else {
				categoryFeed = photostreamData.getFeedByName(categoryType);

				if (categoryFeed == null)
					categoryFeed = photostreamData.getFeedByType(categoryType);
			}

			if (categoryFeed != null) {

				for (PhotoStream.Image image : categoryFeed.getImages()) {
					highResUrls.add(image.getHighResURL());
				}

				// Captions are converted from HTML to text, and links are stored alongside them,
				// for the instagram slide viewer.
				if (categoryType.equalsIgnoreCase("instagram")) {

					isInstagram = true;

					for (PhotoStream.Image image : categoryFeed.getImages()) {
						instagramCaptions.add(Html.fromHtml(image.getCaption())
								+ "");
						instagramLinks.add(image.getImageLink());
					}

				}

			}

		}

		// Three columns with four gaps of 10 dp: if dipConverter gives 30 px for 10 dp, a width of
		// 1080 gives (1080 - 120) / 3 = 320 px.
		int colWidth = (width - (Utils.dipConverter(context, 10.0f) * 4)) / 3;

		gridView.setColumnWidth(colWidth);

		progressBar.setVisibility(View.GONE);

		// Reuses the adapter when one survives from an earlier build without an onPause in
		// between.
		if (imageadapter == null)
			imageadapter = new ImageAdapter(context);

		gridView.setAdapter(imageadapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v, int position,
					long id) {
				// Instagram images open InstagramSlide; all other images open whatever class
				// getCustomClasses returns for "slide", with Slide.class passed as the default.
				Class<?> slide = isInstagram ? InstagramSlide.class
						: ((ApplicationController) getApplication())
								.getCustomClasses("slide", Slide.class);
				Intent intent = new Intent(Photostream.this, slide);
				intent.putExtra("position", position);
				// The whole URL list is sent with the tapped position, so the viewer can move
				// between images.
				intent.putExtra("url", highResUrls);
				intent.putExtra("Title", title);

				if (isInstagram) {
					intent.putStringArrayListExtra("captions", instagramCaptions);
					intent.putStringArrayListExtra("links", instagramLinks);
				}

				startActivityForResult(intent, 0);
			}
		});

		gridView.setVisibility(View.VISIBLE);

	}

	/**
	 * Opens the category picker and closes this grid, so Back does not return to the unfiltered
	 * stream.
	 */
	private View.OnClickListener categoriesListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			Intent intent = new Intent(Photostream.this,
					PhotostreamCategories.class);
			intent.putExtra("Title", getResources()
					.getString(R.string.categories));
			intent.putExtra("ModuleID", callingFromModule);
			startActivity(intent);
			finish();
		}
	};

	public class ImageAdapter extends BaseAdapter {
		private Activity context;

		public ImageAdapter(Context context) {
			this.context = (Activity) context;
		}

		public int getCount() {
			// Must use the same source as getView; otherwise positions would index the wrong list.
			if (categoryFeed == null)
				return photostreamData.getImages().size();
			else
				return categoryFeed.getImages().size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ImageView imageview;

			if (convertView == null) {
				imageview = new ImageView(context);
				imageview.setId(R.id.imagegrid_row_image);
				// Cells use 5 dp gaps, so they are slightly wider than the column: with 15 px for
				// 5 dp and a width of 1080, (1080 - 60) / 3 = 340 px square.
				int imageWidth = (width - (Utils.dipConverter(context, 5.0f) * 4)) / 3;
				AbsListView.LayoutParams imageLayout = new AbsListView.LayoutParams(
						imageWidth, imageWidth);
				imageview.setLayoutParams(imageLayout);
				imageview.setAdjustViewBounds(true);

			} else {
				imageview = (ImageView) convertView;
			}

			String lowResURL = null;

			if (categoryFeed == null)
				lowResURL = photostreamData.getImages().get(position)
						.getLowResURL();
			else
				lowResURL = categoryFeed.getImages().get(position)
						.getLowResURL();

				// Glide loads the low-resolution URL, center-cropped and cached on disk; loading
				// into a recycled view replaces that view's earlier request.
				Glide.with(context).load(lowResURL)
				.centerCrop()
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(imageview);

			return imageview;
		}

	}

	@Override
	public void onFeedRetrevied(int status) {
		// A feed list with no feeds shows "No Data" in the empty view; any status other than 200
		// shows the managed dialog with id 1; the progress bar is hidden in every case.
		if (status == 200) {

			photostreamData = photostreamparser.getData();

			if (!photostreamData.getFeeds().isEmpty()) {
				setGridView();
			} else {
				TextView emptyView = (TextView) findViewById(R.id.empty_text);
				emptyView.setVisibility(View.VISIBLE);
				emptyView.setText("No Data");
			}

		} else {
			showDialog(1);
		}
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * A square of 100 dp, e.g. 200 px at density 2, that does not keep the aspect ratio; the
	 * flickr config below has the same size but does keep it.
	 */
	private Utils.ImageConfig normalSize = new Utils.ImageConfig() {

		@Override
		public int getWidth() {
			return (int) (100 * ApplicationController.density);
		}

		@Override
		public int getHeight() {
			return (int) (100 * ApplicationController.density);
		}

		@Override
		public boolean isFixAspect() {
			return false;
		}

	};

	private Utils.ImageConfig flickr = new Utils.ImageConfig() {

		@Override
		public int getWidth() {
			return (int) (100 * ApplicationController.density);
		}

		@Override
		public int getHeight() {
			return (int) (100 * ApplicationController.density);
		}

		@Override
		public boolean isFixAspect() {
			return true;
		}

	};

}
