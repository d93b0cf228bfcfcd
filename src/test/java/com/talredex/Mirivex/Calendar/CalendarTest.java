/*
 * Tests the calendar screens and the calendar feed parser under Robolectric against stub community
 * feeds. The screen tests cover the paged list and text search, adding an event from its details
 * to the device calendar only once, the today and month tabs, opening on today with accessibility
 * on, narrowing by category, and district schools choosing the events. DeviceCalendar is an
 * in-memory content provider registered under the CalendarContract authority, so the app's
 * look-ups and inserts land in a list the test can inspect. The parser test sets the default time
 * zone and restores it afterwards. standardApp clears the static district flags after each test.
 */
package com.talredex.Mirivex.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Calendar.Activity.CalendarCategories;
import com.talredex.Mirivex.Calendar.Activity.CalendarDetails;
import com.talredex.Mirivex.Calendar.Activity.EventCalanderListActivity;
import com.talredex.Mirivex.Calendar.Model.Event;
import com.talredex.Mirivex.Calendar.Parser.CalendarFeedParser;
import com.talredex.Mirivex.CampusScreens;
import com.talredex.Mirivex.District.Activity.SchoolDataReader;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.TestApp;
import com.talredex.Mirivex.UI.MainScreensTest;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.stream.IntStream;

import javax.xml.parsers.SAXParserFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import stubserver.CommunityFeeds;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
    private static final int LIST = R.id.lazyevents_calendarevent_list;

    /** The device's calendar, whose one calendar is number 3: keeps the events put in it and finds them by title (and start). */
    public static class DeviceCalendar extends ContentProvider {
        /**
         * The one id returned by any Calendars query, which the test then expects to find as the
         * CALENDAR_ID of an inserted event.
         */
        public static final long CALENDAR = 3;
        /**
         * Every ContentValues passed to insert, in call order; delete and update change nothing,
         * so the list only grows.
         */
        public final List<ContentValues> events = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // With a null projection the cursor gets a single TITLE column, so addRow below always
            // has at least one column to fill.
            MatrixCursor found = new MatrixCursor(projection != null ? projection : new String[]{CalendarContract.Events.TITLE});
            if (uri.equals(CalendarContract.Calendars.CONTENT_URI)) {
                // The row holds one value, so this assumes a one-column projection, since
                // MatrixCursor.addRow rejects a row whose length differs from the column count.
                found.addRow(new Object[]{CALENDAR});
                return found;
            }
            for (ContentValues event : events) {
                // Any other URI is treated as an event search: args[1] must equal the title and,
                // when a third argument is given, args[2] must equal DTSTART as a string; args[0]
                // is not checked. For example, {x, "Finals Study Hall"} matches by title alone.
                if (event.getAsString(CalendarContract.Events.TITLE).equals(args[1])
                        && (args.length < 3 || event.getAsString(CalendarContract.Events.DTSTART).equals(args[2]))) {
                    // Matched rows carry only nulls, so their number is the only thing the result
                    // tells the caller.
                    found.addRow(new Object[found.getColumnCount()]);
                }
            }
            return found;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            events.add(values);
            // The returned URI ends in the event's 1-based position, so the first insert gives
            // ".../1".
            return Uri.withAppendedPath(uri, String.valueOf(events.size()));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Nothing is ever removed, so an added event stays visible to later look-ups in the
            // same test.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @After
    public void standardApp() {
        CommunityFeeds.district = false;
        ApplicationController.isDistrictApp = false;
        ApplicationController.isSchoolsSaved = false;
        ApplicationController.isEventDistrict = false;
    }

    @Test
    public void eventsListedPageByPageAndSearchedByText() {
        Activity calendar = TestApp.open(3);
        TestApp.waitFor(() -> TestApp.texts(calendar).contains("Finals Study Hall"));
        // the 26th event on, as the list scrolls to its end, until no page is left to load
        ListView list = calendar.findViewById(LIST);
        TestApp.waitFor(() -> TestApp.texts(calendar).contains("Alumni Golf Outing")
                && list.getAdapter().getItem(list.getAdapter().getCount() - 1) != null);

        // Opens the search box, enters the term and runs the search, then waits for an event that
        // does not match to drop out before reading the list.
        calendar.findViewById(R.id.calendarevent_searchevents).performClick();
        ((EditText) calendar.findViewById(R.id.lazyevents_calendarevent_searchText)).setText("concert");
        calendar.findViewById(R.id.lazyevents_calendarevent_searchicon).performClick();
        TestApp.waitFor(() -> !TestApp.texts(calendar).contains("Finals Study Hall"));
        String shown = TestApp.texts(calendar);
        assertTrue(shown, shown.contains("Spring Choir Concert") && shown.contains("Orchestra Finale"));
        assertFalse(shown, shown.contains("Alumni Golf Outing"));
    }

    @Test
    public void eventDetailsAddTheEventToTheDeviceCalendarOnce() {
        // The provider is registered and calendar permissions are granted before the screen opens,
        // so the add-event path can reach DeviceCalendar through the application's permission
        // checks.
        DeviceCalendar device = Robolectric.setupContentProvider(DeviceCalendar.class, CalendarContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.READ_CALENDAR);
        Activity calendar = TestApp.open(3);
        TestApp.waitFor(() -> TestApp.texts(calendar).contains("Finals Study Hall"));
        CampusScreens.tap(calendar, LIST, "Finals Study Hall");
        // peek leaves the intent queued for TestApp.next below, and a copy is kept to open the
        // same details a second time.
        Intent request = shadowOf(calendar).peekNextStartedActivity();
        Activity details = TestApp.next(calendar);
        assertEquals(CalendarDetails.class, details.getClass());
        String shown = TestApp.texts(details);
        assertTrue(shown, shown.contains("Hale Library, Room 210") && shown.contains("Quiet study space with tutors on hand."));

        details.findViewById(R.id.lazyevents_calendareventdetails_addevent).performClick();
        assertEquals("Event Added!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, device.events.size());
        assertEquals("Finals Study Hall", device.events.get(0).getAsString(CalendarContract.Events.TITLE));
        assertEquals(DeviceCalendar.CALENDAR, (long) device.events.get(0).getAsLong(CalendarContract.Events.CALENDAR_ID));
        assertEquals("Hale Library, Room 210", device.events.get(0).getAsString(CalendarContract.Events.EVENT_LOCATION));
        // it ends at 2:00 PM on its day
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(device.events.get(0).getAsLong(CalendarContract.Events.DTSTART));
        // The expected end is the start's own date at 14:00:00.000 in the default zone; for
        // example, a 09:00 start gives an end five hours later on the same day.
        end.set(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH), 14, 0, 0);
        end.set(Calendar.MILLISECOND, 0);
        assertEquals(end.getTimeInMillis(), (long) device.events.get(0).getAsLong(CalendarContract.Events.DTEND));

        // A second details screen for the same event asks DeviceCalendar by title and start, finds
        // the first insert, and so must not add another row.
        Activity again = TestApp.start(request);
        again.findViewById(R.id.lazyevents_calendareventdetails_afteraddevent).performClick();
        assertEquals("This schedule was already in your calendar.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, device.events.size());
    }

    @Test
    public void todayAndMonthTabsShowTheDaysWithEvents() {
        Activity calendar = TestApp.open(3);
        calendar.findViewById(R.id.calendarevent_todayEvents).performClick();
        TestApp.waitFor(() -> TestApp.texts(calendar).contains("Finals Study Hall"));
        String shown = TestApp.texts(calendar);
        assertTrue(shown, shown.contains("Women's Soccer"));
        assertFalse(shown, shown.contains("Spring Choir Concert"));
        // an event added from today's tab leaves the others still to add
        Robolectric.setupContentProvider(DeviceCalendar.class, CalendarContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.READ_CALENDAR);
        CampusScreens.tap(calendar, R.id.lazyevents_todayevents_list, "Finals Study Hall");
        TestApp.next(calendar).findViewById(R.id.lazyevents_calendareventdetails_addevent).performClick();
        CampusScreens.tap(calendar, R.id.lazyevents_todayevents_list, "Women's Soccer");
        // Adding one event must leave the add button still showing for a different event.
        assertTrue(TestApp.next(calendar).findViewById(R.id.lazyevents_calendareventdetails_addevent).isShown());

        calendar.findViewById(R.id.calendarevent_monthEvents).performClick();
        RecyclerView month = calendar.findViewById(R.id.lazyevents_monthevents_monthGrid);
        TestApp.waitFor(() -> month.getAdapter() != null);
        LocalDate today = LocalDate.now();
        // The days with events, counted as offsets from today: every day from 0 to 23 plus the odd
        // days 25 to 33, kept only while they fall in the current month. For example, if today is
        // the 20th of a 30-day month, offsets 0 to 10 stay in the month and none of the later ones
        // do, so 11 cells are expected.
        long eventDays = IntStream.concat(IntStream.rangeClosed(0, 23), IntStream.of(25, 27, 29, 31, 33))
                .filter(n -> today.plusDays(n).getMonth() == today.getMonth()).count();
        int marked = 0;
        // Only the grid's laid-out children are checked; a cell counts as marked when its
        // background was created from either of the two drawables.
        for (int i = 0; i < month.getChildCount(); i++) {
            View cell = month.getChildAt(i).findViewById(R.id.calendar_btn_cell);
            int background = shadowOf(cell.getBackground()).getCreatedFromResId();
            marked += background == R.drawable.cell_bg1 || background == R.drawable.current_day1 ? 1 : 0;
        }
        assertEquals(eventDays, marked);
        // The list text is still expected to show the event after switching to the month tab.
        TestApp.waitFor(() -> TestApp.texts(calendar).contains("Finals Study Hall"));
    }

    @Test
    public void withAccessibilityOnItOpensOnTodaysEvents() {
        // Accessibility is turned on before the screen opens, and the list is then expected to
        // start on today's events, so a later event is absent.
        MainScreensTest.useSystemAccessibility();
        Activity calendar = TestApp.open(3);
        TestApp.waitFor(() -> TestApp.texts(calendar).contains("Finals Study Hall"));
        assertFalse(TestApp.texts(calendar).contains("Spring Choir Concert"));
    }

    @Test
    public void aChosenCategoryNarrowsTheList() {
        Activity calendar = TestApp.open(3);
        TestApp.waitFor(() -> TestApp.texts(calendar).contains("Finals Study Hall"));
        calendar.findViewById(R.id.common_event_categories).performClick();
        // The intent is consumed and the categories screen started by hand so that
        // CampusScreens.back can deliver its result with the same request.
        Intent request = shadowOf(calendar).getNextStartedActivity();
        Activity categories = TestApp.start(request);
        assertEquals(CalendarCategories.class, categories.getClass());
        CampusScreens.tap(categories, R.id.common_baseretreivelistactivity_list, "Athletics");
        CampusScreens.back(calendar, request, categories);
        TestApp.waitFor(() -> !TestApp.texts(calendar).contains("Finals Study Hall"));
        String shown = TestApp.texts(calendar);
        assertTrue(shown, shown.contains("Women's Soccer") && shown.contains("Baseball vs. Harlan"));
        assertFalse(shown, shown.contains("Spring Choir Concert"));
    }

    @Test
    public void districtSchoolsDecideTheEventsShown() {
        CampusScreens.districtWithNorthHigh();

        Activity calendar = TestApp.open(3);
        TestApp.waitFor(() -> TestApp.texts(calendar).contains("Finals Study Hall"));
        assertFalse(TestApp.texts(calendar).contains("Spring Choir Concert"));

        CampusScreens.tap(calendar, "Schools");
        Activity schools = TestApp.next(calendar);
        assertEquals(EventCalanderListActivity.class, schools.getClass());
        TestApp.waitFor(() -> TestApp.texts(schools).contains("Straxis South High School"));
        CampusScreens.tap(schools, R.id.common_baseretreivelistactivity_list, "Straxis South High School");
        // Waits until the tapped school's name comes before the Add More entry in the screen's
        // text.
        TestApp.waitFor(() -> TestApp.texts(schools).indexOf("South High") < TestApp.texts(schools).indexOf("Add More"));
        // Also waits for the school's categories to be written to the cache before leaving the
        // screen.
        TestApp.waitFor(() -> !SchoolDataReader.readCategoryfromCache(schools, "3", "12", "0").isEmpty());
        schools.onBackPressed();
        // Going back from the schools list starts a new calendar screen, which should then hold
        // events from both schools.
        Activity both = TestApp.next(schools);
        TestApp.waitFor(() -> TestApp.texts(both).contains("Spring Choir Concert"));
        assertTrue(TestApp.texts(both).contains("Finals Study Hall"));
    }

    /**
     * Runs a SAX parse of the string with the parser as its content handler, so a test can read
     * the parser's results afterwards.
     */
    private static void parse(String xml, CalendarFeedParser parser) throws Exception {
        XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        reader.setContentHandler(parser);
        reader.parse(new InputSource(new StringReader(xml)));
    }

    @Test
    public void feedTimesAreReadInTheDeviceTimeZone() throws Exception {
        // The default zone is saved and put back in the finally block, because TimeZone.setDefault
        // would otherwise affect every later test in the JVM.
        TimeZone before = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("America/Chicago"));
            CalendarFeedParser parser = new CalendarFeedParser();
            // The first event starts at 23:30 at offset -04:00, which is 03:30 UTC the next day
            // and 22:30 in Chicago, where May is at -05:00. So its date stays on the source day,
            // its time reads 10:30 PM, and its UTC time keeps the -04:00 offset. The end value is
            // not in the usual form, and its time is expected back as written.
            parse("<CALENDAR><METADATA><RECORDCOUNT>2</RECORDCOUNT><MINDATE>2025-05-01T00:00:00</MINDATE>"
                    + "<MAXDATE>2025-05-02T00:00:00</MAXDATE><SHOWTIME>true</SHOWTIME></METADATA>"
                    + "<EVENT><TITLE>Late lecture</TITLE><EVENTDATE>2025-05-01T23:30:00-0400</EVENTDATE>"
                    + "<EVENTENDDATE>2025-05-02T1:00 am</EVENTENDDATE><ALLDAY>0</ALLDAY><CATEGORYID>7</CATEGORYID></EVENT>"
                    + "<EVENT><TITLE>Field day</TITLE><EVENTDATE>2025-05-02T09:00:00-0500</EVENTDATE><ALLDAY>1</ALLDAY></EVENT>"
                    + "</CALENDAR>", parser);
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Event late = parser.getData().get(0);
            assertEquals("2025-05-01", day.format(late.getDate()));
            assertEquals("10:30 PM", late.getEventTime());
            assertEquals("2025-05-01T23:30:00.000-04:00", late.getUTCTime());
            assertEquals("2025-05-02", day.format(late.getEndDate()));
            assertEquals("1:00 am", late.getEventendTime());
            assertEquals("7", late.getCategoryId());
            Event fieldDay = parser.getData().get(1);
            // 09:00 at -05:00 is the same instant as 09:00 in Chicago, so this time is shown
            // unchanged.
            assertEquals("09:00 AM", fieldDay.getEventTime());
            assertEquals("1", fieldDay.getAllday());
            assertEquals("2025-05-02", day.format(parser.getMetaData().getMaxDate()));
            assertTrue(parser.getMetaData().isShowTime());

            // In UTC the same 23:30 at -04:00 instant falls at 03:30 on the next day, which the
            // two asserts below check.
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
            CalendarFeedParser utc = new CalendarFeedParser();
            parse("<CALENDAR><EVENT><TITLE>Late lecture</TITLE><EVENTDATE>2025-05-01T23:30:00-0400</EVENTDATE>"
                    + "</EVENT></CALENDAR>", utc);
            assertEquals("2025-05-02", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(utc.getData().get(0).getDate()));
            assertEquals("03:30 AM", utc.getData().get(0).getEventTime());
        } finally {
            TimeZone.setDefault(before);
        }
    }
}
