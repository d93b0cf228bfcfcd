/*
 * Exercises the campus news module: the story list and its category filter, a story that is only a
 * document, a story opened from a notification-style intent, and district mode, where saved
 * schools and their categories choose which stories show. District mode is switched on through
 * static flags, so the @After method puts them back for the next test.
 */
package com.talredex.Mirivex.XCampusNews;

import static com.talredex.Mirivex.TestApp.open;
import static com.talredex.Mirivex.MainScreenModules.tap;
import static com.talredex.Mirivex.MainScreenModules.tapThrough;
import static com.talredex.Mirivex.MainScreenModules.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Common.Activity.NewsDetails;
import com.talredex.Mirivex.District.Activity.SchoolDataReader;
import com.talredex.Mirivex.CampusScreens;
import com.talredex.Mirivex.TestApp;
import com.talredex.Mirivex.XCampusNews.Activity.Campusnews;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.CommunityFeeds;

@RunWith(RobolectricTestRunner.class)
public class CampusNewsTest {

    @After
    public void standardApp() {
        // These statics outlive a single test. If left set, a later test would run as a district
        // app with saved schools and this test's parser.
        CommunityFeeds.district = false;
        ApplicationController.isDistrictApp = false;
        ApplicationController.isSchoolsSaved = false;
        Campusnews.parser = null;
    }

    @Test
    public void newsListedByCategoryAndRead() throws Exception {
        Campusnews news = open(1);
        waitForText(news, "Lakeside Campus dock renovation complete");
        assertTrue(TestApp.texts(news).contains("Spring concert series announced"));

        Activity categories = tapThrough(news, "Categories");
        waitForText(categories, "Lakeside");
        String shown = TestApp.texts(categories);
        // Comparing indexOf positions on the screen text is how the test pins category order.
        assertTrue(shown, shown.indexOf("Arts") < shown.indexOf("Campus Life"));

        Activity campusLife = tapThrough(categories, "Campus Life");
        waitForText(campusLife, "Registration guide for fall 2026");
        // The Campus Life list is filtered, so a story outside that category is gone.
        assertFalse(TestApp.texts(campusLife).contains("Spring concert series announced"));

        tap(campusLife, "Registration guide for fall 2026"); // a story that is only a document opens it
        // Tapping a document-only story fetches the file and starts an activity. The wait is on
        // that started intent, and after it the file is expected on external storage in a folder
        // named for the package.
        TestApp.waitFor(() -> shadowOf(campusLife).getNextStartedActivity() != null);
        File guide = new File(Environment.getExternalStorageDirectory(), campusLife.getPackageName() + "/registration-guide.pdf");
        assertTrue(new String(Files.readAllBytes(guide.toPath())).contains("Registration Guide for Fall 2026"));

        NewsDetails story = tapThrough(campusLife, "Straxis opens the Okonkwo Science Center");
        assertTrue(story.getIntent().getStringExtra("Des").startsWith("The new science center adds forty teaching labs"));
    }

    @Test
    public void aNotificationOpensItsStory() {
        TestApp.startServers();
        // An intent carrying the module ID and a story's guid makes Campusnews start NewsDetails
        // for that story and finish itself.
        Campusnews news = TestApp.start(new Intent(RuntimeEnvironment.getApplication(), Campusnews.class)
                .putExtra("ModuleID", 1).putExtra("itemguid", "news-2201"));
        NewsDetails story = TestApp.next(news);
        assertEquals("Spring concert series announced", story.getIntent().getStringExtra("Title"));
        assertTrue(news.isFinishing());
    }

    @Test
    public void districtSchoolsAndTheirCategoriesChooseTheNews() {
        // Puts the app in district mode before the module opens, so the first list lacks the
        // Lakeside Campus story.
        CampusScreens.districtWithNorthHigh();

        Campusnews news = open(1);
        waitForText(news, "Spring concert series announced");
        assertFalse(TestApp.texts(news).contains("Lakeside Campus dock renovation complete"));

        Activity schools = tapThrough(news, "Categories");
        waitForText(schools, "Lakeside Middle School");
        tap(schools, "Lakeside Middle School");
        // Tapping a school saves it. The wait polls SchoolDataReader until module "1"'s stored
        // category IDs include "31", so the later steps see the saved choice.
        TestApp.waitFor(() -> String.valueOf(SchoolDataReader.getAllCategorisId(news, "1")).contains("31"));
        // a saved school's row switches it and shows its categories: off and on again, with Arts left out
        Activity categories = tapThrough(schools, "Straxis North High School");
        waitForText(categories, "Arts");
        tap(categories, "Arts");
        categories.onBackPressed();
        tapThrough(schools, "Straxis North High School").onBackPressed();
        schools.onBackPressed();
        // Back presses only finish the screens above. The news screen's onResume is called by hand
        // so that whatever it does on return runs with the new school choices before the list is
        // read.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(news); // back on the news
        TestApp.waitFor(() -> TestApp.texts(news).contains("Lakeside Campus dock renovation complete"));
        String shown = TestApp.texts(news);
        // With the schools and categories changed, the Lakeside and science center stories show
        // and the concert story is gone.
        assertTrue(shown, shown.contains("Straxis opens the Okonkwo Science Center"));
        assertFalse(shown, shown.contains("Spring concert series announced"));
    }
}
