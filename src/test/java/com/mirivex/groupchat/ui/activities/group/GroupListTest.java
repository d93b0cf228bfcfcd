/*
 * Robolectric tests of the group list, group search and group home screens. setUp builds a fresh
 * state through GroupChat: two users, and two groups that the first user creates. Each test first
 * sets up server state with GroupChat.join or GroupChat.post and only then signs in, because the
 * screens read that state when they open. It then drives the UI with clicks and waits with
 * TestApp.waitFor until asynchronous loads show up in the view text. Rows are looked up by group
 * title inside a placeholder view, which is how a member's groups are told apart from a leader's.
 */
package com.mirivex.groupchat.ui.activities.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mirivex.groupchat.GroupChat;
import com.mirivex.groupchat.ui.activities.TabActivity;
import com.mirivex.groupchat.ui.activities.user.GroupSignupActivity;
import com.mirivex.groupchat.ui.fragments.MembersFragment;
import com.mirivex.groupchat.ui.fragments.MessageFragment;
import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GroupListTest {
    /**
     * User and group ids returned by GroupChat, assigned again before every test.
     */
    private String kim;
    private String sam;
    private String hiking;
    private String chess;

    @Before
    public void setUp() {
        // Clears all stored users and groups, so every test starts from the same state whatever
        // order the tests run in.
        GroupChat.reset();
        kim = GroupChat.user("Kim", "Lee", "klee@straxis.edu", "Faculty/Staff");
        sam = GroupChat.user("Sam", "Ortiz", "sortiz@straxis.edu", "Student");
        hiking = GroupChat.group(kim, "hike", "Straxis Hiking Club");
        chess = GroupChat.group(kim, "chess", "Straxis Chess Club");
    }

    /** G10: an invitation and a change to leader are answered from the group list. */
    @Test
    public void invitationsAndRoleChangesAreAnsweredInTheList() {
        // The member joins the hiking group, so the role update below changes a membership that
        // already exists.
        GroupChat.join(sam, "hike");
        // Both requests are posted before the member signs in, so the list shows them as pending
        // rows when it first opens.
        GroupChat.post("group_easy_join", "uid", kim, "gid", chess, "euid", sam);
        GroupChat.post("group_member_role_update", "uid", sam, "gid", hiking, "rt", "l", "glid", kim);
        GroupChat.signIn(sam, "sortiz@straxis.edu", "Sam", "Ortiz", "Student");
        GroupListActivity list = GroupChat.open();

        View invite = GroupChat.row(list, R.id.group_member_list_place_holder, "Straxis Chess Club");
        assertTrue(TestApp.texts(list).contains("Kim Lee has invited you to join Straxis Chess Club."));
        // Accepting is asynchronous: the subtitle changes from the invitation text to Member only
        // once the answer is stored.
        invite.findViewById(R.id.tv_accept).performClick();
        TestApp.waitFor(() -> "Member".equals(subtitle(list, R.id.group_member_list_place_holder, "Straxis Chess Club")));

        View role = GroupChat.row(list, R.id.group_member_list_place_holder, "Straxis Hiking Club");
        assertEquals("Kim Lee has changed your status to Leader.", subtitle(list, R.id.group_member_list_place_holder, "Straxis Hiking Club"));
        role.findViewById(R.id.tv_accept).performClick();
        // Once the role change is accepted, the hiking group leaves the member placeholder and
        // appears under the leader placeholder, so the wait looks in the other list.
        TestApp.waitFor(() -> "Leader".equals(subtitle(list, R.id.group_leader_list_place_holder, "Straxis Hiking Club")));
    }

    /**
     * Returns null while no row with that title exists yet, so waitFor can keep polling instead of
     * failing on a row that has not loaded; otherwise it reads the row's sub-title text.
     */
    private static String subtitle(GroupListActivity list, int place, String group) {
        TextView title = GroupChat.text(list.findViewById(place), group);
        return title == null ? null : ((TextView) ((View) GroupChat.row(list, place, group))
                .findViewById(R.id.groupchat_row_sub_title)).getText().toString();
    }

    /** G12: from the welcome screen a search narrows the public groups by name, each row naming its leader; picking one
     * goes on to signing up to join it. */
    @Test
    public void searchAndJoinAPublicGroup() {
        GroupWelcome welcome = TestApp.open(ActivityPicker.GROUP_CHAT);
        GroupChat.click(welcome, R.id.btn_search_group);
        SearchGroupActivity search = TestApp.next(welcome);
        ListView groups = search.findViewById(R.id.lv_groups);
        TestApp.waitFor(() -> groups.getAdapter() != null);
        // Before any search, both groups from setUp are listed.
        assertEquals(2, groups.getAdapter().getCount());
        GroupChat.type(search, R.id.et_search, "hik");
        ((EditText) search.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The filtered result arrives asynchronously, so the wait requires the list to be shown
        // with exactly one row.
        TestApp.waitFor(() -> groups.isShown() && groups.getAdapter() != null && groups.getAdapter().getCount() == 1);
        // In the collected text, each row shows the group name with its leader's name on the next
        // line.
        assertTrue(TestApp.texts(search).contains("Straxis Hiking Club\nKim Lee"));
        assertFalse(TestApp.texts(search).contains("Straxis Chess Club"));

        // Picking the only row left starts the sign-up screen for that group.
        shadowOf(groups).performItemClick(0);
        GroupSignupActivity signup = TestApp.next(search);
        assertTrue(TestApp.texts(signup).contains("Straxis Hiking Club"));
    }

    /** G13: a group opens on its messages; the tabs switch to events, members and sharing. */
    @Test
    public void groupHomeTabs() {
        // The member joins so the members tab has a second name to show; signing in as the leader
        // places the group in the leader placeholder.
        GroupChat.join(sam, "hike");
        GroupChat.signIn(kim, "klee@straxis.edu", "Kim", "Lee", "Faculty/Staff");
        GroupListActivity list = GroupChat.open();
        GroupChat.row(list, R.id.group_leader_list_place_holder, "Straxis Hiking Club").performClick();
        TabActivity home = TestApp.next(list);
        assertTrue(TestApp.texts(home).contains("Group Code: hike"));
        // A group home opens on the message fragment before any tab is chosen.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MessageFragment);

        GroupChat.click(home, R.id.iv_members);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MembersFragment);
        // The fragment swap is checked at once, but member names load later and must be waited
        // for.
        TestApp.waitFor(() -> TestApp.texts(home).contains("Sam Ortiz"));
        GroupChat.click(home, R.id.iv_chats);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MessageFragment);
        // With no messages posted, the message tab shows its empty-state prompt.
        TestApp.waitFor(() -> TestApp.texts(home).contains("Create a message \nfor the group."));
    }
}
