/*
 * Shows a module's calendar events as a searchable list inside a BaseFrameActivity. Each load goes
 * through a RetrieveEvent task with this fragment as the listener: onResume asks for the first
 * page from today, performSearch asks for a keyword search, and onDataRetreived builds an
 * EventAdapter with date headers. Outside search mode that adapter is wrapped in
 * EndlessCalendarListAdapter, which fetches further pages as the user scrolls. The flags
 * isSearchMode and isEventSelected decide what onResume reloads, so coming back from an event's
 * detail screen keeps the current list and restores its scroll position. Tapping an event packs
 * its fields into extras for CalendarDetails.
 */
package com.talredex.Mirivex.Calendar.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.commonsware.cwac.adapter.EndlessAdapter;
import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Calendar.Activity.Calendar;
import com.talredex.Mirivex.Calendar.Activity.CalendarCategories;
import com.talredex.Mirivex.Calendar.Activity.CalendarDetails;
import com.talredex.Mirivex.Calendar.Activity.EventCalanderListActivity;
import com.talredex.Mirivex.Calendar.Adapter.EventAdapter;
import com.talredex.Mirivex.Calendar.CalendarFeedRetreivedListener;
import com.talredex.Mirivex.Calendar.Model.Category;
import com.talredex.Mirivex.Calendar.Model.Event;
import com.talredex.Mirivex.Calendar.Model.EventMetadata;
import com.talredex.Mirivex.Calendar.Tasks.RetrieveEvent;
import com.talredex.Mirivex.Common.Activity.BaseFrameActivity;
import com.talredex.Mirivex.District.Activity.SchoolDataReader;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.ThemeManager.ThemeManager;
import com.talredex.Mirivex.Utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class CalendarListFragment extends Fragment implements CalendarFeedRetreivedListener
{

	private static final String TAG = "CalendarList";
	private EditText searchText;
	private ListView list;
	private boolean isSearchMode;
	private TextView emptyText;
	private View inflatedView;
	private BaseFrameActivity context;
	private EventAdapter eventAdapter;
	RetrieveEvent eventRetreiveTask;
	private TextView imgCancelButton;
	/**
	 * Scroll state saved when an event is opened, reapplied the next time data is bound to the
	 * list.
	 */
	protected Parcelable listState;

	private int moduleID;
	private boolean isDistrict;
	private String title;
	private String param;
	
	private ProgressBar progressBar;
	private static final int CATEGORY_REQUEST=999;
	private String categoryId;
	/**
	 * Page number used for the first load; later pages come from the task's own page counter.
	 */
	private final int currentPageCount = 1;
	private boolean isSearchEvents = false;
	/**
	 * Set by performClick so the onResume that follows the detail screen skips reloading; onResume
	 * clears it again.
	 */
	private boolean isEventSelected=false;
	/**
	 * When set, the first event received is opened straight away and the host activity finishes.
	 */
	private boolean redirectDetail;
	private boolean showTabs=false;
	private ArrayList<Category> categories =new ArrayList<Category>();
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The fragment must be created with an arguments Bundle, since each read here dereferences
		// it.
		redirectDetail=getArguments().getBoolean("redirect_detail",false);
		moduleID = getArguments().getInt("ModuleID", ActivityPicker.CALENDAR);
		isDistrict = getArguments().getBoolean("isDistrict", false);
		title = getArguments().getString("Title");
		param = getArguments().getString("Param");
		categoryId= getArguments().getString("categoryId");
		Timber.d("Module ID: " + moduleID);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		setRetainInstance(true);
	}


	/**
	 * @param categoryId the categoryId to set
	 */
	public void setCategoryId(String categoryId)
	{
		this.categoryId=categoryId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		inflatedView = inflater.inflate(R.layout.calendarevent_fragment_main, null);
		context=(BaseFrameActivity) getActivity();
		intializeViews();
		// The spinner stays visible until one of the listener callbacks hides it.
		progressBar.setVisibility(View.VISIBLE);
		ThemeManager.changeTheme(context, inflatedView);
		// In redirect mode the activity's own calendar layout is hidden, because only the detail
		// screen will be shown.
		if(redirectDetail)
			context.findViewById(R.id.calendar_main_layout).setVisibility(View.GONE);

		return inflatedView;
	}

	private void intializeViews()
	{
		emptyText = (TextView) inflatedView.findViewById(R.id.tv_empty_text);
		emptyText.setVisibility(View.GONE);
		list = (ListView) inflatedView
				.findViewById(R.id.lazyevents_calendarevent_list);
		// Hidden until onDataRetreived binds an adapter, so the spinner is all that shows during
		// the first load.
		list.setVisibility(View.INVISIBLE);
		Utils.enableFocusToList(context, list);
		// Replaced by a fresh task in each onResume, which is where loads actually start.
		eventRetreiveTask = new RetrieveEvent(context,Integer.toString(moduleID),categoryId);
		// The spinner belongs to the activity layout, not this fragment's view.
		progressBar = (ProgressBar) getActivity().findViewById(	R.id.common_baseframe_Progress);

		imgCancelButton = (TextView) inflatedView.findViewById(R.id.lazyevents_calendarevent_delete);
		imgCancelButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Clearing the text also runs SearchTextWatcher.afterTextChanged, which hides this
				// button, leaves search mode and reloads.
				searchText.setText("");
				isSearchMode = false;
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

				imm.hideSoftInputFromWindow(searchText.getWindowToken(),0);
				progressBar.setVisibility(View.VISIBLE);
				onResume();
			}
		});
		searchText = (EditText) inflatedView.findViewById(R.id.lazyevents_calendarevent_searchText);

		searchText.setInputType(InputType.TYPE_CLASS_TEXT);
		searchText.setCursorVisible(true);
		searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event)
			{
				if (actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					performSearch();
					return true;
				}
				return false;
			}
		});

		searchText.addTextChangedListener(new SearchTextWatcher());

		// Keeps the keyboard closed on entry, so the search field does not take over the screen.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		final ImageView imgSearchIcon = (ImageView) inflatedView.findViewById(R.id.lazyevents_calendarevent_searchicon);
		imgSearchIcon.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				performSearch();
			}
		});
	}
	private class SearchTextWatcher implements TextWatcher
	{
		@Override
		public void afterTextChanged(Editable text)
		{
			// An emptied query returns to the normal dated list by rerunning onResume's first-page
			// load.
			if (text.length() == 0)
			{
				imgCancelButton.setVisibility(View.GONE);
				isSearchMode = false;
				onResume();
			}
			else
			{
				imgCancelButton.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{// Not Required
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{// Not Required
		}
	}


	protected void performSearch()
	{
		// Hides the keyboard, then sends the query to the task; results arrive through
		// onDataRetreived with isSearchMode set, so they are shown without paging.
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

		imm.hideSoftInputFromWindow(searchText.getWindowToken(),0);
		isSearchMode = true;
		progressBar.setVisibility(View.VISIBLE);
		eventRetreiveTask.searchEvents(searchText.getText().toString(),this);
	}
	@Override
	public void onResume()
	{
		super.onResume();
		// categoryId is reread from the arguments here, replacing any value set through
		// setCategoryId.
		categoryId= getArguments().getString("categoryId");
		eventRetreiveTask=new RetrieveEvent(context,Integer.toString(moduleID),categoryId);
		// Normal mode reloads page one from today; search mode with text reruns the query; after
		// returning from an event's details neither happens.
		if(!isSearchMode && !isEventSelected)
		{
			progressBar.setVisibility(View.VISIBLE);
			emptyText.setVisibility(View.GONE);
				eventRetreiveTask.retreiveEventsAsync(new Date(),currentPageCount,this);
		}
		else if(isSearchMode && searchText.getText().length()>0 && !isEventSelected)
		{
			performSearch();
		}
		isEventSelected = false;
	}

	@Override
	public void onDataRetreived(EventMetadata metadata,
								final List<Event> events, ArrayList<Category> categories)
	{
		// Redirect mode opens the first event's details and closes the host activity without
		// building the list.
		if(redirectDetail)
		{
			performClick(events.get(0));
			context.finish();
		}
		else
		{
			if (ApplicationController.isDistrictApp && ApplicationController.isEventDistrict)
			{

				String selectedCategorisId = SchoolDataReader.getActiveCategorisId(context, "" + moduleID);

				if (selectedCategorisId == null)
				{
					TextView emptyView = (TextView) getActivity().findViewById(R.id.empty);
					emptyView.setVisibility(View.GONE);

				}
			}
			progressBar.setVisibility(View.INVISIBLE);
			this.categories=categories;
			// Both branches build the adapter with section headers; only the show-time flag
			// differs, taken from the feed metadata.
			if (metadata.isShowTime())
			{
				eventAdapter = new EventAdapter(context, events, new Date(),metadata.isShowTime(),true);
			}
			else
			{
				eventAdapter = new EventAdapter(context, events, new Date(),false,true);
			}

			// Search results are shown in full; only the dated list gets the endless wrapper that
			// loads later pages.
			if (isSearchMode)
			{
				list.setAdapter(eventAdapter);
			}
			else
			{
				EndlessCalendarListAdapter endlessEventAdapter = new EndlessCalendarListAdapter(eventAdapter);
				list.setAdapter(endlessEventAdapter);
			}

			// Restores the position saved in performClick so returning from details does not jump
			// to the top.
			if(listState!=null)
				list.onRestoreInstanceState(listState);

			list.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// Positions are read from eventAdapter, not the wrapper; they match because
					// the wrapper only appends a pending row at the end, and header rows are
					// disabled so they never reach here.
					performClick((Event) eventAdapter.getItem(position));
				}
			});
			list.setVisibility(View.VISIBLE);
			try
			{
				TextView tvRight = (TextView) getActivity().findViewById(R.id.common_topbar_righttext);
				// The top bar's right text is shown for district apps with saved schools, or when
				// there is a category choice to make.
				if (ApplicationController.isDistrictApp && ApplicationController.isSchoolsSaved)
				{
					tvRight.setVisibility(View.VISIBLE);
					tvRight.setText(getResources().getString(R.string.schools));
				}
				else if(categories!=null && !categories.isEmpty())
				{
					if(getActivity()!=null)
					   ((Calendar)getActivity()).setCategories(categories);
					// Shown only when no category is chosen yet, no search-events mode is set and
					// there is more than one category.
					if(categoryId==null && !isSearchEvents && categories.size()>1)
					{
						if (tvRight != null)
						{
							tvRight.setVisibility(View.VISIBLE);
							tvRight.setText("");
						}
					}
				}
				else if(!TextUtils.isEmpty(categoryId))
				{
					if (tvRight != null)
					{
						tvRight.setVisibility(View.VISIBLE);
						tvRight.setText("");
					}
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	protected void performClick(final Event event)
	{
		// Copies the event's fields into extras; dates are sent as "MMM dd yyyy" and weekdays as
		// full names from "EEEE".
		Intent detailIntent = new Intent(context, CalendarDetails.class);
		detailIntent.putExtra("Des", event.getDescription());
		if(redirectDetail)
			detailIntent.putExtra("Title", title);
		else
			detailIntent.putExtra("Title", event.getTitle());
		SimpleDateFormat sdfmt = new SimpleDateFormat("MMM dd yyyy");
		detailIntent.putExtra("EventDate", sdfmt.format(event.getDate()));
		// End date, end weekday and end time are sent only when both the end date and end time
		// exist.
		if (event.getEndDate() != null && event.getEventendTime() != null)
		{
			detailIntent.putExtra("EventEndDate",
					sdfmt.format(event.getEndDate()));
			sdfmt = new SimpleDateFormat("EEEE");
			detailIntent.putExtra("EventEndDay",sdfmt.format(event.getEndDate()));
			detailIntent.putExtra("EventEndTime", event.getEventendTime());
		}
		sdfmt = new SimpleDateFormat("EEEE");
		detailIntent.putExtra("EventDay", sdfmt.format(event.getDate()));
		detailIntent.putExtra("EventLocation", event.getLocation());
		detailIntent.putExtra("Link", event.getUrl());
		detailIntent.putExtra("EventTime", event.getEventTime());
		detailIntent.putExtra("EventUTCTime", event.getUTCTime());
		detailIntent.putExtra("EventAllDay", event.getAllday());
		detailIntent.putExtra("EventTimeOverride", event.getEventTimeOverride());
		detailIntent.putExtra("uniqueId", event.getGuid());
		// Set before starting the activity so the onResume on return does not reload; the scroll
		// position is saved for onDataRetreived to restore.
		isEventSelected=true;
		startActivityForResult(detailIntent,0);
		listState = list.onSaveInstanceState();
		ApplicationController.sendTrackerEvent("Events", "Event Selected", event.getTitle(), 0);

	}

	@Override
	public void onError(String message)
	{
		progressBar.setVisibility(View.INVISIBLE);
		// The dialog is skipped while the activity is finishing, since it could not be shown then.
		if (!context.isFinishing())
		{
			context.showDialog(0);
		}
	}

	@Override
	public void onFeedEmpty() {


			progressBar.setVisibility(View.GONE);
			// Removing the adapter clears old rows so only the empty message remains.
			list.setAdapter(null);
			emptyText.setVisibility(View.VISIBLE);
			emptyText.setText("No Data Available");
	}

	protected void onNoDataDialogOKClicked()
	{
		onResume();
	}

	protected void onForwardButtonPressed(View view)
	{
		if (ApplicationController.isDistrictApp && isDistrict)
		{

			getActivity().finish();
			// The host activity is finished first, then the district list is started; its "Title"
			// extra is the string resource id, not the text.
			Intent intent = new Intent(context, EventCalanderListActivity.class);
			intent.putExtra("ModuleID", moduleID);
			intent.putExtra("Param", param);
			intent.putExtra("incomingActivity", "List");
			intent.putExtra("isDistrict", isDistrict);
			intent.putExtra("Title", R.string.schools);
			startActivityForResult(intent, CATEGORY_REQUEST);
		}
		else
		{
			Intent intent = new Intent(context, CalendarCategories.class);
			intent.putExtra("ModuleID", moduleID);
			intent.putExtra("Title", context.getString(R.string.categories));
			intent.putExtra("Param", param);
			intent.putExtra("incomingActivity", "List");
			// The categories kept from the last onDataRetreived are passed on for the picker to
			// list.
			intent.putParcelableArrayListExtra("categories", categories);
			startActivityForResult(intent, CATEGORY_REQUEST);
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

	}
	/**
	 * Adds a pending row at the list's end; when it is shown, cacheInBackground loads the next
	 * page off the main thread and appendCachedData merges it on the main thread.
	 */
	private class EndlessCalendarListAdapter extends EndlessAdapter
	{
		private View pendingView;
		private List<Event> fetchedEvents;

		public EndlessCalendarListAdapter(ListAdapter wrapped)
		{
			super(wrapped);
		}

		@Override
		protected View getPendingView(ViewGroup parent)
		{
			// The pending row is inflated once and reused for every later page load.
			if (pendingView == null)
			{
				LayoutInflater inflater = context.getLayoutInflater();
				pendingView = inflater.inflate(R.layout.lazyevents_common_pendingrow, null);
			}
			ProgressBar bar = (ProgressBar) pendingView.findViewById(R.id.lazyevents_pending_progressBar1);
			bar.setVisibility(View.VISIBLE);
			return pendingView;
		}

		@Override
		protected boolean cacheInBackground()
		{
			fetchedEvents = new ArrayList<Event>();
			// Fetches the page after the task's current one straight into fetchedEvents; the
			// returned flag tells the wrapper whether to keep offering more pages.
			boolean appendData = eventRetreiveTask.retreiveEvents(new Date(),
					eventRetreiveTask.getCurrentPageCount() + 1, fetchedEvents);

			Timber.d("Progressive Caching " + appendData + " "+ fetchedEvents.size());
			return appendData;
		}

		/**
		 * Hands the fetched page to EventAdapter.add, which drops duplicates and older dates,
		 * rebuilds headers and refreshes the list.
		 */
		@Override
		protected void appendCachedData()
		{
			((EventAdapter) getWrappedAdapter()).add(fetchedEvents);
		}

		@Override
		protected boolean onException(View pendingView, Exception e)
		{
			// Returning false stops the wrapper from loading further pages after a failed fetch.
			return false;
		}
	}

}
