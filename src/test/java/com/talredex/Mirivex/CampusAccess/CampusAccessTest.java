/*
 * Opens the campus portal list, waits for its links to load, and checks that tapping one starts
 * URLWebViewAPI with the site address in the "Url" extra.
 */
package com.talredex.Mirivex.CampusAccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.talredex.Mirivex.CampusScreens;
import com.talredex.Mirivex.TestApp;
import com.talredex.Mirivex.WebView.Activity.URLWebViewAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CampusAccessTest {

    @Test
    public void portalLinksOpenTheirSites() {
        Activity portals = TestApp.open(59);
        // Blackboard is waited for as a sign the links have loaded; the other names are read only
        // after that.
        TestApp.waitFor(() -> TestApp.texts(portals).contains("Blackboard"));
        String shown = TestApp.texts(portals);
        assertTrue(shown, shown.contains("Student Email") && shown.contains("PowerSchool") && shown.contains("Naviance"));

        CampusScreens.tap(portals, "Student Email");
        Intent site = shadowOf(portals).getNextStartedActivity();
        assertEquals(URLWebViewAPI.class.getName(), site.getComponent().getClassName());
        assertEquals("https://mail.straxis.example/", site.getStringExtra("Url"));
    }
}
