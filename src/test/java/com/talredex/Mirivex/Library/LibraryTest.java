/*
 * Drives the library module from its landing screen: catalog search, book details, the contact and
 * hours rows, the three-character minimum and retrying a failed search. openLibrary waits for the
 * landing to load before anything else. search fills the search field and clicks the icon, and
 * tapRow clicks a landing row and returns the screen it started. FeedServer.down is a static
 * switch, so the failure test restores it in a finally block.
 */
package com.talredex.Mirivex.Library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talredex.Mirivex.LearningModules;
import com.talredex.Mirivex.Library.Activity.LibraryLanding;
import com.talredex.Mirivex.Library.Model.Record;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.TestApp;
import com.talredex.Mirivex.XCampusMap.Activity.CampusMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    private static LibraryLanding openLibrary() {
        // "Library Hours" appears only after the landing has loaded, so later row taps find their
        // children.
        LibraryLanding library = TestApp.open(23);
        LearningModules.waitForText(library, "Library Hours");
        return library;
    }

    private static void search(Activity library, String query) {
        ((EditText) library.findViewById(R.id.library_landing_searchtext)).setText(query);
        library.findViewById(R.id.library_landing_searchicon).performClick();
    }

    /**
     * Uses the child view at that index, so the row must already be laid out; it returns the
     * screen that the tap started.
     */
    private static Activity tapRow(Activity library, int row) {
        ((ViewGroup) library.findViewById(R.id.library_list)).getChildAt(row).performClick();
        return TestApp.next(library);
    }

    @Test
    public void aCatalogSearchListsTheMatchingBooksAndABookShowsItsDetails() {
        LibraryLanding library = openLibrary();
        // A long enough query opens the results screen, which then loads the matches.
        search(library, "ecology");
        Activity results = TestApp.next(library);
        LearningModules.waitForText(results, "Ecology Field Methods");
        String shown = TestApp.texts(results);
        assertTrue(shown, shown.contains("Marine Ecology of the Northern Coast"));
        assertFalse(shown, shown.contains("A History of Straxis University"));

        ListView list = results.findViewById(R.id.library_searchresults_main_list);
        // a row reused for a checked-out book loses the green of the available one it showed
        View row = list.getAdapter().getView(1, null, list);
        row = list.getAdapter().getView(0, row, list);
        // The adapter's first record is the checked-out book; the text dump serves as the failure
        // message.
        assertTrue(TestApp.texts(results), ((Record) list.getAdapter().getItem(0)).getStatus().equals("Checked out"));
        assertFalse(((TextView) row.findViewById(R.id.library_searchresults_row_bookStatus)).getCurrentTextColor()
                == results.getResources().getColor(R.color.solid_dark_green));
        // A null view is enough for the item click; position 1 is "Ecology Field Methods", whose
        // details open next.
        list.performItemClick(null, 1, 1);
        Activity book = TestApp.next(results);
        LearningModules.waitForText(book, "Call number");
        shown = TestApp.texts(book);
        // The trailing newline checks that the title stands on its own line in the details.
        assertTrue(shown, shown.contains("Ecology Field Methods\n") && shown.contains("QH541.2 .O33 2016")
                && shown.contains("Science Library, Reserve desk"));
    }

    @Test
    public void theLandingOpensTheLibraryContactsAndHours() {
        LibraryLanding library = openLibrary();
        // Row 0 is the library contact page.
        Activity contact = tapRow(library, 0);
        LearningModules.waitForText(contact, "Circulation Desk");
        String shown = TestApp.texts(contact);
        assertTrue(shown, shown.contains("555-0140") && shown.contains("library@straxis.edu") && shown.contains("Ask a Librarian"));
        // The address opens CampusMap, with the latitude passed as a string extra.
        LearningModules.text(contact, "12 Founders Walk").performClick();
        Intent map = shadowOf(contact).getNextStartedActivity();
        assertEquals(CampusMap.class.getName(), map.getComponent().getClassName());
        assertEquals("40.7410", map.getStringExtra("Latitude"));

        // Row 1 is the hours page, each weekday range followed on the next line by its times.
        Activity hours = tapRow(library, 1);
        LearningModules.waitForText(hours, "Science Library");
        shown = TestApp.texts(hours);
        assertTrue(shown, shown.contains("Main Library") && shown.contains("Monday - Thursday\n7:30 AM - 11:00 PM"));
    }

    @Test
    public void aSearchNeedsThreeCharactersAndOneWithoutMatchesSaysSo() {
        LibraryLanding library = openLibrary();
        // Two characters are refused with a toast, and no results screen is started.
        search(library, "ec");
        assertEquals("Please enter 3 or more characters to search", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(library).getNextStartedActivity());

        search(library, "quantum chemistry");
        // A query with no matches still opens the results screen, which then reports through a
        // toast.
        TestApp.next(library);
        TestApp.waitFor(() -> "No Results Found".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aSearchThatFailedIsSentAgainWhenRepeated() {
        LibraryLanding library = openLibrary();
        // FeedServer.down is static, so the finally block restores it even when an assertion
        // fails.
        FeedServer.down = true;
        try {
            search(library, "ecology");
            Activity results = TestApp.next(library);
            // The failed request is reported in an alert dialog, which is dismissed before the
            // retry.
            TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            FeedServer.down = false;
            // The search icon on the results screen sends the same query again, and this time the
            // results load.
            results.findViewById(R.id.library_searchresults_main_searchicon).performClick();
            LearningModules.waitForText(results, "Ecology Field Methods");
        } finally {
            FeedServer.down = false;
        }
    }
}
