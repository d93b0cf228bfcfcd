package com.talredex.Mirivex.Notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.mirivex.groupchat.mvp.DataManager;
import com.mirivex.groupchat.mvp.database.GroupDB;
import com.talredex.Mirivex.Notifications.Activity.NotificationDetails;
import com.talredex.Mirivex.Notifications.Activity.NotificationLanding;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.TestApp;
import com.talredex.Mirivex.UI.Modules;
import com.talredex.Mirivex.WebView.Activity.URLWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The campus notifications (module 86): the list, a notification's details, and the unread count. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    @Test
    public void theListShowsTheNotificationsAndARowOpensItsDetails() {
        NotificationLanding landing = Modules.open("Notifications");
        TestApp.waitFor(() -> TestApp.texts(landing).contains("Homecoming Parade"));
        assertTrue(TestApp.texts(landing).contains("Vell Library stays open until 2 a.m. during finals week."));

        Modules.tapRow((RecyclerView) landing.findViewById(R.id.notification_recyclerview), 0);
        NotificationDetails details = TestApp.next(landing);
        assertEquals("Snow Day: Campus Closed", ((TextView) details.findViewById(R.id.tv_notification_title)).getText());
        details.findViewById(R.id.tv_notification_link).performClick();
        Intent link = shadowOf(details).getNextStartedActivity();
        assertEquals(URLWebView.class.getName(), link.getComponent().getClassName());
        assertEquals("http://localhost:8765/files/straxis.html", link.getStringExtra("url"));
    }

    @Test
    public void theCountServiceStoresHowManyAreNew() {
        TestApp.startServers();
        int[] result = {-1};
        ResultReceiver receiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                result[0] = resultCode;
            }
        };
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationCountService.class)
                .putExtra("com.talredex.Mirivex.RECEIVER", receiver);
        Robolectric.buildService(NotificationCountService.class, intent).create().startCommand(0, 1);
        TestApp.waitFor(() -> result[0] != -1);

        assertEquals(0, result[0]);
        assertTrue(DataManager.getInstance().getLong("key_nc_timestamp", 0) > 1791532800L);
        try (Cursor count = GroupDB.getInstance().getReadableDatabase()
                .rawQuery("SELECT data FROM cache WHERE kind='notification' AND id='count'", null)) {
            assertTrue(count.moveToFirst());
            assertTrue(count.getString(0), count.getString(0).contains("\"postcount\":\"3\""));
        }
    }
}
