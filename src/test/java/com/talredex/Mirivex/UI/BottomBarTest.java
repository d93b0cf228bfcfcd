/*
 * Launches the app to its list main screen and presses each bottom bar button in turn. It checks
 * that the buttons open a list screen, play a song, route the protected news screen through the
 * login, open a contact web page and show a share dialog with five choices.
 */
package com.talredex.Mirivex.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.Common.Activity.CommonLogin;
import com.talredex.Mirivex.TestApp;
import com.talredex.Mirivex.UI.ListMode.ListMode;
import com.talredex.Mirivex.WebView.Activity.URLWebView;
import com.talredex.Mirivex.XCampusNews.Activity.Campusnews;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The bottom bar of the main screen: the config's buttons, each doing what its type names. */
@RunWith(RobolectricTestRunner.class)
public class BottomBarTest {

    /**
     * Protected mode is a static flag that the news button turns on, so it is cleared after the
     * test to keep it out of other tests.
     */
    @After
    public void publicAgain() {
        ActivityPicker.setProtected(false);
    }

    /**
     * Returns and takes off the queue the next intent the screen started, or null when none is
     * queued.
     */
    private static Intent next(ListMode main) {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void eachButtonOpensWhatItsTypeNamesAndAProtectedOneAsksForTheLogin() {
        ListMode main = (ListMode) TestApp.launch();
        BottomBar bar = main.bb;

        bar.getMusic().performClick();
        assertEquals(ListMode.class.getName(), next(main).getComponent().getClassName());

        // Robolectric's media player plays only sources it has been told about, so the song's URL
        // is registered with a length of 1000 ms and no preparation delay before the button is
        // pressed.
        String song = "http://localhost:8765/files/fightsong.wav";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(main, Uri.parse(song)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        bar.video.performClick();
        assertTrue(bar.getPlayer().isPlaying());
        // Stops the chant so the player is not left playing during the later button presses.
        bar.stopChant();

        bar.mainmenu.performClick();
        Intent news = next(main);
        // A protected screen is not started directly: the login screen is started instead, with
        // the news screen's class name in its activity_name extra.
        assertEquals(CommonLogin.class.getName(), news.getComponent().getClassName());
        assertEquals(Campusnews.class.getName(), news.getStringExtra("activity_name"));
        assertTrue(ActivityPicker.isProtected());

        bar.image.performClick();
        Intent contact = next(main);
        assertEquals(URLWebView.class.getName(), contact.getComponent().getClassName());
        assertEquals("http://localhost:8765/feeds/v1/contactpage", contact.getStringExtra("Link"));

        bar.share.performClick();
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(share.isShowing());
        assertEquals(5, share.getListView().getAdapter().getCount());
    }
}
