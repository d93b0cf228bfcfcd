/*
 * Home screen that lists the app's modules in a ListView above a bottom bar, with the day, time
 * and current weather in the header. setView builds the layout, loads the sorted modules into
 * moduleItems, attaches the inner CustomAdapter and then starts the weather fetch. The result
 * arrives in onWeatherDataRetreived, which shows or hides the weather views that setView looked
 * up. A row click either plays the chant through the bottom bar or opens the module. Accessibility
 * mode, read once in setView, hides the weather widgets and the back button.
 */
package com.talredex.Mirivex.UI.ListMode;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Config.Model.Module;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Mirivex.ThemeManager.ThemeManager;
import com.talredex.Mirivex.UI.BottomBar;
import com.talredex.Mirivex.UI.UIActivity;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.Weather.Parser.CurrentWeatherParser;
import com.talredex.ui.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

public class ListMode extends UIActivity {
	private static final String TAG = "ListMode";
	private RelativeLayout rootLayout;
	private ArrayList<Module> moduleItems;
	public BottomBar bb;
	
	/**
	 * Held for the life of the activity, so data parsed by an earlier fetch is reused by
	 * retreiveFeed instead of being downloaded again.
	 */
	private CurrentWeatherParser currentWeatherParser = new CurrentWeatherParser();
	private DownloadOrRetreiveTask downloadTask;
	private ImageView imgWeather;
	private ProgressBar progressBar;
	private TextView temperatureTextView;
	
	/**
	 * Read once in setView; it decides whether the weather header and back button are shown.
	 */
	private boolean isAcessibilityEnabled = false;

	public ListMode() {
		super(0);
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// The inherited context field is what CustomAdapter passes to its superclass and uses for
		// inflating rows.
		context = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The shared listener is pointed at this activity's bottom bar and context every time the
		// screen comes back to the front.
		if (ApplicationController.customListener != null) {
			ApplicationController.customListener.setBB(bb);
			ApplicationController.customListener.setContext(this);
		}

	}

	/**
	 * Starts a download only while the parser holds no parsed rows; otherwise it reports status
	 * 200 right away. In that case the callback runs synchronously, so the weather views must
	 * already be assigned.
	 */
	private void retreiveFeed() {
		String strUrl = Utils.buildFeedUrl(this, R.string.weatherCurrentFeed);

		if (currentWeatherParser.getParsedData() == null
				|| currentWeatherParser.getParsedData().size() == 0) {

			downloadTask = new DownloadOrRetreiveTask(this, "WeatherCurrent",
					null, strUrl, currentWeatherParser, true,
					new OnFeedRetreivedListener() {
						@Override
						public void onFeedRetrevied(int status) {
							onWeatherDataRetreived(status);
						}
					});
			downloadTask.execute();

		} else {
			onWeatherDataRetreived(200);
		}
	}
	
	/**
	 * Checks for parsed weather data. If parsed weather data is available,
	 * set it to the UI, else hide the weather UI
	 * 
	 * @param status
	 */
	private void onWeatherDataRetreived(int status) {
		// Weather is shown only for status 200 with accessibility off. Any other status,
		// accessibility mode, or null parsed data hides the progress bar, the icon and the
		// temperature alike.
		if (status == 200 && !isAcessibilityEnabled) {
			if (currentWeatherParser.getParsedData() != null) {
				setWeatherData();
				progressBar.setVisibility(View.INVISIBLE);
			} else {
				progressBar.setVisibility(View.INVISIBLE);
				imgWeather.setVisibility(View.INVISIBLE);
				temperatureTextView.setVisibility(View.INVISIBLE);
			}
		} else {
			progressBar.setVisibility(View.INVISIBLE);
			imgWeather.setVisibility(View.INVISIBLE);
			temperatureTextView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The chant accessibility entry is handled here by playing the chant rather than being
		// opened as a module.
		if (moduleItems.get(position).getId() == ActivityPicker.CHANT_ACCESSIBILITY) {
			bb.playChant();
		} else {
			onItemClick(moduleItems.get(position));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The clock is stopped in both onStop and onDestroy, so a stop is never left pending
		// whichever of them runs.
		stopTime();
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopTime();
	}

	/**
	 * Set the weather UI by using the fetched weather details
	 */
	private void setWeatherData() {
		if (!currentWeatherParser.getParsedData().isEmpty()) {	//Added only if weather data is available
			// The sky value is parsed as a double and offset by 65 to get an index into
			// weatherImageIds. For example, "67.0" gives index 2, while "12" gives -53, which is
			// out of range and falls back to 0.
			int skyIndex = (int) Double.parseDouble(currentWeatherParser
					.getParsedData().get(0).getSkyImage()) - 65;

			if (skyIndex < 0 || skyIndex >= weatherImageIds.length)
				skyIndex = 0;
			imgWeather.setBackgroundResource(weatherImageIds[skyIndex]);
			temperatureTextView.setText(currentWeatherParser.getParsedData()
					.get(0).getTemperature() + "\u00b0");
		}
		
		// The icon and temperature are made visible even when the parsed list is empty, in which
		// case they keep their earlier contents.
		imgWeather.setVisibility(View.VISIBLE);
		temperatureTextView.setVisibility(View.VISIBLE);
	}

	@Override
	public void insertMenuIcon() {
		// Maps module ids to their fallback menu icons; CustomAdapter uses this map when a module
		// has no custom icon. Ids 39 and 36 both use customlogo.
		putMenuIconDrawable(1, R.drawable.news_small);
		putMenuIconDrawable(2, R.drawable.athletics_small);
		putMenuIconDrawable(3, R.drawable.events_small);
		putMenuIconDrawable(4, R.drawable.discuss_small);
		putMenuIconDrawable(5, R.drawable.groups_small);
		putMenuIconDrawable(6, R.drawable.check_small);
		putMenuIconDrawable(7, R.drawable.maps_small);
		putMenuIconDrawable(8, R.drawable.twitter_small);
		putMenuIconDrawable(9, R.drawable.polls_small);
		putMenuIconDrawable(10, R.drawable.multi_small);
		putMenuIconDrawable(11, R.drawable.courses_small);
		putMenuIconDrawable(12, R.drawable.bulletin_small);
		putMenuIconDrawable(13, R.drawable.chat_small);
		putMenuIconDrawable(14, R.drawable.weather_small);
		putMenuIconDrawable(15, R.drawable.directory_small);
		putMenuIconDrawable(16, R.drawable.links_small);
		putMenuIconDrawable(17, R.drawable.reference_small);
		putMenuIconDrawable(18, R.drawable.settings_small);
		putMenuIconDrawable(19, R.drawable.campustour_small);
		putMenuIconDrawable(20, R.drawable.alumni_small);
		putMenuIconDrawable(21, R.drawable.radio_small);
		putMenuIconDrawable(22, R.drawable.admissions_small);
		putMenuIconDrawable(23, R.drawable.library_small);
		putMenuIconDrawable(24, R.drawable.custommodule_small);
		putMenuIconDrawable(26, R.drawable.emergency_small);
		putMenuIconDrawable(30, R.drawable.blog_small);
		putMenuIconDrawable(55, R.drawable.handbook_small);
		putMenuIconDrawable(54, R.drawable.d2l_small);
		putMenuIconDrawable(35, R.drawable.faithservice_small);
		putMenuIconDrawable(47, R.drawable.debate_small);
		putMenuIconDrawable(57, R.drawable.facebook_small);
		putMenuIconDrawable(58, R.drawable.linkedin_small);
		putMenuIconDrawable(59, R.drawable.campusaccess_small);
		putMenuIconDrawable(39, R.drawable.customlogo);
		putMenuIconDrawable(36, R.drawable.customlogo);
	}

	@Override
	public void setView() {
		// Accessibility is read before any view is built, because the visibility choices below
		// depend on it.
		isAcessibilityEnabled = ApplicationController.isAccessibilityEnabled();


		rootLayout = new RelativeLayout(this);
		rootLayout.setId(R.id.list_relative_layout);

		rootLayout.setBackgroundColor(Color.BLACK) ;
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.menu, null);
		Utils.enableFocus(this, view);
		ListView listView = (ListView) view.findViewById(R.id.ui_list);

		// The menu view fills the parent from the top, and the bottom bar is added afterwards
		// aligned to the bottom, so the bar is drawn over the lower part of the list.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rootLayout.addView(view, lp);

		bb = new BottomBar(this, true, true);
		bb.setupBottomBarResources();
		bb.setBottomBarListener(ApplicationController.customListener);
		Utils.enableFocusToBB(this, bb);

		lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rootLayout.addView(bb, lp);
		setContentView(rootLayout);

		ImageView chant = (ImageView) bb.findViewById(R.id.bottombar_chant_icon);
		// Links focus both ways between the list and the chant icon, so key navigation can move
		// down from the list into the bottom bar and back up.
		chant.setNextFocusUpId(R.id.ui_list);
		chant.setNextFocusLeftId(R.id.ui_list);
		listView.setNextFocusDownId(R.id.bottombar_chant_icon);
		super.setContextMenuView(rootLayout);

		// moduleItems is filled before the adapter is attached, because the adapter's getCount and
		// getView read it directly.
		moduleItems = getSortedModules();
		setListAdapter(new CustomAdapter());

		this.time = (TextView) findViewById(R.id.list_menu_time);
		TextView day = (TextView) findViewById(R.id.list_menu_day);

		ImageView imgMenuScreenBack = (ImageView) findViewById(R.id.list_menu_menuscreenback);
		imgMenuScreenBack.setOnClickListener(ButtonListener);
		if (isAcessibilityEnabled) {
			imgMenuScreenBack.setVisibility(View.INVISIBLE);
		}

		// The weekday name is always in US English, e.g. "Monday", whatever the device locale.
		SimpleDateFormat sdfs = new SimpleDateFormat("EEEE", Locale.US);
		String currentDate = sdfs.format(new Date());
		day.setText(currentDate);

		renewTime();

		temperatureTextView = (TextView) findViewById(R.id.list_menu_temperature);
		imgWeather = (ImageView) view
				.findViewById(R.id.list_menu_sun_icon);
		imgWeather.setOnClickListener(ButtonListener);

		progressBar = (ProgressBar) findViewById(R.id.list_menu_Progress);

		renewTime();

		progressBar.setVisibility(View.VISIBLE);
		if (isAcessibilityEnabled) {
			temperatureTextView.setVisibility(View.INVISIBLE);
			imgWeather.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
		} else {
			temperatureTextView.setVisibility(View.VISIBLE);
			imgWeather.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);

		}

		// Runs last, after temperatureTextView, imgWeather and progressBar are assigned, since the
		// callback may use them at once.
		retreiveFeed();
	}

	private android.view.View.OnClickListener ButtonListener = new android.view.View.OnClickListener() {
		public void onClick(View v) {
			// The weather icon opens the weather screen; the back image switches the UI through
			// toggleUI.
			if (v.getId() == R.id.list_menu_sun_icon) {
				startActivity(ActivityPicker.pickActivity(ListMode.this, ActivityPicker.WEATHER,  
                        ActivityPicker.NOT_VALID, null, null, null)) ;
			} else if (v.getId() == R.id.list_menu_menuscreenback) {
				toggleUI();
			}
		}
	};

	@Override
	protected String getActivityName() {
		return getResources().getString(R.string.app_name) + " - ListMode UI";
	}

	@Override
	public boolean isCoverflowSort() {
		return false;
	}

	class CustomAdapter extends ArrayAdapter<Module> {
		
		/**
		 * The length of the last seven days in milliseconds, measured from the adapter's creation
		 * time.
		 */
		private long sevenDays;
		/**
		 * Fixed when the adapter is built, so "today" in the new-content check below is the time
		 * the list was created, not the time a row is drawn.
		 */
		private Calendar calendar = Calendar.getInstance();
		
		private CustomAdapter() {
			super(context, R.layout.menurow);
			
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, -7);

			long today = calendar.getTimeInMillis();
			long sevenDaysAgo = cal.getTimeInMillis();
			// Taking the difference of two calendars, rather than a fixed constant, follows the
			// calendar, so a daylight-saving shift inside the week changes the value by that
			// shift.
			sevenDays = today - sevenDaysAgo; 
		}

		@Override
		public int getCount() {
			return moduleItems == null ? 0 : moduleItems.size();
		}
		
		@Override
		@SuppressLint("NewApi")
		public View getView(int position, View convertView, ViewGroup parent) {
			Module moduleItem = moduleItems.get(position);

			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.menurow, parent, false);
			}

			TextView label = (TextView) convertView
					.findViewById(R.id.list_menu_row_label);

			ImageView img = (ImageView) convertView
					.findViewById(R.id.list_menu_row_icon);

			ImageView ivArrow = (ImageView) convertView
					.findViewById(R.id.list_menu_row_arrow);

			RelativeLayout rl = (RelativeLayout) convertView
					.findViewById(R.id.list_menu_row_listlayout);
			RelativeLayout iconLayout = (RelativeLayout) convertView
					.findViewById(R.id.list_menu_row_iconlayout);
			
			ImageView iv_dot = (ImageView) convertView.findViewById(R.id.iv_grid_notification);

			int[] gradientColors = { Color.WHITE, 0xFFF5F5F5 };
			// Both gradient colors come from the same theme name and are ordered as in
			// CurvedListAdapter, lighter signed value first.
			gradientColors[0] = ThemeManager.getCustomColor("coverflow_list_row_color");
			gradientColors[1] = ThemeManager.getCustomGradient("coverflow_list_row_color");
			
			//Order the colors in decreasing order
			if (gradientColors[0] < gradientColors[1]) {
				int temp = gradientColors[0];
				gradientColors[0] = gradientColors[1];
				gradientColors[1] = temp;
			}
			
			rl.setBackgroundDrawable(Utils.getGradientRoundRect(Utils.RowType.RIGHTROW, 
												gradientColors[0], 25, gradientColors, 1));
			
			ivArrow.setVisibility(View.VISIBLE);
			ivArrow.setColorFilter(context.getResources().getColor(
					R.color.list1_text_color));
			// mutate() gives this row's background its own drawable state, so the tint does not
			// change the shared background of other rows.
			iconLayout.getBackground().mutate().setColorFilter(ThemeManager.getCustomColor("mirivex_blue"), PorterDuff.Mode.SRC_ATOP);
			label.setText(moduleItem.getDisplayName());
			
			// Uses the module's primary icon when the primary UI is "List1" (case-insensitive) and
			// its secondary icon otherwise; the id-based menu icon is used when neither can be
			// loaded.
			Drawable icon = Utils
					.getCustomDrawable(
							context,
							ApplicationController.primaryUI
									.equalsIgnoreCase("List1") ? moduleItem
									.getPrimaryicon() : moduleItem
									.getSecondaryicon());
			
			if (icon == null) { // If we can't load a custom icon
				icon = getResources().getDrawable(
						getMenuIconDrawable(moduleItem.getId()));
			}
			
			//check for green dot
			Calendar calendar2 = Calendar.getInstance();
			// lastUpdated is in seconds and is scaled to milliseconds here.
			calendar2.setTimeInMillis(moduleItem.getLastUpdated() * 1000L);
			Timber.d(" Today : " + calendar.getTimeInMillis() + " LastUpdated: "+calendar2.getTimeInMillis() +" sevenDays: " + sevenDays +  " diff : " + (calendar.getTimeInMillis() - calendar2.getTimeInMillis()));
			iv_dot.setVisibility(View.GONE);

			// The dot shows when the module was updated within seven days of the adapter's
			// creation and later than the time stored under "mid_" plus its id, which is 0 if
			// absent. For example, an update three days ago with nothing stored shows the dot.
			if((calendar.getTimeInMillis() - calendar2.getTimeInMillis()) <= sevenDays) {
				if(calendar2.getTimeInMillis() - mPrefs.getLong("mid_" +moduleItem.getId(), 0) > 0) {
					iv_dot.setVisibility(View.VISIBLE);
				}
			} else {
				// Badges are drawn only when the last update is older than seven days; group chat
				// also needs isBadgeIndicatorOn, and the notifications badge passes an extra true
				// flag.
				if (moduleItem.getId() == ActivityPicker.GROUP_CHAT && isBadgeIndicatorOn)
					icon = Utils.addBadgeCountInBitmap(context, icon, 15,
							R.color.badge_color);
				if (moduleItem.getId() == ActivityPicker.NOTIFICATIONS)
					icon = Utils.addBadgeCountInBitmap(context, icon, 15,
							R.color.badge_color, true);

			}

			img.setBackground(icon);

			return convertView;
		}
	}

}
