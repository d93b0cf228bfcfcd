/*
 * Shows one month of calendar events as a seven-column day grid, with a list below it for the
 * events of a selected day. On resume, retrieveFeed downloads the month's per-day event counts for
 * currentActiveDate through DownloadOrRetreiveTask and CalendarMonthParser. When the download
 * returns status 200, setMonthAdapter builds the grid and asks RetrieveEvent for that day's
 * events. The result arrives in onDataRetreived, onError or onFeedEmpty. The arrow buttons and
 * grid cells change currentActiveDate, and the arrows stay disabled from the moment a request
 * starts until one of those three callbacks re-enables them.
 */
package com.talredex.Mirivex.Calendar.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Calendar.Activity.CalendarCategories;
import com.talredex.Mirivex.Calendar.Activity.CalendarDetails;
import com.talredex.Mirivex.Calendar.Activity.EventCalanderListActivity;
import com.talredex.Mirivex.Calendar.Adapter.CalendarViewAdapter;
import com.talredex.Mirivex.Calendar.Adapter.EventAdapter;
import com.talredex.Mirivex.Calendar.CalendarFeedRetreivedListener;
import com.talredex.Mirivex.Calendar.Model.Category;
import com.talredex.Mirivex.Calendar.Model.DayEventCount;
import com.talredex.Mirivex.Calendar.Model.Event;
import com.talredex.Mirivex.Calendar.Model.EventMetadata;
import com.talredex.Mirivex.Calendar.Parser.CalendarMonthParser;
import com.talredex.Mirivex.Calendar.Tasks.RetrieveEvent;
import com.talredex.Mirivex.District.Activity.SchoolDataReader;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Mirivex.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import timber.log.Timber;

public class MonthViewFragment extends Fragment implements OnFeedRetreivedListener, CalendarFeedRetreivedListener,CalendarViewAdapter.OnCalendarCellClicked {

	/**
	 * Builds the "ym" request value: a four-digit year followed by a two-digit month, six digits
	 * with no separator.
	 */
	SimpleDateFormat retreiveFormatter = new SimpleDateFormat("yyyyMM", Locale.US);
	/**
	 * Yields only the full English month name, which is shown in txtDate.
	 */
	SimpleDateFormat monthYearFormat = new SimpleDateFormat("MMMM", Locale.US);

	private CalendarViewAdapter calendarWidgetAdapter;
	private EventAdapter adapter;
	private ImageView imgEventSwitcherLeft;
	private ImageView imgEventSwitcherRight;
	private TextView txtDate;
	private View inflatedView;
	private FragmentActivity context;
	private ListView list;
	private RecyclerView monthGrid;
	private TextView emptyText;

	/**
	 * Selected day, shared by the arrow listeners, the cell-click handler, retrieveFeed (for its
	 * "ym" value) and setMonthAdapter; it also marks the day whose events are listed.
	 */
	private Date currentActiveDate;
	private RetrieveEvent eventRetreiveTask;
	private ArrayList<Category> categories = new ArrayList<Category>();

	private static final String TAG = "CalendarMonthView";
	private DownloadOrRetreiveTask downloadTask;
	private ProgressBar progressBar;
	private int moduleID;
	private String title;
	private String param;
	private boolean isDistrict;
	private String categoryId;
	private CalendarMonthParser parser;
	/**
	 * Zero-based month from Date.getMonth, assigned only in initializeViews, so it stays the month
	 * in which the view was created even after navigating.
	 */
	private int currentMonth;

	/**
	 * Scroll position of the event list, saved when an event is opened and restored the next time
	 * the list adapter is set.
	 */
	protected Parcelable listState;
	/**
	 * Listner for previous month switching
	 */
	private View.OnClickListener eventsPreviousListener = new View.OnClickListener() {

		@Override
		public void onClick(View inView) {

			// Both arrows are disabled so a second month change cannot start while this fetch is
			// pending; the fetch callbacks turn them back on.
			imgEventSwitcherLeft.setEnabled(false);
			imgEventSwitcherRight.setEnabled(false);
			Calendar currentCalendar = Calendar.getInstance();
			currentCalendar.setTime(currentActiveDate);

			// Calendar.add clamps the day to the target month's length, so day 31 moving back into
			// a 30-day month becomes day 30. Milliseconds are not cleared by the lines below.
			currentCalendar.add(Calendar.MONTH, -1);
			currentCalendar.set(Calendar.HOUR_OF_DAY, 0);
			currentCalendar.set(Calendar.MINUTE, 0);
			currentCalendar.set(Calendar.SECOND, 0);
			currentActiveDate = currentCalendar.getTime();
			retrieveFeed();

		}

	};

	/**
	 * Listner for next month switching
	 */
	private View.OnClickListener eventsNextListner = new View.OnClickListener() {

		@Override
		public void onClick(View inView) {

			imgEventSwitcherLeft.setEnabled(false);
			imgEventSwitcherRight.setEnabled(false);
			Calendar currentCalendar = Calendar.getInstance();
			currentCalendar.setTime(currentActiveDate);

			// Same as the previous-month listener but one month forward; day 31 moving into a
			// 30-day month also clamps to 30.
			currentCalendar.add(Calendar.MONTH, 1);
			currentCalendar.set(Calendar.HOUR_OF_DAY, 0);
			currentCalendar.set(Calendar.MINUTE, 0);
			currentCalendar.set(Calendar.SECOND, 0);
			currentActiveDate = currentCalendar.getTime();
			retrieveFeed();

		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to the calendar module ID and a non-district view when the arguments omit
		// these keys.
		moduleID = getArguments().getInt("ModuleID", ActivityPicker.CALENDAR);
		isDistrict = getArguments().getBoolean("isDistrict", false);
		title = getArguments().getString("Title");
		param = getArguments().getString("Param");
		categoryId = getArguments().getString("categoryId");
		Timber.d("Module ID: " + moduleID);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The retained instance skips onCreate on configuration changes, but onCreateView still
		// runs and initializeViews resets currentActiveDate to today.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's layout parameters from the XML are not
		// applied against the container.
		inflatedView = inflater.inflate(R.layout.calendarmonthevents_fragment_main, null);
		context = this.getActivity();
		initializeViews();
		return inflatedView;
	}

	@Override
	public void onResume() {

		super.onResume();
		// The category is re-read and RetrieveEvent rebuilt on every resume before the month is
		// fetched again for the current currentActiveDate.
		categoryId = getArguments().getString("categoryId");
		eventRetreiveTask = new RetrieveEvent(context, Integer.toString(moduleID), categoryId);
		retrieveFeed();

	}

	/**
	 * This method to initialize the views and variables.
	 */
	private void initializeViews() {

		imgEventSwitcherLeft = (ImageView) inflatedView.findViewById(R.id.lazyevents_monthevents_leftsmallarrow);
		imgEventSwitcherLeft.setOnClickListener(eventsPreviousListener);
		imgEventSwitcherRight = (ImageView) inflatedView.findViewById(R.id.lazyevents_monthevents_rightsmallarrow);
		imgEventSwitcherRight.setOnClickListener(eventsNextListner);
		txtDate = (TextView) inflatedView.findViewById(R.id.lazyevents_monthevents_calendar_date);

		// The progress bar belongs to the host activity's layout, not to this fragment's view, so
		// it is looked up on the activity.
		progressBar = (ProgressBar) getActivity().findViewById(R.id.common_baseframe_Progress);
		emptyText = (TextView) inflatedView.findViewById(R.id.tv_empty_text);
		list = (ListView) inflatedView.findViewById(R.id.lazyevents_monthevents_list);
		// Hidden until onDataRetreived fills it with the selected day's events.
		list.setVisibility(View.INVISIBLE);
		monthGrid = (RecyclerView) inflatedView.findViewById(R.id.lazyevents_monthevents_monthGrid);

		DividerItemDecoration itemDecorator = new DividerItemDecoration(monthGrid.getContext(),
				DividerItemDecoration.VERTICAL);
		itemDecorator.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.vertical_divider));
		monthGrid.addItemDecoration(itemDecorator);

		eventRetreiveTask = new RetrieveEvent(context, Integer.toString(moduleID), categoryId);
		// The screen starts on the current day, time included.
		currentActiveDate = new Date();
		currentMonth = currentActiveDate.getMonth();
		txtDate.setText(monthYearFormat.format(currentActiveDate));
	}

	private void retrieveFeed() {
		progressBar.setVisibility(View.VISIBLE);
		// A new parser for each fetch means getData later holds only the counts for the month just
		// requested.
		parser = new CalendarMonthParser();
		List<BasicNameValuePair> para = new ArrayList<BasicNameValuePair>();
		para.add(new BasicNameValuePair("mid", "" + moduleID));
		para.add(new BasicNameValuePair("ym", retreiveFormatter.format(currentActiveDate)));
		// Sends the device's time zone ID so the server can bucket events by local day.
		para.add(new BasicNameValuePair("tz", TimeZone.getDefault().getID()));

		SchoolDataReader reader = new SchoolDataReader(context);
		// In the district branch, if schools are stored and an all-categories ID exists, the
		// active category is sent only when it is non-empty. If no all-categories ID exists, the
		// school IDs are joined, so IDs 4 and 9 send "4,9". With no schools, "0" is sent.
		if (ApplicationController.isDistrictApp && isDistrict) {
			List<String> listofSchool = reader.getSchoolIds();
			if (listofSchool != null && !listofSchool.isEmpty()) {
				if (!TextUtils.isEmpty(SchoolDataReader.getAllCategorisId(context, "" + moduleID))) {
					if (!TextUtils.isEmpty(SchoolDataReader.getActiveCategorisId(context, "" + moduleID))) {
						para.add(new BasicNameValuePair("categoryId",
								SchoolDataReader.getActiveCategorisId(context, "" + moduleID)));
					}
				} else {
					para.add(new BasicNameValuePair("schools", TextUtils.join(",", listofSchool)));
				}
			} else {
				para.add(new BasicNameValuePair("schools", "0"));
			}
		} else {
			if (categoryId != null) {
				para.add(new BasicNameValuePair("categoryId", categoryId));
			}
		}

		// The cache key depends only on the module, not on the month. This fragment is the
		// listener, so completion arrives in onFeedRetrevied.
		downloadTask = new DownloadOrRetreiveTask(context, "CALENDARMONTH_" + moduleID, null,
				Utils.buildFeedUrl(context, R.string.calendarMonthFeed, para), parser, true, this);

		downloadTask.execute();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels a month download that is still running so it does not call back into a destroyed
		// fragment.
		if (downloadTask != null) {
			downloadTask.cancel(true);
		}
	}

	/**
	 * This method sets month adapter to calendar grid widget.
	 */
	private void setMonthAdapter() {
		txtDate.setText(monthYearFormat.format(currentActiveDate));

		// Seven columns, one per weekday.
		RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 7);
		monthGrid.setLayoutManager(mLayoutManager);

		// The adapter receives the parser's per-day counts and calls back into
		// onCalendarCellClicked.
		calendarWidgetAdapter = new CalendarViewAdapter(context, currentActiveDate, parser.getData(), this,currentMonth);
		monthGrid.setAdapter(calendarWidgetAdapter);

		// Loads the selected day's events, passing that day's count from the month data, or -1 if
		// it has none.
		eventRetreiveTask.retreiveEventsAsync(currentActiveDate, this, getEventCount(currentActiveDate));
	}

	@Override
	public void onFeedRetrevied(int responseStatusCode) {
		// Only status 200 builds the grid. Any other code leaves the progress bar and arrows as
		// they were.
		if (responseStatusCode == 200) {
			setMonthAdapter();
		}
	}

	@Override
	public void onDataRetreived(EventMetadata meta, List<Event> list, ArrayList<Category> categories) {
		// For district event apps with no active category selected, the activity's empty header is
		// hidden.
		if (ApplicationController.isDistrictApp && ApplicationController.isEventDistrict) {
			if (SchoolDataReader.getActiveCategorisId(context, "" + moduleID) == null) {
				TextView schoolHeader = (TextView) getActivity().findViewById(R.id.empty);
				schoolHeader.setVisibility(View.GONE);
			}
		}
		// Kept so onForwardButtonPressed can pass the latest categories to the category screen.
		this.categories = categories;
		SimpleDateFormat formatterDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		SimpleDateFormat formatterTime = new SimpleDateFormat("hh:mm aa", Locale.US);
		for (Event event : list) {
			String eventTime;
			Date date;

			date = Utils.getDeviceTimeZoneDate(event.getUTCTime());
			try {
				// Formatting and re-parsing with the date-only pattern drops the time of day. An
				// event at 14:30 local gets that day at 00:00 as its date and "02:30 PM" as its
				// time. If parsing fails, the event keeps its previous date and time.
				event.setDate(formatterDate.parse(formatterDate.format(date)));
				eventTime = formatterTime.format(date);
				event.setEventTime(eventTime);

			} catch (ParseException e) {

				e.printStackTrace();
			}

		}
		adapter = new EventAdapter(context, list, currentActiveDate, meta.isShowTime(), false);
		emptyText.setVisibility(View.GONE);
		this.list.setAdapter(adapter);
		// Returns the list to where it was scrolled before an event was opened.
		if (listState != null) {
			this.list.onRestoreInstanceState(listState);
		}
		this.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Event eventRef = (Event) adapter.getItem(position);
				Intent calDetails = new Intent(context, CalendarDetails.class);

				calDetails.putExtra("Des", eventRef.getDescription());
				calDetails.putExtra("Title", eventRef.getTitle());
				// No Locale is given, so the month abbreviation and the weekday names below follow
				// the device's default locale.
				SimpleDateFormat formatter = new SimpleDateFormat("MMM dd yyyy");
				calDetails.putExtra("EventDate", formatter.format(eventRef.getDate()));
				// End date, end day and end time are sent only when both the end date and the end
				// time exist.
				if (eventRef.getEndDate() != null && eventRef.getEventendTime() != null) {
					calDetails.putExtra("EventEndDate", formatter.format(eventRef.getEndDate()));
					calDetails.putExtra("EventEndDay", new SimpleDateFormat("EEEE").format(eventRef.getEndDate()));
					calDetails.putExtra("EventEndTime", eventRef.getEventendTime());
				}
				calDetails.putExtra("EventDay", new SimpleDateFormat("EEEE").format(eventRef.getDate()));
				calDetails.putExtra("EventLocation", eventRef.getLocation());
				calDetails.putExtra("Link", eventRef.getUrl());
				calDetails.putExtra("EventTime", eventRef.getEventTime());
				calDetails.putExtra("EventUTCTime", eventRef.getUTCTime());
				calDetails.putExtra("EventAllDay", eventRef.getAllday());
				calDetails.putExtra("EventTimeOverride", eventRef.getEventTimeOverride());
				calDetails.putExtra("uniqueId", eventRef.getGuid());

				startActivityForResult(calDetails, 0);
				
				// Saves the scroll position so the next call to onDataRetreived can restore it.
				listState = MonthViewFragment.this.list.onSaveInstanceState();
				ApplicationController.sendTrackerEvent("Events", "Event Selected", eventRef.getTitle(), 0);
			}
		});
		this.list.setVisibility(View.VISIBLE);

		progressBar.setVisibility(View.GONE);
		// The request is finished, so month navigation is allowed again.
		imgEventSwitcherLeft.setEnabled(true);
		imgEventSwitcherRight.setEnabled(true);
	}

	@Override
	public void onError(String errorMessage) {
		progressBar.setVisibility(View.GONE);
		// The list is hidden but the empty-text view is left in whatever state it had.
		list.setVisibility(View.INVISIBLE);
		imgEventSwitcherLeft.setEnabled(true);
		imgEventSwitcherRight.setEnabled(true);
	}

	@Override
	public void onFeedEmpty() {
		progressBar.setVisibility(View.GONE);
		list.setVisibility(View.INVISIBLE);
		// Replaces the list with a fixed message for a day or month without events.
		emptyText.setVisibility(View.VISIBLE);
		emptyText.setText("No Events Available");
		imgEventSwitcherLeft.setEnabled(true);
		imgEventSwitcherRight.setEnabled(true);
	}

	@Override
	public void onCalendarCellClicked(Date date) {
		// Only the day's events are fetched here; the month grid and its counts are not reloaded.
		currentActiveDate = date;
		imgEventSwitcherLeft.setEnabled(false);
		imgEventSwitcherRight.setEnabled(false);
		progressBar.setVisibility(View.VISIBLE);
		eventRetreiveTask.retreiveEventsAsync(date, this, getEventCount(date));
	}
	
	protected void onForwardButtonPressed(View v) {
		Intent calCategory = null;
		// District apps close the host activity and open the school list, while other apps open
		// the category list with the categories from the last onDataRetreived.
		if (ApplicationController.isDistrictApp && isDistrict){
			getActivity().finish();
			calCategory = new Intent(context, EventCalanderListActivity.class);
			calCategory.putExtra("isDistrict", isDistrict);
			calCategory.putExtra("Title", R.string.schools);
		} else {
			calCategory = new Intent(context, CalendarCategories.class);
			calCategory.putExtra("Title", context.getString(R.string.categories));
			calCategory.putParcelableArrayListExtra("categories", categories);
		}
		
		calCategory.putExtra("ModuleID",moduleID);
		calCategory.putExtra("Param",param);
		calCategory.putExtra("incomingActivity", "Month");
		startActivityForResult(calCategory, 0);
	}

	/**
	 * Scans the parsed month data linearly, using Date.equals, so a match needs the same instant
	 * down to the millisecond. It returns the first match's count, or -1 when the list is empty or
	 * no entry matches.
	 */
	private int getEventCount(Date date) {
		List<DayEventCount> data = parser.getData();
		for (DayEventCount dayEventCount : data) {
			if (dayEventCount.getDate().equals(date)) {
				return dayEventCount.getCount();
			}
		}
		return -1;
	}
}
