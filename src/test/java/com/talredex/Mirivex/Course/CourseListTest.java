/*
 * Drives the course screens against the local test servers: it opens the course list by module id,
 * waits for server text to render, then taps rows and checks which screen or intent each row
 * produces. The helper tap finds the shared list by id, taps the row with a given label and
 * returns whatever activity the list started next. The helper shows blocks until a label appears.
 * Every tap in the tests goes through the first list, so each kind of row (details, folder, web
 * link, dial) is checked against the same parent activity instead of navigating back between them.
 */
package com.talredex.Mirivex.Course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.talredex.Mirivex.Course.Activity.ContentDetails;
import com.talredex.Mirivex.Course.Activity.CourseDetails;
import com.talredex.Mirivex.Course.Activity.CourseList;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.ServiceSteps;
import com.talredex.Mirivex.TestApp;
import com.talredex.Mirivex.WebView.Activity.URLWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CourseListTest {

    /**
     * Returns the activity that this list started after the tap, so callers can check its class
     * and intent extras. It reads from the parent passed in, which is why later taps in each test
     * reuse the original list rather than the screen just opened.
     */
    private static Activity tap(Activity list, String label) {
        ServiceSteps.tapRow((ListView) list.findViewById(R.id.common_baseretreivelistactivity_list), label);
        return TestApp.next(list);
    }

    /**
     * Polls instead of asserting once, because the list fills from a server response that arrives
     * later. The lambda re-reads all visible texts on each poll.
     */
    private static void shows(Activity activity, String text) {
        TestApp.waitFor(() -> TestApp.texts(activity).contains(text));
    }

    @Test
    public void coursesShowDetailsFoldersFromTheServerAndTheirLinks() {
        // The first assertion confirms the module id lands on the course list before any row is
        // tapped.
        Activity courses = TestApp.open(11);
        assertEquals(CourseList.class, courses.getClass());
        shows(courses, "Mathematics");

        Activity details = tap(courses, "BIO 101 Principles of Biology");
        assertEquals(CourseDetails.class, details.getClass());
        String shown = TestApp.texts(details);
        // Passing the whole screen text as the message makes a failure print everything that was
        // shown.
        assertTrue(shown, shown.contains("Cells, genetics and evolution") && shown.contains("Instructor: Elena Marsh"));

        // A folder row opens another list whose entries load asynchronously. The test waits for
        // one entry, then checks a second one without waiting again.
        Activity history = tap(courses, "History");
        shows(history, "HIS 210 The Modern World");
        assertTrue(TestApp.texts(history).contains("HIS 330 Ohio River Valley"));

        // A link row opens the in-app web view and passes the address under the "Link" extra.
        Activity catalog = tap(courses, "Course Catalog");
        assertEquals(URLWebView.class, catalog.getClass());
        assertEquals("http://localhost:8765/files/straxis.html", catalog.getIntent().getStringExtra("Link"));

        // This row is tapped directly instead of through tap, because it starts a dial intent
        // rather than an app screen. The intent is taken from the shadow's queue of started
        // activities.
        ServiceSteps.tapRow((ListView) courses.findViewById(R.id.common_baseretreivelistactivity_list), "Call Academic Advising");
        Intent dial = shadowOf(courses).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550100360", dial.getDataString());
    }

    @Test
    public void referencesAndHandbookOpenWholeFoldersPagesAndOutsideLinks() {
        Activity references = TestApp.open(17);
        shows(references, "Campus Offices");
        Activity offices = tap(references, "Campus Offices");
        shows(offices, "Registrar");
        assertTrue(TestApp.texts(offices).contains("Bursar"));
        Activity page = tap(references, "Writing Center");
        assertEquals(ContentDetails.class, page.getClass());
        // The focus change is delivered by hand before the page text is read.
        page.onWindowFocusChanged(true);
        assertTrue(TestApp.texts(page).contains("Drop in at Old Main 110"));

        Activity handbook = TestApp.open(55);
        shows(handbook, "Residence Life");
        Activity rules = tap(handbook, "Campus Rules");
        // An outside link is marked with useBrowser. The default of false in the lookup means a
        // missing extra fails the check.
        assertTrue(rules.getIntent().getBooleanExtra("useBrowser", false));
        assertEquals("http://localhost:8765/files/campus-rules.txt", rules.getIntent().getStringExtra("Link"));
    }
}
