/*
 * Runs the campus-wide notification group through its UI, first as a staff user and then as a
 * student. Staff post one message at once and one scheduled for 2099. The store is cleared to act
 * as the student's own device, and the student must see only the message already due, with no
 * compose bar. A direct backend post then confirms that the student is refused.
 */
package com.mirivex.groupchat.ui.activities.denali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.mirivex.groupchat.GroupChat;
import com.mirivex.groupchat.mvp.database.GroupDB;
import com.mirivex.groupchat.ui.activities.group.GroupListActivity;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Gives the test screen a height of 2000dp, so more list rows get laid out for the text lookups.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class DenaliNotificationTest {
    private String kim;
    private String sam;

    @Before
    public void setUp() {
        GroupChat.reset();
        kim = GroupChat.user("Kim", "Lee", "klee@straxis.edu", "Faculty/Staff");
        sam = GroupChat.user("Sam", "Ortiz", "sortiz@straxis.edu", "Student");
    }

    /**
     * Opens the group list and taps the "All User Notifications" row, returning the notification
     * screen that the tap started.
     */
    private static DenaliNotificationActivity alerts() {
        GroupListActivity list = GroupChat.open();
        GroupChat.row(list, R.id.layout_swn_group, "All User Notifications").performClick();
        return TestApp.next(list);
    }

    /** G23: staff post a campus-wide notification; every student reads it but can not post, and a scheduled one waits for its time. */
    @Test
    public void staffPostCampusWideNotification() {
        GroupChat.signIn(kim, "klee@straxis.edu", "Kim", "Lee", "Faculty/Staff");
        DenaliNotificationActivity staff = alerts();
        // A Faculty/Staff user gets the compose bar.
        assertEquals(View.VISIBLE, staff.findViewById(R.id.message_bottom_bar).getVisibility());
        GroupChat.type(staff, R.id.et_message, "Campus closes at 3 pm today");
        GroupChat.click(staff, R.id.tv_send_message);
        TestApp.waitFor(() -> GroupChat.text(staff.findViewById(R.id.recycler_view), "Campus closes at 3 pm today") != null);
        // Sets a 2099 send time through the schedule screen, so the next message is held until
        // then.
        GroupChat.schedule(staff, "2099-06-01", "7:30 AM");
        GroupChat.type(staff, R.id.et_message, "Fire drill at 8 am");
        GroupChat.click(staff, R.id.tv_send_message);
        TestApp.waitFor(() -> GroupChat.text(staff.findViewById(R.id.recycler_view), "Fire drill at 8 am") != null);

        GroupChat.signIn(sam, "sortiz@straxis.edu", "Sam", "Ortiz", "Student");
        // Without clearing, the student's screen could show the staff user's locally cached
        // messages, including the scheduled one.
        GroupDB.getInstance().clearGroupCache(); // the student's own phone
        DenaliNotificationActivity student = alerts();
        TestApp.waitFor(() -> GroupChat.text(student.findViewById(R.id.recycler_view), "Campus closes at 3 pm today") != null);
        // The scheduled message is not due until 2099, so the student's list must not show it.
        assertNull(GroupChat.text(student.findViewById(R.id.recycler_view), "Fire drill at 8 am"));
        assertEquals(View.GONE, student.findViewById(R.id.message_bottom_bar).getVisibility());
        // The notification group's id is read from the SWNGroup array of Sam's group list, since
        // the test never created it itself.
        String gid = GroupChat.post("group_list_user", "uid", sam).getAsJsonArray("SWNGroup").get(0).getAsJsonObject()
                .get("GroupId").getAsString();
        assertEquals("Only the group leaders can post in this group.", GroupChat.post("group_swnmessage_create", "uid", sam,
                "gid", gid, "ms", "Hi all", "mat", "a").get("rm").getAsString());
    }
}
