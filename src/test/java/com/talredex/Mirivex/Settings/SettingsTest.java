package com.talredex.Mirivex.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Settings.Activity.SettingActivity;
import com.talredex.Mirivex.UI.Modules;
import com.talredex.Mirivex.Utils.DeviceUuidFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.ShellFeeds;

/** Settings (module 18): the clubs' password is checked by the server before the device keeps it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void theClubsPasswordIsSavedOnlyWhenTheServerAcceptsIt() {
        SettingActivity settings = Modules.open("Settings");
        EditText password = settings.findViewById(R.id.settings_password1);

        settings.findViewById(R.id.settings_submit1).performClick();
        assertNull(ShadowToast.getLatestToast());

        password.setText("ClubPass6");
        settings.findViewById(R.id.settings_submit1).performClick();
        assertEquals("Login Failed.Please try again!", ShadowToast.getTextOfLatestToast());

        password.setText(ShellFeeds.GROUP_PASSWORD);
        settings.findViewById(R.id.settings_submit1).performClick();
        assertEquals("credentials saved.", ShadowToast.getTextOfLatestToast());
        assertTrue(ShellFeeds.GROUP_DEVICES.contains(new DeviceUuidFactory(settings).getDeviceUuid()));
    }
}
