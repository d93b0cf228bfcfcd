/*
 * Shows a sport's photos as a grid of thumbnails inside a top-navigation screen, and opens a
 * full-size slide viewer when one is tapped. onCreate reads the game name and sport id from the
 * intent and records the display width. onResume calls retreiveFeed, which builds the photos feed
 * URL from the sport id plus an optional saved campus id and downloads it into the parser unless
 * the parser already holds images. onFeedRetrevied then calls setList, which copies the
 * high-resolution URLs, sizes the columns to a third of the usable width and installs ImageAdapter
 * to load the low-resolution URLs. setList fills the GridView built in addViewToContainer, so that
 * view must already exist. The top-nav overrides style the tabs and replace this screen with
 * another athletics screen when a different submodule is chosen.
 */
package com.talredex.Mirivex.XAthletics.Nuo.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.BaseActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.SubModuleConfig.Activity.TopNavActivity;
import com.talredex.Mirivex.SubModuleConfig.Model.SubModuleData;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.XAthletics.AthleticsTopNavActivitiyPicker;
import com.talredex.Mirivex.XMultimedia.Activity.Slide;
import com.talredex.Mirivex.XMultimedia.Model.MultimediaFeed;
import com.talredex.Mirivex.XMultimedia.Parser.MultimediaFeedParser;

import java.util.ArrayList;
import java.util.List;

public class SportsImageGrid extends TopNavActivity {

	private GridView gridView;
	private MultimediaFeedParser parser = new MultimediaFeedParser(true);
	public static final String SPORTS_IMAGES = "SportsImages";
	/**
	 * Parallel to the parser's image list: entry i is the high-resolution URL of image i, so a
	 * grid position indexes it directly.
	 */
	private ArrayList<String> highResURLs = new ArrayList<String>();
	protected String strGameName;
	protected String strSportID;
	private int width;

	/**
	 * Thumbnail target of 100 by 130 scaled by ApplicationController.density, with no fixed
	 * aspect; at density 2.0 this is 200 by 260.
	 */
	private Utils.ImageConfig normalSize = new Utils.ImageConfig() {

		@Override
		public int getWidth() {

			return (int) (100f * ApplicationController.density);
		}

		@Override
		public int getHeight() {
			return (int) (130f * ApplicationController.density);

		}

		@Override
		public boolean isFixAspect() {
			return false;
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// set up display width information
		final WindowManager windowManager = getWindowManager();
		final Display display = windowManager.getDefaultDisplay();
		// Raw display width in pixels; both setList and ImageAdapter derive the cell size from it.
		width = display.getWidth();

		Intent extras = getIntent();
		strGameName = extras.getStringExtra("GameName");
		strSportID = extras.getStringExtra("SportID");

		// put the correct game title in the main title bar
		titleTextView.setText(strGameName);
		setTitle(strGameName);
	}

	protected void onResume() {
		super.onResume();
		retreiveFeed();
	}

	protected void onDestroy() {
		super.onDestroy();

		// Cancels a download that is still running, with interruption allowed, so it does not keep
		// working after the screen is gone.
		if (downloadTask != null) {
			downloadTask.cancel(true);
		}
	}

	@Override
	protected void retreiveFeed() {
		progressBar.setVisibility(ProgressBar.VISIBLE);
		
		SharedPreferences prefs = getSharedPreferences("u360prefs",
				Context.MODE_PRIVATE);
		// The "none" default stands for no saved campus; an empty value is handled the same way
		// below.
		String camusID = prefs.getString("athleticsCampusID", "none");
		// download unless the parser already holds images
		if (parser.getData() == null || parser.getData().getImages().size() == 0) {
			
			List<NameValuePair> listParam = new ArrayList<NameValuePair>();
			listParam.add(new BasicNameValuePair("s", strSportID));
			// With "none" or an empty value the CampusId parameter is left out, so the feed is
			// filtered by sport id only.
			if (!camusID.equals("none") && !camusID.isEmpty()) {
				listParam.add(new BasicNameValuePair("CampusId", camusID));
			}
			String feedUrl = Utils.buildFeedUrl(this, R.string.athleticsPhotosFeed,listParam);
			downloadTask = new DownloadOrRetreiveTask(this, "Athletics_Photos",
					null, feedUrl, parser, false, this);
			downloadTask.execute();
		}
		else{
			// Images already held by the parser are reused without a new download.
			onFeedRetrevied(200);
		}

	}

	@Override
	protected void setList() {

		// Cleared first because setList runs after every successful retrieve; without this the
		// URLs would be appended again and stop matching grid positions.
		this.highResURLs.clear();
		for (int i = 0; i < parser.getData().getImages().size(); i++) {
			this.highResURLs
					.add(parser.getData().getImages().get(i).getHighResURL());
		}

		gridView.setVisibility(GridView.VISIBLE);

		// Subtracts four 10-dip gaps for three columns; if dipConverter returns 30 on a 1080-pixel
		// screen, 1080 - 120 = 960 and each column is 320.
		int tmpWidth = width - (Utils.dipConverter(context, 10) * 4);
		this.gridView.setColumnWidth(tmpWidth / 3);
		this.gridView.setAdapter(new ImageAdapter(this, this.parser.getData()
				.getImages()));

		progressBar.setVisibility(ProgressBar.INVISIBLE);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v, int position,long id) {
				ApplicationController application = (ApplicationController) SportsImageGrid.this
						.getApplication();
				Intent intent = new Intent(SportsImageGrid.this,
						application.getCustomClasses("slide", Slide.class));
				intent.putExtra("position", position);
				// The whole URL list goes with the tapped position, so the slide viewer receives
				// every image along with the one to show.
				intent.putExtra("url", highResURLs);
				intent.putExtra("Title", strGameName);
				intent.putExtra("callFrom", SPORTS_IMAGES);

				// position also indexes highResURLs, so the tracked label is the tapped image's
				// high-resolution URL.
				ApplicationController.sendTrackerEvent("Viewed Image",
						getActivityTitle().toString(), highResURLs.get(position), 0);
				
				startActivityForResult(intent, 0);
			}
		});
	}

	public void onFeedRetrevied(final int status) {

		if (status == 200) {
			// Relies on getData() being non-null after a status of 200; zero images shows a toast
			// instead of an empty grid.
			if (parser.getData().getImages().size() > 0) {
				setList();
			} else {
				progressBar.setVisibility(ProgressBar.GONE);
				Toast toast = Toast.makeText(SportsImageGrid.this,
						R.string.athletics_pics_none, Toast.LENGTH_LONG);
				toast.show();
			}
		} else {
			progressBar.setVisibility(ProgressBar.GONE);
			showDialog(1);
		}
	}

	private class ImageAdapter extends BaseAdapter {

		private List<MultimediaFeed.Feed.Image> images;
		private Activity context;

		public ImageAdapter(Context a,
				List<MultimediaFeed.Feed.Image> imageList) {
			this.images = imageList;
			this.context = (Activity) a;
		}

		public int getCount() {
			return images.size();
		}

		/**
		 * Returns the position itself, not the image, so callers of getItem get an Integer.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
			
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ImageView imageView = null;
			
			// New cells are square and use the same width formula as setList's column width;
			// recycled cells keep the size they were given here.
			if (convertView == null) {
				imageView = new ImageView(context);
				int tmpWidth = width - (Utils.dipConverter(context, 10) * 4);

				imageView.setLayoutParams(new AbsListView.LayoutParams(tmpWidth / 3, tmpWidth / 3)); 
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setPadding(4, 2, 4, 4);
			} else {
				imageView = (ImageView) convertView;
			}

			String uri = images.get(position).getLowResURL();
			// The tag records the URL this cell currently stands for, which changes whenever the
			// view is recycled for another position.
			imageView.setTag(uri);
			Utils.displayImage(uri, context, imageView, normalSize);

			// The cell passes through the activity's getCustomRow, and its result is what the grid
			// displays.
			return ((BaseActivity) context).getCustomRow(context, imageView);
		}
	}

	@Override
	protected void addViewToContainer(RelativeLayout container) {

		gridView = new GridView(this);
		gridView.setId(R.id.sports_imagegrid);

		gridView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		// AUTO_FIT together with column stretching and the column width set in setList gives
		// roughly three columns.
		gridView.setNumColumns(GridView.AUTO_FIT);
		gridView.setVerticalSpacing((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics()));
		gridView.setHorizontalSpacing((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 2, getResources()
						.getDisplayMetrics()));
		// stretch, let views fill up the rest of the space they have
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gridView.setGravity(Gravity.CENTER);

		setFocusFlowToBB(gridView,R.id.sports_imagegrid);
		
		// link focus between the last top nav item and the grid
		if (topNavLayout.getChildCount() != 0) {
			// Guarded by the child count above, because an empty top nav would make getChildAt(-1)
			// fail; focus is linked both ways between the last tab and the grid.
			gridView.setNextFocusUpId(topNavLayout.getChildAt(topNavLayout
					.getChildCount() - 1).getId());
			topNavLayout
					.getChildAt(topNavLayout.getChildCount() - 1)
					.setNextFocusRightId(R.id.sports_imagegrid);
		}

		container.addView(gridView);
	}

	@Override
	protected SubModuleData.SubModule getActiveSubModule() {
		// Returns the first submodule whose code identifier equals "athletics_photos", or null
		// when none matches.
		for (SubModuleData.SubModule module : subModuleItems) {
			if (module.getCodeIdentifier().equals(getCurrentCodeSegmentIdentifier())) {
				return module;
			}
		}
		return null;
	}

	@Override
	protected void onTopNavClicked(View view, SubModuleData.SubModule subModule) {
		// Tapping the current tab does nothing; any other tab starts the picked activity and
		// finishes this one, so it does not stay on the back stack.
		if (!subModule.getCodeIdentifier().equals(getCurrentCodeSegmentIdentifier())) {
			Intent launchIntent = AthleticsTopNavActivitiyPicker.pickActivity(this, subModule, subModuleItems, strGameName, strSportID);
			startActivity(launchIntent);
			finish();
		}
	}

	@Override
	protected void styleActiveColumn(View view, int position, int count) {
		TextView text = (TextView)view.findViewById(R.id.submoduletopnav_row_title);
		// The last position is checked before the first, so with a single tab (count 1) that tab
		// gets the last-tab background.
		if(position == count - 1){
			text.setBackgroundDrawable(getResources().getDrawable(R.drawable.lastbgactive));
		} else if(position == 0){
			text.setBackgroundDrawable(getResources().getDrawable(R.drawable.firstbgactive));
		} else {
			text.setBackgroundDrawable(getResources().getDrawable(R.drawable.middlebgactive));
		}
		text.setTextColor(Color.WHITE);		
	}

	@Override
	protected void styleInActiveColumn(View view, int position, int count) {		
		TextView text = (TextView)view.findViewById(R.id.submoduletopnav_row_title);
		// Same order as the active styling: a lone tab gets the last-tab background.
		if(position == count - 1){
			text.setBackgroundDrawable(getResources().getDrawable(R.drawable.lastbg));
		} else if(position == 0){
			text.setBackgroundDrawable(getResources().getDrawable(R.drawable.firstbg));
		} else {
			text.setBackgroundDrawable(getResources().getDrawable(R.drawable.middlebg));
		}
		text.setTextColor(Color.WHITE);
	}

	@Override
	protected String getCurrentCodeSegmentIdentifier() {
		// Matched against submodule code identifiers to find the active tab and to ignore taps on
		// it.
		return "athletics_photos";
	}
}
