/*
 * Checks both credential forms on the Settings screen. Each submit sends its check off the main
 * thread, so the result toast is awaited and never asserted at once. The clubs' password, once
 * accepted, registers the device's UUID with ShellFeeds.GROUP_DEVICES. The private login is
 * written to the "Login" shared preferences only on success, and a failed request leaves the
 * stored values as they were.
 */
package com.talredex.Mirivex.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.EditText;

import com.talredex.Mirivex.R;
import com.talredex.Mirivex.TestApp;
import com.talredex.Mirivex.Settings.Activity.SettingActivity;
import com.talredex.Mirivex.UI.Modules;
import com.talredex.Mirivex.Utils.DeviceUuidFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.GroupServer;
import stubserver.ShellFeeds;

/** Settings (module 18): the clubs' password and the private login are checked by the server before the device keeps them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void theClubsPasswordIsSavedOnlyWhenTheServerAcceptsIt() {
        SettingActivity settings = Modules.open("Settings");
        EditText password = settings.findViewById(R.id.settings_password1);

        // An empty password sends nothing and shows no toast.
        settings.findViewById(R.id.settings_submit1).performClick();
        assertNull(ShadowToast.getLatestToast());

        password.setText("ClubPass6");
        settings.findViewById(R.id.settings_submit1).performClick();
        // the click does not wait on the main thread for the server
        assertNull(ShadowToast.getLatestToast());
        TestApp.waitFor(() -> "Login Failed.Please try again!".equals(ShadowToast.getTextOfLatestToast()));

        password.setText(ShellFeeds.GROUP_PASSWORD);
        settings.findViewById(R.id.settings_submit1).performClick();
        TestApp.waitFor(() -> "credentials saved.".equals(ShadowToast.getTextOfLatestToast()));
        // Acceptance registers this device's UUID, read through DeviceUuidFactory, with the clubs'
        // list.
        assertTrue(ShellFeeds.GROUP_DEVICES.contains(new DeviceUuidFactory(settings).getDeviceUuid()));
    }

    @Test
    public void thePrivateLoginIsSavedOnlyWhenTheGroupsServiceAcceptsIt() {
        SettingActivity settings = Modules.open("Settings");
        EditText username = settings.findViewById(R.id.settings_username);
        EditText password = settings.findViewById(R.id.settings_password2);
        // Mode 0 is Context.MODE_PRIVATE; these are the preferences the accepted login is written
        // to.
        SharedPreferences login = settings.getSharedPreferences("Login", 0);

        username.setText("jordan.avery@straxis.edu");
        password.setText("quad2023");
        settings.findViewById(R.id.settings_submit2).performClick();
        assertNull(ShadowToast.getLatestToast());
        TestApp.waitFor(() -> "Login Failed.Please try again!".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login writes nothing, so the username stays unset.
        assertNull(login.getString("username", null));

        password.setText("quad2024");
        settings.findViewById(R.id.settings_submit2).performClick();
        TestApp.waitFor(() -> "credentials saved.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("jordan.avery@straxis.edu", login.getString("username", null));
        assertEquals("quad2024", login.getString("password", null));

        // a request that fails keeps nothing, whatever the last answer was
        password.setText("quad2025");
        // GroupServer.down is static, so it is reset in finally whatever the outcome.
        GroupServer.down = true;
        try {
            settings.findViewById(R.id.settings_submit2).performClick();
            TestApp.waitFor(() -> "Login Failed.Please try again!".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            GroupServer.down = false;
        }
        // The password accepted earlier survives the failed request.
        assertEquals("quad2024", login.getString("password", null));
    }
}
