/*
 * Robolectric tests of the social modules. Facebook (id 57) loads the page named in the social
 * feed, or a page saved earlier, and in a district app a school chosen from the Schools list
 * selects the page that loads next. LinkedIn (id 58) shows three tabs, each loading its own feed
 * link into one web view, which keeps the user's page when the screen comes back. Tests set static
 * flags on CommunityFeeds and ApplicationController, and the @After method clears them.
 */
package com.talredex.Mirivex.Social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.mirivex.groupchat.GroupChat;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.CampusScreens;
import com.talredex.Mirivex.LearningModules;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Social.Linkedin.Activity.LinkedInLanding;
import com.talredex.Mirivex.Social.fb.FacebookWallActivity;
import com.talredex.Mirivex.Social.fb.FbCategoryList;
import com.talredex.Mirivex.Social.parser.SocialFeedParser;
import com.talredex.Mirivex.TestApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stubserver.CommunityFeeds;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {

    @After
    public void standardApp() {
        // These fields are static, so without this reset a district setup would carry over into
        // later tests.
        CommunityFeeds.district = false;
        ApplicationController.isDistrictApp = false;
        ApplicationController.isSchoolsSaved = false;
    }

    /** Waits until the web view of that id (looked up anew: pages replace it) has loaded the url. */
    private static void waitForPage(Activity activity, int webViewId, String url) {
        TestApp.waitFor(() -> {
            WebView web = activity.findViewById(webViewId);
            return web != null && url.equals(shadowOf(web).getLastLoadedUrl());
        });
    }

    @Test
    public void theFacebookModuleShowsThePageOfTheSocialFeed() {
        waitForPage(TestApp.open(57), R.id.webview_main_webview, "http://m.facebook.com/StraxisUniversity");
    }

    /** In a district app the page is chosen in the list of saved schools. */
    @Test
    public void aFacebookPageChosenBeforeIsShownInsteadOfTheFirst() {
        // Stored before the module opens so the screen finds it at start; commit writes it at
        // once.
        ApplicationController.getPrefs().edit().putString("fb_page_id", "StraxisHerons").commit();
        CampusScreens.districtWithNorthHigh();
        FacebookWallActivity facebook = TestApp.open(57);
        waitForPage(facebook, R.id.webview_main_webview, "http://m.facebook.com/StraxisHerons");

        CampusScreens.tap(facebook, "Schools");
        // The intent is kept because CampusScreens.back takes it along with both activities.
        Intent request = shadowOf(facebook).getNextStartedActivity();
        FbCategoryList schools = TestApp.start(request);
        // Waits for both the row and the parser's Facebook data, so the tap below finds the
        // school's entry filled in.
        TestApp.waitFor(() -> TestApp.texts(schools).contains("Straxis North High School") && !ReflectionHelpers
                .<SocialFeedParser>getStaticField(FbCategoryList.class, "socialFeedParser").getFacebookData().isEmpty());
        CampusScreens.tap(schools, R.id.common_baseretreivelistactivity_list, "Straxis North High School");
        CampusScreens.back(facebook, request, schools);
        // The chosen school's id is stored under fb_school_id; the default of 0 fails the check if
        // it is missing.
        assertEquals(11, ApplicationController.getPrefs().getInt("fb_school_id", 0));
        // After a school is chosen, the page changes from the saved StraxisHerons page to
        // StraxisUniversity.
        waitForPage(facebook, R.id.webview_main_webview, "http://m.facebook.com/StraxisUniversity");
    }

    @Test
    public void theLinkedInLandingShowsJoinJobsAndClassmatesTabsWithTheLinksOfTheSocialFeed() {
        LinkedInLanding linkedIn = TestApp.open(58);
        LearningModules.waitForText(linkedIn, "CLASSMATES");
        String shown = TestApp.texts(linkedIn);
        // The shown texts are joined with newlines, so this checks that the three tabs sit next to
        // each other in this order.
        assertTrue(shown, shown.contains("JOIN\nJOBS\nCLASSMATES"));
        waitForPage(linkedIn, R.id.linkedin_webview, "https://www.linkedin.com/groups/4410021");

        LearningModules.text(linkedIn, "CLASSMATES").performClick();
        waitForPage(linkedIn, R.id.linkedin_webview, "https://www.linkedin.com/school/straxis-university/people");
        LearningModules.text(linkedIn, "JOBS").performClick();
        waitForPage(linkedIn, R.id.linkedin_webview, "https://www.linkedin.com/jobs/search?f_C=88301");

        // Coming back to the landing keeps the page the user went on to
        ((WebView) linkedIn.findViewById(R.id.linkedin_webview)).loadUrl("https://www.linkedin.com/jobs/view/4401");
        GroupChat.comeBack(linkedIn);
        // getUrl reports the page loaded last, so this fails if the landing reloads its tab link
        // on coming back.
        assertEquals("https://www.linkedin.com/jobs/view/4401", ((WebView) linkedIn.findViewById(R.id.linkedin_webview)).getUrl());
    }
}
