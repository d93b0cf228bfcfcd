/*
 * Checks the login screens that guard protected, private and group modules, each opened by name
 * through Modules.open. Every test fills the username and password fields and clicks submit
 * through submit. Checks made on the main thread are asserted at once. Server answers arrive
 * later, so those are awaited with waitForToast or TestApp.waitFor. Access flags set on
 * ActivityPicker are static, so publicAgain clears them after each test. The password-request
 * dialog, the request screen and the access-request page are also driven here, and the access page
 * reports through an alert dialog that shownMessage reads.
 */
package com.talredex.Mirivex.Common.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.HtmlReferences.Activity.HtmlReferencesActivity;
import com.talredex.Mirivex.Links.Activity.Links;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.TestApp;
import com.talredex.Mirivex.UI.Modules;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ShellFeeds;

/** The login gate of protected, private and group modules, opened from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginGateTest {

    /**
     * ActivityPicker's flags are set through static calls, so they are cleared after every test;
     * otherwise the next test would start with another test's access mode.
     */
    @After
    public void publicAgain() {
        ActivityPicker.setProtected(false);
        ActivityPicker.setPrivate(false);
        ActivityPicker.setGroup(false);
    }

    /**
     * Writes straight to the activity's fields, so it works for any BaseLoginActivity subclass;
     * the group login passes an empty user because its username field is hidden.
     */
    static void submit(BaseLoginActivity login, String user, String password) {
        login.editTextUsername.setText(user);
        login.editTextPassword.setText(password);
        login.submitButton.performClick();
    }

    /**
     * Polls instead of asserting at once, because the login answer comes back later; an immediate
     * check could still see the previous toast.
     */
    static void waitForToast(String text) {
        TestApp.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aProtectedModuleOpensOnlyWithItsPassword() {
        // The login screen is opened in place of Links and carries the target's class name in the
        // "activity_name" extra.
        CommonLogin login = Modules.open("Faculty Links");
        assertEquals(Links.class.getName(), login.getIntent().getStringExtra("activity_name"));

        // An empty username is refused before any request, so this toast can be asserted right
        // after the click.
        submit(login, "", ShellFeeds.PROTECTED_PASSWORD);
        assertEquals("Please Enter Credentials", ShadowToast.getTextOfLatestToast());

        submit(login, "jordan.avery@straxis.edu", "letmein");
        waitForToast("Login Failed, Please try again!");
        // After a refused login the submit button is shown again and no activity is started.
        assertEquals(View.VISIBLE, login.submitButton.getVisibility());
        assertNull(shadowOf(login).getNextStartedActivity());

        // Only the module's own password, ShellFeeds.PROTECTED_PASSWORD, gets through; the campus
        // address alone is not enough.
        submit(login, "jordan.avery@straxis.edu", ShellFeeds.PROTECTED_PASSWORD);
        Links links = TestApp.next(login);
        TestApp.waitFor(() -> TestApp.texts(links).contains("Grade Submission Portal"));
        assertTrue(TestApp.texts(links).contains("Faculty Senate Minutes"));
    }

    /**
     * For a private module, the campus account's password is checked, not a module password.
     */
    @Test
    public void aPrivateModuleChecksTheCampusAccountAndItsDirectoryCategory() {
        CommonLogin login = Modules.open("Staff Handbook");
        submit(login, "jordan.avery@straxis.edu", "library9");
        waitForToast("Login Failed, Please try again!");

        // This user has one directory category, so the login goes straight to the handbook with
        // "Faculty" as its tagname.
        submit(login, "jordan.avery@straxis.edu", "quad2024");
        HtmlReferencesActivity handbook = TestApp.next(login);
        assertEquals("Faculty", handbook.getIntent().getStringExtra("tagname"));
        TestApp.waitFor(() -> TestApp.texts(handbook).contains("Leave Policy"));
    }

    /**
     * A user in more than one category is sent to a category list before the module.
     */
    @Test
    public void aUserOfSeveralCategoriesPicksOne() {
        CommonLogin login = Modules.open("Staff Handbook");
        submit(login, "priya.nair@straxis.edu", "library9");
        CommonLoginCategoryList categories = TestApp.next(login);
        String shown = TestApp.texts(categories);
        // The user's two categories are shown one after the other, and a category the user lacks
        // is left out.
        assertTrue(shown, shown.contains("Faculty\nLibrary Staff") && !shown.contains("Athletics Staff"));

        ListView list = categories.listView;
        // Position 1 is the second row, "Library Staff", which becomes the tagname passed to the
        // handbook along with the username.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        HtmlReferencesActivity handbook = TestApp.next(categories);
        assertEquals("Library Staff", handbook.getIntent().getStringExtra("tagname"));
        assertEquals("priya.nair@straxis.edu", handbook.getIntent().getStringExtra("username"));
        TestApp.waitFor(() -> TestApp.texts(handbook).contains("Hiring Procedures"));
    }

    @Test
    public void aGroupModuleAsksForTheGroupPasswordOnly() {
        CommonGroupLogin login = Modules.open("Club Links");
        // The group login hides the username field and checks only the group password.
        assertEquals(View.GONE, login.editTextUsername.getVisibility());

        submit(login, "", "ClubPass6");
        waitForToast("Login Failed, Please try again!");

        submit(login, "", ShellFeeds.GROUP_PASSWORD);
        Links links = TestApp.next(login);
        TestApp.waitFor(() -> TestApp.texts(links).contains("Robotics Club Sign-up"));
    }

    @Test
    public void aPasswordIsRequestedForAKnownAddressOnly() {
        CommonLogin login = Modules.open("Faculty Links");
        // The help text opens the password-request dialog instead of starting a screen.
        login.helpText.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText email = dialog.findViewById(R.id.common_login_req_password);

        email.setText("not an address");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A malformed address shows the inline error view instead of sending a request.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.common_login_email_error).getVisibility());

        email.setText("priya.nair@straxis.edu");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("The password has been sent");
        // ShellFeeds.PASSWORD_REQUESTS records every address the request reached, so the test can
        // check that this one was sent.
        assertTrue(ShellFeeds.PASSWORD_REQUESTS.contains("priya.nair@straxis.edu"));

        // the request screen, when the theme asks for it in place of the dialog
        CommonReqPassActivity request = TestApp.start(new Intent(login, CommonReqPassActivity.class)
                .putExtra("Security", login.security));
        assertEquals("Request the password", ((TextView) request.findViewById(R.id.common_reqpass_reqmessage)).getText());
        // An address outside the campus domain gets the failure toast from the request screen.
        request.email.setText("someone@elsewhere.example");
        request.submitButton.performClick();
        waitForToast("Unable to RequestPassword, Please try again!");
    }

    @Test
    public void theAccessPageRefusesAnEmptyNameAndSendsTheRequest() {
        CommonGroupLogin login = Modules.open("Club Links");
        // The "Request Access" link is found by its visible text on the group login's window.
        TestApp.find(login.getWindow().getDecorView(), "Request Access", false).performClick();
        CommonAccessPageActivity access = TestApp.next(login);
        // The access page receives the module's ID as the "ModuleID" int extra, 3090 here; the
        // default of 0 would mean that the extra is missing.
        assertEquals(3090, access.getIntent().getIntExtra("ModuleID", 0));

        access.editTextLastName.setText("Reyes");
        access.editTextEmail.setText("sam.reyes@straxis.edu");
        access.submitButton.performClick();
        // The missing first name is reported in an alert dialog, not a toast, so shownMessage is
        // polled.
        TestApp.waitFor(() -> "First Name is required".equals(shownMessage()));

        access.editTextFirstName.setText("Sam");
        access.submitButton.performClick();
        TestApp.waitFor(() -> "Your request has been sent".equals(shownMessage()));
    }

    /**
     * Returns null while no dialog is showing, so a waitFor on it keeps polling instead of failing
     * on a dismissed or absent dialog.
     */
    private static String shownMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // android.R.id.message is the platform's message view in an AlertDialog.
        return dialog == null || !dialog.isShowing() ? null
                : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
