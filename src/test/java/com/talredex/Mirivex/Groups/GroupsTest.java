/*
 * Robolectric tests of groups (module 5): logging in, refused credentials, a group's discussion,
 * members and about pages, and posting a reply. logIn() types the credentials and submits.
 * myGroups() does that from a freshly opened login screen and waits for the groups list adapter.
 * Credentials are kept in the "u360prefs" shared prefs, which lets a later login screen skip
 * straight to the groups list, or send the user back to it when the service refuses them.
 */
package com.talredex.Mirivex.Groups;

import static com.talredex.Mirivex.TestApp.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.talredex.Mirivex.Groups.Activity.GroupAbout;
import com.talredex.Mirivex.Groups.Activity.GroupDiscussions;
import com.talredex.Mirivex.Groups.Activity.GroupLogin;
import com.talredex.Mirivex.Groups.Activity.GroupMember;
import com.talredex.Mirivex.Groups.Activity.GroupReply;
import com.talredex.Mirivex.Groups.Activity.Groups;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    /**
     * Only fills the two fields and clicks submit; any waiting for the result is left to the
     * caller.
     */
    static void logIn(Activity login, String user, String password) {
        ((EditText) login.findViewById(R.id.common_login_username)).setText(user);
        ((EditText) login.findViewById(R.id.common_login_password)).setText(password);
        login.findViewById(R.id.tv_common_login_submit).performClick();
    }

    /** Logs in to the groups page and waits for the groups of the account. */
    static Groups myGroups(String user, String password) {
        GroupLogin login = (GroupLogin) open(5);
        logIn(login, user, password);
        Groups groups = TestApp.next(login);
        ListView list = groups.findViewById(R.id.common_baseretreivelistactivity_list);
        // The list adapter is only set after the service has answered, so callers can read the
        // rows once this wait ends.
        TestApp.waitFor(() -> list.getAdapter() != null);
        return groups;
    }

    /**
     * Builds the row view through getView so the item click gets a real view, as in the other list
     * tests.
     */
    static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void logInShowsMyGroupsAndKeepsTheAccount() {
        Groups groups = myGroups("priya.nair@straxis.edu", "library9");
        String shown = TestApp.texts(groups);
        assertTrue(shown, shown.contains("Study Abroad 2025"));
        // The Robotics Club is one of the other account's groups, so its absence shows the list is
        // per account.
        assertFalse(shown, shown.contains("Robotics Club"));
        assertEquals("priya.nair@straxis.edu", groups.getSharedPreferences("u360prefs", Context.MODE_PRIVATE)
                .getString("groups_username", null));

        // A second login screen finds the stored username and goes straight on to the groups list,
        // passing the username as an extra.
        GroupLogin again = TestApp.start(new Intent(groups, GroupLogin.class));
        Groups direct = TestApp.next(again);
        assertEquals("priya.nair@straxis.edu", direct.getIntent().getStringExtra("username"));
    }

    @Test
    public void aWrongOrMissingPasswordIsRefused() {
        GroupLogin login = (GroupLogin) open(5);
        logIn(login, "jordan.avery@straxis.edu", "");
        // The empty-password toast appears at once, with no wait, since no request is made.
        assertEquals("Please Enter Credentials", ShadowToast.getTextOfLatestToast());
        logIn(login, "jordan.avery@straxis.edu", "wrong");
        // The wrong password needs a round trip to the service, so the failure toast is waited
        // for, and the login screen stays open afterwards.
        TestApp.waitFor(() -> "Login Failed, Please try again!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
    }

    @Test
    public void storedCredentialsTheServiceRefusesLeadBackToTheLogin() {
        GroupLogin first = (GroupLogin) open(5);
        first.getSharedPreferences("u360prefs", Context.MODE_PRIVATE).edit()
                .putString("groups_username", "jordan.avery@straxis.edu").putString("groups_password", "old-password").commit();
        // Restarting with the same intent makes the new login screen pick up the stale credentials
        // stored just above.
        GroupLogin login = TestApp.start(first.getIntent());
        Groups groups = TestApp.next(login);
        // The groups screen is refused by the service and starts the login screen again, flagged
        // with isLoginFailed.
        GroupLogin again = TestApp.next(groups);
        assertEquals("Unable to login, Please try again!", ShadowToast.getTextOfLatestToast());
        assertTrue(again.getIntent().getBooleanExtra("isLoginFailed", false));
        assertFalse(again.isFinishing());
    }

    @Test
    public void aGroupShowsItsDiscussionsMembersAndAbout() {
        Groups groups = myGroups("jordan.avery@straxis.edu", "quad2024");
        // Row 0 of this account is the Robotics Club, whose discussion mentions the rover chassis.
        tapRow(groups.findViewById(R.id.common_baseretreivelistactivity_list), 0);
        GroupDiscussions discussions = TestApp.next(groups);
        TestApp.waitFor(() -> TestApp.texts(discussions).contains("The rover chassis is printed"));
        assertTrue(TestApp.texts(discussions).contains("Marcus Chen"));

        // The middle tab of the profile bar leads to the members, and the right tab to the about
        // page.
        discussions.findViewById(R.id.groups_profile_middle_layout).performClick();
        GroupMember members = TestApp.next(discussions);
        String shown = TestApp.texts(members);
        assertTrue(shown, shown.contains("Jordan Avery") && shown.contains("Marcus Chen"));

        members.findViewById(R.id.groups_profile_right_layout).performClick();
        GroupAbout about = TestApp.next(members);
        shown = TestApp.texts(about);
        assertTrue(shown, shown.contains("Robotics Club") && shown.contains("autonomous rovers"));
    }

    @Test
    public void aReplyIsPostedAndShownInTheDiscussion() {
        Groups groups = myGroups("jordan.avery@straxis.edu", "quad2024");
        tapRow(groups.findViewById(R.id.common_baseretreivelistactivity_list), 1);
        GroupDiscussions discussions = TestApp.next(groups);
        TestApp.waitFor(() -> TestApp.texts(discussions).contains("Visa appointments"));

        discussions.findViewById(R.id.common_topbar_expandbutton).performClick();
        GroupReply reply = TestApp.next(discussions);
        EditText text = reply.findViewById(R.id.groups_reply_ReplyText);
        // "ok" has only two characters, which is below the minimum, so the post is refused with a
        // toast.
        text.setText("ok");
        reply.findViewById(R.id.groups_reply_submit).performClick();
        assertEquals("Please enter more than 3 characters", ShadowToast.getTextOfLatestToast());
        text.setText("I can share my Lisbon housing list.");
        reply.findViewById(R.id.groups_reply_submit).performClick();
        // The reply screen closes itself after a successful post; the test waits for that before
        // reading the success toast.
        TestApp.waitFor(reply::isFinishing);
        assertEquals("Post submitted succesfully", ShadowToast.getTextOfLatestToast());

        // A new discussion screen built from the same intent reloads the thread, which now
        // includes the reply.
        GroupDiscussions later = TestApp.start(discussions.getIntent());
        TestApp.waitFor(() -> TestApp.texts(later).contains("I can share my Lisbon housing list."));
    }
}
