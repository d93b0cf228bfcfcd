/*
 * Robolectric tests that start the app from its launcher activity and check where the launch ends.
 * A normal launch ends on the list-mode main screen showing its modules. When the stub feed server
 * reports an inactive subscription or does not answer, the launch ends on an alert dialog instead.
 * The tests set static flags on FeedServer, and the @After method clears them.
 */
package com.talredex.Mirivex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import com.talredex.Mirivex.UI.ListMode.ListMode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Runs after every test, passed or failed. Without it, a down or inactive flag set by one test
     * would stay set for the tests run after it.
     */
    @After
    public void serverBack() {
        FeedServer.down = false;
        FeedServer.inactive = false;
    }

    @Test
    public void launchFollowsThemeImagesAndConfigToTheMainScreen() {
        Activity main = TestApp.launch();

        assertEquals(ListMode.class, main.getClass());
        String shown = TestApp.texts(main);
        assertTrue(shown, shown.contains("Calendar"));
        assertTrue(shown, shown.contains("Campus Tour"));
    }

    private static AlertDialog launchToDialog() {
        TestApp.startServers();
        Robolectric.buildActivity(Mirivex.class).setup();
        // The launch goes on after setup returns, so the dialog is polled for rather than read at
        // once.
        TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void anInactiveSubscriptionShowsTheRenewalDialog() {
        FeedServer.inactive = true;
        AlertDialog dialog = launchToDialog();
        assertEquals("Your subscription has expired. Please renew.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aServerThatDoesNotAnswerOffersRetry() {
        FeedServer.down = true;
        AlertDialog dialog = launchToDialog();
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString().equalsIgnoreCase("Retry"));
    }
}
