/*
 * Opens the checklist module from the main screen and checks its category, checklist and item
 * screens. One test taps a category with a single checklist, which goes on straight to that
 * checklist's items, ticks each item and checks the all-done marker and the saved state. The other
 * taps a category and checks that only its own checklists are listed.
 */
package com.talredex.Mirivex.Checklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.talredex.Mirivex.Checklist.Activity.CheckListActivity;
import com.talredex.Mirivex.Checklist.Activity.CheckListDetails;
import com.talredex.Mirivex.Checklist.Activity.ChecklistCategories;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.ServiceSteps;
import com.talredex.Mirivex.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChecklistTest {

    /** Ticks the box of the item row that shows the title. */
    private static void tick(Activity details, String title) {
        // Starts from the view showing the title and climbs to the nearest ancestor that contains
        // the row's tick button, so the tap lands on the button in that same row.
        View row = TestApp.find(details.getWindow().getDecorView(), title, true);
        while (row.findViewById(R.id.checklist_row_radioTop) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.checklist_row_radioTop).performClick();
    }

    @Test
    public void aCategoryOfOneChecklistOpensItAndTickingEveryItemCompletesIt() {
        Activity categories = TestApp.open(6);
        assertEquals(ChecklistCategories.class, categories.getClass());
        TestApp.waitFor(() -> TestApp.texts(categories).contains("Residence Life"));
        assertTrue(TestApp.texts(categories).contains("Getting Started"));

        // The category screen starts the lists screen, which itself goes on to the details, so two
        // next steps lead from the category to the items.
        ServiceSteps.tap(categories, "Residence Life");
        Activity lists = TestApp.next(categories);
        Activity details = TestApp.next(lists);
        assertEquals(CheckListDetails.class, details.getClass());
        String shown = TestApp.texts(details);
        // An item from another category's checklist must not appear among these items.
        assertFalse(shown, shown.contains("Activate your Straxis account"));
        View allDone = details.findViewById(R.id.tvSelectAll);
        tick(details, "Pick up your room key");
        // After one of the two items is ticked the all-done marker stays hidden; it shows only
        // once every item is ticked.
        assertEquals(View.GONE, allDone.getVisibility());
        tick(details, "Register your bicycle");
        assertEquals(View.VISIBLE, allDone.getVisibility());
        // Completion is saved in shared preferences as "1" under the checklist's key; "0" is the
        // fallback when nothing was saved.
        assertEquals("1", details.getSharedPreferences("u360prefs", Context.MODE_PRIVATE)
                .getString("cl-movein|cl-movein-2", "0"));
    }

    /**
     * Waiting for a known entry first means the lists screen has loaded before the test checks
     * what is missing from it.
     */
    @Test
    public void aCategoryListsOnlyItsOwnChecklists() {
        Activity categories = TestApp.open(6);
        TestApp.waitFor(() -> TestApp.texts(categories).contains("Getting Started"));
        ServiceSteps.tap(categories, "Getting Started");
        Activity lists = TestApp.next(categories);
        assertEquals(CheckListActivity.class, lists.getClass());
        TestApp.waitFor(() -> TestApp.texts(lists).contains("Read the Student Handbook"));
        String shown = TestApp.texts(lists);
        assertTrue(shown, shown.contains("New Student Checklist"));
        assertFalse(shown, shown.contains("Move-In Day"));
    }
}
