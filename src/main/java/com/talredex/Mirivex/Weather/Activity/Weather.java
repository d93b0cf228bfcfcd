package com.talredex.Mirivex.Weather.Activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.DownloadTaskItem;
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.Weather.Fragment.WeatherFragment;
import com.talredex.Mirivex.Weather.Parser.CurrentWeatherParser;
import com.talredex.Mirivex.Weather.Parser.ForecastWeatherParser;

import java.util.ArrayList;

/*
 * Weather module: a pager with one page per station, showing current
 * weather and forecast, with page indicator dots below.
 */
public class Weather extends BaseFrameActivity implements
		OnFeedRetreivedListener {

	/**
	 * TAG for this module
	 */
	protected static final String TAG = "Weather";

	/**
	 * Download task variable to start downloading feed from URL specified
	 * It downloads both current weather and forecast feed
	 */
	private DownloadOrRetreiveTask downloadTask;

	/**
	 * This holds the module ID from where the app was called
	 * We are passing this to the weather feed URL as param
	 */
	private int callingFromModule;

	/**
	 * Feed parsers for downloading and parsing forecast and current weather feed
	 */
	private ForecastWeatherParser forecastParser = new ForecastWeatherParser();
	private CurrentWeatherParser currentWeatherParser = new CurrentWeatherParser();

	private WeatherPagerAdapter adapter;

	private ViewPager weatherPager;

	private ImageView[] dots;

	private LinearLayout dotsLayout;

	private int totalWeatherCount;

	private LinearLayout.LayoutParams layoutdots;

	private ViewPager.OnPageChangeListener weatherChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int pos) {
			Log.d(TAG, "current page state " + pos);
			resetDots(pos);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	/**
	 * Highlights the dot at pos and grays the rest. The dots array must hold totalWeatherCount
	 * entries, which setList builds only when there is more than one station.
	 */
	private void resetDots(int pos) {
		for (int i = 0; i < totalWeatherCount; i++) {
			if (i == pos) {
				dots[i].setBackgroundResource(R.drawable.slidedot_white);
			} else {
				dots[i].setBackgroundResource(R.drawable.slidedot_gray);
			}
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentPane(R.layout.weather_weather_galleryview);

		// Get module ID
		callingFromModule = getIntent().getIntExtra("ModuleID", ActivityPicker.WEATHER);

		String title = getIntent().getStringExtra("Title");
		if (title == null) {
			title = getResources().getString(R.string.Title);
		}
		setActivityTitle(title);

		// Initialize pager and page indicator dots
		weatherPager = (ViewPager) findViewById(R.id.weather_main_pager);
		dotsLayout = (LinearLayout) findViewById(R.id.weather_main_DotsLayout);
		// One LayoutParams instance is shared by every dot; the 10 px margins on each side space
		// them apart.
		layoutdots = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutdots.setMargins(10, 10, 10, 10);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Download feed
		retreiveFeed();
	}

	/**
	 * Rebuilds the pager from the parsed data. If there are no current-weather entries it returns
	 * early and leaves the pager and dots untouched.
	 */
	private void setList() {
		if (currentWeatherParser.getParsedData().isEmpty()) {
			return;
		}
		adapter = new WeatherPagerAdapter(getSupportFragmentManager(),
				currentWeatherParser, forecastParser);
		totalWeatherCount = currentWeatherParser.getParsedData().size();
		weatherPager.setAdapter(adapter);
		weatherPager.setOnPageChangeListener(weatherChangeListener);
		// Dots are only shown when there is more than one station
		if (totalWeatherCount > 1) {
			// setList runs again on every resume, including the cached path, so old dots are
			// cleared first to keep them from piling up.
			dotsLayout.removeAllViews();
			dots = new ImageView[totalWeatherCount];
			for (int count = 0; count < totalWeatherCount; count++) {
				dots[count] = new ImageView(this);
				if (count == 0) {
					dots[count].setBackgroundResource(R.drawable.slidedot_white);
				} else {
					dots[count].setBackgroundResource(R.drawable.slidedot_gray);
				}
				dotsLayout.addView(dots[count], layoutdots);
			}
		} else {
			dotsLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Called on every resume and on retry. When forecast data is non-empty and current data is
	 * non-null, nothing is downloaded and 200 is reported directly, so cached data takes the same
	 * path as a finished download.
	 */
	private void retreiveFeed() {
		// Show progress bar
		progressBar.setVisibility(View.VISIBLE);

		// If feed already exists no need to download it
		if (forecastParser.getParsedData() != null
				&& forecastParser.getParsedData().size() != 0
				&& currentWeatherParser.getParsedData() != null) {
			onFeedRetrevied(200);
		} else {

			// Needed to pass module ID as param to the parser class
			ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			// The module ID goes into both feed URLs, for example module 5 gives mid=5.
			params.add(new BasicNameValuePair("mid", "" + callingFromModule));

			// Retrieve URL for this feed from app URL property
			String currentFeedUrl = Utils.buildFeedUrl(this,
					R.string.weatherCurrentFeed, params);
			String forecastFeedUrl = Utils.buildFeedUrl(this,
					R.string.weatherForecastFeed, params);

			// Building download task parameters
			// The parser specified here is used for parsing the downloaded feed
			// on a worker thread
			DownloadTaskItem currentItem = new DownloadTaskItem(this,
					"WeatherCurrent_" + callingFromModule, null, currentFeedUrl,
					currentWeatherParser, true);

			// Both items share one task, so onFeedRetrevied is the single place the result comes
			// back to.
			DownloadTaskItem forecastItem = new DownloadTaskItem(this,
					"WeatherForecast_" + callingFromModule, null, forecastFeedUrl,
					forecastParser, true);

			ArrayList<DownloadTaskItem> downloadItems = new ArrayList<DownloadTaskItem>();
			downloadItems.add(currentItem);
			downloadItems.add(forecastItem);

			// At this point we are ready to download the task
			downloadTask = new DownloadOrRetreiveTask(downloadItems, this);
			downloadTask.execute();

		}
	}

	@Override
	public void onFeedRetrevied(int errorCode) {
		// Checking for HTTP status sent by downloader
		if (errorCode == 200) {

			// A 200 status with either list null or empty counts as "no data" and shows dialog 0;
			// a non-200 status shows dialog 1.
			if (currentWeatherParser.getParsedData() == null
					|| currentWeatherParser.getParsedData().isEmpty()
					|| forecastParser.getParsedData() == null
					|| forecastParser.getParsedData().isEmpty()) {
				progressBar.setVisibility(View.INVISIBLE);
				// No dialog is shown once the activity is finishing.
				if (!isFinishing())
					showDialog(0);
			} else {
				setList();
				progressBar.setVisibility(View.INVISIBLE);
			}
		} else {
			// Something went wrong in downloading and parsing, show dialogs
			progressBar.setVisibility(View.INVISIBLE);
			if (!isFinishing())
				showDialog(1);
		}
	}

	/**
	 * OK button action on no data dialog
	 */
	@Override
	protected void onNoDataDialogOKClicked() {
		// Retry download data
		retreiveFeed();
	}

	/**
	 * Page i pairs current-weather entry i with forecast entry i. The page count comes from the
	 * current list, so the forecast list needs at least as many entries.
	 */
	public class WeatherPagerAdapter extends FragmentPagerAdapter {
		private ForecastWeatherParser forecastparser;
		private CurrentWeatherParser weatherparser;

		public WeatherPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public WeatherPagerAdapter(FragmentManager fm,
				CurrentWeatherParser currentWeatherParser,
				ForecastWeatherParser parser) {
			super(fm);
			this.weatherparser = currentWeatherParser;
			this.forecastparser = parser;
		}

		@Override
		public int getCount() {
			return weatherparser.getParsedData().size();
		}

		@Override
		public Fragment getItem(int position) {
			return WeatherFragment.newInstance(
					weatherparser.getParsedData().get(position),
					(ArrayList) forecastparser.getParsedData().get(position));
		}
	}
}
