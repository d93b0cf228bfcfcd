/*
 * Shows the events of a single day in a list, with arrow buttons that step one day back or
 * forward. On resume and on each arrow tap, retreiveFeed compares the month of currentDate with
 * the last month loaded. If they differ it downloads that month with a CalendarMonthParser; if
 * they match it calls onFeedRetrevied(200) at once. A 200 code makes RetrieveEvent load the day's
 * events, and the result arrives in onDataRetreived, onFeedEmpty or onError, which each re-enable
 * the arrows and hide the progress bar.
 */
package com.talredex.Mirivex.Calendar.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Calendar.Activity.CalendarCategories;
import com.talredex.Mirivex.Calendar.Activity.CalendarDetails;
import com.talredex.Mirivex.Calendar.Activity.EventCalanderListActivity;
import com.talredex.Mirivex.Calendar.Adapter.EventAdapter;
import com.talredex.Mirivex.Calendar.CalendarFeedRetreivedListener;
import com.talredex.Mirivex.Calendar.Model.Category;
import com.talredex.Mirivex.Calendar.Model.DayEventCount;
import com.talredex.Mirivex.Calendar.Model.Event;
import com.talredex.Mirivex.Calendar.Model.EventMetadata;
import com.talredex.Mirivex.Calendar.Parser.CalendarMonthParser;
import com.talredex.Mirivex.Calendar.Tasks.RetrieveEvent;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.District.Activity.SchoolDataReader;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class TodayViewFragment extends Fragment implements CalendarFeedRetreivedListener, OnFeedRetreivedListener {

	private static final String TAG = "CalendarTodayView";
	private TextView txtDay, txtDate, emptyText;
	private ImageView imgEventSwitcherLeft;
	private ImageView imgEventSwitcherRight;
	/**
	 * The day being shown. It starts as the current moment, so it carries a time of day, and the
	 * arrow listeners move it by whole days.
	 */
	private Date currentDate;
	private ListView list;
	private EventAdapter adapter;
	private View inflatedView;
	/**
	 * The "yyyyMM" key of the month last loaded, or null before the first load. It is set only in
	 * onFeedRetrevied on code 200, so after a failed download the next request downloads again.
	 */
	private String strMonthDate;
	private EventMetadata metadata;
	private boolean isDistrict;
	private ArrayList<Category> categories = new ArrayList<>();
	private ImageButton categoriesView;
	/**
	 * Produces the month key sent as the "ym" parameter and stored in strMonthDate, for example
	 * the year digits followed by 05 for any day in the fifth month.
	 */
	SimpleDateFormat retreiveFormatter = new SimpleDateFormat("yyyyMM",
			Locale.US);
	SimpleDateFormat monthYearFormat = new SimpleDateFormat("MMM yyy",
			Locale.US);
	private ProgressBar progressBar;
	private TextView forwardTextView;
	private DownloadOrRetreiveTask downloadTask;
	/**
	 * Kept as a field because getEventCount reads its per-day counts after the download ends. It
	 * is replaced only when a different month is downloaded.
	 */
	private CalendarMonthParser parser;
	private RetrieveEvent eventRetreiveTask;
	private FragmentActivity context;
	private String title, param;
	private int moduleID;
	private String categoryId;
	private boolean isAccessibilityEnabled = false;
	/**
	 * Scroll position of the list, saved when an event is opened and reapplied each time a new
	 * adapter is set.
	 */
	protected Parcelable listState;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isAccessibilityEnabled = ApplicationController.isAccessibilityEnabled();
		// Every setting comes from the arguments bundle, which is read here without a null check,
		// so the fragment must be created with arguments.
		isDistrict = getArguments().getBoolean("isDistrict", false);
		moduleID = getArguments().getInt("ModuleID", ActivityPicker.CALENDAR);
		title = getArguments().getString("Title");
		param = getArguments().getString("Param");
		categoryId = getArguments().getString("categoryId");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Retain this fragment across configuration changes
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		inflatedView = inflater.inflate(R.layout.calendartodayevents_fragment_main, null);
		context = getActivity();
		// The progress bar lives in the host activity's layout, not in this fragment's view, so
		// this fragment shows and hides a view it does not own.
		progressBar = (ProgressBar) getActivity().findViewById(R.id.common_baseframe_Progress);
		// This cast needs the host to be the Calendar activity; any other host throws
		// ClassCastException here.
		forwardTextView = ((com.talredex.Mirivex.Calendar.Activity.Calendar) getActivity()).getForwardTextView();
		initializeViews();
		if (isAccessibilityEnabled) {
			list.setNextFocusRightId(R.id.lazyevents_todayevents_list);
			Utils.enableFocus(context, imgEventSwitcherLeft);
			Utils.enableFocus(context, imgEventSwitcherRight);
			Utils.enableFocus(context, txtDay);
			Utils.enableFocus(context, txtDate);	
		}
		return inflatedView;
	}

	/**
	 * Runs from onCreateView, so every time the view is rebuilt the shown day resets to now, even
	 * though the instance is retained. The list stays invisible until onDataRetreived fills it.
	 */
	private void initializeViews() {
		list = (ListView) inflatedView.findViewById(R.id.lazyevents_todayevents_list);
		list.setVisibility(ListView.INVISIBLE);
		txtDay = (TextView) inflatedView.findViewById(R.id.lazyevents_todayevents_calendar_day);
		txtDate = (TextView) inflatedView.findViewById(R.id.lazyevents_todayevents_calendar_date);	

		imgEventSwitcherLeft = (ImageView) inflatedView.findViewById(R.id.lazyevents_todayevents_leftsmallarrow);
		
		imgEventSwitcherLeft.setOnClickListener(eventsPreviousListener);
		imgEventSwitcherRight = (ImageView) inflatedView.findViewById(R.id.lazyevents_todayevents_rightsmallarrow);
		
		imgEventSwitcherRight.setOnClickListener(eventsNextListner);
		emptyText = (TextView) inflatedView.findViewById(R.id.tv_empty_text);
		currentDate = new Date();
		txtDay.setText(getDayOfWeek(currentDate));
		txtDate.setText(getDateFormatted(currentDate));
		// This task is replaced again in onResume, which rebuilds it with the categoryId current
		// at that time.
		eventRetreiveTask = new RetrieveEvent(
				context, Integer.toString(moduleID), categoryId);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The category id is read again from the arguments on each resume, and the event task is
		// rebuilt with it, so a change in the arguments takes effect on the next resume.
		categoryId = getArguments().getString("categoryId");
		eventRetreiveTask = new RetrieveEvent(
				context, Integer.toString(moduleID), categoryId);
		// The progress bar is shown before loading starts; each result callback hides it again.
		progressBar.setVisibility(View.VISIBLE);
		retreiveFeed();
	}

	private void retreiveFeed() {
		// A download happens only when the month changes. Stepping within a month reuses the
		// loaded data, while stepping from the last day of one month to the first of the next
		// changes the key and starts a download.
		if (strMonthDate == null
				|| !strMonthDate.equals(retreiveFormatter.format(currentDate))) {
			parser = new CalendarMonthParser();
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("mid", moduleID + ""));
			params.add(new BasicNameValuePair("ym", retreiveFormatter
					.format(currentDate)));
			SchoolDataReader schoolDataReader = new SchoolDataReader(
					context);
			// In the district case: if an all-categories id exists, only the active category id is
			// sent, and nothing is added when that id is empty; if not, the selected school ids
			// are sent joined by commas; and with no schools selected, "schools" is sent as "0".
			if (ApplicationController.isDistrictApp && isDistrict) {
				List<String> selectedSchools = schoolDataReader.getSchoolIds();
				if (selectedSchools != null && !selectedSchools.isEmpty()) {
					if (!TextUtils.isEmpty(SchoolDataReader.getAllCategorisId(context, moduleID + ""))) {
						if (!TextUtils.isEmpty(SchoolDataReader.getActiveCategorisId(context, moduleID + ""))) {
							params.add(new BasicNameValuePair("categoryId", SchoolDataReader.getActiveCategorisId(context, moduleID + "")));
						}
						
					} else {
						params.add(new BasicNameValuePair("schools", TextUtils.join(",", selectedSchools)));
					}
				} else {
					params.add(new BasicNameValuePair("schools", "0"));	
				}
			} else {
				// Outside the district case, the category filter is added only when a category id
				// was given.
				if (null != categoryId)
					params.add(new BasicNameValuePair("categoryId", categoryId));
			}

			// The cache key combines a fixed prefix with the module id, and this fragment is
			// passed as the listener, so the download result returns through onFeedRetrevied.
			downloadTask = new DownloadOrRetreiveTask(context, "CALENDARMONTH_"
					+ moduleID, null, Utils.buildFeedUrl(context,
							R.string.calendarMonthFeed, params), parser, true, this);
			downloadTask.execute();
		} else {
			// Month already downloaded; read events from it
			onFeedRetrevied(200);
		}
	}
	
	/**
	 * Uses the default locale, so day names follow the device language, unlike the US-locale
	 * formatters kept as fields.
	 */
	private String getDayOfWeek(Date date){
		SimpleDateFormat dayOfWeekFormat = new SimpleDateFormat("EEEE");
		return dayOfWeekFormat.format(date);
	}

	private String getDateFormatted(Date date){
		SimpleDateFormat dayOfWeekFormat = new SimpleDateFormat("MMM dd yyyy");
		return dayOfWeekFormat.format(date);
	}

	@Override
	public void onDataRetreived(EventMetadata metaData,
			List<Event> eventList, ArrayList<Category> categories) {
		// In a district events app with no active category, the activity's own "empty" view is
		// hidden.
		if (ApplicationController.isDistrictApp && ApplicationController.isEventDistrict && 
				(SchoolDataReader.getActiveCategorisId(context, moduleID + "") == null))
			((TextView) getActivity().findViewById(R.id.empty)).setVisibility(View.GONE);

		this.metadata = metaData;
		this.categories = categories;

		imgEventSwitcherLeft.setEnabled(true);
		imgEventSwitcherRight.setEnabled(true);

		// A new adapter replaces the old one on every load, so the saved scroll state is applied
		// again right after it is set.
		adapter = new EventAdapter(context, eventList,
				new Date(), metaData.isShowTime(), false);
		list.setAdapter(adapter);
		if (listState != null) {
			list.onRestoreInstanceState(listState);
		}
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Copies the chosen event's fields into extras for the details screen. The end
				// date, end day and end time are added only when both the end date and the end
				// time are present.
				Event event = (Event) adapter.getItem(position);
				Intent eventDetailsView = new Intent(context,
						CalendarDetails.class);
				eventDetailsView.putExtra("Des", event.getDescription());
				eventDetailsView.putExtra("Title", event.getTitle());
				SimpleDateFormat dateFormatter = new SimpleDateFormat(
						"MMM dd yyyy");
				eventDetailsView.putExtra("EventDate",
						dateFormatter.format(event.getDate()));
				//Getting endDate
				if (event.getEndDate() != null && event.getEventendTime() != null) {
					eventDetailsView.putExtra("EventEndDate",
							dateFormatter.format(event.getEndDate()));
					eventDetailsView.putExtra("EventEndDay",
							new SimpleDateFormat("EEEE").format(event.getEndDate()));
					eventDetailsView.putExtra("EventEndTime",
							event.getEventendTime());
				}

				eventDetailsView.putExtra("EventDay", new SimpleDateFormat(
						"EEEE").format(event.getDate()));
				eventDetailsView.putExtra("EventLocation",
						event.getLocation());
				eventDetailsView.putExtra("Link", event.getUrl());
				eventDetailsView.putExtra("EventTime",
						event.getEventTime());
				eventDetailsView.putExtra("EventUTCTime",
						event.getUTCTime());
				eventDetailsView
						.putExtra("EventAllDay", event.getAllday());
				eventDetailsView.putExtra("EventTimeOverride",
						event.getEventTimeOverride());
				eventDetailsView.putExtra("uniqueId", event.getGuid());
				startActivityForResult(eventDetailsView, 0);
				// The scroll position is saved as the details screen opens, so it can be restored
				// when the list is rebuilt after returning.
				listState = TodayViewFragment.this.list.onSaveInstanceState();
				ApplicationController.sendTrackerEvent("Events", "Event Selected",
						event.getTitle(), 0);
			}
		});
		emptyText.setVisibility(View.GONE);

		list.setVisibility(ListView.VISIBLE);

		progressBar.setVisibility(ProgressBar.GONE);
		
		txtDay.setText(getDayOfWeek(currentDate));
		txtDate.setText(getDateFormatted(currentDate));
		// Categories are passed to the host only when there are more than one. The forward text is
		// hidden when no category was chosen. Any exception from the cast or the call is printed
		// and ignored.
		if (categories != null && !categories.isEmpty()) {
			try {
				if (categories.size()>1){
					((com.talredex.Mirivex.Calendar.Activity.Calendar) getActivity()).setCategories(categories);
					if (categoryId == null)
						forwardTextView.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Utils.enableFocusToList(context, list);
		// With accessibility on, up and left from the left arrow go to the top bar's right text
		// while it is visible. Focus then flows to the list if it has events, and to the right
		// arrow if not.
		if (ApplicationController.isAccessibilityEnabled()) {
			if (forwardTextView.getVisibility() == View.VISIBLE) {
				imgEventSwitcherLeft
						.setNextFocusUpId(R.id.common_topbar_righttext);
				imgEventSwitcherLeft
						.setNextFocusLeftId(R.id.common_topbar_righttext);
			}
			if (!adapter.isEmpty()) {
				((BaseFrameActivity) getActivity()).setFocusFlowToBB(list,
						R.id.lazyevents_todayevents_list);
			} else {
				((BaseFrameActivity) getActivity()).setFocusFlowRightToBB(
						imgEventSwitcherRight,
						R.id.lazyevents_todayevents_rightsmallarrow);
			}
		}
	}

	/**
	 * Resets the header and hides the list and the progress bar. Unlike onFeedEmpty it shows no
	 * empty message, and it leaves strMonthDate unchanged.
	 */
	@Override
	public void onError(String err) {
		imgEventSwitcherLeft.setEnabled(true);
		imgEventSwitcherRight.setEnabled(true);
		txtDay.setText(getDayOfWeek(currentDate));
		txtDate.setText(getDateFormatted(currentDate));
		list.setVisibility(ListView.INVISIBLE);
		progressBar.setVisibility(ProgressBar.GONE);
	}

	/**
	 * The empty message always reads "No Events Today", whichever day is shown. In a district app
	 * with saved schools, the forward text becomes a categories button.
	 */
	@Override
	public void onFeedEmpty() {
		imgEventSwitcherLeft.setEnabled(true);
		imgEventSwitcherRight.setEnabled(true);
		txtDay.setText(getDayOfWeek(currentDate));
		txtDate.setText(getDateFormatted(currentDate));
		list.setVisibility(ListView.INVISIBLE);
		progressBar.setVisibility(ProgressBar.GONE);
		if (ApplicationController.isDistrictApp
				&& isDistrict && ApplicationController.isSchoolsSaved) {
			forwardTextView.setText(getResources().getString(
					R.string.categories));
			forwardTextView.setVisibility(View.VISIBLE);
		}
		emptyText.setVisibility(View.VISIBLE);
		emptyText.setText("No Events Today");
	}

	/**
	 * In the district case the host activity is finished before the school list opens, and "Title"
	 * holds a resource id there but a resolved string in the other case. The categories list is
	 * attached in both cases.
	 */
	protected void onForwardButtonPressed(View v) {
		Intent selecteCategoriesIntent = null;
		if (ApplicationController.isDistrictApp && isDistrict) {
			getActivity().finish();
			selecteCategoriesIntent = new Intent(
					context, EventCalanderListActivity.class);
			selecteCategoriesIntent.putExtra("Title", R.string.schools);
		} else {
			selecteCategoriesIntent = new Intent(
					context, CalendarCategories.class);
			selecteCategoriesIntent.putParcelableArrayListExtra(
					"categories", categories);
			selecteCategoriesIntent.putExtra("Title", context.getString(R.string.categories));
		}
		selecteCategoriesIntent.putExtra("ModuleID", moduleID);
		selecteCategoriesIntent.putExtra("Param", param);
		selecteCategoriesIntent.putExtra("incomingActivity", "Today");
		selecteCategoriesIntent.putParcelableArrayListExtra("categories",
				categories);
		startActivityForResult(selecteCategoriesIntent, 0);
	}

	/**
	 * Only a 200 code counts the month as loaded. Any other code resets the header and hides the
	 * list without recording the month.
	 */
	@Override
	public void onFeedRetrevied(int code) {
		if (code == 200) {
			eventRetreiveTask.retreiveEventsAsync(currentDate, this,
					getEventCount(currentDate));
			strMonthDate = retreiveFormatter.format(currentDate);
		} else {
			imgEventSwitcherLeft.setEnabled(true);
			imgEventSwitcherRight.setEnabled(true);
			txtDay.setText(getDayOfWeek(currentDate));
			txtDate.setText(getDateFormatted(currentDate));
			list.setVisibility(ListView.INVISIBLE);
			progressBar.setVisibility(ProgressBar.GONE);
		}

	}

	/**
	 * Both arrows are disabled until a result callback re-enables them, so only one load runs at a
	 * time. Calendar.add crosses month and year edges: stepping back from the first of a month
	 * lands on the last day of the previous month, which changes the month key.
	 */
	private View.OnClickListener eventsPreviousListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			imgEventSwitcherLeft.setEnabled(false);
			imgEventSwitcherRight.setEnabled(false);
			Calendar calendarInstance = GregorianCalendar.getInstance();
			calendarInstance.setTime(currentDate);
			calendarInstance.add(Calendar.DATE, -1);
			currentDate = calendarInstance.getTime();
			progressBar.setVisibility(ProgressBar.VISIBLE);
			retreiveFeed();
		}
	};
	/**
	 * Mirror of the previous-day listener, moving forward by one day.
	 */
	private View.OnClickListener eventsNextListner = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			imgEventSwitcherLeft.setEnabled(false);
			imgEventSwitcherRight.setEnabled(false);
			Calendar calendarInstance = GregorianCalendar.getInstance();
			calendarInstance.setTime(currentDate);
			calendarInstance.add(Calendar.DATE, 1);
			currentDate = calendarInstance.getTime();
			progressBar.setVisibility(ProgressBar.VISIBLE);
			retreiveFeed();
		}
	};

	/**
	 * Date.equals compares exact milliseconds, so a count is found only when a parsed entry has
	 * the same instant, not just the same day; otherwise -1 is returned. parser is always set
	 * before this runs, because strMonthDate is recorded only after a download with a parser.
	 */
	private int getEventCount(Date date) {
		for (DayEventCount dayEventCount : parser.getData()) {
			if (dayEventCount.getDate().equals(date)) {
				return dayEventCount.getCount();
			}
		}
		return -1;
	}

}
