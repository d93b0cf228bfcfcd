/*
 * Robolectric tests of the athletics screens. Four tests walk the UI from the landing screen,
 * tapping through the sports list, campus chooser, a sport's news, schedule, roster and photos,
 * the headlines, the full schedule and directions, and check the shown text, started intents,
 * dialogs and calendar inserts. One test starts the game screen directly, as a notification would.
 * The last parses a two-game schedule feed with SAX and checks the dates and times read from it.
 * Every test runs with the default time zone pinned to Chicago and restored afterwards, because
 * game times are shown in the default zone.
 */
package com.talredex.Mirivex.XAthletics;

import static com.talredex.Mirivex.TestApp.open;
import static com.talredex.Mirivex.MainScreenModules.tap;
import static com.talredex.Mirivex.MainScreenModules.tapItem;
import static com.talredex.Mirivex.MainScreenModules.tapThrough;
import static com.talredex.Mirivex.MainScreenModules.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.CalendarContract;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.SAXParserFactory;

import com.talredex.Mirivex.Calendar.CalendarTest;
import com.talredex.Mirivex.Common.Activity.NewsDetails;
import com.talredex.Mirivex.TestApp;
import com.talredex.Mirivex.Utils.Utils;
import com.talredex.Mirivex.XAthletics.Activity.Athletics;
import com.talredex.Mirivex.XAthletics.Activity.AthleticsCampusChooser;
import com.talredex.Mirivex.XAthletics.Activity.ScheduleEvent;
import com.talredex.Mirivex.XAthletics.Model.Game;
import com.talredex.Mirivex.XAthletics.Nuo.Activity.AthleticsLanding;
import com.talredex.Mirivex.XAthletics.Nuo.Activity.SportsNews;
import com.talredex.Mirivex.XAthletics.Nuo.Activity.SportsRoster;
import com.talredex.Mirivex.XAthletics.Nuo.Activity.SportsSchedule;
import com.talredex.Mirivex.XAthletics.Parser.ScheduleParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.xml.sax.InputSource;

@RunWith(RobolectricTestRunner.class)
public class AthleticsTest {
    /**
     * Captured when the test instance is built, before campusTime changes the default, so
     * restoreTime can put back whatever zone the JVM had and later test classes are not left in
     * Chicago time.
     */
    private final TimeZone zone = TimeZone.getDefault();

    /** Game times are shown in the device's time zone: the campus's own here. */
    @Before
    public void campusTime() {
        // Pinned so the expected strings hold on any machine: a feed time of 18:30 -0500 on 20 Mar
        // 2026 is 06:30 PM in Chicago, where daylight time (UTC-5) has already begun, but would
        // read differently under another default zone.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Chicago"));
    }

    @After
    public void restoreTime() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void sportsListChoosesACampus() {
        AthleticsLanding landing = open(2);
        Athletics sports = tapThrough(landing, "Sports");
        waitForText(sports, "Cross Country");
        assertTrue(TestApp.texts(sports).contains("Men's Basketball"));

        AthleticsCampusChooser chooser = tapThrough(sports, "Campuses");
        tap(chooser, "Lakeside Campus");
        assertTrue(chooser.isFinishing());
        // Robolectric does not hand a finished activity's result back to its caller, so the
        // chooser's intent and result code are delivered to the sports list by hand; the data
        // argument is null, so the list has to reload without extras from this result.
        shadowOf(sports).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(), null);
        // The list reloads asynchronously, so the test waits until Rowing has appeared and Men's
        // Basketball has dropped out, and does not check a half-updated list.
        TestApp.waitFor(() -> TestApp.texts(sports).contains("Rowing") && !TestApp.texts(sports).contains("Men's Basketball"));
        // Cross Country was listed before the switch as well, so it has to survive the change of
        // campus.
        assertTrue(TestApp.texts(sports).contains("Cross Country"));
    }

    @Test
    public void aSportShowsItsNewsScheduleRosterAndPhotos() {
        Athletics sports = tapThrough(open(2), "Sports");
        SportsNews news = tapThrough(sports, "Men's Basketball");
        waitForText(news, "Straxis Stags edge Harrow State 78-74");
        String shown = TestApp.texts(news);
        assertTrue(shown, shown.contains("Basketball season tickets on sale"));
        // The sport's news is filtered: the soccer story, which the headlines screen does show,
        // must not appear here.
        assertFalse(shown, shown.contains("Soccer opens spring play"));
        NewsDetails story = tapThrough(news, "Straxis Stags edge Harrow State 78-74");
        // Only the "Des" extra of the story's intent is checked here, not any rendered text.
        assertTrue(story.getIntent().getStringExtra("Des").startsWith("Senior guard Milo Varga scored 24 points"));

        SportsSchedule schedule = tapThrough(news, "Schedule");
        waitForText(schedule, "Harrow State");
        shown = TestApp.texts(schedule);
        // The date is in the "Mar 14, 2026" style, 78 matches the score in the story headline, and
        // TBA is a time override shown in place of a clock time.
        assertTrue(shown, shown.contains("Mar 14, 2026") && shown.contains("78") && shown.contains("TBA"));
        assertFalse(shown, shown.contains("Lakeside Regatta"));
        // subscribed, the games go into the device's own calendar
        CalendarTest.DeviceCalendar device = Robolectric.setupContentProvider(CalendarTest.DeviceCalendar.class, CalendarContract.AUTHORITY);
        tap(schedule, "Subscribe");
        // Subscribing first asks for confirmation; pressing the positive button of the newest
        // dialog accepts it, and idle runs the queued work that writes the events.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        // The first inserted event joins sport and opponent with "vs" as its title and must carry
        // DeviceCalendar.CALENDAR as its calendar id.
        assertEquals("Men's Basketball vs Harrow State", device.events.get(0).getAsString(CalendarContract.Events.TITLE));
        assertEquals(CalendarTest.DeviceCalendar.CALENDAR, (long) device.events.get(0).getAsLong(CalendarContract.Events.CALENDAR_ID));

        SportsRoster roster = tapThrough(schedule, "Roster");
        Activity player = tapThrough(roster, "Milo Varga");
        shown = TestApp.texts(player);
        assertTrue(shown, shown.contains("Guard") && shown.contains("Senior guard from Tessly, team captain."));

        // Index 1 opens the second photo, so the slide counter reads 2/2 when the sport has two
        // photos.
        Activity slide = tapItem(tapThrough(roster, "Photos"), 1);
        assertTrue(TestApp.texts(slide).contains("2/2"));
    }

    @Test
    public void landingOpensHeadlinesFullScheduleAndDirections() {
        AthleticsLanding landing = open(2);
        Activity headlines = tapThrough(landing, "Headlines");
        waitForText(headlines, "Rowing eight wins the Lakeside Regatta");
        assertTrue(TestApp.texts(headlines).contains("Soccer opens spring play with a shutout"));

        SportsSchedule all = tapThrough(landing, "Full Schedule");
        waitForText(all, "Orvin Invitational");
        Activity game = tapThrough(all, "Harrow State");
        String shown = TestApp.texts(game);
        assertTrue(shown, shown.contains("Men's Basketball vs Harrow State") && shown.contains("Corran Arena"));

        Activity directions = tapThrough(landing, "Directions");
        waitForText(directions, "Pell College");
        tap(directions, "Pell College");
        // Choosing a place asks for confirmation first; once it is accepted, the screen must start
        // an ACTION_VIEW intent with a geo URI of the place's coordinates and its name as the
        // query.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        Intent map = shadowOf(directions).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("geo:41.3310,-87.9021?q=Pell College", map.getData().toString());
    }

    @Test
    public void aGameNotificationOpensThatGame() {
        // This test starts the game screen directly rather than through open, so it starts the
        // servers itself.
        TestApp.startServers();
        // The extras give the title-bar name and one game's guid, and the screen must show only
        // that game and not the basketball game against Harrow State.
        ScheduleEvent schedule = TestApp.start(new Intent(RuntimeEnvironment.getApplication(), ScheduleEvent.class)
                .putExtra("TitleBarName", "Women's Soccer").putExtra("guid", "game-1201"));
        waitForText(schedule, "Pell College");
        String shown = TestApp.texts(schedule);
        // Date and time are shown in the pinned Chicago zone.
        assertTrue(shown, shown.contains("Mar 15, 2026") && shown.contains("01:00 PM"));
        assertFalse(shown, shown.contains("Harrow State"));
    }

    @Test
    public void gameTimesAreReadFromTheFeedDate() throws Exception {
        ScheduleParser parser = new ScheduleParser();
        // Parsing runs straight through SAX with no screen involved, so only ScheduleParser's
        // reading of category and eventtime is exercised; the second game pairs a TBA override
        // with a midnight time.
        SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader("<SCHEDULE><game>"
                + "<category sportid=\"11\">Basketball</category><eventtime timeoverride=\"\">Fri, 20 Mar 2026 18:30:00 -0500"
                + "</eventtime></game><game><category sportid=\"11\">Basketball</category><eventtime timeoverride=\"TBA\">"
                + "Sat, 04 Apr 2026 00:00:00 -0500</eventtime></game></SCHEDULE>")), parser);
        Game evening = parser.getSchedule().getGames().get(0), open = parser.getSchedule().getGames().get(1);

        // SimpleDateFormat formats in the pinned default zone, so 18:30 -0500 on 20 March stays on
        // the 20th.
        assertEquals("2026-03-20", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(evening.getDate()));
        assertEquals("Mar 20, 2026", Utils.getAthleticsScheduleDate(evening.getEventTime()));
        assertEquals("06:30 PM", Utils.getNewsTimeZoneTime(evening.getEventTime()));
        // 00:00 -0500 on 4 April is midnight Chicago daylight time, so the date stays the 4th; in
        // a zone west of Chicago it would fall on 3 April.
        assertEquals("2026-04-04", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(open.getDate()));
        // The override is kept as given, next to a date that is still parsed.
        assertEquals("TBA", open.getTimeOverride());
        assertEquals("Basketball", open.getCategory().getName());
    }
}
