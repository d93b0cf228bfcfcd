/*
 * Links the app's GroupEvents.Event records to the device calendar provider and to the Google
 * Calendar API event model. Both insert methods write a row to CalendarContract.Events and return
 * the new row id parsed from the returned URI, or -1 when anything in the try block throws. The
 * GroupEvents insert, the delete and the existence check each call getCalendarId separately, so
 * they reach the same calendar only while the device's calendar list stays unchanged.
 * getReminderTime turns a reminder label into minutes, and getCalendarData uses it when it builds
 * the API event.
 */
package com.mirivex.groupchat.utilities;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.google.api.client.util.DateTime;
import com.google.api.services.calendar.model.Event;
import com.google.api.services.calendar.model.EventDateTime;
import com.google.api.services.calendar.model.EventReminder;
import com.mirivex.groupchat.mvp.data.GroupEvents;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import timber.log.Timber;

public class CalendarUtils {

    /**
     * Add event to calendar
     */
    public static long addEventToCalendar(Context context, GroupEvents.Event event) {
        // The pattern has no zone, so the string is read as wall-clock time in the device's
        // default time zone before being stored as epoch milliseconds.
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date startDate = new Date();
        Date endDate = new Date();
        try {
            startDate = parser.parse(event.getDisplayEventTime());
            endDate = parser.parse(event.getDisplayEventEndTime());

            // Chosen for each insert, so the row lands in whatever calendar getCalendarId picks at
            // this moment.
            long calID = getCalendarId(context);
            ContentResolver cr = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Events.CALENDAR_ID, calID);
            values.put(CalendarContract.Events.DTSTART, startDate.getTime());
            values.put(CalendarContract.Events.DTEND, endDate.getTime());
            values.put(CalendarContract.Events.TITLE, event.getTitle());
            values.put(CalendarContract.Events.DESCRIPTION, event.getEventDetails());
            values.put(CalendarContract.Events.EVENT_LOCATION, event.getLocation());
            // The flag is compared as a string; a null flag throws here, and the catch below turns
            // that into -1. Without "1" no ALL_DAY value is written.
            if (event.getIsAllDay().equalsIgnoreCase("1")) {
                values.put(CalendarContract.Events.ALL_DAY, 1);
            }

            // An empty or null event zone falls back to the device zone's id, so a time zone value
            // is always written.
            if(!TextUtils.isEmpty(event.getTimeZone())) {
                values.put(CalendarContract.Events.EVENT_TIMEZONE, event.getTimeZone());
            } else {
                values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            }
            Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);

            // The provider returns a URI whose last path segment is the new row id. A null URI
            // throws here and the method returns -1.
            long eventId = Long.parseLong(uri.getLastPathSegment());
            return eventId;
        } catch (Exception e) {
            Timber.d(e.getMessage());
        }

        return -1;
    }

    /**
     * Nothing is added to the given values. The caller supplies the calendar id, times and time
     * zone that the other overload fills in itself.
     */
    public static long addEventToCalendar(Context context, ContentValues values) {
        try {
            ContentResolver cr = context.getContentResolver();
            Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
            long eventId = Long.parseLong(uri.getLastPathSegment());
            return eventId;
        } catch (Exception e) {
            Timber.d(e.getMessage());
        }
        return -1;
    }

    /**
     * Deletes only rows whose six columns all equal the arguments. DTSTART and DTEND hold epoch
     * milliseconds, so dateTime and endDateTime must be millisecond strings, not the formatted
     * strings the insert parses. Returns the number of rows removed.
     */
    public static int deleteEvent(Context context, String dateTime, String endDateTime, String title,
                                  String details, String location) {
        ContentResolver cr = context.getContentResolver();
        return cr.delete(CalendarContract.Events.CONTENT_URI,
                CalendarContract.Events.CALENDAR_ID + "=? AND " + CalendarContract.Events.DTSTART + "=? AND "+
                        CalendarContract.Events.DTEND + "=? AND " +
                        CalendarContract.Events.TITLE + "=? AND "+
                        CalendarContract.Events.DESCRIPTION + "=? AND " +
                        CalendarContract.Events.EVENT_LOCATION+ "=?",
                new String[] {String.valueOf(getCalendarId(context)), dateTime, endDateTime, title,
                        details, location});
    }

    /**
     * isTimeInMillis selects how eventDateTime is read: as a millisecond count or as the same
     * formatted pattern the insert uses. Any parse or query failure is logged and reported as
     * false.
     */
    public static boolean isEventInCalendar(Context context, boolean isTimeInMillis,
                                            String title, String eventDateTime, boolean isAllDay) {
        boolean bExist = false;
        ContentResolver cr = context.getContentResolver();

        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date startDate = new Date();
        try {
            if(isTimeInMillis) {
                startDate.setTime(Long.parseLong(eventDateTime));
            } else {
                startDate = parser.parse(eventDateTime);
            }
            Cursor cursor;

            // All-day rows match either the exact start or that start truncated to a whole day
            // count. For example, 90,000,000 ms divided by 86,400,000 gives 1 after integer
            // division, and multiplying back gives 86,400,000.
            if(isAllDay) {
                cursor = cr.query(CalendarContract.Events.CONTENT_URI,
                        new String[]{CalendarContract.Events.CALENDAR_ID,
                                CalendarContract.Events.TITLE},
                        CalendarContract.Events.CALENDAR_ID + " = ? AND " +
                                CalendarContract.Events.TITLE + " = ? AND " +
                                CalendarContract.Events.ALL_DAY + " = 1 AND (" +
                                CalendarContract.Events.DTSTART + " = ? OR " +
                                CalendarContract.Events.DTSTART + " = ?)", new String[]{
                                String.valueOf(getCalendarId(context)), title,
                                String.valueOf(startDate.getTime()),
                                // the calendar keeps an all-day start at UTC midnight
                                String.valueOf(startDate.getTime() / 86400000L * 86400000L)}, null);
            } else {
                // Timed rows need an exact DTSTART match in milliseconds, so a start that differs
                // by even one second is not found.
                cursor = cr.query(CalendarContract.Events.CONTENT_URI,
                        new String[]{CalendarContract.Events.CALENDAR_ID,
                                CalendarContract.Events.TITLE, CalendarContract.Events.DTSTART},
                        CalendarContract.Events.CALENDAR_ID + " = ? AND " +
                                CalendarContract.Events.TITLE + " = ? AND " +
                                CalendarContract.Events.DTSTART + " = ?", new String[]{
                                String.valueOf(getCalendarId(context)), title,
                                String.valueOf(startDate.getTime())}, null);
            }
            // One matching row is enough; duplicates are not counted separately.
            if (cursor.getCount() > 0) {
                bExist = true;
            }
            cursor.close();
        } catch (Exception e) {
            Timber.e(e.getMessage());
        }
        return bExist;
    }

    /**
     * Id of the last calendar on the device, or 1 if none is found
     */
    public static long getCalendarId(Context context) {
        // The query has no selection and no sort order, so the "last" calendar is simply the final
        // row in the order the provider returns.
        String[] projection = new String[]{
                CalendarContract.Calendars._ID};
        String calId = "";
        Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                projection, null, null, null);

        // A null or empty cursor skips the read and leaves calId empty, which leads to the
        // fallback below.
        if ((cursor != null) && (cursor.getCount() > 0) && cursor.moveToLast()) {
            calId = cursor.getString(cursor.
                    getColumnIndex(projection[0]));

            cursor.close();
        }

        if(!TextUtils.isEmpty(calId)) {
            return Long.parseLong(calId);
        }
        return 1;
    }

    /**
     * Labels are matched ignoring case. Any other label gives 0 minutes, and a null label throws.
     * For example, "2 days before" gives 2 × 1440 = 2880.
     */
    public static int getReminderTime(String reminderTimeLabel) {
        int timeInMins = 0;
        if (reminderTimeLabel.equalsIgnoreCase("5 minutes before")) {
            timeInMins = 5;
        } else if (reminderTimeLabel.equalsIgnoreCase("10 minutes before")) {
            timeInMins = 10;
        } else if (reminderTimeLabel.equalsIgnoreCase("15 minutes before")) {
            timeInMins = 15;
        } else if (reminderTimeLabel.equalsIgnoreCase("30 minutes before")) {
            timeInMins = 30;
        } else if (reminderTimeLabel.equalsIgnoreCase("1 hour before")) {
            timeInMins = 60;
        } else if (reminderTimeLabel.equalsIgnoreCase("1 day before")) {
            timeInMins = 1440;
        } else if (reminderTimeLabel.equalsIgnoreCase("2 days before")) {
            timeInMins = 2880;
        } else if (reminderTimeLabel.equalsIgnoreCase("5 days before")) {
            timeInMins = 7200;
        } else if (reminderTimeLabel.equalsIgnoreCase("10 days before")) {
            timeInMins = 14400;
        }
        return timeInMins;
    }

    /**
     * Get event data in Calendar event format
     */
    public static com.google.api.services.calendar.model.Event getCalendarData(GroupEvents.Event event) {
        com.google.api.services.calendar.model.Event calendarEvent = new com.google.api.services.calendar.model.Event()
                .setSummary(event.getTitle())
                .setLocation(event.getLocation())
                .setDescription(event.getEventDetails());

        // DateTime(String) parses an RFC 3339 date-time, so formatCalendarDateTime must produce
        // that form or the constructor throws.
        DateTime startDateTime = new DateTime(DateTimeUtils.formatCalendarDateTime(event.getDisplayEventTime()));

        // Start and end are both tagged with the device zone, not the event's own zone that
        // addEventToCalendar honours.
        EventDateTime start = new EventDateTime()
                .setDateTime(startDateTime)
                .setTimeZone(TimeZone.getDefault().getID());
        calendarEvent.setStart(start);

        DateTime endDateTime = new DateTime(DateTimeUtils.formatCalendarDateTime(event.getDisplayEventEndTime()));
        EventDateTime end = new EventDateTime()
                .setDateTime(endDateTime)
                .setTimeZone(TimeZone.getDefault().getID());
        calendarEvent.setEnd(end);

        // A reminders block is attached only for a real lead time. An empty label, "None" or "At
        // time of event" leaves reminders unset.
        if(!TextUtils.isEmpty(event.getReminderTimeLabel()) &&
                !event.getReminderTimeLabel().equalsIgnoreCase("None") &&
                !event.getReminderTimeLabel().equalsIgnoreCase("At time of event")) {
            // The label becomes a single popup override with getReminderTime's minutes. useDefault
            // is set to false, so only this reminder is sent rather than the calendar's own
            // reminders.
            EventReminder[] reminderOverrides = new EventReminder[]{
                    new EventReminder().setMethod("popup").setMinutes(getReminderTime(
                            event.getReminderTimeLabel()))
            };
            Event.Reminders reminders = new Event.Reminders()
                    .setUseDefault(false)
                    .setOverrides(Arrays.asList(reminderOverrides));
            calendarEvent.setReminders(reminders);
        }

        return calendarEvent;
    }
}
