/*
 * Feeds a ListView with calendar events interleaved with date header rows. The constructor keeps
 * the event list and, when asked, fills insertionPoints, a map from list position to the date its
 * header shows. getCount, getItemViewType, isEnabled and getItem all read that map to turn a list
 * position into either a header date or an event index. getView draws headers as weekday plus
 * date, and events as title, location and a formatted time. add merges later pages of events,
 * rebuilds the map from scratch and notifies the list, holding lock while it does so.
 */
package com.talredex.Mirivex.Calendar.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Calendar.Model.Event;
import com.talredex.Mirivex.Common.Activity.BaseActivity;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class EventAdapter extends BaseAdapter
{
	private static final String TAG="EventAdapter";


	/**
	 * Cast to Activity here; getView additionally casts it to BaseActivity, so the host must be
	 * one.
	 */
	private Activity context;

	private boolean isShowTime; 
	/**
	 * The same list object the caller passed in, so add appends to the caller's list directly.
	 */
	private List<Event> items;

	private static final int TYPE_SECTION = 0;
	private static final int TYPE_TEXT = 1;
	private final Object lock = new Object();

	/**
	 * Keys are list positions of header rows and values the date each header shows, added in
	 * ascending position order by findSectionCount.
	 */
	private LinkedHashMap<Integer, Date> insertionPoints = new LinkedHashMap<Integer, Date>();
	private Date startDate;

	/**
	 * A header is inserted only for an event dated strictly after this, which then advances to
	 * that event's date; add also accepts only events on or after it.
	 */
	private Date requiredDate;
	/**
	 * One day before startDate; copied back into requiredDate before each rebuild so that section
	 * numbering starts fresh.
	 */
	private Date initializedDate;
	private Calendar calendar;
	private int bottomBarType;
	public EventAdapter(final Context context, List<Event> events,
						Date currentDate, final boolean isShowTime,boolean isAddSection)
	{
		this.context = (Activity) context;
		this.items = events;
		this.isShowTime=isShowTime;
		// Zeroing HOUR together with AM_PM (0 is AM) moves the time to midnight at the start of
		// currentDate's day.
		calendar = GregorianCalendar.getInstance();
		calendar.setTime(currentDate);
		calendar.set(Calendar.HOUR, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.AM_PM, 0);
		startDate = calendar.getTime();
		calendar.setTime(startDate);
		// Example: a currentDate in the afternoon of the 10th gives startDate 00:00 on the 10th
		// and initializedDate 00:00 on the 9th, so only events dated after the 9th's midnight get
		// headers.
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		initializedDate=calendar.getTime();
		requiredDate = calendar.getTime();
		if(isAddSection)
			findSectionCount(events, startDate);
		bottomBarType=ApplicationController.getBottomBarLayout(Utils.getUIChoice(context));

	}


	@Override
	public int getViewTypeCount()
	{
		return 2;
	}


	@Override
	public boolean hasStableIds()
	{
		return false;
	}


	@Override
	public int getItemViewType(int position)
	{
		// Header slots report their own type, so ListView only recycles header views into header
		// slots, which lets getView reuse convertView for them.
		if ((insertionPoints != null)
				&& (insertionPoints.containsKey(position)))
			return TYPE_SECTION;
		else
			return TYPE_TEXT;
	}


	@Override
	public boolean isEnabled(int position)
	{
		// Headers are disabled so they cannot be tapped; since areAllItemsEnabled returns false,
		// ListView asks this for each row.
		return (!(insertionPoints != null) || !insertionPoints
				.containsKey(position));
	}


	@Override
	public int getCount()
	{
		// Each header adds one row on top of the events, e.g. three events over two dates give
		// five rows.
		return insertionPoints.size() + items.size();
	}


	@Override
	public Object getItem(int position)
	{
		if ((insertionPoints != null)
				&& (insertionPoints.containsKey(position)))
			return insertionPoints.get(position);
		else
		{
			// Counts headers above this position. Example: headers at 0 and 3, position 4 gives
			// adjuster 2 and event index 2.
			int adjuster = 0;
			for (int i = 0; i < position; i++)
			{
				if (insertionPoints != null
						&& (insertionPoints.containsKey(i)))
					adjuster += 1;
			}
			int index = position - adjuster;
			// Positions past the last event return null, which getView handles in its else branch.
			if (index < items.size())
				return items.get(index);
			else
				return null;
		}
	}


	@Override
	public long getItemId(int i)
	{
		// The position doubles as the id; ids are not stable because add can shift rows when
		// headers are rebuilt.
		return i;
	}



	@Override
	public boolean areAllItemsEnabled()
	{
		return false;
	}


	@SuppressLint("WrongConstant")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		int type = getItemViewType(position);
		switch (type)
		{
			case TYPE_SECTION:
				// Reuse is possible here only because getItemViewType keeps header and event views
				// apart.
				if (convertView == null)
				{
					LayoutInflater inflater = (LayoutInflater) context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(
							R.layout.calendar_common_header, null);

				}

				RelativeLayout headersLayout = (RelativeLayout) convertView
						.findViewById(R.id.calendar_common_headers);
				headersLayout.setBackgroundColor(Color.parseColor("#EBEBF0"));

				TextView tvDayName = (TextView) convertView
						.findViewById(R.id.common_calendar_DayName);

				TextView tvEventDate = (TextView) convertView
						.findViewById(R.id.common_calendar_EventDate);
				Date date = (Date) getItem(position);

				SimpleDateFormat sdfnamefirst = new SimpleDateFormat("EEE");
				if (tvDayName != null)
					tvDayName.setText(sdfnamefirst.format(date));
				SimpleDateFormat sdf = new SimpleDateFormat("MMM d yyyy");

				if (tvEventDate != null)
					tvEventDate.setText(sdf.format(date));

				break;
			case TYPE_TEXT:

				// Event rows are inflated fresh on every call, so fields left untouched below show
				// the layout's defaults.
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.lazyevents_common_row,
						null);

				TextView tvCalendarEventTitle = (TextView) convertView
						.findViewById(R.id.lazyevents_commonrow_CalendarEventTitle);

				TextView tvCalendarEventLocation = (TextView) convertView
						.findViewById(R.id.lazyevents_commonrow_CalendarLocation);

				TextView tvCalendarEventTime = (TextView) convertView
					.findViewById(R.id.lazyevents_commonrow_CalendarEventTime);
				Event event = (Event) getItem(position);
				if (getItem(position) != null)
				{
					if (tvCalendarEventTitle != null)
					{
						if (!TextUtils.isEmpty(event.getTitle()))
						{
							tvCalendarEventTitle.setVisibility(View.VISIBLE);
							// Titles over 24 characters keep their first 24 plus "...", so the row
							// shows at most 27 characters; locations are cut the same way at 28.
							if (event.getTitle().length() > 24)
								tvCalendarEventTitle.setText(event.getTitle()
										.substring(0, 24) + "...");
							else
								tvCalendarEventTitle
										.setText(event.getTitle());
						}
						else
						{
							tvCalendarEventTitle.setVisibility(View.GONE);
						}
					}
					if (tvCalendarEventLocation != null)
					{
						if (!TextUtils.isEmpty(event.getLocation()))
						{
							tvCalendarEventLocation.setVisibility(View.VISIBLE);
							if (event.getLocation().length() > 28)
								tvCalendarEventLocation.setText(event
										.getLocation().substring(0, 28)
										+ "...");
							else
								tvCalendarEventLocation.setText(event
										.getLocation());
							tvCalendarEventLocation.setTextColor(Color.parseColor("#AEB0B3"));
						}
						else
						{
							tvCalendarEventLocation.setVisibility(View.GONE);
						}
					}
					if (isShowTime && tvCalendarEventTime != null)
					{
						tvCalendarEventTime.setVisibility(View.VISIBLE);
						String eventTime = event.getEventTime();

						// The stored time is parsed in US form such as "9:05 PM"; getHours then
						// yields the 24-hour value (21), which is mapped back to 12-hour form
						// below.
						SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm aa",
								Locale.US);
						try
						{
							Date time = timeFormat.parse(eventTime);
							int hours = time.getHours();
							int minutes = time.getMinutes();
							String status = "AM";
							if (hours > 12)
							{
								hours -= 12;
								status = "PM";
							}
							else if (hours == 12)
							{
								status = "PM";
							}
							else if (hours == 0)
							{
								hours = 12;
							}
							else if (hours < 12)
							{
								status = "AM";
							}
							// Order of precedence: a time override longer than two characters,
							// then all-day code "3" showing nothing, then "1" showing the all-day
							// string, then the parsed time.
							if (event.getEventTimeOverride().length() > 2)
							{
								tvCalendarEventTime.setText(event.getEventTimeOverride());
							}
							else if (event.getAllday().equalsIgnoreCase("3"))
							{
								tvCalendarEventTime.setText("");
							}
							else if (event.getAllday().equalsIgnoreCase("1"))
							{
								String strEvent = context.getResources().getString(R.string.all_day);
								tvCalendarEventTime.setText(strEvent);
							}

							else if (hours < 10)
							{
								if (time.getMinutes() == 0)
								{
									tvCalendarEventTime.setText(hours + ":"
											+ minutes + "0 " + status);
								}
								else
									tvCalendarEventTime.setText(hours + ":"
											+ (minutes < 10 ? "0" : "")
											+ minutes + " " + status);
							}
							else
							{
								tvCalendarEventTime.setText(eventTime);
							}

						} catch (ParseException e)
						{
							e.printStackTrace();
						}

					}
				}
				else
				{
					tvCalendarEventLocation.setText("");
					tvCalendarEventTitle.setText("");
					tvCalendarEventTime.setText("");
				}
				if (ApplicationController.isDistrictApp)
				{
					TextView tvCalendarSchool = (TextView) convertView
							.findViewById(R.id.lazyevents_commonrow_CalendarEventSchool);

					tvCalendarSchool.setText(event.getSchoolName());
				}
				break;

		}

		// Every row, header or event, is passed through the hosting BaseActivity's getCustomRow
		// before reaching the list.
		return ((BaseActivity)context).getCustomRow(context, convertView);
	}


	// Records a section header position before each event whose date is later than the previous one.
	private int findSectionCount(List<Event> events, Date currentDate)
	{

		synchronized (lock)
		{
			int position = 0;
			int sectionCount = 0;

			for (Event event : events)
			{
				if (event.getDate().after(requiredDate))
				{
					// The slot is the event's index plus the headers already placed, so the header
					// lands directly above that event. Example: dates D1, D1, D2 put headers at 0
					// (D1) and 3 (D2).
					insertionPoints.put(position + sectionCount, event
							.getDate());
					sectionCount++;
					requiredDate = event.getDate();
				}

				position++;
			}

			return sectionCount;
		}
	}
	/**
	 * Merges a newly fetched page into the list; it is called from
	 * EndlessCalendarListAdapter.appendCachedData.
	 */
	public synchronized void add(final List<Event> events)
	{
		synchronized (lock)
		{
			if (events == null || events.isEmpty())
				return;
			for (final Event event : events)
			{
				// requiredDate still holds the newest header date from the last rebuild, so events
				// dated earlier than that day are skipped; items.contains relies on Event equality
				// to drop duplicates.
				if ((event.getDate().compareTo(requiredDate) == 0)
						|| (event.getDate().after(requiredDate)))
				{
					if (!items.contains(event))
					{
						Timber.d("Added " + event.getGuid());
						items.add(event);
					}
				}
			}
			// Headers are recomputed over the whole merged list, so requiredDate must first go
			// back to its starting value and the old positions must be cleared.
			requiredDate = initializedDate;
			insertionPoints.clear();
			findSectionCount(items, startDate);
			// Both notifications make the list re-query counts and rebuild every visible row,
			// header positions included.
			this.notifyDataSetChanged();
			this.notifyDataSetInvalidated();
		}
	}
}
