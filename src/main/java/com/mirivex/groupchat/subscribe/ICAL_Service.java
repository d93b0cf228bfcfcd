/*
 * For each stored group id it requests the iCal feed, passing the group id and the device time
 * zone. It unfolds the text, turns each VEVENT block into a GroupEvents.Event and saves the events
 * that are new or were imported before. Saved events are then copied to the device calendar unless
 * one with the same title, start and all-day flag is already there. A failure for one group is
 * logged and the loop moves on to the next.
 */
package com.mirivex.groupchat.subscribe;

import android.app.IntentService;
import android.content.Intent;

import com.mirivex.groupchat.mvp.data.GroupEvents;
import com.mirivex.groupchat.mvp.database.GroupDB;
import com.mirivex.groupchat.utilities.CalendarUtils;
import com.mirivex.groupchat.utilities.Constants;
import com.mirivex.groupchat.utilities.NetworkUtils;
import com.talredex.Mirivex.FeedDownloader.BasicNameValuePair;
import com.talredex.Mirivex.FeedDownloader.NameValuePair;
import com.talredex.Mirivex.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import timber.log.Timber;

/**
 * Refreshes the subscribed group calendars (prefs "ical_prefs": "ical_<gid>" = gid), started by the
 * subscription and every 6 hours by an alarm: fetches each group's iCal feed, stores its VEVENTs as the
 * group's events and adds the new ones to the device calendar.
 */
public class ICAL_Service extends IntentService {

    public ICAL_Service() {
        // The name is given to the IntentService worker thread, which handles intents one at a
        // time.
        super("ICAL_Service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Only the values are used, each cast to String as a group id; a value that is not a
        // string throws inside the try and only that group is skipped.
        for (Object gid : getSharedPreferences("ical_prefs", MODE_PRIVATE).getAll().values()) {
            try {
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("gid", (String) gid));
                params.add(new BasicNameValuePair("tz", TimeZone.getDefault().getID()));
                HttpURLConnection connection = (HttpURLConnection) new URL(
                        Constants.buildFeedUrl(this, R.string.calendarical_feed, params)).openConnection();
                String calendar = NetworkUtils.readBody(connection);
                connection.disconnect();
                importEvents((String) gid, calendar);
            } catch (Exception e) {
                Timber.e(e, "iCal refresh of group %s failed", gid);
            }
        }
    }

    private void importEvents(String gid, String calendar) throws ParseException {
        GroupDB db = GroupDB.getInstance();
        // events the group already has, by id and by iCal UID
        Map<String, GroupEvents.Event> known = new HashMap<>();
        // Each known event is indexed under its id and, when present, its iCal UID, so a parsed
        // event whose id is a UID matches either one.
        for (GroupEvents.Event event : db.getEvents(gid)) {
            known.put(event.getEventId(), event);
            if (event.getIcalUID() != null)
                known.put(event.getIcalUID(), event);
        }
        List<GroupEvents.Event> events = new ArrayList<>();
        Map<String, String[]> properties = null;
        int nested = 0;
        // CRLF is first turned into LF so the unfolding works: a break followed by a space or tab
        // joins the next line to the previous one, so "SUMMARY:Te\n am" becomes "SUMMARY:Team".
        for (String line : calendar.replace("\r\n", "\n").replace("\n ", "").replace("\n\t", "").split("\n")) {
            if (line.equals("BEGIN:VEVENT")) {
                properties = new HashMap<>();
                nested = 0;
            } else if (line.equals("END:VEVENT") && properties != null) {
                GroupEvents.Event event = toEvent(gid, properties);
                // If the UID matches a server event only through its UID key, that event's own id
                // differs and the parsed event is skipped; if it matches an event stored under
                // that id with IsIcalEvent "1", it is added again as an update.
                GroupEvents.Event old = known.get(event.getEventId());
                // a server event is never replaced; an event imported before is updated
                if (old == null || (event.getEventId().equals(old.getEventId()) && "1".equals(old.getIsIcalEvent())))
                    events.add(event);
                properties = null;
            } else if (properties != null && line.startsWith("BEGIN:")) {
                // Nested components such as VALARM raise the depth, and properties are only
                // recorded at depth 0, so an alarm's DESCRIPTION cannot overwrite the event's.
                nested++;
            } else if (properties != null && line.startsWith("END:")) {
                nested--;
            } else if (properties != null && nested == 0 && line.indexOf(':') > 0) {
                // The name ends at the first colon. Text before the first semicolon is the
                // property name and the rest is its parameters, stored as {parameters, value}, so
                // "DTSTART;TZID=Europe/Paris:..." gives key DTSTART with parameters
                // "TZID=Europe/Paris". A repeated property keeps only its last value.
                String name = line.substring(0, line.indexOf(':'));
                String[] nameAndParams = name.split(";", 2);
                properties.put(nameAndParams[0].toUpperCase(Locale.US),
                        new String[]{nameAndParams.length > 1 ? nameAndParams[1] : "", line.substring(name.length() + 1)});
            }
        }
        // All accepted events are saved before the calendar check, including any the device
        // calendar already has.
        db.addEvents(events);
        for (GroupEvents.Event event : events) {
            if (!CalendarUtils.isEventInCalendar(this, false, event.getTitle(), event.getDisplayEventTime(),
                    "1".equals(event.getIsAllDay())))
                CalendarUtils.addEventToCalendar(this, event);
        }
    }

    private static GroupEvents.Event toEvent(String gid, Map<String, String[]> properties) throws ParseException {
        String[] start = properties.get("DTSTART");
        // Without DTEND the event ends when it starts.
        String[] end = properties.containsKey("DTEND") ? properties.get("DTEND") : start;
        // An 8-character value is the bare DATE form, which marks an all-day event.
        boolean allDay = start[1].length() == 8;
        Date startDate = parseDate(start), endDate = parseDate(end);
        SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        GroupEvents.Event event = new GroupEvents.Event();
        // Without a UID the id is the raw start value followed by the summary, so the same event
        // gets the same id on every refresh.
        String uid = properties.containsKey("UID") ? properties.get("UID")[1] : start[1] + text(properties, "SUMMARY");
        event.setEventId(uid);
        event.setIcalUID(uid);
        event.setIsIcalEvent("1");
        event.setGroupId(gid);
        event.setTitle(text(properties, "SUMMARY"));
        event.setEventDetails(text(properties, "DESCRIPTION"));
        event.setLocation(text(properties, "LOCATION"));
        event.setIsAllDay(allDay ? "1" : "0");
        // This format uses the device's default zone, so UTC and TZID times are stored converted
        // to local time.
        event.setEventTime(local.format(startDate));
        event.setEventEndTime(local.format(endDate));
        event.setDisplayEventTime(local.format(startDate));
        event.setDisplayEventEndTime(local.format(endDate));
        event.setTimeZone(TimeZone.getDefault().getID());
        event.setEventTimeStamp(startDate.getTime() / 1000);
        event.setInactive("0");
        return event;
    }

    /** DATE (yyyyMMdd, local day), UTC date-time (…Z), or date-time in its TZID (default: local). */
    private static Date parseDate(String[] property) throws ParseException {
        String value = property[1];
        if (value.length() == 8)
            return new SimpleDateFormat("yyyyMMdd", Locale.US).parse(value);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US);
        if (value.endsWith("Z")) {
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The trailing Z is stripped so the pattern matches, and the UTC zone keeps its
            // meaning.
            value = value.substring(0, value.length() - 1);
        } else if (property[0].startsWith("TZID=")) {
            // Takes the zone id after "TZID=" up to any further parameter; TimeZone.getTimeZone
            // falls back to GMT for an id it does not know.
            format.setTimeZone(TimeZone.getTimeZone(property[0].substring(5).split(";")[0]));
        }
        return format.parse(value);
    }

    private static String text(Map<String, String[]> properties, String name) {
        String[] property = properties.get(name);
        // A missing property gives an empty string; the iCal escapes for newline, comma, semicolon
        // and backslash are turned back into those characters.
        return property == null ? "" : property[1].replace("\\n", "\n").replace("\\N", "\n")
                .replace("\\,", ",").replace("\\;", ";").replace("\\\\", "\\");
    }
}
