/*
 * Robolectric tests walk the account flows: joining by group code, email sign-up, the activation
 * code, the affiliation step, creating a group, editing the profile and logging out. Each test
 * starts from a reset, and the register and enterCode helpers fill the shared forms.
 * GroupServer.activationCode reads the code issued for an address, and FeedServer.groupFlag sets
 * the config's GROUPFLAG. The affiliation test sets it to "0" and puts back "1" in its finally
 * block.
 */
package com.mirivex.groupchat.ui.activities.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.mirivex.groupchat.GroupChat;
import com.mirivex.groupchat.ui.activities.group.CreateGroupActivity;
import com.mirivex.groupchat.ui.activities.group.GroupListActivity;
import com.mirivex.groupchat.ui.activities.group.GroupWelcome;
import com.mirivex.groupchat.ui.activities.group.GroupWelcomeActivity;
import com.mirivex.groupchat.utilities.Constants;
import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.FeedServer;
import stubserver.GroupServer;

@RunWith(RobolectricTestRunner.class)
public class GroupAccountTest {

    @Before
    public void setUp() {
        GroupChat.reset();
    }

    /** G1 join by code, G2 sign up (social stand-ins cancel), G3 register, G5 activation code. */
    @Test
    public void joinByCodeSignsUpRegistersAndConfirmsTheCode() {
        // Another user owns the group, so the code "chess24" exists before the newcomer tries to
        // join.
        String coach = GroupChat.user("Rita", "Vance", "rvance@straxis.edu", "Student");
        GroupChat.group(coach, "chess24", "Straxis Chess Club");

        GroupWelcome welcome = GroupChat.open();
        GroupChat.type(welcome, R.id.et_group_id, "chess24");
        GroupChat.click(welcome, R.id.tv_join_group);
        GroupSignupActivity signup = TestApp.next(welcome);
        assertTrue(TestApp.texts(signup).contains("Straxis Chess Club"));

        GroupChat.click(signup, R.id.iv_facebook_join);
        GroupChat.click(signup, R.id.iv_google_join);
        Intent google = shadowOf(signup).getNextStartedActivity();
        shadowOf(signup).receiveResult(google, Activity.RESULT_CANCELED, null);
        // After the cancelled result, no further activity is started.
        assertNull(shadowOf(signup).getNextStartedActivity());

        GroupChat.click(signup, R.id.iv_email_join);
        RegisterUserActivity register = TestApp.next(signup);
        register(register, "Ben", "Okafor", "bokafor@straxis.edu");
        ActivationCodeActivity activation = TestApp.next(register);
        assertTrue(TestApp.texts(activation).contains("bokafor@straxis.edu"));

        // Picks a code other than the issued one: "1111" if the issued code is "0000", otherwise
        // "0000". The first try is therefore always wrong.
        enterCode(activation, "0000".equals(GroupServer.activationCode("bokafor@straxis.edu")) ? "1111" : "0000");
        assertEquals("The activation code is not valid.", GroupChat.toast());
        enterCode(activation, GroupServer.activationCode("bokafor@straxis.edu"));
        // Going back through each screen returns to the welcome screen, which then opens the group
        // list showing the joined group.
        GroupChat.back(activation, register);
        GroupChat.back(register, signup);
        GroupChat.back(signup, welcome);
        GroupListActivity list = TestApp.next(welcome);
        TestApp.waitFor(() -> TestApp.texts(list).contains("Straxis Chess Club"));
    }

    /** G11 from the welcome screen: sign up (GROUPFLAG 1: staff go straight to the code, whatever their address),
     * confirm the code, create the group; a taken code is refused. */
    @Test
    public void signUpToCreateAGroup() {
        // Another user holds the code "debate", so the create step can be refused.
        String other = GroupChat.user("Rita", "Vance", "rvance@straxis.edu", "Student");
        GroupChat.group(other, "debate", "Debate Society");

        GroupWelcome welcome = TestApp.open(ActivityPicker.GROUP_CHAT);
        GroupChat.click(welcome, R.id.btn_create_group);
        GroupSignupActivity signup = TestApp.next(welcome);
        GroupChat.click(signup, R.id.iv_email_join);
        RegisterUserActivity register = TestApp.next(signup);
        register(register, "Lena", "Moss", "lena.moss@mailbox.org");
        ActivationCodeActivity activation = TestApp.next(register);
        enterCode(activation, GroupServer.activationCode("lena.moss@mailbox.org"));
        CreateGroupActivity create = TestApp.next(activation);

        GroupChat.type(create, R.id.et_group_name, "Straxis Film Club");
        GroupChat.type(create, R.id.et_group_id, "debate");
        GroupChat.click(create, R.id.btn_create);
        // The taken code is refused on the same screen, which is then retried with a free code.
        assertEquals("The group code debate is taken. Please choose another one.", GroupChat.toast());
        GroupChat.type(create, R.id.et_group_id, "film25");
        GroupChat.click(create, R.id.btn_create);
        GroupWelcomeActivity created = TestApp.next(create);
        assertTrue(TestApp.texts(created).contains("Straxis Film Club"));
        GroupChat.click(created, R.id.btn_continue);
        GroupListActivity list = TestApp.next(created);
        TestApp.waitFor(() -> TestApp.texts(list).contains("Straxis Film Club"));
    }

    /** G4: with the config's GROUPFLAG 0, staff who register with an address that is not approved state their affiliation,
     * then enter the activation code. */
    @Test
    public void affiliationLeadsToTheActivationCode() {
        // With the flag at "0" the route adds the affiliation screen before the code. The finally
        // block restores "1" and relaunches, so the next test sees the usual route.
        FeedServer.groupFlag = "0";
        try {
            GroupWelcome welcome = TestApp.open(ActivityPicker.GROUP_CHAT);
            GroupChat.click(welcome, R.id.btn_create_group);
            GroupSignupActivity signup = TestApp.next(welcome);
            GroupChat.click(signup, R.id.iv_email_join);
            RegisterUserActivity register = TestApp.next(signup);
            // Answers the role popup with its fourth choice and moves on before the form is
            // filled.
            GroupChat.popup(R.id.chk_four).performClick();
            GroupChat.popup(R.id.tv_next).performClick();
            register(register, "Omar", "Hale", "ohale@mailbox.org");
            AffiliationActivity affiliation = TestApp.next(register);
            // No code is issued until the affiliation has been sent.
            assertNull(GroupServer.activationCode("ohale@mailbox.org"));

            GroupChat.click(affiliation, R.id.tv_continue);
            assertEquals("Field can not be blank.", GroupChat.toast());
            GroupChat.type(affiliation, R.id.et_affiliation_text, "Assistant coach, Straxis Rowing");
            GroupChat.click(affiliation, R.id.tv_continue);
            // The approval dialog comes up asynchronously; its positive button leads to the code
            // screen.
            TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())
                            .contains("affiliation has been sent for approval"));
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ActivationCodeActivity activation = TestApp.next(affiliation);
            enterCode(activation, GroupServer.activationCode("ohale@mailbox.org"));
            CreateGroupActivity create = TestApp.next(activation);
            assertTrue(TestApp.texts(create).contains("Create Group"));
        } finally {
            FeedServer.groupFlag = "1";
            TestApp.launch();
        }
    }

    /** G3: the profile is edited and saved; logging out returns to the welcome screen. */
    @Test
    public void editProfileThenLogOut() {
        String uid = GroupChat.user("Nora", "Blake", "nblake@straxis.edu", "Faculty/Staff");
        // Gives the user two extra role labels, so the saved profile lists two MultiRoleLabels.
        GroupChat.post("update_group_user", "uid", uid, "e", "nblake@straxis.edu", "mr", "Alumni,Parent");
        GroupChat.signIn(uid, "nblake@straxis.edu", "Nora", "Blake", "Faculty/Staff");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterUserActivity.class);
        RegisterUserActivity profile = TestApp.start(intent);
        TestApp.waitFor(() -> TestApp.texts(profile).contains("nblake@straxis.edu"));
        GroupChat.type(profile, R.id.et_first_name, "Eleanor");
        GroupChat.click(profile, R.id.common_topbar_righttext);
        // The save finishes the screen; only then is the server's profile read.
        TestApp.waitFor(profile::isFinishing);
        assertEquals("Eleanor", GroupChat.post("user_profile", "uid", uid).get("FirstName").getAsString());
        assertEquals(2, GroupChat.post("user_profile", "uid", uid).get("MultiRoleLabels").getAsJsonArray().size());

        RegisterUserActivity again = TestApp.start(intent);
        // picking the parent role asks for the child's name
        GroupChat.click(again, R.id.layout_role);
        // The role picker's answer is fed back as its result, picking "Parent" with no other
        // roles.
        shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("user_role", "Parent").putExtra("multi_roles", ""));
        assertTrue(again.findViewById(R.id.layout_child).isShown());
        assertEquals("Enter your child's name:", ((TextView) again.findViewById(R.id.tv_add_params)).getText().toString());
        GroupChat.click(again, R.id.tv_logout);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        GroupWelcome welcome = TestApp.next(again);
        // Logging out clears the in-memory GroupUID.
        assertNull(Constants.GroupUID);
        assertTrue(TestApp.texts(welcome).contains("Welcome to Groups!"));
    }

    /** Fills in the registration form (password pw1234) and sends it. */
    private static void register(RegisterUserActivity register, String first, String last, String email) {
        GroupChat.type(register, R.id.et_first_name, first);
        GroupChat.type(register, R.id.et_last_name, last);
        GroupChat.type(register, R.id.et_staff_email, email);
        GroupChat.type(register, R.id.et_password, "pw1234");
        GroupChat.type(register, R.id.et_confirm_password, "pw1234");
        GroupChat.click(register, R.id.tv_submit);
    }

    /**
     * The code needs at least four characters, or substring throws. Each of the first four goes
     * into its own box, and then the form is submitted.
     */
    static void enterCode(Activity activation, String code) {
        GroupChat.type(activation, R.id.et_code_1, code.substring(0, 1));
        GroupChat.type(activation, R.id.et_code_2, code.substring(1, 2));
        GroupChat.type(activation, R.id.et_code_3, code.substring(2, 3));
        GroupChat.type(activation, R.id.et_code_4, code.substring(3, 4));
                GroupChat.click(activation, R.id.tv_submit);
    }
}
