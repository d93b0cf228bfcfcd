package com.talredex.Mirivex.Debate.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.format.Time;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Debate.Model.DebateTimer;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.FeedDownloader.OnGsonRetreivedListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.SubModuleConfig.Activity.AbstractFramedSubModule;
import com.talredex.Mirivex.SubModuleConfig.Model.SubModuleData;
import com.talredex.Mirivex.SubModuleConfig.Model.SubModuleData.SubModule;
import com.talredex.Mirivex.UI.CurvedList.CurvedListAdapter;
import com.talredex.Mirivex.UI.CurvedList.CurvedListItem;
import com.talredex.Mirivex.Utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Landing screen for the debate module. It builds the menu from submodule data, keeps the
 * "debate_countdown" entry out of the menu, and uses that entry's param to fetch a countdown shown
 * in days, hours and minutes.
 */
public class DebateLanding extends AbstractFramedSubModule implements ViewSwitcher.ViewFactory, OnGsonRetreivedListener {

	private static final String TAG = "DebateLanding";

	/** The days text switcher */
	private TextSwitcher daysSwitcher;
	/** The hours text switcher */
	private TextSwitcher hoursSwitcher;
	/** The mins text switcher */
	private TextSwitcher minsSwitcher;
	/** The description text switcher */
	private TextSwitcher descriptionSwitcher;

	/** The task */
	private DownloadOrRetreiveTask task;

	/** The current calendar */
	private static Calendar currentCalendar = Calendar.getInstance();

	/** The calendar specified to be the date to countdown */
	private static Calendar dateCalendar;

	/** The map containing the list items */
	private Map<CurvedListItem, SubModule> listMap = new HashMap<CurvedListItem, SubModule>();

	/** The main menu items resources */
	protected int[] resources = new int[] { R.drawable.debate_toprow,
			R.drawable.debate_middlerow, R.drawable.debate_bottomrow, R.color.black,
			R.color.black };

	/** The icons for the list menu */
	private Map<String, Drawable> icons = new HashMap<String, Drawable>();

	/** The layout containing the list menu */
	private LinearLayout menuLayoutContainer;
	/** The list view layout */
	private LinearLayout listLayout;

	/** The list of view elements */
	private ArrayList<CurvedListItem> curvedListItems;

	/** The map containing the activities for this screen */
	private Map<String, Class> activities = new HashMap<String, Class>();

	/** The debate countdown timer data */
	private DebateTimer debateTimer;

	/** The update timer constant */
	protected static final int UPDATE_TIMER = 5000;

	/** boolean value to tell us if the update timer is interrupted */
	private boolean isInterrupt = false;

	/** The countdown millis */
	private long countDownMillis = 0;

	/** The differences in seconds */
	private long diffSeconds = 0;

	/** The diff mins */
	private long diffMinutes = 0;

	/** The diff hours */
	private long diffHours = 0;

	/** The diff days */
	private long diffDays = 0;

	// /--Previous values to update only if the value has changed--/
	/** The previous days */
	private long prevDiffDays = -1;

	/** The previous hours */
	private long prevDiffHours = -1;

	/** The previous mins */
	private long prevDiffMinutes = -1;

	/** The previous display descriptions **/
	private String prevDescription = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentPane(R.layout.debate_landing_main);
		setActivityTitle(title);

		daysSwitcher = (TextSwitcher) findViewById(R.id.days);
		hoursSwitcher = (TextSwitcher) findViewById(R.id.hours);
		minsSwitcher = (TextSwitcher) findViewById(R.id.mins);
		descriptionSwitcher = (TextSwitcher) findViewById(R.id.debate_description);

		// set the factories for the view switchers
		daysSwitcher.setFactory(this);
		hoursSwitcher.setFactory(this);
		minsSwitcher.setFactory(this);
		descriptionSwitcher.setFactory(new ViewSwitcher.ViewFactory() {

			@Override
			public View makeView() {
				TextView textView = new TextView(context);
				// set the background view
				textView.setBackgroundColor(context.getResources().getColor(
						R.color.transparent));
				textView.setTextSize(13);
				textView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
				textView.setTextColor(Color.BLACK);
				textView.setGravity(Gravity.CENTER_HORIZONTAL);
				return textView;
			}
		});

		// Declare the "merge in" animation
		Animation mergeInAnim = AnimationUtils.loadAnimation(this, R.anim.merge_in);

		// Declare the "split out" animation
		Animation splitOutAnim = AnimationUtils.loadAnimation(this, R.anim.split_out);

		// Set the Animation for the "day" text switcher
		daysSwitcher.setInAnimation(mergeInAnim);
		daysSwitcher.setOutAnimation(splitOutAnim);

		// Set the Animation for the "hours" text switcher
		hoursSwitcher.setInAnimation(mergeInAnim);
		hoursSwitcher.setOutAnimation(splitOutAnim);

		// Set the Animation for the "minutes" text switcher
		minsSwitcher.setInAnimation(mergeInAnim);
		minsSwitcher.setOutAnimation(splitOutAnim);

		// Set the Animation for the "description" text switcher
		descriptionSwitcher.setInAnimation(mergeInAnim);
		descriptionSwitcher.setOutAnimation(splitOutAnim);

		// get the parent layout for the list elements
		menuLayoutContainer = (LinearLayout) findViewById(R.id.debate_landing_listlayout);

		setListIcons();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// stop the countdown timer
		stopCountDownTimer();
	}

	/**
	 * Sets the list icons
	 */
	protected void setListIcons() {
		icons.put("debate_events", Utils.getDrawable(context, null,
				com.talredex.Mirivex.R.drawable.events_debate));
		icons.put("debate_news", Utils.getDrawable(context, null,
				com.talredex.Mirivex.R.drawable.news_debate));
		icons.put("debate_maps", Utils.getDrawable(context, null,
				com.talredex.Mirivex.R.drawable.map_debate));
		icons.put("debate_tickets", Utils.getDrawable(context, null,
				com.talredex.Mirivex.R.drawable.tickets_debate));
		icons.put("debate_media", Utils.getDrawable(context, null,
				com.talredex.Mirivex.R.drawable.media_debate));
		icons.put("debate_about", Utils.getDrawable(context, null,
				com.talredex.Mirivex.R.drawable.about_us_debate));
		icons.put("debate_register", Utils.getDrawable(context, null,
				com.talredex.Mirivex.R.drawable.vote_debate));
		icons.put("debate_resources", Utils.getDrawable(context, null,
				com.talredex.Mirivex.R.drawable.resources_debate));
	}

	@Override
	protected String getDefaultTitle() {
		return getResources().getString(R.string.debate);
	}

	@Override
	protected void setList(SubModuleData curSubModuleData) {
		// With no submodules nothing is built and the progress bar is left as it is. Otherwise the
		// old menu is cleared before the new one is added, so repeated calls do not stack lists.
		if (!curSubModuleData.getSubModules().isEmpty()) {
			// search the submodules for the countdown
			for (int i = 0; i < curSubModuleData.getSubModules().size(); i++) {
				SubModule subModule = curSubModuleData.getSubModules().get(i);
				// fetch the countdown time with the countdown's param
				if (subModule.getCodeIdentifier().equals("debate_countdown")) {
					// Each "debate_countdown" entry stores its param and starts its own fetch, so
					// several such entries start several fetches.
					param = subModule.getParam();

					retriveTime();
				}
			}

			// remove the previous views
			menuLayoutContainer.removeAllViews();

			// The margins are 10 dp and 20 dp converted to pixels and truncated by the int cast,
			// e.g. 20 dp is 40 px at density 2.0.
			int horizontalMargin = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());

			int verticalMargin = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());

			listLayout = new LinearLayout(context);
			listLayout.setOrientation(LinearLayout.VERTICAL);
			listLayout.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			listLayout.setPadding(horizontalMargin, verticalMargin, horizontalMargin, 0);

			setupListElements(curSubModuleData);
			// add this list to the menu layout
			menuLayoutContainer.addView(listLayout);

			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Start countdown timer.
	 */
	private void startCountDownTimer() {
		isInterrupt = false;
		// The first tick fires UPDATE_TIMER ms later. The immediate refresh comes from the
		// updateTimer call made before this.
		handler.postDelayed(countDownTimer, UPDATE_TIMER);
	}

	/**
	 * Stop countdown timer.
	 */
	private void stopCountDownTimer() {
		// The loop stops only through this flag. This zero-delay post runs once, sees isInterrupt
		// set and sends no message, and any tick already queued ends the same way.
		isInterrupt = true;
		handler.postDelayed(countDownTimer, 0);
	}

	/** The countdown timer runnable */
	private Runnable countDownTimer = new Runnable() {
		public void run() {
			if (!isInterrupt)
				handler.sendEmptyMessage(UPDATE_TIMER);
		}
	};

	/** The handler class to perform the handling */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// UPDATE_TIMER is both the message code and the 5000 ms repost delay, so changing the
			// constant changes both.
			if (msg.what == UPDATE_TIMER) {
				updateTimer();
				// Reposting after each update keeps a tick every five seconds until
				// stopCountDownTimer sets the flag.
				handler.postDelayed(countDownTimer, UPDATE_TIMER);
			}
			return false;
		}
	});

	/**
	 * Updates the timer.
	 */
	private void updateTimer() {
		// Requires dateCalendar, which onGsonReceived sets before the first call. It is static, so
		// all instances of this screen share it.
		currentCalendar = Calendar.getInstance();
		// A date in the past or exactly now goes to the else branch. Example: 90061 seconds left
		// gives 1501 minutes, 1501 % 60 = 1 minute, 1501 / 60 = 25 hours, 25 % 24 = 1 hour and 25
		// / 24 = 1 day. Leftover seconds are dropped, so under a minute shows 0.
		if (dateCalendar.getTimeInMillis() > currentCalendar.getTimeInMillis()) {
			// Calculate the amount of time until the countdown date

			// first - get the total number of seconds
			diffSeconds = (dateCalendar.getTimeInMillis() - currentCalendar
					.getTimeInMillis()) / 1000;

			// find the remainder value of minutes
			diffMinutes = (diffSeconds / 60) % 60;

			// find the remainder value of hours
			diffHours = ((diffSeconds / 60) / 60) % 24;

			// find the value of days
			diffDays = ((diffSeconds / 60) / 60) / 24;

			// Update the days text switcher with the changes
			if (diffDays != prevDiffDays) {
				// The previous values start at -1, so the first update always writes all three.
				// After that a switcher only animates when its value changes.
				daysSwitcher.setText(String.valueOf(diffDays));
				prevDiffDays = diffDays;
				Log.d(TAG, "Updating countdown days to " + String.valueOf(diffDays));
			}

			// Update the hours text switcher with the changes
			if (diffHours != prevDiffHours) {
				hoursSwitcher.setText(String.valueOf(diffHours));
				prevDiffHours = diffHours;
				Log.d(TAG, "Updating countdown hours to " + String.valueOf(diffHours));
			}

			// Update the minutes text switcher with the changes
			if (diffMinutes != prevDiffMinutes) {
				minsSwitcher.setText(String.valueOf(diffMinutes));
				prevDiffMinutes = diffMinutes;
				Log.d(TAG, "Updating countdown minutes to "
						+ String.valueOf(diffMinutes));
			}

		} else {
			// hide the switchers
			daysSwitcher.setVisibility(View.GONE);
			hoursSwitcher.setVisibility(View.GONE);
			minsSwitcher.setVisibility(View.GONE);

			// hide the associated labels
			findViewById(R.id.daysLabel).setVisibility(View.GONE);
			findViewById(R.id.hoursLabel).setVisibility(View.GONE);
			findViewById(R.id.minsLabel).setVisibility(View.GONE);

			// update the text on the description switcher with the last message
			if (debateTimer != null) {
				// check if the debate timer was updated or not
				if (!prevDescription.equals(debateTimer.getCountDownobject()
						.getCompletedText())) {
					// Remembering the text stops the switcher from replaying its animation every
					// five seconds once the countdown has ended.
					prevDescription = debateTimer.getCountDownobject().getCompletedText();

					// update the text on the switcher
					descriptionSwitcher.setText(Html.fromHtml(debateTimer
							.getCountDownobject().getCompletedText()));

				}
			}
		}
	}

	/**
	 * Sets up the list elements
	 * 
	 */
	private void setupListElements(SubModuleData pSubModuleData) {
		// initialise the group
		curvedListItems = new ArrayList<CurvedListItem>();
		CurvedListItem item = new CurvedListItem();

		// REMOVE THE COUNTDOWN TIMER FROM THE LIST MENU TO BE ADDED
		for (SubModule subModule : pSubModuleData.getSubModules()) {
			// Disables countdown submodules on the passed SubModuleData so the enabled-only loop
			// below leaves them out of the menu. The change stays on that object after this call.
			if (subModule.getCodeIdentifier().equals("debate_countdown"))
				subModule.setEnabled(false);
		}

		for (SubModule subModule : pSubModuleData.getSubModules()) {
			if (subModule.isEnabled()) {
				item = new CurvedListItem();
				item.setTitle(subModule.getTitle());
				if (icons.containsKey(subModule.getCodeIdentifier())) {
					item.setIcon(icons.get(subModule.getCodeIdentifier()));
				} else {
					item.setIcon(icons.get("admissions_default"));
				}
				curvedListItems.add(item);
				// add the item and the submodule to the map list for later
				// lookup
				listMap.put(item, subModule);
			}
		}

		CurvedListAdapter adapter = new CurvedListAdapter(this, curvedListItems,
				isAccessiblityEnabled ? accessibleResources : resources);

		// iterate through and render on the view
		for (int i = 0; i < adapter.getCount(); i++) {
			View convertView = adapter.getView(i, null, null);
			// The tag holds the position, so a click maps back through curvedListItems to its
			// SubModule. This relies on the adapter keeping the list order.
			convertView.setTag(i);
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					SubModule curSubModule = listMap.get(curvedListItems
							.get((Integer) v.getTag()));
					// retrieve the associated activity
					if (activities.containsKey(curSubModule.getCodeIdentifier())) {
						Intent intent = new Intent(DebateLanding.this,
								activities.get(curSubModule.getCodeIdentifier()));
						intent.putExtra("Title", curSubModule.getTitle());
						startActivityForResult(intent, 0);
					} else {
						if (!isPdf(curSubModule.getFeedURL(), false)) {
							Intent intent = parseItemClick(curSubModule);
							if (intent != null)
								startActivityForResult(intent, 0);
						} else {
							Utils.downloadPdf(context, curSubModule.getFeedURL());
						}

					}

					ApplicationController.sendTrackerEvent(
							"Selected " + curSubModule.getTitle(),
							getActivityTitle().toString());
				}
			});

			listLayout.addView(convertView);
		}
	}

	private void retriveTime() {
		progressBar.setVisibility(View.VISIBLE);

		if (debateTimer != null) {
			// A timer already holding a non-empty timestamp is reused through onGsonReceived with
			// code 200 instead of being downloaded again.
			if (!debateTimer.getCountDownobject().getTimeStamp().equals("")) {
				onGsonReceived(debateTimer, 200);
				return;
			}
		}

		String url = "";
		// A null or empty param builds the countdown URL without the id pair.
		if (param != null && !param.equals("")) {
			BasicNameValuePair idPair = new BasicNameValuePair("id", param);
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(idPair);
			url = Utils.buildFeedUrl(this, R.string.countdown, nameValuePairs);
		} else {
			url = Utils.buildFeedUrl(this, R.string.countdown);
		}

		task = new DownloadOrRetreiveTask(this, "countdown", null, "countdown", url,
				debateTimer, DebateTimer.class, false, this);
		task.execute();
	}

	@Override
	public void onGsonReceived(Object result, int statusCode) {
		// Results with any other status, or a null result, are ignored and the progress bar stays
		// visible.
		if (statusCode == 200 && result != null) {
			debateTimer = (DebateTimer) result;
			// get the local time of the time stamp sent from server
			Time time = getTimeWithZone(debateTimer.getCountDownobject().getTimeStamp());

			// If the timestamp cannot be parsed, countDownMillis keeps its earlier value. Starting
			// from 0 that is the epoch, so the countdown shows as finished.
			if (time != null) {
				countDownMillis = time.toMillis(true);
			}

			// assign the time from the server to the calendar object
			dateCalendar = Calendar.getInstance();
			dateCalendar.setTimeInMillis(countDownMillis);

			// reset the text on the description
			descriptionSwitcher.setText(Html.fromHtml(debateTimer.getCountDownobject()
					.getLabelText()));

			// update the timer on the view
			updateTimer();

			// start the countdown timer
			startCountDownTimer();

			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Parses the time time stamp and returns the time stamps concatenated with
	 * the time zone.
	 * 
	 * @param pTimStamp
	 *            the time stamp
	 * @return the time with zone
	 */
	private Time getTimeWithZone(String pTimStamp) {
		// Expects a date, 'T', a time and a signed four-digit offset. For example, the time part
		// "12:30:00+0530" becomes "12:30:00.000+05:30" for parse3339. Only errors thrown inside
		// the try return null.
		if (pTimStamp == null || pTimStamp.indexOf('T') < 0) {
			return null;
		}

		// create a StringBuilder for the value
		StringBuilder sb = new StringBuilder();

		// append the date stamp
		String dateComponent = pTimStamp.substring(0,
				pTimStamp.indexOf('T' /* prefix for the time component */));
		sb.append(dateComponent).append('T');

		// get the time stamp with time zone
		String timeWithZone = pTimStamp.substring(pTimStamp.indexOf('T') + 1);

		// check the sign of the time zone offset
		String sign = "-";
		StringTokenizer tokenizer = null;
		// Only the part after 'T' is searched, so the dashes of the date do not count. Any '-'
		// there means a negative offset; anything else is read as '+'.
		if (timeWithZone.contains("-")) {
			tokenizer = new StringTokenizer(timeWithZone, "-");
		} else {
			tokenizer = new StringTokenizer(timeWithZone, "+");
			sign = "+";
		}

		// set the time component
		sb.append(tokenizer.nextToken()).append(".000").append(sign);
		String nextString = tokenizer.nextToken();
		// append the hours of the offset
		sb.append(nextString.substring(0, 2));
		// append the divider
		sb.append(':');
		// append the minutes of the offset
		sb.append(nextString.substring(2, 4));

		// convert the string to a time value
		try {
			Time t = new Time();
			t.parse3339(sb.toString());
			// Converts from the offset in the string to the device's zone before toMillis is read.
			t.switchTimezone(TimeZone.getDefault().getID());
			return t;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public View makeView() {
		TextView textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		// set the background view
		textView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
		textView.setTextSize(21);
		textView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		textView.setTextColor(Color.BLACK);
		return textView;
	}

	@Override
	protected String getDefaultParam() {
		return "47";
	}
}
