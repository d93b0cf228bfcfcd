/*
 * The first test builds a JSON payload, URL-encodes it and hands it to a
 * MirivexFCMMessagingService that Robolectric creates. It then inspects the posted notification
 * and follows its PendingIntent into the news screens. The second test clears
 * ShellFeeds.PUSH_REGISTRATIONS and submits one category from the Info screen. It then waits for
 * the registration that carries this device's id, the Firebase token and the instance.
 */
package com.talredex.Mirivex.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.talredex.Mirivex.Common.Activity.NewsDetails;
import com.talredex.Mirivex.Common.Activity.NewsDetailsWebView;
import com.talredex.Mirivex.District.Activity.DistrictCategoryActivity;
import com.talredex.Mirivex.Info.Activity.Info;
import com.talredex.Mirivex.Info.InfoTest;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.TestApp;
import com.talredex.Mirivex.UI.Modules;
import com.talredex.Mirivex.Utils.DeviceUuidFactory;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.ShellFeeds;

/** Push messages: a campus message is shown and opens the screen it names; the device registers for them. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void aCampusNewsMessageOpensTheArticle() throws Exception {
        TestApp.launch();
        // The payload sets the news code identifier and item guid, and leaves url empty. The test
        // expects this to route to NewsDetails.
        String message = "{\"instanceId\":\"mirivex\",\"instanceName\":\"mirivex\",\"title\":\"Campus News\","
                + "\"subtitle\":\"Concerts in Beckett Hall\",\"url\":\"\",\"codesegmentid\":\"1\","
                + "\"codeidentifier\":\"news\",\"itemguid\":\"news-2201\"}";
        MirivexFCMMessagingService service = Robolectric.setupService(MirivexFCMMessagingService.class);
        // The service receives the JSON URL-encoded under the single data key message, so it must
        // decode before parsing.
        service.onMessageReceived(new RemoteMessage(Map.of("message", URLEncoder.encode(message, "UTF-8"))));

        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification must be posted, and its text must be the payload's subtitle.
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Concerts in Beckett Hall", shadowOf(shown.get(0)).getContentText().toString());

        // The content PendingIntent may carry a stack of intents. The last one is the screen that
        // opens on top.
        List<Intent> stack = List.of(shadowOf(shown.get(0).contentIntent).getSavedIntents());
        Intent open = stack.get(stack.size() - 1);
        assertEquals(NewsDetails.class.getName(), open.getComponent().getClassName());
        // Starting NewsDetails leads on to NewsDetailsWebView. Its title comes from the served
        // news feed and arrives asynchronously, hence the wait.
        NewsDetailsWebView article = TestApp.next(TestApp.start(open));
        TestApp.waitFor(() -> "Spring concert series announced".equals(
                ((TextView) article.findViewById(R.id.common_newsdetails_NewsTitle)).getText().toString()));
    }

    @Test
    public void choosingCategoriesRegistersTheDeviceForPush() {
        ShellFeeds.PUSH_REGISTRATIONS.clear(); // registrations earlier screens made for this device
        Info info = Modules.open("Info");
        TestApp.waitFor(() -> TestApp.texts(info).contains("Categories"));
        InfoTest.tap(info, "Categories");
        DistrictCategoryActivity categories = TestApp.next(info);
        ListView list = categories.findViewById(R.id.school_Category_listview);
        TestApp.waitFor(() -> list.getChildCount() > 0);
        // Selects the first category and submits, which should post a registration for this
        // device.
        shadowOf(list).performItemClick(0);
        categories.findViewById(R.id.school_Category_submit).performClick();

        String device = new DeviceUuidFactory(info).getDeviceUuid();
        // Registration is sent in the background. Matching on this device's id skips entries made
        // for other devices.
        TestApp.waitFor(() -> ShellFeeds.PUSH_REGISTRATIONS.stream().anyMatch(r -> device.equals(r.get("device"))));
        Map<String, String> registration = ShellFeeds.PUSH_REGISTRATIONS.stream()
                .filter(r -> device.equals(r.get("device"))).findFirst().get();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), registration.get("token"));
        assertEquals("mirivex", registration.get("i"));
        // The categories value must be one numeric id followed by a comma, for example "3,", which
        // fits the single item selected. The value itself serves as the failure message.
        assertTrue(registration.get("categories"), registration.get("categories").matches("\\d+,"));
    }
}
