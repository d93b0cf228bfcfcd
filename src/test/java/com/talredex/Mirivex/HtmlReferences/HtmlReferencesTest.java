/*
 * Robolectric test of the HTML-references module, which shows folders and pages in a recycler
 * list. The tap() helper finds a row by its title and clicks it. The test then checks three cases:
 * an empty entry only shows a toast, a folder opens another references screen listing its pages,
 * and a page loads its text into a WebView.
 */
package com.talredex.Mirivex.HtmlReferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.talredex.Mirivex.HtmlReferences.Activity.HtmlReferencesActivity;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.TestApp;
import com.talredex.Mirivex.UI.Modules;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** HTML references (module 78): folders open their pages, a page shows its text, an empty one says so. */
@RunWith(RobolectricTestRunner.class)
public class HtmlReferencesTest {

    /**
     * Only looks at rows currently attached to the recycler view, and throws an AssertionError
     * when no row has this exact title.
     */
    private static void tap(HtmlReferencesActivity references, String title) {
        RecyclerView list = references.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(R.id.links_row_title);
            if (title.equals(row.getText().toString())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void aFolderOpensItsPagesAndAPageShowsItsText() {
        HtmlReferencesActivity references = Modules.open("HTML References");
        // "Emergency Procedures" showing means the top-level rows have been bound and can be
        // tapped.
        TestApp.waitFor(() -> TestApp.texts(references).contains("Emergency Procedures"));

        tap(references, "Campus Map Legend");
        assertEquals("No data found", ShadowToast.getTextOfLatestToast());
        // The empty entry starts no screen, so the user only sees the toast.
        assertNull(shadowOf(references).getNextStartedActivity());

        tap(references, "Student Conduct");
        // A folder opens another instance of the same activity, listing that folder's pages.
        HtmlReferencesActivity folder = TestApp.next(references);
        TestApp.waitFor(() -> TestApp.texts(folder).contains("Residence Hall Rules"));

        tap(folder, "Academic Integrity");
        HtmlReferencesActivity page = TestApp.next(folder);
        ShadowWebView.LoadDataWithBaseURL shown = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL();
        assertTrue(shown.data.contains("Straxis students submit only their own work"));
        // The page is loaded with the customtext feed URL as its base, together with the page text
        // as data.
        assertTrue(shown.baseUrl.startsWith("http://localhost:8765/feeds/v1/customtext?"));
    }
}
