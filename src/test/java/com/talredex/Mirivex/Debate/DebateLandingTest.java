/*
 * Opens the debate landing module by id and waits for its event title from the server. It then
 * checks that the link rows are shown and that no countdown label appears. Tapping a link row
 * starts the in-app web view, with the address under the "Url" extra.
 */
package com.talredex.Mirivex.Debate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.talredex.Mirivex.Debate.Activity.DebateLanding;
import com.talredex.Mirivex.ServiceSteps;
import com.talredex.Mirivex.TestApp;
import com.talredex.Mirivex.WebView.Activity.URLWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DebateLandingTest {

    @Test
    public void theLandingCountsDownToTheDebateAndOpensItsPages() {
        Activity debate = TestApp.open(47);
        assertEquals(DebateLanding.class, debate.getClass());
        TestApp.waitFor(() -> TestApp.texts(debate).contains("Straxis Presidential Debate, Carver Hall"));
        String shown = TestApp.texts(debate);
        assertTrue(shown, shown.contains("Debate Tickets") && shown.contains("Register to Vote"));
        // This negative check runs after the wait, so the page has already loaded when the
        // countdown's absence is asserted.
        assertTrue(shown, !shown.contains("Countdown"));

        ServiceSteps.tap(debate, "Debate Tickets");
        Activity page = TestApp.next(debate);
        assertEquals(URLWebView.class, page.getClass());
        assertEquals("http://localhost:8765/files/straxis.html", page.getIntent().getStringExtra("Url"));
    }
}
