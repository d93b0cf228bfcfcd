/*
 * Tests the blog screens under Robolectric against stub community feeds: posts are listed, a
 * category narrows them, and in district mode the chosen school, then a category within it,
 * decides which posts show. Screens are driven through CampusScreens and TestApp helpers that tap
 * rows by their text and wait for the shown text to change. standardApp runs after each test and
 * puts the static district flags back to false, so a district setup cannot carry into the next
 * test.
 */
package com.talredex.Mirivex.Blog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Blog.Activity.BlogCategoryActivity;
import com.talredex.Mirivex.Blog.Activity.BlogSchoolListActivity;
import com.talredex.Mirivex.CampusScreens;
import com.talredex.Mirivex.District.Activity.SchoolDataReader;
import com.talredex.Mirivex.Common.Activity.NewsDetails;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.TestApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.CommunityFeeds;

@RunWith(RobolectricTestRunner.class)
public class BlogTest {
    /**
     * The list id shared by the category and school screens, passed to CampusScreens.tap to pick a
     * row by its text.
     */
    private static final int LIST = R.id.common_baseretreivelistactivity_list;

    @After
    public void standardApp() {
        CommunityFeeds.district = false;
        ApplicationController.isDistrictApp = false;
        ApplicationController.isSchoolsSaved = false;
    }

    @Test
    public void postsListedThenPickedByCategory() {
        Activity blog = TestApp.open(30);
        TestApp.waitFor(() -> TestApp.texts(blog).contains("Five quiet study spots on campus"));
        assertTrue(TestApp.texts(blog).contains("Falcons rowing heads to nationals"));

        CampusScreens.tap(blog, "Categories");
        Activity categories = TestApp.next(blog);
        CampusScreens.tap(categories, LIST, "Campus Life");
        Activity campusLife = TestApp.next(categories);
        String shown = TestApp.texts(campusLife);
        assertTrue(shown, shown.contains("Five quiet study spots on campus") && shown.contains("Dorm cooking on a budget"));
        assertFalse(shown, shown.contains("Falcons rowing") || shown.contains("tree canopy"));

        CampusScreens.tap(campusLife, LIST, "Dorm cooking");
        // The post screen is not launched; its intent is taken so the test can check the target
        // class and the Title extra.
        Intent post = shadowOf(campusLife).getNextStartedActivity();
        assertEquals(NewsDetails.class.getName(), post.getComponent().getClassName());
        assertEquals("Dorm cooking on a budget", post.getStringExtra("Title"));
    }

    @Test
    public void districtSchoolsAndCategoriesDecideThePosts() {
        CampusScreens.districtWithNorthHigh();

        Activity blog = TestApp.open(30);
        // In district mode the blog starts empty until a school has been chosen.
        TestApp.waitFor(() -> TestApp.texts(blog).contains("There are no items in Blog"));
        CampusScreens.tap(blog, "Schools");
        // The schools screen is started from the captured intent so that CampusScreens.back can
        // later hand its result to the blog with that same request.
        Intent request = shadowOf(blog).getNextStartedActivity();
        Activity schools = TestApp.start(request);
        assertEquals(BlogSchoolListActivity.class, schools.getClass());
        TestApp.waitFor(() -> TestApp.texts(schools).contains("Straxis South High School"));

        CampusScreens.tap(schools, LIST, "Straxis South High School");
        // Waits for both the dialog the pick shows and for active category ids to be stored for
        // the school, before going back.
        TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && SchoolDataReader.getActiveCategorisId(schools, "30") != null);
        CampusScreens.back(blog, request, schools);
        TestApp.waitFor(() -> TestApp.texts(blog).contains("Falcons rowing heads to nationals"));
        // With South High chosen, posts from that school show and the earlier campus post is gone.
        assertFalse(TestApp.texts(blog).contains("Five quiet study spots"));

        CampusScreens.tap(schools, LIST, "Straxis South High School");
        Activity categories = TestApp.next(schools);
        assertEquals(BlogCategoryActivity.class, categories.getClass());
        CampusScreens.tap(categories, LIST, "Athletics");
        // Picking Athletics and leaving the categories screen is expected to bring the blog back
        // to its empty message.
        categories.onBackPressed();
        CampusScreens.back(blog, request, schools);
        TestApp.waitFor(() -> TestApp.texts(blog).contains("There are no items in Blog"));
    }
}
