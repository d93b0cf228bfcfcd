/*
 * Robolectric tests of the notifications module. The landing list shows notifications from the
 * stub server, and its first row opens details whose link starts URLWebView. The main screen's
 * unread badge count, kept in the group chat DataManager, goes from 3 to 0 once the module has
 * been opened. GroupChat.runServices is called to run the work that updates that count.
 */
package com.talredex.Mirivex.Notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.mirivex.groupchat.GroupChat;
import com.mirivex.groupchat.mvp.DataManager;
import com.talredex.Mirivex.Config.Model.Module;
import com.talredex.Mirivex.Notifications.Activity.NotificationDetails;
import com.talredex.Mirivex.Notifications.Activity.NotificationLanding;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.TestApp;
import com.talredex.Mirivex.UI.Modules;
import com.talredex.Mirivex.UI.UIActivity;
import com.talredex.Mirivex.WebView.Activity.URLWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The campus notifications (module 86): the list, a notification's details, and the unread count. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    @Test
    public void theListShowsTheNotificationsAndARowOpensItsDetails() {
        NotificationLanding landing = Modules.open("Notifications");
        TestApp.waitFor(() -> TestApp.texts(landing).contains("Homecoming Parade"));
        assertTrue(TestApp.texts(landing).contains("Vell Library stays open until 2 a.m. during finals week."));

        // Row 0 is the newest entry here, the snow day notice asserted on the details screen.
        Modules.tapRow((RecyclerView) landing.findViewById(R.id.notification_recyclerview), 0);
        NotificationDetails details = TestApp.next(landing);
        assertEquals("Snow Day: Campus Closed", ((TextView) details.findViewById(R.id.tv_notification_title)).getText());
        details.findViewById(R.id.tv_notification_link).performClick();
        Intent link = shadowOf(details).getNextStartedActivity();
        assertEquals(URLWebView.class.getName(), link.getComponent().getClassName());
        assertEquals("http://localhost:8765/files/straxis.html", link.getStringExtra("url"));
    }

    @Test
    public void theMainScreenBadgesTheNotificationsSinceTheLastLook() {
        UIActivity main = (UIActivity) TestApp.launch();
        GroupChat.runServices();
        // The default is 0 here and -1 below, each different from the expected value, so a missing
        // key fails the check.
        assertEquals(3, DataManager.getInstance().getInt("badge_notification_count", 0));

        // Opens module 86 through the screen's own item handler, as a tap on its row would.
        for (Module module : main.getSortedListModules()) {
            if (module.getId() == 86) {
                main.onItemClick(module);
            }
        }
        TestApp.next(main);
        // Coming back to the main screen and running the services again recounts the badge with
        // the notifications now seen.
        GroupChat.comeBack(main);
        GroupChat.runServices();
        assertEquals(0, DataManager.getInstance().getInt("badge_notification_count", -1));
    }
}
