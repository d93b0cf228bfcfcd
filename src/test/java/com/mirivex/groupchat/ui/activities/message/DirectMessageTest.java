/*
 * Robolectric tests drive the direct-message screens. Each test rebuilds one group with a leader
 * and two members, then either clicks through the screens or calls feeds directly with
 * GroupChat.post to seed data and check it. The tests cover sending a direct message, replying in
 * a thread and managing its participants, drawing one map per shared location, and sharing a photo
 * from another app into a group. The h2000dp qualifier runs every test on a 2000dp-tall screen.
 */
package com.mirivex.groupchat.ui.activities.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mirivex.groupchat.GroupChat;
import com.mirivex.groupchat.ui.activities.TabActivity;
import com.mirivex.groupchat.ui.activities.member.MemberSelectionActivity;
import com.talredex.Mirivex.CampusScreens;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.TestApp;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class DirectMessageTest {
    /**
     * Ids returned by GroupChat.user and GroupChat.group, passed later as the uid, gid and to
     * parameters of feed posts.
     */
    private String kim;
    private String sam;
    private String hiking;
    private String ana;

    @Before
    public void setUp() {
        // Each test starts from a reset, and both members join the group through its code "hike".
        GroupChat.reset();
        kim = GroupChat.user("Kim", "Lee", "klee@straxis.edu", "Faculty/Staff");
        sam = GroupChat.user("Sam", "Ortiz", "sortiz@straxis.edu", "Student");
        hiking = GroupChat.group(kim, "hike", "Straxis Hiking Club");
        GroupChat.join(sam, "hike");
        ana = GroupChat.user("Ana", "Diaz", "adiaz@straxis.edu", "Student");
        GroupChat.join(ana, "hike");
    }

    /** G20: a leader picks a member and sends a direct message; it starts a thread the two share. */
    @Test
    public void leaderSendsDirectMessage() {
        GroupChat.signIn(kim, "klee@straxis.edu", "Kim", "Lee", "Faculty/Staff");
        TabActivity home = GroupChat.home("Straxis Hiking Club", true);
        GroupChat.click(home, R.id.iv_message);
        DirectMessageActivity dm = TestApp.next(home);
        GroupChat.click(dm, R.id.layout_group_name);
        MemberSelectionActivity pick = TestApp.next(dm);
        // The click goes to the member row's inner layout, and the top-bar right text confirms the
        // pick. Going back then shows the chosen member's name on the compose screen.
        GroupChat.row(pick, R.id.rv_members, "Sam Ortiz").findViewById(R.id.layout_members).performClick();
        GroupChat.click(pick, R.id.common_topbar_righttext);
        GroupChat.back(pick, dm);
        assertTrue(TestApp.texts(dm).contains("Sam Ortiz"));
        GroupChat.type(dm, R.id.et_message, "Can you bring the map?");
        GroupChat.click(dm, R.id.tv_send);
        assertEquals("Direct message sent successfully!", GroupChat.toast());
        // Checked from the recipient's side: the group_chats feed for that member lists the new
        // message first.
        JsonArray wall = GroupChat.post("group_chats", "uid", sam, "gid", hiking).getAsJsonArray("messages");
        assertEquals("Can you bring the map?", wall.get(0).getAsJsonObject().get("Message").getAsString());
    }

    /** G21: the thread opens from the wall, takes a reply, lists its participants, and a leader adds one. */
    @Test
    public void threadRepliesAndParticipants() {
        // The thread is seeded through the feed. Its returned msid is the thread id, passed as pmi
        // when replying and as prid when listing.
        String thread = GroupChat.post("group_send_direct_message", "uid", kim, "gid", hiking, "to", sam, "ms", "Can you bring the map?",
                "mat", "a").get("msid").getAsString();
        GroupChat.post("group_messages_reply", "uid", sam, "gid", hiking, "pmi", thread, "ms", "Sure", "mat", "a");
        // The third member is not in the thread yet, so the listing is refused; the same request
        // is repeated at the end, once the leader has added that member.
        assertEquals("You are not part of this conversation.", GroupChat.post("group_direct_messages", "uid", ana, "gid", hiking,
                "prid", thread).get("rm").getAsString());

        GroupChat.signIn(kim, "klee@straxis.edu", "Kim", "Lee", "Faculty/Staff");
        TabActivity home = GroupChat.home("Straxis Hiking Club", true);
        GroupChat.row(home, R.id.rv_data, "Can you bring the map?").performClick();
        DirectMessageSessionActivity session = TestApp.next(home);
        // waitFor polls until the reply, which loads asynchronously, is on screen.
        TestApp.waitFor(() -> TestApp.texts(session).contains("Sure"));
        GroupChat.type(session, R.id.et_dm_reply, "Thanks!");
        GroupChat.click(session, R.id.tv_dm_reply);
        TestApp.waitFor(() -> TestApp.texts(session).contains("Thanks!"));
        // Two members: the leader and the recipient.
        assertTrue(TestApp.texts(session).contains("2 Members"));

        GroupChat.click(session, R.id.rl_member_count);
        DirectMessageMembersListActivity people = TestApp.next(session);
        TestApp.waitFor(() -> TestApp.texts(people).contains("Sam Ortiz"));
        assertTrue(TestApp.texts(people).contains("Kim Lee"));
        assertFalse(TestApp.texts(people).contains("Ana Diaz"));
        GroupChat.click(people, R.id.tv_add_member);
        DirectMessageMembersAddActivity add = TestApp.next(people);
        GroupChat.row(add, R.id.rv_members, "Ana Diaz").findViewById(R.id.layout_members).performClick();
        GroupChat.click(add, R.id.common_topbar_righttext);
        assertEquals("Record updated!", GroupChat.toast());
        // After the add, the request that refused this member now answers with rc 0.
        assertEquals(0, GroupChat.post("group_direct_messages", "uid", ana, "gid", hiking, "prid", thread).get("rc").getAsInt());
    }

    /** Each place shared in a thread shows on its own map, under its own name. */
    @Test
    public void eachLocationInAThreadHasItsOwnMap() {
        String thread = GroupChat.post("group_send_direct_message", "uid", kim, "gid", hiking, "to", sam, "ms", "Where shall we meet?",
                "mat", "a").get("msid").getAsString();
        // Two location replies, each with its own lat, lon and loca label.
        GroupChat.post("group_messages_reply", "uid", sam, "gid", hiking, "pmi", thread, "ms", "Here", "mat", "location",
                "lat", "41.6202", "lon", "-87.8105", "loca", "Ridge Trailhead");
        GroupChat.post("group_messages_reply", "uid", kim, "gid", hiking, "pmi", thread, "ms", "Or here", "mat", "location",
                "lat", "41.5203", "lon", "-87.7391", "loca", "Lake Ellery Boathouse");
        GroupChat.signIn(kim, "klee@straxis.edu", "Kim", "Lee", "Faculty/Staff");
        TabActivity home = GroupChat.home("Straxis Hiking Club", true);
        GroupChat.row(home, R.id.rv_data, "Where shall we meet?").performClick();
        DirectMessageSessionActivity session = TestApp.next(home);
        TestApp.waitFor(() -> TestApp.texts(session).contains("Lake Ellery Boathouse"));
        List<GoogleMap> maps = new ArrayList<>();
        // Reads the fragment manager's private mAdded list by reflection to reach each added
        // fragment in order, and casts each one to SupportMapFragment. The getMapAsync callbacks
        // add their maps to the list.
        for (Fragment map : ReflectionHelpers.<List<Fragment>>getField(session.getSupportFragmentManager(), "mAdded")) {
            ((SupportMapFragment) map).getMapAsync(maps::add);
        }
        // idle runs the queued getMapAsync callbacks, so maps fills in fragment order.
        TestApp.idle();
        // The first map's marker carries the first reply's latitude and the second map's carries
        // the second's, within 1e-9.
        assertEquals(41.6202, maps.get(0).getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(41.5203, maps.get(1).getMarkers().get(0).getPosition().latitude, 1e-9);
        // A tap on the first map starts an activity whose data ends with that place's label in
        // parentheses, so each map keeps its own name.
        maps.get(0).click(new LatLng(0, 0));
        assertTrue(shadowOf(session).getNextStartedActivity().getDataString().endsWith("(Ridge Trailhead)"));
    }

    /** G22: a photo shared from another app goes to the group picked from the user's groups. */
    @Test
    public void shareAPhotoIntoAGroup() throws Exception {
        GroupChat.signIn(kim, "klee@straxis.edu", "Kim", "Lee", "Faculty/Staff");
        // The leader's group list must show the group before the share begins.
        GroupChat.row(GroupChat.open(), R.id.group_leader_list_place_holder, "Straxis Hiking Club");
        // A real 40x30 PNG is written to the cache, so the share's file URI points to an image
        // that can be decoded.
        java.io.File photo = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "lake.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // Mimics a share from another app: ACTION_SEND of type image/png with EXTRA_STREAM, aimed
        // straight at the group picker.
        Intent send = new Intent(Intent.ACTION_SEND).setClass(RuntimeEnvironment.getApplication(), PostMessageGroupListActivity.class)
                .setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo));
        PostMessageGroupListActivity groups = TestApp.start(send);
        View row = GroupChat.row(groups, R.id.rv_data, "Straxis Hiking Club");
        RecyclerView list = groups.findViewById(R.id.rv_data);
        // The row is tapped by its child index in the RecyclerView rather than with performClick.
        CampusScreens.tap(list, list.indexOfChild(row));
        PostMessageActivity post = TestApp.next(groups);
        assertTrue(TestApp.texts(post).contains("Straxis Hiking Club"));
        GroupChat.type(post, R.id.et_message, "Sunset at the lake");
        // The post is sent only after the preview image has loaded.
        TestApp.waitFor(() -> ((android.widget.ImageView) post.findViewById(R.id.iv_image)).getDrawable() != null);
        GroupChat.click(post, R.id.common_topbar_righttext);
        assertEquals("Photo shared successfully.", GroupChat.toast());
        JsonObject shared = GroupChat.post("group_chats", "uid", sam, "gid", hiking).getAsJsonArray("messages").get(0).getAsJsonObject();
        assertEquals("Sunset at the lake", shared.get("Message").getAsString());
        // The stored Photo is an https URL, not the local file URI.
        assertTrue(shared.get("Photo").getAsString().startsWith("https://"));
    }
}
