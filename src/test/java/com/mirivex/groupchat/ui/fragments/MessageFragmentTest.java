/*
 * Robolectric tests of a group's message wall: posting text, photos, files, places, scheduled
 * messages and polls, paging through older messages, and one time-format check. setUp makes one
 * leader and one member share a group. The static helpers open that group's home for either user,
 * send text and wait for it, write attachment files into the cache directory, and read the wall
 * back from the backend. Each test checks the screen and then the newest wall entry; index 0 of
 * the array returned by wall is the message posted most recently.
 */
package com.mirivex.groupchat.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mirivex.groupchat.GroupChat;
import com.mirivex.groupchat.mvp.database.GroupDB;
import com.mirivex.groupchat.ui.activities.TabActivity;
import com.mirivex.groupchat.ui.activities.event.LocationActivity;
import com.mirivex.groupchat.ui.activities.group.GroupListActivity;
import com.mirivex.groupchat.ui.activities.message.AddQuestionActivity;
import com.mirivex.groupchat.ui.activities.message.MessageDetailActivity;
import com.mirivex.groupchat.ui.activities.message.NewMessageActivity;
import com.mirivex.groupchat.ui.activities.message.SelectQuestionTypeActivity;
import com.mirivex.groupchat.utilities.DateTimeUtils;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.TestApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {
    private String kim;
    private String sam;
    /**
     * Holds the value GroupChat.group returns, which is passed to the backend as the group id gid.
     */
    private String hiking;

    @Before
    public void setUp() {
        GroupChat.reset();
        kim = GroupChat.user("Kim", "Lee", "klee@straxis.edu", "Faculty/Staff");
        sam = GroupChat.user("Sam", "Ortiz", "sortiz@straxis.edu", "Student");
        hiking = GroupChat.group(kim, "hike", "Straxis Hiking Club");
        // The second user joins by the group's code, so both users see the same wall.
        GroupChat.join(sam, "hike");
    }

    /** The group's home as the user opens it from the group list. */
    static TabActivity home(String uid, String email, String first, String last, boolean leader) {
        // The leader flag picks both the role to sign in with and which list section, leader or
        // member, holds the club's row.
        GroupChat.signIn(uid, email, first, last, leader ? "Faculty/Staff" : "Student");
        GroupListActivity list = GroupChat.open();
        GroupChat.row(list, leader ? R.id.group_leader_list_place_holder : R.id.group_member_list_place_holder,
                "Straxis Hiking Club").performClick();
        return TestApp.next(list);
    }

    static void send(Activity home, String text) {
        GroupChat.type(home, R.id.et_message, text);
        GroupChat.click(home, R.id.tv_send_message);
        // Waits until the recycler shows a row with the text, so callers can read the wall right
        // after send returns.
        TestApp.waitFor(() -> TestApp.find(home.findViewById(R.id.rv_data), text, true) != null);
    }

    /**
     * Writes the bytes to a cache file with that name, replacing any earlier content.
     * try-with-resources closes the stream even when the write fails.
     */
    static File file(String name, byte[] data) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    static File photo() throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "summit.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Encodes a 40 by 30 ARGB_8888 bitmap as PNG, a real image file for the picker result.
            // PNG is lossless, so the quality value 100 has no effect.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static JsonArray wall(String uid, String gid) {
        // Asks the backend for the group's chats as the given user and returns only the messages
        // array.
        return GroupChat.post("group_chats", "uid", uid, "gid", gid).getAsJsonArray("messages");
    }

    /** G14, G15: an empty message can not be sent; text (edited from its detail), a photo, a file, a place found by name and a scheduled message can. */
    @Test
    public void leaderPostsMessagesWithAttachments() throws IOException {
        TabActivity home = home(kim, "klee@straxis.edu", "Kim", "Lee", true);
        // The send button stays disabled until there is text to send.
        assertFalse(home.findViewById(R.id.tv_send_message).isEnabled());
        // The backend refuses a message made only of a space, checked directly, with the refusal
        // text in rm.
        assertEquals("Please enter a message.", GroupChat.post("group_messages_create", "uid", kim, "gid", hiking,
                "ms", " ", "mat", "a").get("rm").getAsString());

        send(home, "Trail day on Saturday");
        GroupChat.row(home, R.id.rv_data, "Trail day on Saturday").performClick();
        MessageDetailActivity detail = TestApp.next(home);
        GroupChat.click(detail, R.id.iv_edit);
        // The edit icon opens a popup; its edit entry then opens the compose screen with the
        // message loaded.
        GroupChat.popup(R.id.tv_edit).performClick();
        NewMessageActivity edit = TestApp.next(detail);
        GroupChat.type(edit, R.id.et_message, "Trail day on Sunday");
        GroupChat.click(edit, R.id.tv_send);
        GroupChat.back(edit, detail);
        TestApp.waitFor(() -> TestApp.texts(detail).contains("Trail day on Sunday"));
        // The newest wall entry now carries the edited text, so the edit changed the message
        // itself rather than posting a new one.
        assertEquals("Trail day on Sunday", wall(kim, hiking).get(0).getAsJsonObject().get("Message").getAsString());

        GroupChat.click(home, R.id.iv_camera);
        // Picks the second entry of the camera dialog, which starts the picker whose intent is
        // answered below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent picker = shadowOf(home).getNextStartedActivity();
        File photo = photo();
        ArrayList<String> paths = new ArrayList<>(List.of(photo.getPath()));
        ArrayList<String> uris = new ArrayList<>(List.of(Uri.fromFile(photo).toString()));
        // The result carries the file path under images and the file URI under images_path; the
        // photo is attached to the next send.
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("images", paths).putStringArrayListExtra("images_path", uris));
        send(home, "Summit view");
        // Once the message is sent, the photo is stored as an https URL rather than a local path.
        assertTrue(wall(kim, hiking).get(0).getAsJsonObject().get("Photo").getAsString().startsWith("https://"));

        GroupChat.click(home, R.id.iv_attachment);
        Intent document = shadowOf(home).getNextStartedActivity();
        File map = file("trail-map.pdf", "%PDF-1.4 trail map".getBytes());
        // The document picker is answered with a file URI, and the stored attachment keeps the
        // file name.
        shadowOf(home).receiveResult(document, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(map)));
        send(home, "Trail map attached");
        assertTrue(wall(kim, hiking).get(0).getAsJsonObject().get("Attachment").getAsString().contains("trail-map.pdf"));

        GroupChat.click(home, R.id.iv_location);
        LocationActivity place = TestApp.next(home);
        GroupChat.type(place, R.id.et_search, "trailhead");
        ListView places = place.findViewById(R.id.lv_data);
        // Waits until the search for trailhead has produced exactly one place.
        TestApp.waitFor(() -> places.getAdapter() != null && places.getAdapter().getCount() == 1);
        assertEquals("Ridge Trailhead, 1 Ridge Road, Orvin, IL 60915", places.getAdapter().getItem(0));
        shadowOf(places).performItemClick(0);
        // The pick is confirmed only after the progress view is hidden, which waits for the chosen
        // place to finish loading.
        TestApp.waitFor(() -> !place.findViewById(R.id.common_baseframe_Progress).isShown());
        GroupChat.click(place, R.id.common_topbar_righttext);
        GroupChat.back(place, home);
        send(home, "Meet here");
        JsonObject located = wall(kim, hiking).get(0).getAsJsonObject();
        assertEquals("Ridge Trailhead", located.get("Location").getAsString());
        // The stored latitude is compared as the exact string the backend returns.
        assertEquals("41.6202", located.get("Latitude").getAsString());

        // Schedules a send far in the future, so the message is held rather than sent at once and
        // the bar shows its scheduled note.
        GroupChat.schedule(home, "2099-06-01", "7:30 AM");
        assertTrue(TestApp.texts(home).contains("* Scheduled: "));
        send(home, "Bus leaves early");
        // 7:30 AM is stored in 24-hour form with seconds, 07:30:00.
        assertEquals("2099-06-01 07:30:00", wall(kim, hiking).get(0).getAsJsonObject().get("ScheduleTime").getAsString());
        assertTrue(TestApp.texts(home).contains("Sending on: "));
    }

    /** The question screen opened from the message bar, the question type at that position (0 poll, 1 open) chosen. */
    private static AddQuestionActivity question(TabActivity home, int type) {
        GroupChat.click(home, R.id.iv_polls);
        AddQuestionActivity question = TestApp.next(home);
        GroupChat.click(question, R.id.tv_question_type);
        SelectQuestionTypeActivity types = TestApp.next(question);
        // Selects the row at the given position in the type list, then backs out to the question
        // screen with that type set.
        shadowOf((ListView) types.findViewById(R.id.lv_question_types)).performItemClick(type);
        GroupChat.back(types, question);
        return question;
    }

    /** Saves the question, sends it from the message bar and waits until the wall shows it. */
    private static void post(AddQuestionActivity question, TabActivity home, String text) {
        GroupChat.click(question, R.id.common_topbar_righttext);
        GroupChat.back(question, home);
        // The message field gets focus before send is clicked, the same as after typing.
        shadowOf(home).setCurrentFocus(home.findViewById(R.id.et_message));
        GroupChat.click(home, R.id.tv_send_message);
        // The wait looks for the question text on the wall, found through GroupChat.text.
        TestApp.waitFor(() -> GroupChat.text(home.findViewById(R.id.rv_data), text) != null);
    }

    /** G18: a multiple-choice poll needs a question and two options; it is posted with its options. An open question shows too. */
    @Test
    public void leaderCreatesAPoll() {
        TabActivity home = home(kim, "klee@straxis.edu", "Kim", "Lee", true);
        AddQuestionActivity question = question(home, 0);

        GroupChat.type(question, R.id.et_question, "Which trail next?");
        GroupChat.type(question, R.id.et_option_one, "Ridge Loop");
        GroupChat.click(question, R.id.common_topbar_righttext);
        // Saving with only one option is refused with a toast, and the question screen stays open.
        assertEquals("Please add at least two options.", GroupChat.toast());
        GroupChat.type(question, R.id.et_option_two, "Falls Path");
        post(question, home, "Which trail next?");
        // The posted poll shows its second option on the wall.
        assertTrue(TestApp.texts(home).contains("Falls Path"));
        JsonObject poll = wall(kim, hiking).get(0).getAsJsonObject();
        // The poll is stored with attachment type mcq and its options in numbered fields.
        assertEquals("mcq", poll.get("MessageAttachmentType").getAsString());
        assertEquals("Ridge Loop", poll.get("Option1").getAsString());

        AddQuestionActivity open = question(home, 1);
        GroupChat.type(open, R.id.et_question, "What should we pack?");
        post(open, home, "What should we pack?");
        // An open question is stored with attachment type q.
        assertEquals("q", wall(kim, hiking).get(0).getAsJsonObject().get("MessageAttachmentType").getAsString());
    }

    /** G15: a notification opens an edited message beyond the first page; scrolling loads the next page. */
    @Test
    public void memberPagesThroughMessagesAndOpensAnEditedOne() {
        String first = null;
        // Creates 22 messages through the backend, numbered Note 1 to Note 22 in order.
        for (int i = 1; i <= 22; i++) {
            String id = GroupChat.post("group_messages_create", "uid", kim, "gid", hiking, "ms", "Note " + i, "mat", "a")
                    .get("msid").getAsString();
            // first is null only in the first pass, so it ends up holding the id of Note 1, the
            // oldest message.
            first = first == null ? id : first;
        }
        GroupChat.post("group_messages_update", "uid", kim, "gid", hiking, "msid", first, "ms", "Note 1 moved to Sunday",
                "mat", "a");
        GroupChat.signIn(sam, "sortiz@straxis.edu", "Sam", "Ortiz", "Student");
        GroupListActivity list = GroupChat.open();
        GroupChat.row(list, R.id.group_member_list_place_holder, "Straxis Hiking Club");

        // Builds the intent a notification would carry: the message id, fragment 0 and the member
        // record that GroupDB holds for this user in the group.
        Intent notification = new Intent(list, TabActivity.class).putExtra("key_message_id", first).putExtra("key_fragment", 0)
                .putExtra("key_group_members", GroupDB.getInstance().getGroupMember(hiking, sam));
        TabActivity home = TestApp.start(notification);
        RecyclerView messages = home.findViewById(R.id.rv_data);
        // With 22 messages and the target being the oldest, the first load holds 21 items: the
        // edited Note 1 plus Note 3 to Note 22. Note 2 is absent, as the checks below confirm.
        TestApp.waitFor(() -> messages.getAdapter().getItemCount() == 21);
        assertTrue(TestApp.texts(home).contains("Note 22"));
        assertTrue(TestApp.texts(home).contains("Note 1 moved to Sunday"));
        // The trailing newline keeps Note 20 to Note 22 from matching the check for Note 2.
        assertFalse(TestApp.texts(home).contains("Note 2\n"));

        // A height of 400 makes the list shorter than its rows, so the large scroll really reaches
        // the end and loads the next page.
        messages.getLayoutParams().height = 400;
        messages.requestLayout();
        TestApp.idle();
        messages.scrollBy(0, 100000);
        // One more item arrives after scrolling, which brings the count to all 22.
        TestApp.waitFor(() -> messages.getAdapter().getItemCount() == 22);
        assertTrue(TestApp.texts(home).contains("Note 2\n"));
    }

    /** A message sent an hour ago today shows its time: the minutes alone are the same as now's. */
    @Test
    public void aMessageOfAnHourAgoIsNotJustNow() {
        // The time is given in seconds, exactly 3600 before now.
        assertFalse("Just now".equals(DateTimeUtils.formatMessageDateTime(System.currentTimeMillis() / 1000L - 3600, true)));
    }
}
