/*
 * Tests the discussion login and the board it opens. login() launches the main screen, clicks the
 * module whose id matches from the sorted list, and returns the login activity that click started.
 * logIn fills in the form and submits it. A successful sign-in stores the username under
 * discussion_username in u360prefs. The second test writes a username and password into that file
 * and expects a fresh login screen to go straight to the board.
 */
package com.talredex.Mirivex.Discussion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;

import com.talredex.Mirivex.Config.Model.Module;
import com.talredex.Mirivex.Discussion.Activity.DiscussionLogin;
import com.talredex.Mirivex.Groups.Activity.GroupDiscussions;
import com.talredex.Mirivex.Groups.Activity.Groups;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.TestApp;
import com.talredex.Mirivex.UI.UIActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DiscussionTest {

    static DiscussionLogin login() {
        UIActivity main = (UIActivity) TestApp.launch();
        // The loop does not stop at the first match, so a repeated id would be clicked more than
        // once.
        for (Module module : main.getSortedModules()) {
            if (module.getId() == 4) {
                main.onItemClick(module);
            }
        }
        return TestApp.next(main);
    }

    static void logIn(Activity login, String user, String password) {
        ((EditText) login.findViewById(R.id.common_login_username)).setText(user);
        ((EditText) login.findViewById(R.id.common_login_password)).setText(password);
        login.findViewById(R.id.tv_common_login_submit).performClick();
    }

    @Test
    public void logInOpensTheBoardAndItsPosts() {
        DiscussionLogin login = login();
        logIn(login, "priya.nair@straxis.edu", "library9");
        Groups board = TestApp.next(login);
        ListView list = board.findViewById(R.id.common_baseretreivelistactivity_list);
        TestApp.waitFor(() -> list.getAdapter() != null);
        // This account sees one group, while the stored account in the second test sees two, which
        // is how each test tells whose credentials were used.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("priya.nair@straxis.edu", board.getSharedPreferences("u360prefs", Context.MODE_PRIVATE)
                .getString("discussion_username", null));

        // performItemClick needs a row view, so the adapter builds one for position 0, and 0 is
        // also passed as the id.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        GroupDiscussions posts = TestApp.next(board);
        TestApp.waitFor(() -> TestApp.texts(posts).contains("Visa appointments open next week."));
        String shown = TestApp.texts(posts);
        assertTrue(shown, shown.contains("Priya Nair") && shown.contains("Does anyone know a good Portuguese course?"));
    }

    @Test
    public void anUnknownAccountIsRefusedAndStoredCredentialsSkipTheLogin() {
        DiscussionLogin login = login();
        logIn(login, "someone@straxis.edu", "library9");
        TestApp.waitFor(() -> "Login Failed, Please try again!".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login keeps the screen open instead of finishing it.
        assertFalse(login.isFinishing());

        // commit() writes synchronously, so the login started next reads the stored pair straight
        // away.
        login.getSharedPreferences("u360prefs", Context.MODE_PRIVATE).edit()
                .putString("discussion_username", "jordan.avery@straxis.edu").putString("discussion_password", "quad2024").commit();
        // A fresh login from the same intent, with nothing typed, opens the board directly.
        DiscussionLogin again = TestApp.start(login.getIntent());
        Groups board = TestApp.next(again);
        ListView list = board.findViewById(R.id.common_baseretreivelistactivity_list);
        TestApp.waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
    }
}
