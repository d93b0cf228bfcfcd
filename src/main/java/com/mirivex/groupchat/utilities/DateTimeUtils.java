/*
 * Turns server-style date strings ("yyyy-MM-dd HH:mm", sometimes with seconds) and epoch-second
 * timestamps into display labels such as "Just now", "Today", weekday names and ordinal dates. It
 * also answers time questions, such as whether a scheduled moment has passed or an event counts as
 * new. Most public formatters parse the input and compare its calendar fields with the current
 * device time to pick a pattern. They hand the mid-range case to a private helper that re-parses
 * the string. In most methods a parse failure is caught and becomes a fallback value (the input,
 * an empty string, "Unknown", false or the current time) instead of an exception.
 */
package com.mirivex.groupchat.utilities;

import android.text.TextUtils;

import com.mirivex.groupchat.mvp.DataManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;
import org.joda.time.Minutes;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * All members are static; every SimpleDateFormat is built inside the method that uses it, while
 * the two Joda formatters further down are shared static fields.
 */
public class DateTimeUtils {

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" time in the device zone and reports whether the current time
     * has reached it; an equal instant counts as sent, and an unparsable string also gives true
     * through the return after the catch.
     */
    public static boolean isScheduledMessageSent(String scheduleTime) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            Date scheduledDate = dateFormat.parse(scheduleTime);

            Calendar today = Calendar.getInstance();
            Calendar t = Calendar.getInstance();
            t.setTime(scheduledDate);

            long time = t.getTimeInMillis();

            // The else-if covers every remaining case, so inside the try the method always returns
            // here; the final return true is reached only after a ParseException.
            if (today.getTimeInMillis() >= time) {
                return true;
            } else if (today.getTimeInMillis() < time) {
                return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Overload that keeps full weekday names.
     */
    public static String formatMessageDateTime(long timestamp, boolean isSentToday) {
        return formatMessageDateTime(timestamp, isSentToday, false);
    }

    /**
     * timestamp is in seconds since the epoch, hence the multiplication by 1000 below. Same-day
     * times show "Just now" or the clock time, with a "Today, " prefix unless isSentToday is true.
     * Times from an earlier year get the full date with year, and all other days go to
     * getMessageDate.
     */
    public static String formatMessageDateTime(long timestamp, boolean isSentToday, boolean shortenName) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp * 1000L);
        Date date = cal.getTime();

        // Formatting and re-parsing with a seconds pattern drops the milliseconds, so dDate is the
        // timestamp cut to whole seconds; dateTime is also the string later handed to
        // getMessageDate.
        String dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
        Date dDate = null;
        try {
            dDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar cDate = Calendar.getInstance();
        cDate.setTime(dDate);
        Calendar today = Calendar.getInstance();

        Calendar yesterdayDate = Calendar.getInstance();
        yesterdayDate.add(Calendar.DATE, -1);


        SimpleDateFormat timeOnly = new SimpleDateFormat("h:mm aa", Locale.US);
        // The day-of-year difference ignores the year, so it is used only in the final branch; a
        // message on day 100 read on day 103 gives 3.
        int dateDifference = Math.abs(cDate.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR));

        if (cDate.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
                cDate.get(Calendar.MONTH) == today.get(Calendar.MONTH) &&
                cDate.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)) {

            // Integer division by 60000 floors to whole minutes: 2 minutes 59 seconds ago gives 2
            // and still shows "Just now", while a time later today gives a negative value and
            // falls through to the clock time.
            long timeDifference = (today.getTimeInMillis() - cDate.getTimeInMillis()) / 60000L;

            if (timeDifference >= 0 && timeDifference <= 2)
                return "Just now";
            return isSentToday ? timeOnly.format(dDate) : "Today, " + timeOnly.format(dDate);
        } else if (cDate.get(Calendar.YEAR) < today.get(Calendar.YEAR)) {
            SimpleDateFormat fullDate = new SimpleDateFormat("MMM dd, yyyy h:mm aa", Locale.US);
            return fullDate.format(dDate);
        } else {
            // Same or later year but a different day, which includes yesterday and dates later in
            // the year.
            return getMessageDate(dateTime, dateDifference, shortenName);
        }
    }

    private static String getMessageDate(String dateTime, int dateDifference) {
        return getMessageDate(dateTime, dateDifference, false);
    }

    /**
     * Re-parses the seconds-precision string and formats it. A difference of 1 to 4 days gives the
     * weekday and time, such as "Mon, 4:05 PM" when shortenName is true or "Monday, 4:05 PM"
     * otherwise. Any other difference gives month, day and time, and any exception leaves
     * "Unknown".
     */
    private static String getMessageDate(String dateTime, int dateDifference, boolean shortenName) {
        String formatDate = "Unknown";

        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dateFormat.parse(dateTime));
            Date currentDate = calendar.getTime();

            SimpleDateFormat alternativeDate = shortenName ? new SimpleDateFormat("EEE, h:mm aa", Locale.US) :
                    new SimpleDateFormat("EEEE, h:mm aa", Locale.US);
            if (dateDifference >= 1 && dateDifference < 5) {
                formatDate = alternativeDate.format(currentDate);
            } else {
                formatDate = new SimpleDateFormat("MMM dd, h:mm aa", Locale.US).format(currentDate);
            }
        } catch (Exception e) {

        }

        return formatDate;
    }

    public static String formatToYesterdayOrToday(String dateTime) {
        return formatToYesterdayOrToday(dateTime, false);
    }

    /**
     * Expects "yyyy-MM-dd HH:mm"; null gives an empty string and an unparsable value is returned
     * unchanged. Yesterday is tested before the year comparison, so the day before today reads
     * "Yesterday, h:mm aa" even across a new year.
     */
    public static String formatToYesterdayOrToday(String dateTime, boolean shortenName) {

        if (dateTime == null) return "";

        Date dDate = null;
        try {
            // DateFormat.parse(String) need not consume the whole text, so trailing seconds after
            // the minutes are ignored rather than rejected.
            dDate = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // dDate is still null only after a ParseException, and that case returns the raw string.
        if (dDate == null) {
            return dateTime;
        }

        Calendar cDate = Calendar.getInstance();
        cDate.setTime(dDate);
        Calendar today = Calendar.getInstance();

        Calendar yesterdayDate = Calendar.getInstance();
        yesterdayDate.add(Calendar.DATE, -1);


        SimpleDateFormat timeOnly = new SimpleDateFormat("h:mm aa", Locale.US);
        // A date three days ago in the current year gives 3 here, which getCurrentDate turns into
        // a weekday label.
        int dateDifference = Math.abs(cDate.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR));

        if (cDate.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
                cDate.get(Calendar.MONTH) == today.get(Calendar.MONTH) &&
                cDate.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)) {

            return "Today, " + timeOnly.format(dDate);
        } else if (cDate.get(Calendar.YEAR) == yesterdayDate.get(Calendar.YEAR) &&
                cDate.get(Calendar.MONTH) == yesterdayDate.get(Calendar.MONTH) &&
                cDate.get(Calendar.DAY_OF_MONTH) == yesterdayDate.get(Calendar.DAY_OF_MONTH)) {
            return "Yesterday, " + timeOnly.format(dDate);
        } else if (cDate.get(Calendar.YEAR) < today.get(Calendar.YEAR)) {
            SimpleDateFormat fullDate = new SimpleDateFormat("MMM dd, yyyy h:mm aa", Locale.US);
            return fullDate.format(dDate);
        } else {
            // Reached for other days of the current year or any later year.
            return getCurrentDate(dateTime, dateDifference, shortenName);
        }
    }

    /**
     * Day-only variant of formatToYesterdayOrToday: it returns "Today" or "Yesterday" with no
     * time, but an earlier year still gets the full date with time, and other days go to
     * getCurrentDate with full weekday names.
     */
    public static String formatToYesterdayOrTodayForDM(String dateTime) {

        if (dateTime == null) return "";

        Date dDate = null;
        try {
            dDate = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (dDate == null) {
            return dateTime;
        }

        Calendar cDate = Calendar.getInstance();
        cDate.setTime(dDate);
        Calendar today = Calendar.getInstance();

        Calendar yesterdayDate = Calendar.getInstance();
        yesterdayDate.add(Calendar.DATE, -1);


        int dateDifference = Math.abs(cDate.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR));

        if (cDate.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
                cDate.get(Calendar.MONTH) == today.get(Calendar.MONTH) &&
                cDate.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)) {

            return "Today";
        } else if (cDate.get(Calendar.YEAR) == yesterdayDate.get(Calendar.YEAR) &&
                cDate.get(Calendar.MONTH) == yesterdayDate.get(Calendar.MONTH) &&
                cDate.get(Calendar.DAY_OF_MONTH) == yesterdayDate.get(Calendar.DAY_OF_MONTH)) {
            return "Yesterday";
        } else if (cDate.get(Calendar.YEAR) < today.get(Calendar.YEAR)) {
            SimpleDateFormat fullDate = new SimpleDateFormat("MMM dd, yyyy h:mm aa", Locale.US);
            return fullDate.format(dDate);
        } else {
            return getCurrentDate(dateTime, dateDifference);
        }
    }

    /**
     * Overload that keeps full weekday names.
     */
    private static String getCurrentDate(String dateTime, int dateDifference) {
        return getCurrentDate(dateTime, dateDifference, false);
    }


    /**
     * Re-parses the minute-precision string. A difference of 2 to 4 days gives the weekday with
     * "at", e.g. "Monday, at 4:05 PM". Other values give "MMM d, hh:mm aa" with a zero-padded
     * hour, e.g. "Mar 3, 04:05 PM". The callers match today and yesterday first, so a difference
     * of 1 here comes from tomorrow and takes the month-day form. "Unknown" is returned if
     * anything throws.
     */
    private static String getCurrentDate(String dateTime, int dateDifference, boolean shortenName) {
        String formatDate = "Unknown";

        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dateFormat.parse(dateTime));
            Date currentDate = calendar.getTime();

            SimpleDateFormat alternativeDate = shortenName ? new SimpleDateFormat("EEE, 'at' h:mm aa", Locale.US) :
                    new SimpleDateFormat("EEEE, 'at' h:mm aa", Locale.US);
            if (dateDifference > 1 && dateDifference < 5) {
                formatDate = alternativeDate.format(currentDate);
            } else {
                formatDate = new SimpleDateFormat("MMM d, hh:mm aa", Locale.US).format(currentDate);
            }

        } catch (Exception e) {

        }
        return formatDate;
    }

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" join time and returns true only when it falls on the current
     * calendar day in the device zone; parse failures give false.
     */
    public static boolean isJoinedToday(String joinDate) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            Date date = simpleDateFormat.parse(joinDate);

            Calendar t = Calendar.getInstance();
            t.setTime(date);

            Calendar today = Calendar.getInstance();

            if (t.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
                    t.get(Calendar.MONTH) == today.get(Calendar.MONTH) &&
                    t.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)) {

                // Inside this branch the day-of-month values are equal, so difference is always 0
                // and the range check passes.
                int difference = t.get(Calendar.DAY_OF_MONTH) - today.get(Calendar.DAY_OF_MONTH);
                return difference <= 1 && difference >= 0;
            }
            return false;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns the "yyyy-MM-dd" part of a minute-precision string, or an empty string when parsing
     * fails.
     */
    public static String getDate(String dateTime) {
        String dateString = "";
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
            Date date = simpleDateFormat.parse(dateTime);
            SimpleDateFormat simpleDateFormatShort = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            dateString = simpleDateFormatShort.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dateString;
    }

    /**
     * Same as getDate, but the input must carry seconds.
     */
    public static String getIsAllDayDate(String dateTime) {
        String dateString = "";
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            Date date = simpleDateFormat.parse(dateTime);
            SimpleDateFormat simpleDateFormatShort = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            dateString = simpleDateFormatShort.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dateString;
    }

    /**
     * Takes the time from a "yyyy-MM-dd HH:mm" string as "HH:mm" or as a zero-padded 12-hour
     * "hh:mm a"; a 14:05 input gives "14:05" or "02:05 PM", and a failure gives an empty string.
     */
    public static String getTime(String dateTime, boolean is24Hour) {
        String timeString = "";
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
            Date date = simpleDateFormat.parse(dateTime);
            if (is24Hour) {
                SimpleDateFormat simpleDateFormatShort = new SimpleDateFormat("HH:mm", Locale.US);
                timeString = simpleDateFormatShort.format(date);
            } else {
                SimpleDateFormat simpleDateFormatShort = new SimpleDateFormat("hh:mm a", Locale.US);
                timeString = simpleDateFormatShort.format(date);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return timeString;
    }

    /**
     * Parses and reprints with the same seconds pattern, which normalizes the text; an hour
     * written as "7" comes back as "07". On failure the original string is returned.
     */
    public static String formatDateTime(String dateTime) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            Date date = simpleDateFormat.parse(dateTime);
            SimpleDateFormat simpleDateFormatShort = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            dateTime = simpleDateFormatShort.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dateTime;
    }

    /**
     * Prints a Date as "yyyy-MM-dd hh:mm aa" in the device zone; any exception gives an empty
     * string.
     */
    public static String formatDateTime(Date date) {
        String dateTime = "";
        try {
            SimpleDateFormat simpleDateFormatShort = new SimpleDateFormat("yyyy-MM-dd hh:mm aa", Locale.US);
            dateTime = simpleDateFormatShort.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dateTime;
    }

    /**
     * Converts a 12-hour "yyyy-MM-dd hh:mm aaa" string to 24-hour minute precision, so "… 02:30
     * PM" becomes "… 14:30"; unparsable input is returned as given.
     */
    public static String formatDateTime24Hr(String dateTime) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm aaa", Locale.US);
            Date date = simpleDateFormat.parse(dateTime);
            SimpleDateFormat simpleDateFormatShort = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
            dateTime = simpleDateFormatShort.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dateTime;
    }

    /**
     * Format the date time to Weekday, Month, d<suffix> yyyy h:mm aa
     */
    public static String formatDay(String dateTime) {
        return formatDay(dateTime, false);
    }

    /**
     * Parses with a 24-hour or 12-hour pattern chosen by is24Format, then formats with an ordinal
     * day from getDayPattern. If parsing fails, formattedDateTime keeps its initial new Date(), so
     * the result describes the current moment instead of the input.
     */
    public static String formatDay(String dateTime, boolean is24Format) {
        SimpleDateFormat displayDateFormat = new SimpleDateFormat("yyyy-MM-dd h:mm aa", Locale.US);
        SimpleDateFormat actualDateFormat = is24Format ? new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US) :
                new SimpleDateFormat("yyyy-MM-dd h:mm aa", Locale.US);
        // Its output is never shown; getDayPattern only inspects its last digits to choose the
        // suffix.
        SimpleDateFormat dateToString = new SimpleDateFormat("d");

        Date formattedDateTime = new Date();
        try {
            formattedDateTime = actualDateFormat.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String date = dateToString.format(formattedDateTime);
        return getDayPattern(date).format(formattedDateTime);
    }

    /**
     * Formats a "yyyy-MM-dd" date as weekday, month, ordinal day and year, so the 22nd reads
     * "22nd". Null or empty input gives "", and an unparsable value is returned unchanged.
     */
    public static String formatAllDay(String date) {
        if (TextUtils.isEmpty(date)) {
            return "";
        }

        SimpleDateFormat simpleDateFormatShort = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Date formattedDate = new Date();
        try {
            formattedDate = simpleDateFormatShort.parse(date);
            SimpleDateFormat dateToString = new SimpleDateFormat("d");
            String dateNumber = dateToString.format(formattedDate);

            return getAllDayPattern(dateNumber).format(formattedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    /**
     * Works like formatDay with is24Format true: a "yyyy-MM-dd HH:mm" string gets an ordinal day,
     * and a parse failure falls back to the current time.
     */
    public static String format24HrToDay(String dateTime) {
        SimpleDateFormat actualDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        SimpleDateFormat dateToString = new SimpleDateFormat("d");

        Date formattedDateTime = new Date();
        try {
            formattedDateTime = actualDateFormat.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String date = dateToString.format(formattedDateTime);
        return getDayPattern(date).format(formattedDateTime);
    }

    /**
     * Endings 1, 2 and 3 give st, nd and rd, except 11, 12 and 13, which like all other days get
     * th; so 1 gives 1st, 12 gives 12th and 23 gives 23rd. The suffixes are quoted so
     * SimpleDateFormat does not read them as pattern letters.
     */
    private static SimpleDateFormat getDayPattern(String date) {
        if (date.endsWith("1") && !date.endsWith("11"))
            return new SimpleDateFormat("EE, MMM, d'st' yyyy h:mm aa", Locale.US);
        else if (date.endsWith("2") && !date.endsWith("12"))
            return new SimpleDateFormat("EE, MMM, d'nd' yyyy h:mm aa", Locale.US);
        else if (date.endsWith("3") && !date.endsWith("13"))
            return new SimpleDateFormat("EE, MMM, d'rd' yyyy h:mm aa", Locale.US);
        else
            return new SimpleDateFormat("EE, MMM, d'th' yyyy h:mm aa", Locale.US);
    }

    /**
     * Date-only twin of getDayPattern, with the same suffix rule and no time part.
     */
    private static SimpleDateFormat getAllDayPattern(String date) {
        if (date.endsWith("1") && !date.endsWith("11"))
            return new SimpleDateFormat("EE, MMM, d'st' yyyy", Locale.US);
        else if (date.endsWith("2") && !date.endsWith("12"))
            return new SimpleDateFormat("EE, MMM, d'nd' yyyy", Locale.US);
        else if (date.endsWith("3") && !date.endsWith("13"))
            return new SimpleDateFormat("EE, MMM, d'rd' yyyy", Locale.US);
        else
            return new SimpleDateFormat("EE, MMM, d'th' yyyy", Locale.US);
    }

    /**
     * Adds durationHrs to the current time, rounds the minutes up to a multiple of five with
     * getMinutes, and formats with an ordinal day; 10:52 plus 2 hours becomes 12:55. Negative
     * hours move backwards and seconds are kept. "Unknown" is returned if anything throws.
     */
    public static String getCurrentDayTime(int durationHrs) {
        String dateTime = "Unknown";
        try {
            SimpleDateFormat dateToString = new SimpleDateFormat("d");
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.add(Calendar.HOUR_OF_DAY, durationHrs);

            // When rounding gives 60 the lenient Calendar rolls over, so 10:58 becomes 11:00.
            calendar.set(Calendar.MINUTE, getMinutes(calendar.get(Calendar.MINUTE)));

            Date date = calendar.getTime();
            String numberDate = dateToString.format(date);
            return getDayPattern(numberDate).format(date);
        } catch (Exception e) {

        }
        return dateTime;
    }

    /**
     * Returns a Calendar at midnight of a "yyyy-MM-dd" date in the device zone; null or empty
     * input returns the current moment.
     */
    public static Calendar getDateCalendar(String eventDate) {
        Calendar date = Calendar.getInstance();
        if (eventDate == null || eventDate.isEmpty()) {
            return date;
        }

        SimpleDateFormat simpleDateFormatShort = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Date format = null;
        try {
            format = simpleDateFormatShort.parse(eventDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        date.setTime(format);
        return date;
    }

    /**
     * Parses "HH:mm" into a Calendar; SimpleDateFormat fills the missing date fields from the
     * epoch, so only the hour and minute reflect the input. Null or empty input returns the
     * current moment.
     */
    public static Calendar getTimeCalendar(String eventTime) {
        Calendar date = Calendar.getInstance();
        if (eventTime == null || eventTime.isEmpty()) {
            return date;
        }

        SimpleDateFormat simpleDateFormatShort = new SimpleDateFormat("HH:mm", Locale.US);
        Date format = null;
        try {
            format = simpleDateFormatShort.parse(eventTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        date.setTime(format);
        return date;
    }

    /**
     * Same as getTimeCalendar for 12-hour "hh:mm aa" text; "02:30 PM" gives HOUR_OF_DAY 14.
     */
    public static Calendar getTimeCalendar12Hour(String eventTime) {
        Calendar date = Calendar.getInstance();
        if (eventTime == null || eventTime.isEmpty()) {
            return date;
        }

        SimpleDateFormat simpleDateFormatShort = new SimpleDateFormat("hh:mm aa", Locale.US);
        Date format = null;
        try {
            format = simpleDateFormatShort.parse(eventTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        date.setTime(format);
        return date;
    }

    /**
     * Reads the first-event time stored for key in DataManager and shifts it and startDate with
     * convertToLocalTimezone. Both are then compared with the current local time. The event is new
     * only if it has not ended, it starts at least 779 minutes after the stored time, and now is
     * at most 1499 minutes past its start. Any exception during conversion or parsing leaves
     * false.
     */
    public static boolean isNewEvent(String key, String startDate, String endDate) {
        String lastEventDateTime = DataManager.getInstance().getString(key + "-first_event");
        boolean isNewEvent = false;

        try {
            String currentDate = getCurrentTimeInIST();
            String convertedLastEventDateTime = convertToLocalTimezone(lastEventDateTime);
            String convertedEventTime = convertToLocalTimezone(startDate);

            DateTime todayDate = DateTime.parse(currentDate, dateFormat);
            DateTime lastEventDate = DateTime.parse(convertedLastEventDateTime, dateFormat);
            // endDate is parsed as given with the seconds pattern and is not shifted, unlike the
            // two start times.
            DateTime eventEndDate = DateTime.parse(endDate, dateFormat2);
            DateTime currentEventDate = DateTime.parse(convertedEventTime, dateFormat);

            if (!isEventOver(todayDate, eventEndDate)) {
                // getDiffHours returns minutes, positive when its second argument is later, so a
                // start still in the future gives a negative currentDiffHrs, which passes the
                // upper bound.
                int lastEventDiff = getDiffHours(lastEventDate, currentEventDate);
                int currentDiffHrs = getDiffHours(currentEventDate, todayDate);
                // Example: a stored time 800 minutes before this start with now 120 minutes after
                // it gives 800 and 120, so the event is new; a stored time only 600 minutes
                // earlier gives false.
                if (lastEventDiff >= 779 && currentDiffHrs <= 1499) {
                    isNewEvent = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isNewEvent;
    }

    /**
     * Joda formatters are immutable, so these static instances are shared by all calls; this one
     * has minute precision and parses the current time and the shifted start times.
     */
    private static DateTimeFormatter dateFormat = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm");
    /**
     * Seconds precision, used only to parse endDate.
     */
    private static DateTimeFormatter dateFormat2 = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * Prints the current wall-clock time with minute precision so it matches the strings from
     * convertToLocalTimezone; returns null if printing throws.
     */
    private static String getCurrentTimeInIST() {
        try {
            // Current time in the device's default zone
            LocalDateTime currentTime = new LocalDateTime();
            return dateFormat.print(currentTime);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String convertToTimezone(String time) {
        try {
            DateTimeZone defaultZone = DateTimeZone.getDefault();
            DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm").withZone(defaultZone);
            LocalDateTime parsedTime = LocalDateTime.parse(time, formatter);
            String stringTime = parsedTime.toString();
            DateTimeZone timeZone = DateTimeZone.forID("-06:30");
            DateTime dateTime = new DateTime(stringTime, timeZone);
            return DateTimeFormat.forPattern("yyyy-MM-dd HH:mm").withZone(defaultZone).print(dateTime);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads a "yyyy-MM-dd HH:mm:ss" wall time as a time at the fixed offset -05:30, then prints
     * that instant in the device zone with minute precision. With a device zone of UTC, "…
     * 10:00:00" becomes "… 15:30". Returns null on any failure.
     */
    private static String convertToLocalTimezone(String time) {
        try {
            DateTimeZone defaultZone = DateTimeZone.getDefault();
            DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").withZone(defaultZone);
            // Parsing into a LocalDateTime keeps only wall-clock fields, so the zone attached to
            // the formatter does not change the result.
            LocalDateTime parsedTime = LocalDateTime.parse(time, formatter);
            // toString gives ISO text without an offset, which the DateTime constructor then reads
            // as a time in timeZone.
            String stringTime = parsedTime.toString();
            DateTimeZone timeZone = DateTimeZone.forID("-05:30");
            DateTime dateTime = new DateTime(stringTime, timeZone);
            return DateTimeFormat.forPattern("yyyy-MM-dd HH:mm").withZone(defaultZone).print(dateTime);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Whole minutes from date1 to date2, negative when date2 is earlier, computed on each value's
     * local fields so their zone offsets are not counted.
     */
    private static int getDiffHours(DateTime date1, DateTime date2) {
        Minutes minutesBetween = Minutes.minutesBetween(date1.toLocalDateTime(), date2.toLocalDateTime());
        return minutesBetween.getMinutes();
    }

    /**
     * Strictly after, so when the current time equals the end time the event is not over.
     */
    private static boolean isEventOver(DateTime today, DateTime eventEndDate) {
        return today.isAfter(eventEndDate);
    }


    /**
     * Compares dates only: formatting and re-parsing cuts today to midnight, so an event ending
     * today is not over and one ending yesterday is; parse failures give false.
     */
    public static boolean isAllDayEventOver(String eventEndDate) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            String currentDate = simpleDateFormat.format(Calendar.getInstance().getTime());
            Date today = simpleDateFormat.parse(currentDate);
            Date endEvent = simpleDateFormat.parse(eventEndDate);
            return (endEvent).compareTo(today) < 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Absolute difference of day-of-year values, ignoring the year; days 10 and 40 give 30, and
     * null for either argument gives 0.
     */
    public static int daysDifferenceInDates(Date firstDate, Date secondDate) {
        int difference = 0;
        if (firstDate == null || secondDate == null) {
            return difference;
        }

        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(firstDate);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(secondDate);

        difference = Math.abs(cal2.get(Calendar.DAY_OF_YEAR) - cal1.get(Calendar.DAY_OF_YEAR));
        return difference;
    }


    /**
     * Minute-precision message formatter. Same-day times show "Just now" for 0 to 2 whole minutes,
     * or else a zero-padded "hh:mm aa" with no prefix. Earlier years get the full date, and other
     * days go to getMessageDate with full weekday names. Null gives "" and unparsable input is
     * returned unchanged.
     */
    public static String formatMessageDateTime(String dateTime) {
        if (dateTime == null) return "";

        Date dDate = null;
        try {
            dDate = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (dDate == null) {
            return dateTime;
        }

        Calendar cDate = Calendar.getInstance();
        cDate.setTime(dDate);
        Calendar today = Calendar.getInstance();

        Calendar yesterdayDate = Calendar.getInstance();
        yesterdayDate.add(Calendar.DATE, -1);


        SimpleDateFormat timeOnly = new SimpleDateFormat("hh:mm aa", Locale.US);
        int dateDifference = Math.abs(cDate.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR));

        if (cDate.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
                cDate.get(Calendar.MONTH) == today.get(Calendar.MONTH) &&
                cDate.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)) {

            long timeDifference = (today.getTimeInMillis() - cDate.getTimeInMillis()) / 60000L;

            if (timeDifference >= 0 && timeDifference <= 2)
                return "Just now";
            return timeOnly.format(dDate);
        } else if (cDate.get(Calendar.YEAR) < today.get(Calendar.YEAR)) {
            SimpleDateFormat fullDate = new SimpleDateFormat("MMM dd, yyyy h:mm aa", Locale.US);
            return fullDate.format(dDate);
        } else {
            return getMessageDate(dateTime, dateDifference);
        }
    }

    /**
     * Date label for direct messages: "Today", "Yesterday", the full date with time for earlier
     * years, otherwise getDateForDM. Null gives "" and unparsable input is returned unchanged.
     */
    public static String formatDMDate(String dateTime) {
        if (dateTime == null) return "";

        Date dDate = null;
        try {
            dDate = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (dDate == null) {
            return dateTime;
        }

        Calendar cDate = Calendar.getInstance();
        cDate.setTime(dDate);
        Calendar today = Calendar.getInstance();

        Calendar yesterdayDate = Calendar.getInstance();
        yesterdayDate.add(Calendar.DATE, -1);

        int dateDifference = Math.abs(cDate.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR));

        if (cDate.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
                cDate.get(Calendar.MONTH) == today.get(Calendar.MONTH) &&
                cDate.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)) {

            return "Today";
        } else if (cDate.get(Calendar.YEAR) == yesterdayDate.get(Calendar.YEAR) &&
                cDate.get(Calendar.MONTH) == yesterdayDate.get(Calendar.MONTH) &&
                cDate.get(Calendar.DAY_OF_MONTH) == yesterdayDate.get(Calendar.DAY_OF_MONTH)) {
            return "Yesterday";
        } else if (cDate.get(Calendar.YEAR) < today.get(Calendar.YEAR)) {
            SimpleDateFormat fullDate = new SimpleDateFormat("MMM dd, yyyy h:mm aa", Locale.US);
            return fullDate.format(dDate);
        } else {
            return getDateForDM(dateTime, dateDifference);
        }
    }

    /**
     * Gives the full weekday name for a day-of-year difference of 2 to 4 and "MMM d" otherwise.
     * These formatters take no explicit locale, so names follow the device language. "Unknown" is
     * returned on failure.
     */
    private static String getDateForDM(String dateTime, int dateDifference) {

        String formatDate = "Unknown";

        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dateFormat.parse(dateTime));
            Date currentDate = calendar.getTime();

            SimpleDateFormat alternativeDate = new SimpleDateFormat("EEEE");
            if (dateDifference > 1 && dateDifference < 5) {
                formatDate = alternativeDate.format(currentDate);
            } else {
                formatDate = new SimpleDateFormat("MMM d").format(currentDate);
            }
        } catch (Exception e) {

        }

        return formatDate;
    }

    /**
     * Rounds up to the next multiple of five: 7 becomes 10, 10 stays 10 and 58 becomes 60. A
     * negative input leaves a negative remainder that matches no case and is returned unchanged.
     */
    public static int getMinutes(int minutes) {
        switch (minutes % 5) {
            case 1:
                minutes += 4;
                break;
            case 2:
                minutes += 3;
                break;
            case 3:
                minutes += 2;
                break;
            case 4:
                minutes += 1;
                break;
        }

        return minutes;
    }

    /**
     * Checks if the given date (as a string) is greater than the current date;
     *
     * @param dateTime The string representing the given time ;
     * @return true, if the given date is greater than the current date; false, otherwise.
     */
    public static boolean isGreaterThanCurrentDate(String dateTime) {
        // A null argument becomes an exception that is caught here, so null gives false instead of
        // throwing; parse failures also give false.
        boolean result = false;
        try {
            if (dateTime == null)
                throw new IllegalArgumentException("The given date must not be null");

            // No locale is given, so this parse uses the device default locale.
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateTime);
            result = isGreaterThanCurrentDate(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Checks if the given date is greater than the current date;
     *
     * @param date The date to check;
     * @return true, if the given date is greater than the current date; false, otherwise.
     */
    public static boolean isGreaterThanCurrentDate(Date date) {
        // Unlike the string overload, null reaches the caller as IllegalArgumentException; a time
        // equal to now returns false.
        if (date == null)
            throw new IllegalArgumentException("The selected date must not be null");

        Date currentTime = Calendar.getInstance().getTime();
        // Checks if the given date is after the current time
        if (date.after(currentTime))
            return true;

        return false;
    }


    /**
     * Returns the current time
     *
     * @return The time in milliseconds, or 0 on failure
     */
    public static long getCurrentTimestamp() {
        try {
            // Milliseconds since the epoch for the current moment.
            return Calendar.getInstance().getTime().getTime();
        } catch (Exception e) {

        }
        return 0;
    }

    /**
     * Current time plus durationHrs hours as "h:mm aa", so 9:15 AM plus 3 gives "12:15 PM"; empty
     * string if anything throws.
     */
    public static String getCurrentTime(int durationHrs) {
        String dateTime = "";
        try {
            SimpleDateFormat simpleDateFormatShort = new SimpleDateFormat("h:mm aa", Locale.US);
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.HOUR_OF_DAY, durationHrs);
            dateTime = simpleDateFormatShort.format(calendar.getTime());
        } catch (Exception e) {

        }
        return dateTime;
    }

    /**
     * Reads a server "yyyy-MM-dd HH:mm:ss" time in the CST6CDT zone and reprints the same instant
     * in the device zone with the same pattern; unparsable input is returned unchanged.
     */
    public static String getLocalDateTime(String serverDateTime) {
        try {
            Calendar calendar = Calendar.getInstance();

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

            sdf.setTimeZone(TimeZone.getTimeZone("CST6CDT"));
            Date parsedDateTime = sdf.parse(serverDateTime);

            calendar.setTime(parsedDateTime);
            // The zone must be switched between parse and format on this single formatter; keeping
            // the first zone for both would print the input time back unchanged.
            sdf.setTimeZone(TimeZone.getDefault());
            return sdf.format(calendar.getTime());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return serverDateTime;
    }

    /**
     * timestamp is in seconds and 0 gives "". Times on the current device day show "h:mm aa", and
     * any other day shows "MM/dd" with no year.
     */
    public static String formatTimeOrDate(long timestamp) {
        if (timestamp == 0)
            return "";
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp * 1000L);
        Date date = cal.getTime();

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // The format and re-parse keep whole seconds only.
        String toDate = dateFormat.format(date);
        Date cDate = null;
        try {
            cDate = dateFormat.parse(toDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The calendar called today is set to the timestamp; newToday is the current moment it is
        // compared against.
        Calendar today = Calendar.getInstance();
        today.setTime(cDate);
        Calendar newToday = Calendar.getInstance();

        Calendar yesterdayDate = Calendar.getInstance();
        yesterdayDate.add(Calendar.DATE, -1);

        int dateDifference = Math.abs(today.get(Calendar.DAY_OF_YEAR) - newToday.get(Calendar.DAY_OF_YEAR));
        if (today.get(Calendar.YEAR) == newToday.get(Calendar.YEAR) &&
                today.get(Calendar.MONTH) == newToday.get(Calendar.MONTH) &&
                today.get(Calendar.DAY_OF_MONTH) == newToday.get(Calendar.DAY_OF_MONTH)) {
            SimpleDateFormat fullDate = new SimpleDateFormat("h:mm aa", Locale.US);
            return fullDate.format(cDate);
        } else {
            SimpleDateFormat fullDate = new SimpleDateFormat("MM/dd");
            return fullDate.format(cDate);
        }
    }

    /**
     * Converts "yyyy-MM-dd HH:mm:ss" to "yyyy-MM-dd'T'HH:mm:ss" followed by the device zone offset
     * as the Z pattern prints it; unparsable input is returned as given.
     */
    public static String formatCalendarDateTime(String dateTime) {
        try {
            SimpleDateFormat calendarDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            Date date = calendarDateFormat.parse(dateTime);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
            return format.format(date);
        } catch (Exception x) {
            x.printStackTrace();
        }

        return dateTime;
    }
}
