/*
 * Robolectric tests of app sharing. The first test opens the bottom bar's share dialog and picks
 * each of its five rows, checking the intent each one starts. The second puts Twitter credentials
 * into the app's prefs, starts the Twitter share screen with a long link, and checks that the link
 * in the tweet is replaced by the stub server's short form.
 */
package com.talredex.Mirivex.GlobalShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.talredex.Mirivex.GlobalShare.Services.Twitter.TwitterShare;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.ShellFeeds;

/** Sharing the app from the bottom bar's share button, and a tweet whose link goes through the shortener. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /** Opens the share dialog and picks the service in that row. */
    private static Intent share(Activity main, int row) {
        // A fresh dialog is opened for each pick, so the test reuses the same main activity for
        // all five rows.
        main.findViewById(R.id.bottombar_share_icon).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog.getListView()).performItemClick(row);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void eachServiceOfTheShareDialogSendsTheAppsMessage() {
        Activity main = TestApp.launch();
        String subject = main.getString(R.string.subject);

        // Row 0 starts no activity.
        assertNull(share(main, 0));

        Intent tweet = share(main, 1);
        assertEquals(Intent.ACTION_SEND, tweet.getAction());
        assertEquals(main.getString(R.string.bodyShort), tweet.getStringExtra(Intent.EXTRA_TEXT));

        // The email row starts a chooser, and the real email intent is wrapped inside it as
        // EXTRA_INTENT.
        Intent email = share(main, 2).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", email.getType());
        assertEquals(subject, email.getStringExtra(Intent.EXTRA_SUBJECT));

        // The SMS row sends the long body text, while the tweet row above uses the short body.
        Intent sms = share(main, 3);
        assertEquals("text/plain", sms.getType());
        assertEquals(main.getString(R.string.body), sms.getStringExtra(Intent.EXTRA_TEXT));

        Intent more = share(main, 4);
        assertEquals(Intent.ACTION_CHOOSER, more.getAction());
        assertEquals(main.getString(R.string.shareAppTitle), more.getStringExtra(Intent.EXTRA_TITLE));
    }

    @Test
    public void aTweetCarriesTheShortenedLink() {
        Activity main = TestApp.launch();
        // Stores an access-token flag, token and secret under the app's prefs name before the
        // share screen starts.
        main.getSharedPreferences("u360prefs", 0).edit().putBoolean("Twitter_isAccessTokenAvailable", true)
                .putString("Twitter_token", "token").putString("Twitter_secret", "secret").commit();
        String link = "http://localhost:8765/files/straxis.html";
        TwitterShare twitter = TestApp.start(new Intent(main, TwitterShare.class)
                .putExtra("ShareData.urlResource", link)
                .putExtra("ShareData.twitterMessage", "Welcome to Straxis University " + link));
        EditText tweet = twitter.findViewById(R.id.globalshare_twitter_editTweet);
        // Waits until the long link is gone from the tweet box, that is, until the shortened link
        // has been put in its place.
        TestApp.waitFor(() -> !tweet.getText().toString().contains(link));

        int code = ShellFeeds.SHORT_LINKS.indexOf(link);
        assertTrue(code >= 0);
        // The stub's short code is the link's index in SHORT_LINKS written in base 36; for example
        // index 37 gives "11", because 37 = 1 × 36 + 1.
        assertEquals("Welcome to Straxis University http://localhost:8765/feeds/v1/go?c=" + Integer.toString(code, 36),
                tweet.getText().toString());
    }
}
