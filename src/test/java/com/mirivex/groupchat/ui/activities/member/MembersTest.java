/*
 * Exercises a group leader managing members through the member list, the member info screen, the
 * share menu, the add-without-smartphone form and the pending-approval screen. Each test drives
 * the screens through GroupChat and TestApp helpers, then checks the result twice: once in the
 * on-screen text or toast, and once in the JSON returned by GroupChat.post requests to the group
 * endpoints. setUp runs before each test, so every test starts from GroupChat.reset with the same
 * users, the same hiking group and Kim signed in. The helper member reads one entry from the
 * group's member list.
 */
package com.mirivex.groupchat.ui.activities.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.mirivex.groupchat.GroupChat;
import com.mirivex.groupchat.ui.activities.TabActivity;
import com.mirivex.groupchat.ui.activities.user.NonSPUserActivity;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The qualifier runs every test on a screen 2000dp tall.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MembersTest {
    /**
     * User ids returned by GroupChat.user; they are passed as "uid" and compared against each
     * entry's UserId.
     */
    private String kim;
    private String sam;
    private String ana;
    /**
     * Group id returned by GroupChat.group, sent as "gid"; the join code "hike" is a separate
     * value.
     */
    private String hiking;

    @Before
    public void setUp() {
        // Kim creates and leads the group and Sam joins it. Ana is created but not joined, so each
        // test decides whether she is a member.
        GroupChat.reset();
        kim = GroupChat.user("Kim", "Lee", "klee@straxis.edu", "Faculty/Staff");
        sam = GroupChat.user("Sam", "Ortiz", "sortiz@straxis.edu", "Student");
        ana = GroupChat.user("Ana", "Diaz", "adiaz@straxis.edu", "Student");
        hiking = GroupChat.group(kim, "hike", "Straxis Hiking Club");
        GroupChat.join(sam, "hike");
        GroupChat.signIn(kim, "klee@straxis.edu", "Kim", "Lee", "Faculty/Staff");
    }

    /**
     * Requests the member list as Kim and returns the first entry whose UserId equals uid, or null
     * when none matches. Callers call get on the result, so a uid that is not listed ends in a
     * NullPointerException. The removal test relies on a removed member still being listed here,
     * with Inactive set to "1".
     */
    private JsonObject member(String uid) {
        for (com.google.gson.JsonElement m : GroupChat.post("group_members", "uid", kim, "gid", hiking).getAsJsonArray("members")) {
            if (m.getAsJsonObject().get("UserId").getAsString().equals(uid)) {
                return m.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Taps the clickable layout inside the member's row in rv_members. It returns the activity
     * that tap started, typed by the caller as a MemberInfoActivity.
     */
    private static MemberInfoActivity info(TabActivity home, String name) {
        GroupChat.row(home, R.id.rv_members, name).findViewById(R.id.layout_members_view).performClick();
        return TestApp.next(home);
    }

    /** G29: a leader sees a member's info, makes them a leader (pending their answer) and removes another member from the list. */
    @Test
    public void memberInfoRoleAndRemoval() {
        // Ana joins only in this test, so she is the second member who gets removed.
        GroupChat.join(ana, "hike");
        TabActivity home = GroupChat.home("Straxis Hiking Club", true);
        // The members tab has to be open before info can find rows in rv_members.
        GroupChat.click(home, R.id.iv_members);
        MemberInfoActivity samInfo = info(home, "Sam Ortiz");
        assertTrue(TestApp.texts(samInfo).contains("Sam Ortiz\nStudent\n"));
        GroupChat.click(samInfo, R.id.tv_change);
        SelectRolesActivity roles = TestApp.next(samInfo);
        ListView list = roles.findViewById(R.id.common_listview_listView);
        // Picks the first role in the list; the later checks show it is the one that shows as
        // "Leader (Pending Approval)".
        shadowOf(list).performItemClick(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("User role changed.", GroupChat.toast());
        // The info screen is read again only after returning to it, and it now shows the pending
        // role.
        GroupChat.back(roles, samInfo);
        assertTrue(TestApp.texts(samInfo).contains("Leader (Pending Approval)"));
        // On the server side the change is only flagged (IsUpdateRole "1"), waiting for Sam's
        // answer.
        assertEquals("1", member(sam).get("IsUpdateRole").getAsString());

        MemberInfoActivity anaInfo = info(home, "Ana Diaz");
        // Clears the earlier "User role changed." toast, so the next check can only match a toast
        // from the removal.
        ShadowToast.reset();
        GroupChat.click(anaInfo, R.id.tv_delete_member);
        GroupChat.popup(R.id.tv_remove).performClick();
        assertEquals("User removed from the Group.", GroupChat.toast());
        // The info screen closes itself after a removal; the test waits for that before going back
        // to the member list.
        TestApp.waitFor(anaInfo::isFinishing);
        GroupChat.comeBack(home);
        assertFalse(TestApp.texts(home).contains("Ana Diaz"));
        // Ana's access is refused with an rm message instead of the group's chats.
        assertEquals("You are not a member of this group.",
                GroupChat.post("group_chats", "uid", ana, "gid", hiking).get("rm").getAsString());
        // Removal marks her entry inactive rather than dropping it from the list.
        assertEquals("1", member(ana).get("Inactive").getAsString());
    }

    /** A blocked member can not join again; a removed one can. */
    @Test
    public void blockedMemberCanNotRejoin() {
        // A removal with reJoinStatus "0" lets Ana join again, and her entry returns to Inactive
        // "0".
        GroupChat.join(ana, "hike");
        GroupChat.post("group_member_delete", "uid", ana, "gid", hiking, "reJoinStatus", "0");
        GroupChat.join(ana, "hike");
        assertEquals("0", member(ana).get("Inactive").getAsString());
        // A removal with reJoinStatus "1" blocks Sam, so his join request is refused with an rm
        // message naming the group.
        GroupChat.post("group_member_delete", "uid", sam, "gid", hiking, "reJoinStatus", "1");
        assertEquals("You can not join Straxis Hiking Club.", GroupChat.post("group_join", "uid", sam, "gi", "hike").get("rm").getAsString());
    }

    /** G30: a leader invites people from their other groups, adds a member without a smartphone and approves a request. */
    @Test
    public void inviteAddWithoutSmartphoneAndApprove() {
        // Kim also leads a chess group that Ana belongs to, so Ana is offered as someone from
        // Kim's other groups.
        GroupChat.group(kim, "chess", "Straxis Chess Club");
        GroupChat.join(ana, "chess");
        TabActivity home = GroupChat.home("Straxis Hiking Club", true);
        // The share panel shows the join code "hike".
        GroupChat.click(home, R.id.iv_share);
        assertTrue(TestApp.texts(home).contains("hike"));
        GroupChat.click(home, R.id.share_quick_add);
        MembersInviteActivity invite = TestApp.next(home);
        GroupChat.row(invite, R.id.recycler_view, "Ana Diaz").findViewById(R.id.layout_members_invite).performClick();
        GroupChat.click(invite, R.id.tv_send_invite);
        assertEquals("Member(s) invited successfully.", GroupChat.toast());
        // Reads the second entry (index 1) of Ana's group list, which the test expects to carry
        // EasyMemberStatus 1 after the invite.
        assertEquals(1, GroupChat.post("group_list_user", "uid", ana).getAsJsonArray("Member").get(1).getAsJsonObject()
                .get("EasyMemberStatus").getAsInt());

        GroupChat.click(home, R.id.tv_non_sp_users);
        NonSPUserActivity add = TestApp.next(home);
        GroupChat.type(add, R.id.et_first_name, "Joe");
        GroupChat.type(add, R.id.et_last_name, "Park");
        // With only first and last name filled in, submitting keeps the form open; the second
        // submit, after an email is typed, succeeds.
        GroupChat.click(add, R.id.tv_submit);
        assertFalse(add.isFinishing());
        GroupChat.type(add, R.id.et_email, "joe.park@example.com");
        ShadowToast.reset();
        GroupChat.click(add, R.id.tv_submit);
        assertEquals("User added successfully.", GroupChat.toast());
        GroupChat.click(home, R.id.iv_members);
        GroupChat.row(home, R.id.rv_members, "Joe Park");

        // After GroupType is set to "2", joining is held for approval: Lee's join leaves the chat
        // refusal in place until a leader approves.
        GroupChat.post("group_settings", "uid", kim, "gid", hiking, "GroupType", "2");
        String lee = GroupChat.user("Lee", "Chan", "lchan@straxis.edu", "Student");
        GroupChat.join(lee, "hike");
        assertEquals("You are not a member of this group.", GroupChat.post("group_chats", "uid", lee, "gid", hiking).get("rm").getAsString());
        GroupChat.click(home, R.id.iv_chats);
        // The waiting-for-approval banner shows only after GroupChat.runServices has run.
        GroupChat.runServices();
        TestApp.waitFor(() -> TestApp.texts(home).contains("1 member is waiting for approval"));
        GroupChat.click(home, R.id.tv_review);
        PendingMembersActivity pending = TestApp.next(home);
        GroupChat.row(pending, R.id.rv_members_pending_approval, "Lee Chan").findViewById(R.id.iv_member_approve).performClick();
        TestApp.waitFor(pending::isFinishing);
        // Once Lee is approved, the same request that was refused now answers with rc 0.
        assertEquals(0, GroupChat.post("group_chats", "uid", lee, "gid", hiking).get("rc").getAsInt());
    }
}
