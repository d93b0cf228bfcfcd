/*
 * Drives the group events screens against the stub backend and checks the results through its
 * events feed. Kim leads two groups, and Sam is a member of only one of them. The helpers create
 * events as Kim, list the active events, open the events tab and tap rows by their text. The tests
 * cover importing an iCal feed during a pull-to-refresh and sharing as PDF, then creating,
 * duplicating, editing and deleting events. They also cover RSVP answers with comments and adding
 * and removing a feed from the group settings. ShadowToast is reset before each expected toast, so
 * toast() waits for the new toast instead of returning an old one.
 */
package com.mirivex.groupchat.ui.activities.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mirivex.groupchat.GroupChat;
import com.mirivex.groupchat.ui.activities.TabActivity;
import com.mirivex.groupchat.ui.activities.setting.GroupSettingsActivity;
import com.talredex.Mirivex.CampusScreens;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.TestApp;

import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.GroupServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class EventsTest {
    private String kim;
    private String sam;
    private String hiking;
    private String chess;

    /**
     * Both groups are led by Kim; Sam joins only the hiking group by its code, so Sam's reads of
     * hiking events show what was imported there.
     */
    @Before
    public void setUp() {
        GroupChat.reset();
        kim = GroupChat.user("Kim", "Lee", "klee@straxis.edu", "Faculty/Staff");
        sam = GroupChat.user("Sam", "Ortiz", "sortiz@straxis.edu", "Student");
        hiking = GroupChat.group(kim, "hike", "Straxis Hiking Club");
        chess = GroupChat.group(kim, "chess", "Straxis Chess Club");
        GroupChat.join(sam, "hike");
    }

    /**
     * Posts a fixed 2099 event as Kim and returns the backend's EventId.
     */
    private String event(String gid, String title) {
        return GroupChat.post("group_events_create", "uid", kim, "gid", gid, "Title", title, "EventTime", "2099-05-01 10:00:00",
                "EventEndTime", "2099-05-01 12:00:00").get("EventId").getAsString();
    }

    /**
     * Lists the group's events as the given user, keeping only those whose Inactive value is "0".
     * After a delete, the count therefore drops even if the backend still returns the deleted row.
     */
    private static JsonArray events(String uid, String gid) {
        JsonArray all = GroupChat.post("group_events", "uid", uid, "gid", gid).getAsJsonArray("events");
        JsonArray shown = new JsonArray();
        all.forEach(e -> {
            if (e.getAsJsonObject().get("Inactive").getAsString().equals("0")) {
                shown.add(e);
            }
        });
        return shown;
    }

    /**
     * Opens the hiking group's home from the group list as leader or member and switches it to the
     * events tab.
     */
    private static TabActivity eventsTab(boolean leader) {
        TabActivity home = GroupChat.home("Straxis Hiking Club", leader);
        GroupChat.click(home, R.id.iv_events);
        return home;
    }

    /** Taps the row of the events list that shows the text. */
    private static void tapEvent(android.app.Activity screen, String title) {
        // row waits for the text and climbs to the direct child of the list. indexOfChild then
        // turns that child into the position handed to the tap helper.
        View row = GroupChat.row(screen, R.id.rv_events, title);
        RecyclerView list = screen.findViewById(R.id.rv_events);
        CampusScreens.tap(list, list.indexOfChild(row));
    }

    /**
     * The backend's iCal feed for a group, on the same host and base path as the other endpoints.
     */
    private static String calendar(String gid) {
        return "https://localhost:" + GroupServer.PORT + GroupServer.BASE + "calendarical?gid=" + gid;
    }

    /** G24: a leader imports an iCal feed into the empty events list while the list loads again, then shares the events as a PDF. */
    @Test
    public void eventsListIcalImportAndPdfShare() throws Exception {
        // The event lives in the chess group, so finding it in the hiking list proves that it came
        // through the feed.
        event(chess, "Chess Open");
        GroupChat.signIn(kim, "klee@straxis.edu", "Kim", "Lee", "Faculty/Staff");
        TabActivity home = eventsTab(true);
        GroupChat.click(home, R.id.tv_add_ical);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editTextDialogUserInput)).setText(calendar(chess));
        // the list is pulled down again just as the feed is saved: its answer comes in after the save began
        View pull = home.findViewById(R.id.layout_swipe_refresh);
        // A synthetic pull-down gesture: the touch goes down at y 10, drags to y 1000 within 20 ms
        // and lifts at 50 ms, which starts the swipe-to-refresh reload.
        long now = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 10, 1000, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 1000, 0));
        // Saves the feed after the reload has begun, so the refresh answer arrives after the save
        // started.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GroupChat.row(home, R.id.rv_events, "Chess Open");
        // Sam reads the hiking group through the backend, so the imported event is stored for the
        // group and not only shown on Kim's screen.
        assertEquals("Chess Open", events(sam, hiking).get(0).getAsJsonObject().get("Title").getAsString());

        // The share control sits on the list row that shows "Subscribe".
        GroupChat.row(home, R.id.rv_events, "Subscribe").findViewById(R.id.tv_share).performClick();
        Intent share = GroupChat.started(home);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/pdf", share.getType());
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver()
                .openInputStream((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM))) {
            // The first four bytes of a PDF file are "%PDF".
            assertEquals("%PDF", new String(in.readNBytes(4)));
        }
    }

    /** G25 and G37: a leader creates an event in another timezone, duplicates it, edits and deletes the copy. */
    @Test
    public void createDuplicateEditAndDeleteEvents() {
        GroupChat.signIn(kim, "klee@straxis.edu", "Kim", "Lee", "Faculty/Staff");
        TabActivity home = eventsTab(true);
        GroupChat.click(home, R.id.tv_new_event);
        EventCreateActivity create = TestApp.next(home);
        // Saving with no title must stop with a toast before anything is sent.
        GroupChat.click(create, R.id.common_topbar_righttext);
        assertEquals("Please enter a title for the event.", GroupChat.toast());
        ShadowToast.reset();
        GroupChat.type(create, R.id.et_event_title, "Ridge Hike");
        GroupChat.click(create, R.id.tv_event_date_time);
        EventDateTimePickerActivity picker = TestApp.next(create);
        GroupChat.click(picker, R.id.tv_time_zone_value);
        TimezonesActivity zones = TestApp.next(picker);
        GroupChat.type(zones, R.id.et_search, "Tokyo");
        // Waits until the search filter leaves exactly one time zone, so the row at position 0 is
        // Tokyo.
        TestApp.waitFor(() -> ((android.widget.ListView) zones.findViewById(R.id.lv_data)).getAdapter().getCount() == 1);
        android.widget.ListView found = zones.findViewById(R.id.lv_data);
        // getView builds the adapter's row view for position 0, and the click goes to that view
        // directly.
        found.getAdapter().getView(0, null, found).performClick();
        // Hands the chosen zone back to the date-time picker as its activity result.
        GroupChat.back(zones, picker);
        assertTrue(TestApp.texts(picker).contains("Asia/Tokyo"));
        GroupChat.click(picker, R.id.common_topbar_righttext);
        GroupChat.back(picker, create);
        GroupChat.click(create, R.id.common_topbar_righttext);
        assertEquals("Event created.", GroupChat.toast());
        JsonObject created = events(kim, hiking).get(0).getAsJsonObject();
        assertEquals("Ridge Hike", created.get("Title").getAsString());
        assertEquals("Asia/Tokyo", created.get("TimeZone").getAsString());
        // The backend enforces the leader rule itself, apart from the UI.
        assertEquals("Only the group leaders can add events.", GroupChat.post("group_events_create", "uid", sam, "gid", hiking,
                "Title", "Sam's trip").get("rm").getAsString());

        // Pausing and resuming makes the home screen load its list again before the next step.
        GroupChat.comeBack(home);
        GroupChat.click(home, R.id.tv_new_event_leader);
        // The popup's item opens a list of existing events; picking one opens the create screen,
        // which is saved here as a new event.
        GroupChat.popup(R.id.tv_create_group).performClick();
        EventsListActivity pick = TestApp.next(home);
        tapEvent(pick, "Ridge Hike");
        EventCreateActivity copy = TestApp.next(pick);
        GroupChat.type(copy, R.id.et_event_title, "Ridge Hike (rain date)");
        ShadowToast.reset();
        GroupChat.click(copy, R.id.common_topbar_righttext);
        assertEquals("Event created.", GroupChat.toast());
        // The original and the copy are both active.
        assertEquals(2, events(kim, hiking).size());

        GroupChat.comeBack(home);
        // tapEvent waits for the renamed copy to appear in the reloaded list before tapping it.
        tapEvent(home, "Ridge Hike (rain date)");
        EventDetailActivity detail = TestApp.next(home);
        GroupChat.click(detail, R.id.common_topbar_righttext);
        EventCreateActivity edit = TestApp.next(detail);
        GroupChat.type(edit, R.id.et_event_title, "Ridge Hike - June 2");
        ShadowToast.reset();
        GroupChat.click(edit, R.id.common_topbar_righttext);
        assertEquals("Event updated.", GroupChat.toast());
        GroupChat.back(edit, detail);
        assertTrue(TestApp.texts(detail).contains("Ridge Hike - June 2"));
        ShadowToast.reset();
        GroupChat.click(detail, R.id.tv_delete_event);
        // Confirms the delete dialog with its positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Event deleted.", GroupChat.toast());
        // Only the original remains active.
        assertEquals(1, events(kim, hiking).size());
    }

    /** G26: a member answers an event with a comment; the answer is counted among the attendees and can change. */
    @Test
    public void rsvpWithCommentCountsInAttendees() {
        event(hiking, "Ridge Hike");
        GroupChat.signIn(sam, "sortiz@straxis.edu", "Sam", "Ortiz", "Student");
        TabActivity home = eventsTab(false);
        tapEvent(home, "Ridge Hike");
        EventDetailActivity detail = TestApp.next(home);
        GroupChat.click(detail, R.id.tv_rsvp_comment);
        EventAddCommentActivity comment = TestApp.next(detail);
        // The comment screen's field is found as the first EditText under the content pane, not by
        // an id.
        editText(comment.findViewById(R.id.common_baseframe_contentPane)).setText("Bringing snacks");
        GroupChat.click(comment, R.id.common_topbar_righttext);
        GroupChat.back(comment, detail);
        GroupChat.click(detail, R.id.tv_rsvp_yes);
        // The progress view hides once the RSVP request has finished, so the attendee list read
        // next already counts the answer.
        TestApp.waitFor(() -> !detail.findViewById(R.id.common_baseframe_Progress).isShown());

        GroupChat.click(detail, R.id.tv_attendees);
        AttendeesActivity attendees = TestApp.next(detail);
        TestApp.waitFor(() -> TestApp.texts(attendees).contains("Sam Ortiz"));
        // Sam's yes is the only one, and the group's other person, Kim, has not answered, so one
        // answer is unknown.
        assertEquals("1", text(attendees, R.id.tv_yes_count));
        assertEquals("1", text(attendees, R.id.tv_unknown_count));
        // Reads the first yes answer from the event's results on the backend to check that the
        // comment was stored with it.
        JsonObject answer = GroupChat.post("group_events_results", "uid", kim, "gid", hiking, "eid",
                events(kim, hiking).get(0).getAsJsonObject().get("EventId").getAsString()).getAsJsonObject("YesData")
                .getAsJsonArray("userinfo").get(0).getAsJsonObject();
        assertEquals("Bringing snacks", answer.get("Comments").getAsString());

        GroupChat.click(detail, R.id.tv_rsvp_no);
        TestApp.waitFor(() -> !detail.findViewById(R.id.common_baseframe_Progress).isShown());
        GroupChat.click(detail, R.id.tv_attendees);
        AttendeesActivity again = TestApp.next(detail);
        // After the change to No, the yes count falls back to 0, so a new answer replaces the
        // earlier one rather than adding to it.
        TestApp.waitFor(() -> "1".equals(text(again, R.id.tv_no_count)));
        assertEquals("0", text(again, R.id.tv_yes_count));
    }

    /** G27: a leader adds an iCal feed from the group settings, then removes it with its events. */
    @Test
    public void icalFeedManagement() {
        event(chess, "Chess Open");
        GroupChat.signIn(kim, "klee@straxis.edu", "Kim", "Lee", "Faculty/Staff");
        TabActivity home = GroupChat.home("Straxis Hiking Club", true);
        GroupChat.click(home, R.id.iv_settings);
        GroupSettingsActivity settings = TestApp.next(home);
        // Waits for the settings screen to finish loading before tapping the iCal entry.
        TestApp.waitFor(() -> !settings.findViewById(R.id.common_baseframe_Progress).isShown());
        GroupChat.click(settings, R.id.tv_ical);
        EventiCALActivity ical = TestApp.next(settings);
        // A file the backend does not serve, so reading the feed fails with a toast.
        GroupChat.type(ical, R.id.edit_iCal_feed_url, "https://localhost:" + GroupServer.PORT + "/files/none.ics");
        GroupChat.click(ical, R.id.tv_submit_iCal);
        assertEquals("The iCal feed could not be read.", GroupChat.toast());
        GroupChat.type(ical, R.id.edit_iCal_feed_url, calendar(chess));
        ShadowToast.reset();
        GroupChat.click(ical, R.id.tv_submit_iCal);
        assertEquals("Event iCal saved.", GroupChat.toast());
        assertEquals("Chess Open", events(kim, hiking).get(0).getAsJsonObject().get("Title").getAsString());

        GroupChat.click(settings, R.id.tv_ical);
        ical = TestApp.next(settings);
        ShadowToast.reset();
        GroupChat.click(ical, R.id.tv_delete_iCal);
        assertEquals("Event iCal deleted.", GroupChat.toast());
        // Removing the feed deletes the events it copied into hiking, while the chess group's own
        // event stays.
        assertEquals(0, events(kim, hiking).size());
        assertEquals(1, events(kim, chess).size());
    }

    /**
     * Reads the shown text of a TextView on the activity.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * A depth-first search that returns the first EditText in child order, or null when the
     * subtree has none.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
