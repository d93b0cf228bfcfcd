/*
 * Opens the orientation module with open(79) and taps four of its menu entries, checking that each
 * starts the right screen: the weather screen, the campus map with ModuleID 7, a URLWebViewAPI
 * page served from the local test server, and a news list that shows the expected article.
 */
package com.talredex.Mirivex.orientation;

import static com.talredex.Mirivex.TestApp.open;
import static com.talredex.Mirivex.MainScreenModules.tapThrough;
import static com.talredex.Mirivex.MainScreenModules.waitForText;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.talredex.Mirivex.Weather.Activity.Weather;
import com.talredex.Mirivex.WebView.Activity.URLWebViewAPI;
import com.talredex.Mirivex.XCampusMap.Activity.CampusMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrientationTest {

    @Test
    public void theMenuOpensWeatherTheMapAndItsPages() {
        Activity orientation = open(79);
        assertEquals(Weather.class, tapThrough(orientation, "Welcome Week Weather").getClass());

        CampusMap map = tapThrough(orientation, "Campus Map");
        // If the extra were absent, getIntExtra would return the default 0, so reading 7 proves
        // the menu passed it.
        assertEquals(7, map.getIntent().getIntExtra("ModuleID", 0));

        Activity page = tapThrough(orientation, "First-Year Checklist");
        assertEquals(URLWebViewAPI.class, page.getClass());
        assertEquals("http://localhost:8765/files/orientation/checklist.html", page.getIntent().getStringExtra("Url"));

        Activity news = tapThrough(orientation, "Orientation News");
        waitForText(news, "Spring concert series announced");
    }
}
