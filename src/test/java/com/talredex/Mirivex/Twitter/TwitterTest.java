/*
 * Drives the Twitter module: the merged feed with its search box, the accounts list and the
 * district mode that keeps accounts by school. tweetRows counts the feed's rows without the list's
 * header views. Several static flags, on CommunityFeeds and ApplicationController, switch district
 * behaviour, so notADistrictApp clears them after each test.
 */
package com.talredex.Mirivex.Twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.CampusScreens;
import com.talredex.Mirivex.District.Activity.SchoolDataReader;
import com.talredex.Mirivex.LearningModules;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.TestApp;
import com.talredex.Mirivex.Twitter.Activity.TwitterMain;
import com.talredex.Mirivex.Twitter.Activity.TwitterSchoolList;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.CommunityFeeds;

@RunWith(RobolectricTestRunner.class)
public class TwitterTest {

    /**
     * These flags are static and switched on by the district test, so they are cleared after every
     * test.
     */
    @After
    public void notADistrictApp() {
        CommunityFeeds.district = false;
        ApplicationController.isDistrictApp = false;
        ApplicationController.isSchoolsSaved = false;
    }

    private static int tweetRows(Activity activity) {
        ListView list = activity.findViewById(R.id.twitter_list);
        // The adapter's count includes header views, so they are subtracted; for example, 5
        // entries with 1 header gives 4 tweets.
        return list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    @Test
    public void tweetsOfAllAccountsShowAndTheSearchNarrowsThem() {
        TwitterMain twitter = TestApp.open(8);
        LearningModules.waitForText(twitter, "The Straxis Herons take the regional rowing title!");
        // The merged feed holds four tweets from all the accounts.
        assertEquals(4, tweetRows(twitter));

        ((EditText) twitter.findViewById(R.id.twitter_main_searchText)).setText("library");
        // The text filter runs on the looper, so it is drained before counting; "library" leaves
        // two tweets.
        TestApp.idle();
        assertEquals(2, tweetRows(twitter));
        String shown = TestApp.texts(twitter);
        assertTrue(shown, shown.contains("New study pods are ready to book on Floor 2."));
        assertFalse(shown, shown.contains("regional rowing title"));
    }

    @Test
    public void anAccountChosenFromTheAccountsListShowsOnlyItsTweets() {
        TwitterMain twitter = TestApp.open(8);
        View accountsButton = twitter.findViewById(R.id.common_event_categories);
        // The accounts button is shown only after the feed has loaded.
        TestApp.waitFor(() -> accountsButton.getVisibility() == View.VISIBLE);
        accountsButton.performClick();
        Activity accounts = TestApp.next(twitter);
        LearningModules.waitForText(accounts, "StraxisAthletics");

        ListView list = accounts.findViewById(R.id.common_baseretreivelistactivity_list);
        // Position 2 picks the account whose only tweet is the rowing title, so its list has
        // exactly one row.
        list.performItemClick(null, 2, 2);
        Activity tweets = TestApp.next(accounts);
        LearningModules.waitForText(tweets, "The Straxis Herons take the regional rowing title!");
        assertEquals(1, ((ListView) tweets.findViewById(R.id.common_baseretreivelistactivity_list)).getAdapter().getCount());
    }

    @Test
    public void aDistrictAppKeepsTheAccountsBySchoolAndShowsTheirTweets() {
        // Switches the app to district mode with a saved school before the module opens.
        CampusScreens.districtWithNorthHigh();
        TwitterMain twitter = TestApp.open(8);
        LearningModules.waitForText(twitter, "The Main Library is open until 11 PM during exams.");
        assertEquals(4, tweetRows(twitter));
        // The cache keeps the accounts per school key; the second lookup is compared as a set
        // because its order is not checked.
        assertEquals(Arrays.asList("StraxisAthletics"), SchoolDataReader.readCategoryfromCache(twitter, "8", "12", "0"));
        assertEquals(new HashSet<>(Arrays.asList("StraxisU", "StraxisLibrary")),
                new HashSet<>(SchoolDataReader.readCategoryfromCache(twitter, "8", "11", "0")));
        // the saved schools are chosen from the button over the list
        View schools = twitter.findViewById(R.id.common_event_categories);
        // In district mode the same button opens the saved-schools list instead of the accounts
        // list.
        assertEquals(View.VISIBLE, schools.getVisibility());
        schools.performClick();
        assertEquals(TwitterSchoolList.class.getName(), shadowOf(twitter).getNextStartedActivity().getComponent().getClassName());
    }
}
