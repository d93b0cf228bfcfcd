/*
 * Walks one directory sign-in from end to end: open the directory list module, pick a directory,
 * then drive its login screen, which submits through a WebView. The test plays the web view's part
 * by calling the page client's onPageFinished itself, first with the form address and then with
 * its retry and welcome variants. After each step it checks the toast, the username saved in
 * preferences and the top-bar visibility.
 */
package com.talredex.Mirivex.Custom_Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.talredex.Mirivex.R;
import com.talredex.Mirivex.TestApp;
import com.talredex.Mirivex.UI.Modules;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The custom directory login (84): pick a directory, sign in on its page, and the sign-in is kept. */
@RunWith(RobolectricTestRunner.class)
public class CustomDirectoryLoginTest {

    @Test
    public void aDirectorySignsInOnItsOwnPage() {
        CustomDirectoryLogin directories = Modules.open("Staff Directory");
        TestApp.waitFor(() -> TestApp.texts(directories).contains("Student Directory"));
        Modules.tapRow((ViewGroup) directories.findViewById(R.id.user_list), R.id.ui_curvedlist_title, "Faculty & Staff Directory");
        CustomLoginActivity login = TestApp.next(directories);
        WebView page = login.findViewById(R.id.webview);
        EditText user = login.findViewById(R.id.common_login_username);
        EditText password = login.findViewById(R.id.common_login_password);

        user.setText("jordan.avery@straxis.edu");
        // With the password still empty, submitting shows a toast and loads nothing, so the last
        // loaded URL stays null.
        login.findViewById(R.id.tv_common_login_submit).performClick();
        assertEquals("Please Enter Credentials", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getLastLoadedUrl());

        password.setText("quad2024");
        login.findViewById(R.id.tv_common_login_submit).performClick();
        String form = "http://localhost:8765/feeds/v1/campuslogin";
        // Only when both fields are filled does submitting load the login form address into the
        // web view.
        assertEquals(form, shadowOf(page).getLastLoadedUrl());

        // the page loads, the app fills in the form, and the server's answer lands on the retry or the welcome page
        WebViewClient browser = shadowOf(page).getWebViewClient();
        // Once the form page finishes, the app loads a further URL that carries the username in
        // single quotes. That URL is how the test sees the form being filled.
        browser.onPageFinished(page, form);
        assertEquals(true, shadowOf(page).getLastLoadedUrl().contains("'jordan.avery@straxis.edu'"));
        // Finishing on the retry address produces the failure toast.
        browser.onPageFinished(page, form + "?page=retry");
        assertEquals("Login Failed. Please try again", ShadowToast.getTextOfLatestToast());

        // Finishing on the welcome address stores the username under pauls_username in u360prefs
        // and makes the top-bar right text visible.
        browser.onPageFinished(page, form + "?page=welcome");
        assertEquals("jordan.avery@straxis.edu", login.getSharedPreferences("u360prefs", 0).getString("pauls_username", null));
        assertEquals(View.VISIBLE, login.findViewById(R.id.common_topbar_righttext).getVisibility());
    }
}
