/*
 * Covers the dining module: menus switched by day, sign-in against the local test servers, saved
 * credentials that sign in again, and logout. signIn fills both login fields and submits, and text
 * reads a TextView by id. The second test starts the servers itself and builds the login and the
 * module straight from intents, without going through the launcher. It relies on the sign-in
 * having written to the u360prefs preferences.
 */
package com.talredex.Mirivex.Dining;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.mirivex.groupchat.GroupChat;
import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.Dining.Activity.DiningLanding;
import com.talredex.Mirivex.Dining.Activity.DiningLogin;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.ServiceSteps;
import com.talredex.Mirivex.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DiningTest {

    private static void signIn(Activity login, String user, String password) {
        ((EditText) login.findViewById(R.id.common_login_username)).setText(user);
        ((EditText) login.findViewById(R.id.common_login_password)).setText(password);
        login.findViewById(R.id.tv_common_login_submit).performClick();
    }

    @Test
    public void menusByDayThenAWrongPasswordIsRefusedAndTheRightOneShowsTheBalances() {
        Activity landing = TestApp.open(31);
        assertEquals(DiningLanding.class, landing.getClass());
        TestApp.waitFor(() -> TestApp.texts(landing).contains("Buttermilk Pancakes"));
        ((Spinner) landing.findViewById(R.id.dining_daylist)).setSelection(1);
        TestApp.waitFor(() -> TestApp.texts(landing).contains("Penne Arrabbiata"));
        assertFalse(TestApp.texts(landing).contains("Buttermilk Pancakes"));

        landing.findViewById(R.id.dining_login_btn).performClick();
        Activity login = TestApp.next(landing);
        assertEquals(DiningLogin.class, login.getClass());
        signIn(login, "jordan.avery", "pancakes");
        // A wrong password leaves the login screen open with a toast, and the same activity is
        // used for the correct attempt.
        TestApp.waitFor(() -> "Login Failed".equals(ShadowToast.getTextOfLatestToast()));
        signIn(login, "jordan.avery", "meals2025");
        Activity balances = TestApp.next(login);
        // Balances are compared as display strings: two decimals for money and a plain integer for
        // meals.
        assertEquals(View.VISIBLE, balances.findViewById(R.id.dining_balance_layout).getVisibility());
        assertEquals("42.50", text(balances, R.id.dining_eaglebucks_value));
        assertEquals("118.00", text(balances, R.id.dining_sudexo_value));
        assertEquals("14", text(balances, R.id.dining_meals_value));
    }

    @Test
    public void savedCredentialsSignInAgainUntilLogout() {
        TestApp.startServers();
        // Building the login directly means the servers have to be started first.
        Activity login = TestApp.start(new Intent(RuntimeEnvironment.getApplication(), DiningLogin.class));
        signIn(login, "priya.nair", "dining7");
        TestApp.next(login);

        // The picker builds the module's intent the way a custom module row would. Its balance
        // then appears without the form being filled again, after the sign-in above.
        Activity again = TestApp.start(ActivityPicker.pickActivity(login, ActivityPicker.CUSTOMMODULE, 24, null, "Dining Plus", null));
        TestApp.waitFor(() -> "5.75".equals(text(again, R.id.dining_eaglebucks_value)));
        again.findViewById(R.id.dining_logout).performClick();
        // Logout clears autoLogin. The default of true in the lookup means a missing key also
        // fails the check.
        assertFalse(again.getSharedPreferences("u360prefs", Context.MODE_PRIVATE).getBoolean("autoLogin", true));
        assertEquals(View.VISIBLE, again.findViewById(R.id.dining_login_btn).getVisibility());
        // After GroupChat.comeBack runs on the screen, the login button is still visible, so the
        // logout is not undone.
        GroupChat.comeBack(again);
        assertEquals(View.VISIBLE, again.findViewById(R.id.dining_login_btn).getVisibility());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
