package com.talredex.Mirivex.Social;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.LearningModules;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Social.Linkedin.Activity.LinkedInLanding;
import com.talredex.Mirivex.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {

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

    @Test
    public void aFacebookPageChosenBeforeIsShownInsteadOfTheFirst() {
        ApplicationController.getPrefs().edit().putString("fb_page_id", "StraxisHerons").commit();
        waitForPage(TestApp.open(57), R.id.webview_main_webview, "http://m.facebook.com/StraxisHerons");
    }

    @Test
    public void theLinkedInLandingShowsJoinJobsAndClassmatesTabsWithTheLinksOfTheSocialFeed() {
        LinkedInLanding linkedIn = TestApp.open(58);
        LearningModules.waitForText(linkedIn, "CLASSMATES");
        String shown = TestApp.texts(linkedIn);
        assertTrue(shown, shown.contains("JOIN\nJOBS\nCLASSMATES"));
        waitForPage(linkedIn, R.id.linkedin_webview, "https://www.linkedin.com/groups/4410021");

        LearningModules.text(linkedIn, "CLASSMATES").performClick();
        waitForPage(linkedIn, R.id.linkedin_webview, "https://www.linkedin.com/school/straxis-university/people");
        LearningModules.text(linkedIn, "JOBS").performClick();
        waitForPage(linkedIn, R.id.linkedin_webview, "https://www.linkedin.com/jobs/search?f_C=88301");
    }
}
