/*
 * Drives the group-chat account screens end to end under Robolectric against a stub server:
 * signing in with e-mail and password, resetting a forgotten password with an e-mailed code,
 * reconnecting a socially signed-up account to an e-mail and password, and changing the password
 * from the profile. setUp resets GroupChat and seeds one user who owns one group, and the tests
 * sign that user in with "secret1". Each flow checks that the password never shows up in the stub
 * server's recorded queries. The password-changing flows then confirm the new password by posting
 * straight to the server and expecting an rc of 0.
 */
package com.mirivex.groupchat.ui.activities.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.mirivex.groupchat.GroupChat;
import com.mirivex.groupchat.ui.activities.group.GroupListActivity;
import com.mirivex.groupchat.ui.activities.group.GroupWelcome;
import com.mirivex.groupchat.ui.activities.setting.LoginSettingsActivity;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.GroupServer;

@RunWith(RobolectricTestRunner.class)
public class GroupLoginTest {
    /**
     * Id of the seeded user, which changePasswordFromTheProfile passes to GroupChat.signIn so it
     * can skip the login screen.
     */
    private String uid;

    @Before
    public void setUp() {
        // Runs before the seeding below, so the user and group are created from GroupChat's reset
        // state in every test.
        GroupChat.reset();
        uid = GroupChat.user("Dana", "Reyes", "dreyes@straxis.edu", "Faculty/Staff");
        GroupChat.group(uid, "robotics", "Straxis Robotics");
    }

    /**
     * Fills both fields, clicks login, then idles TestApp so the work posted by the click has run
     * before the caller checks a toast or the next screen.
     */
    private static void login(GroupLoginActivity login, String email, String password) {
        GroupChat.type(login, R.id.et_email, email);
        GroupChat.type(login, R.id.et_password, password);
        GroupChat.click(login, R.id.login);
        TestApp.idle();
    }

    /** G6: a wrong password is refused; the right one signs in and shows the user's groups. */
    @Test
    public void signInWithEmailAndPassword() {
        GroupWelcome welcome = GroupChat.open();
        GroupChat.click(welcome, R.id.tv_login);
        GroupLoginActivity login = TestApp.next(welcome);

        // The wrong password is tried first on this same activity instance, which is then reused
        // at the next login, so a refusal must leave the screen usable.
        login(login, "dreyes@straxis.edu", "wrong");
        assertEquals("Login failed, Please try again", GroupChat.toast());

        login(login, "dreyes@straxis.edu", "secret1");
        // After the successful login the flow returns to the welcome screen, and the next activity
        // started from there is expected to be the group list.
        GroupChat.back(login, welcome);
        GroupListActivity list = TestApp.next(welcome);
        // The list fills after it opens, so the test polls until the seeded group's name appears
        // rather than asserting at once.
        TestApp.waitFor(() -> TestApp.texts(list).contains("Straxis Robotics"));
        // the password is sent in the request's body, never in its address
        assertFalse(GroupServer.QUERIES.toString().contains("secret1"));

        // with no network found, a wrong password is not let in on the server's last answer
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // Without this reset the check below could pass on the identical failure toast left from
        // the first attempt.
        ShadowToast.reset();
        // A new login screen is opened from the welcome screen, this time with the connectivity
        // shadow reporting no active network.
        GroupChat.click(welcome, R.id.tv_login);
        login(TestApp.next(welcome), "dreyes@straxis.edu", "wrong");
        assertEquals("Login failed, Please try again", GroupChat.toast());
    }

    /** G8: forgot password, the e-mailed code, a new password; then the new password signs in. */
    @Test
    public void forgotPasswordSetsANewOneWithTheEmailedCode() {
        GroupWelcome welcome = GroupChat.open();
        GroupChat.click(welcome, R.id.tv_login);
        GroupLoginActivity login = TestApp.next(welcome);
        GroupChat.click(login, R.id.tv_forgot_password);
        ForgotPasswordActivity forgot = TestApp.next(login);
        GroupChat.type(forgot, R.id.et_email, "dreyes@straxis.edu");
        GroupChat.click(forgot, R.id.iv_reset_password);
        PasswordActivationCodeActivity code = TestApp.next(forgot);
        assertTrue(TestApp.texts(code).contains("dreyes@straxis.edu"));

        // The code is read from the stub server's record for that address, the way the user would
        // read it from the e-mail.
        GroupAccountTest.enterCode(code, GroupServer.activationCode("dreyes@straxis.edu"));
        UpdatePasswordActivity update = TestApp.next(code);
        GroupChat.type(update, R.id.et_new_password, "newpass9");
        GroupChat.type(update, R.id.et_verify_password, "newpass9");
        GroupChat.click(update, R.id.tv_submit);
        GroupListActivity list = TestApp.next(update);
        TestApp.waitFor(() -> TestApp.texts(list).contains("Straxis Robotics"));
        assertFalse(GroupServer.QUERIES.toString().contains("newpass9"));
        // Posts the address and new password straight to the server; an rc of 0 is what these
        // tests treat as accepted.
        assertEquals(0, GroupChat.post("group_member_reassign", "e", "dreyes@straxis.edu", "p", "newpass9").get("rc").getAsInt());
    }

    /** G7: a user who signed up with Google reconnects the account to an e-mail address and password. */
    @Test
    public void reconnectAGoogleAccountByEmail() {
        // The account is created directly on the stub server rather than through the signup
        // screens, and its uid is taken from the reply.
        String google = GroupChat.post("create_group_user", "fn", "Ivy", "ln", "Chen", "e", "ivy.chen@gmail.com",
                "r", "Student", "lf", "2", "lid", "g-5521", "action", "create").get("uid").getAsString();
        GroupChat.signIn(google, "ivy.chen@gmail.com", "Ivy", "Chen", "Student");
        LoginSettingsActivity settings = loginSettings("ivy.chen@gmail.com");
        assertTrue(TestApp.texts(settings).contains("ivy.chen@gmail.com"));
        GroupChat.click(settings, R.id.tv_disconnect);
        GroupSignupActivity signup = TestApp.next(settings);
        GroupChat.click(signup, R.id.iv_email_join);
        EmailSinginActivity email = TestApp.next(signup);

        GroupChat.type(email, R.id.et_email_id, "ivy.chen@straxis.edu");
        GroupChat.type(email, R.id.et_new_password, "ivy2024");
        // The verify field is deliberately different so the first submit hits the mismatch toast;
        // the second submit retypes it to match.
        GroupChat.type(email, R.id.et_verify_password, "ivy2025");
        GroupChat.click(email, R.id.tv_submit);
        assertEquals("Password doesn't match", GroupChat.toast());
        GroupChat.type(email, R.id.et_verify_password, "ivy2024");
        GroupChat.click(email, R.id.tv_submit);
        GroupChat.back(email, signup);
        GroupChat.back(signup, settings);
        // Backing out through signup must finish the settings screen as well.
        assertTrue(settings.isFinishing());
        assertFalse(GroupServer.QUERIES.toString().contains("ivy2024"));
        assertEquals(0, GroupChat.post("group_member_reassign", "e", "ivy.chen@straxis.edu", "p", "ivy2024").get("rc").getAsInt());
    }

    /**
     * Starts the profile screen on its own, waits until the signed-in e-mail is shown so its data
     * has loaded, then opens login settings from it.
     */
    private LoginSettingsActivity loginSettings(String email) {
        RegisterUserActivity profile = TestApp.start(new Intent(RuntimeEnvironment.getApplication(), RegisterUserActivity.class));
        TestApp.waitFor(() -> TestApp.texts(profile).contains(email));
        GroupChat.click(profile, R.id.tv_login_settings);
        return TestApp.next(profile);
    }

    /** G9: the old password must be right; then the new one is in force. */
    @Test
    public void changePasswordFromTheProfile() {
        GroupChat.signIn(uid, "dreyes@straxis.edu", "Dana", "Reyes", "Faculty/Staff");
        LoginSettingsActivity settings = loginSettings("dreyes@straxis.edu");

        GroupChat.type(settings, R.id.et_old_password, "wrong");
        GroupChat.type(settings, R.id.et_new_password, "better7");
        GroupChat.type(settings, R.id.et_verify_password, "better7");
        GroupChat.click(settings, R.id.tv_submit);
        assertEquals("The current password is not correct.", GroupChat.toast());

        // Cleared so the success assertion below cannot match a toast left from the failed
        // attempt.
        ShadowToast.reset();
        // Only the old password is retyped; the new and verify fields still hold "better7" from
        // the first attempt.
        GroupChat.type(settings, R.id.et_old_password, "secret1");
        GroupChat.click(settings, R.id.tv_submit);
        assertEquals("Your password has been changed.", GroupChat.toast());
        assertTrue(settings.isFinishing());
        assertFalse(GroupServer.QUERIES.toString().matches(".*(better7|secret1).*"));
        assertEquals(0, GroupChat.post("group_member_reassign", "e", "dreyes@straxis.edu", "p", "better7").get("rc").getAsInt());
    }
}
