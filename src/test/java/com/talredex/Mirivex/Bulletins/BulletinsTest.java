/*
 * Tests the bulletins module, which opens on a category landing that lists feeds. The feed helper
 * walks from the module through the landing into one feed's Bulletins list and waits until a given
 * bulletin has loaded. From there the tests open a bulletin's details and attachment. They also
 * filter the list by a category picked on a screen opened for a result, and follow a bulletin that
 * goes straight to its attachment.
 */
package com.talredex.Mirivex.Bulletins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.talredex.Mirivex.Bulletins.Activity.Bulletins;
import com.talredex.Mirivex.Bulletins.Activity.BulletinsDetails;
import com.talredex.Mirivex.Bulletins.Activity.CustomBulletinsCategory;
import com.talredex.Mirivex.CampusScreens;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.TestApp;
import com.talredex.Mirivex.WebView.Activity.URLWebViewAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BulletinsTest {
    private static final int LIST = R.id.common_baseretreivelistactivity_list;

    /** The bulletins of the feed picked on the category landing the module opens with. */
    private static Activity feed(String name, String first) {
        // The module activity starts the landing without any tap, so the landing is taken as the
        // next started activity.
        Activity module = TestApp.open(12);
        Activity landing = TestApp.next(module);
        assertEquals(CustomBulletinsCategory.class, landing.getClass());
        // "Admissions News" is only a marker that the feed names have loaded before one is tapped.
        TestApp.waitFor(() -> TestApp.texts(landing).contains("Admissions News"));
        CampusScreens.tap(landing, LIST, name);
        Activity list = TestApp.next(landing);
        assertEquals(Bulletins.class, list.getClass());
        TestApp.waitFor(() -> TestApp.texts(list).contains(first));
        return list;
    }

    @Test
    public void categoryLandingOpensAFeedWhoseBulletinsShowTheirAttachments() {
        Activity list = feed("Campus Announcements", "Spring career fair");
        String shown = TestApp.texts(list);
        assertTrue(shown, shown.contains("Library hours extended for finals") && shown.contains("Parking lot C closed Friday"));
        assertFalse(shown, shown.contains("Open house"));

        CampusScreens.tap(list, LIST, "Spring career fair");
        Activity details = TestApp.next(list);
        assertEquals(BulletinsDetails.class, details.getClass());
        CampusScreens.tap(details, "Career fair floor plan");
        // Attachments open in URLWebViewAPI with the file address in the "Url" extra.
        Intent attachment = shadowOf(details).getNextStartedActivity();
        assertEquals(URLWebViewAPI.class.getName(), attachment.getComponent().getClassName());
        assertEquals("https://careers.straxis.example/fair-floor-plan.pdf", attachment.getStringExtra("Url"));
    }

    @Test
    public void categoryFilterNarrowsTheList() {
        Activity list = feed("Campus Announcements", "Spring career fair");
        CampusScreens.tap(list, "Categories");
        Intent request = shadowOf(list).getNextStartedActivity();
        Activity categories = TestApp.start(request);
        CampusScreens.tap(categories, LIST, "Facilities");
        // CampusScreens.back returns the categories result to the list through the saved request;
        // the wait that follows lets the filtered list reload.
        CampusScreens.back(list, request, categories);
        TestApp.waitFor(() -> TestApp.texts(list).contains("Parking lot C"));
        String shown = TestApp.texts(list);
        assertFalse(shown, shown.contains("Spring career fair") || shown.contains("Library hours"));
    }

    @Test
    public void aBulletinWithoutTextOpensItsAttachment() {
        Activity list = feed("Campus Announcements", "Parking lot C");
        CampusScreens.tap(list, LIST, "Parking lot C");
        // Parking lot C starts URLWebViewAPI directly from the list instead of BulletinsDetails.
        Intent page = shadowOf(list).getNextStartedActivity();
        assertEquals(URLWebViewAPI.class.getName(), page.getComponent().getClassName());
        assertEquals("https://facilities.straxis.example/lot-c", page.getStringExtra("Url"));
    }
}
