/*
 * Robolectric tests of the faith-service module (id 35), each starting from its landing list.
 * landing() taps the module on the main screen and waits for the rows to load. open() taps a
 * landing row by its title and returns whatever screen that tap starts, cast to the type the
 * caller expects. tapRow() clicks a row of a list screen once enough rows exist. Audio tests first
 * register a fake duration with ShadowMediaPlayer for the stub server's mp3 file, so the player
 * can prepare and report a length.
 */
package com.talredex.Mirivex.FaithService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talredex.Mirivex.Config.Model.Module;
import com.talredex.Mirivex.FaithService.Activity.FaithBible;
import com.talredex.Mirivex.FaithService.Activity.FaithServiceLanding;
import com.talredex.Mirivex.FaithService.Activity.SaintDetails;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.TestApp;
import com.talredex.Mirivex.UI.UIActivity;
import com.talredex.Mirivex.WebView.Activity.URLWebViewAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class FaithServiceTest {

    static FaithServiceLanding landing() {
        UIActivity main = (UIActivity) TestApp.launch();
        // The loop has no break, so every module with id 35 in the sorted list gets clicked.
        for (Module module : main.getSortedModules()) {
            if (module.getId() == 35) {
                main.onItemClick(module);
            }
        }
        FaithServiceLanding landing = TestApp.next(main);
        // "Religious Books" is one of the landing rows, so its text being present means the row
        // list has been filled.
        TestApp.waitFor(() -> TestApp.texts(landing).contains("Religious Books"));
        return landing;
    }

    /** Opens the landing's row with this title. */
    static <T extends Activity> T open(String title) {
        FaithServiceLanding landing = landing();
        ViewGroup rows = landing.findViewById(R.id.faithservice_landing_listlayout);
        // Rows are matched by their exact title text and the loop does not stop at the first
        // match; the returned screen is whatever the tap started.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = rows.getChildAt(i).findViewById(R.id.ui_curvedlist_title);
            if (text.getText().toString().equals(title)) {
                rows.getChildAt(i).performClick();
            }
        }
        return TestApp.next(landing);
    }

    static void tapRow(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.common_baseretreivelistactivity_list);
        // Waits until the adapter exists and has more than position rows, so that getView below is
        // not asked for a row that has not arrived yet.
        TestApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        // A real row view is built with getView and passed to the click, because the item listener
        // may read that view.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void prayersListOpensThePrayerText() {
        Activity prayers = open("Prayers");
        tapRow(prayers, 1);
        Activity details = TestApp.next(prayers);
        // Delivers the window-focus callback by hand before the prayer text is read from the
        // details screen.
        details.onWindowFocusChanged(true);
        String shown = TestApp.texts(details);
        assertTrue(shown, shown.contains("Prayer Before Exams"));
        assertTrue(shown, shown.contains("Grant me a clear mind"));
    }

    @Test
    public void theSaintOfTheDayPlaysItsAudioAndMoreListsTheSaints() {
        // Registers a 95000 ms length for this URL; 95000 ms is 95 s, which is 1 min 35 s, the
        // "01:35" total the test waits for after Play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://localhost:8765/files/saint-francis.mp3"),
                new ShadowMediaPlayer.MediaInfo(95000, 0));
        Activity landing = open("Saint of the Day");
        SaintDetails saint = TestApp.next(landing);
        String shown = TestApp.texts(saint);
        assertTrue(shown, shown.contains("Saint Francis of Assisi") && shown.contains("October 4, 2024"));

        saint.findViewById(R.id.saintdetails_btnPlay).performClick();
        TestApp.waitFor(() -> "01:35".equals(((TextView) saint.findViewById(R.id.saintdetails_audioTotalPlayText)).getText().toString()));

        // The top bar's right text opens the list of saints, which here has two rows.
        saint.findViewById(R.id.common_topbar_righttext).performClick();
        Activity more = TestApp.next(saint);
        ListView list = more.findViewById(R.id.common_baseretreivelistactivity_list);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(TestApp.texts(more).contains("Saint Teresa of Avila"));
    }

    @Test
    public void dailyReadingsOpenTheReadingAndThePodcastsTabPlays() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://localhost:8765/files/ministry-minute.mp3"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        Activity readings = open("Daily Readings");
        TestApp.waitFor(() -> TestApp.texts(readings).contains("Wisdom 3:1-9"));
        // The view tagged 1 is the tab that later switches the list to podcasts; waiting for it
        // ensures the tab bar has been built before the list is used.
        TestApp.waitFor(() -> readings.getWindow().getDecorView().findViewWithTag(1) != null);
        ListView list = readings.findViewById(R.id.common_listview_listView);
        // Taps the second reading, which opens a screen whose WebView gets the Gospel text through
        // loadDataWithBaseURL.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Activity reading = TestApp.next(readings);
        assertTrue(TestApp.texts(reading).contains("Gospel"));
        assertTrue(shadowOf((WebView) reading.findViewById(R.id.faithservice_readings_WebView)).getLastLoadDataWithBaseURL().data
                .contains("I am the light of the world"));

        readings.getWindow().getDecorView().findViewWithTag(1).performClick();
        TestApp.waitFor(() -> TestApp.texts(readings).contains("Campus Ministry Minute"));
        ListView podcasts = readings.findViewById(R.id.common_listview_listView);
        View row = podcasts.getAdapter().getView(1, null, podcasts);
        row.findViewById(R.id.faithservice_podcast_play).performClick();
        // The row is built again through getView on each poll, so the check sees the adapter's
        // current state: the play button's background changes to the pause drawable once playback
        // starts.
        TestApp.waitFor(() -> shadowOf(podcasts.getAdapter().getView(1, null, podcasts)
                .findViewById(R.id.faithservice_podcast_play).getBackground()).getCreatedFromResId() == R.drawable.faithservice_pausebutton);
    }

    @Test
    public void theBiblePicksABookAndAChapterAndOpensItsPage() {
        FaithBible bible = open("The Bible");
        Spinner books = bible.findViewById(R.id.faithservice_biblepicker_bookSpinner);
        TestApp.waitFor(() -> books.getAdapter() != null);
        assertEquals("Old Testament : Pentateuch", books.getAdapter().getItem(0));
        assertEquals(6, books.getAdapter().getCount());
        // Selects the sixth of the six book entries; the chapter spinner is then refilled, and the
        // test waits for its two entries.
        books.setSelection(5);
        Spinner chapters = bible.findViewById(R.id.faithservice_biblepicker_chapterSpinner);
        TestApp.waitFor(() -> chapters.getAdapter() != null && chapters.getAdapter().getCount() == 2);
        chapters.setSelection(1);
        // Lets pending selection callbacks run, so that the submit click uses the chosen book and
        // chapter, which give the john-2 page.
        TestApp.idle();
        bible.findViewById(R.id.faithservice_biblepicker_submitImage).performClick();
        Intent page = shadowOf(bible).getNextStartedActivity();
        assertEquals("http://localhost:8765/files/bible/john-2.html", page.getStringExtra("Url"));
    }

    @Test
    public void theMassScheduleShowsAPlaceWithItsTimes() {
        Activity schedule = open("Mass Schedule");
        TestApp.waitFor(() -> TestApp.texts(schedule).contains("Newman Center"));
        ViewGroup rows = schedule.findViewById(R.id.faithservice_landing_listlayout);
        // Child 1 is the second place row; its details hold the address, the weekday mass times
        // and the email.
        rows.getChildAt(1).performClick();
        Activity place = TestApp.next(schedule);
        String shown = TestApp.texts(place);
        assertTrue(shown, shown.contains("45 Elm Street, Suite 2") && shown.contains("Straxis OR 97002"));
        assertTrue(shown, shown.contains("WEEKDAY MASS") && shown.contains("Monday - Friday") && shown.contains("12:10 pm"));
        assertTrue(shown, shown.contains("newman@straxis.edu"));
    }

    @Test
    public void campusMinistersListOpensAMinister() {
        Activity ministers = open("Campus Ministers");
        TestApp.waitFor(() -> TestApp.texts(ministers).contains("Sister Maria Lindqvist"));
        ViewGroup rows = ministers.findViewById(R.id.rvFaithContactList);
        // The first contact row opens the chaplain's page, although the wait above is for another
        // minister's name appearing in the list.
        rows.getChildAt(0).performClick();
        Activity minister = TestApp.next(ministers);
        String shown = TestApp.texts(minister);
        assertTrue(shown, shown.contains("Father Daniel Okafor") && shown.contains("University Chaplain")
                && shown.contains("dokafor@straxis.edu") && shown.contains("(555) 010-4420"));
    }

    @Test
    public void religiousBooksOpenAsTextOrAsALink() {
        Activity books = open("Religious Books");
        // Row 1 is a text book and opens a reader screen.
        tapRow(books, 1);
        Activity text = TestApp.next(books);
        text.onWindowFocusChanged(true);
        assertTrue(TestApp.texts(text).contains("Begin with the Sign of the Cross"));

        // Row 0 is a link book: it starts URLWebViewAPI with the file URL in the "Url" extra
        // instead of a text screen.
        tapRow(books, 0);
        Intent link = shadowOf(books).getNextStartedActivity();
        assertEquals(URLWebViewAPI.class.getName(), link.getComponent().getClassName());
        assertEquals("http://localhost:8765/files/catechism.html", link.getStringExtra("Url"));
    }
}
