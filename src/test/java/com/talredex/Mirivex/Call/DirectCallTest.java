/*
 * Each test sets the telephony feature on the shadow package manager before the module opens,
 * because which outcome follows depends on it. Both outcomes end with the call screen finishing.
 */
package com.talredex.Mirivex.Call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.talredex.Mirivex.TestApp;
import com.talredex.Mirivex.UI.Modules;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Direct call (87): the module dials the number its feed gives; a device without a phone says so. */
@RunWith(RobolectricTestRunner.class)
public class DirectCallTest {

    @Test
    public void theModuleDialsTheCampusPoliceNumber() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        ActivityDirectCall call = Modules.open("Call Campus Police");
        // A one-slot array lets the polling lambda keep the dial intent it finds.
        Intent[] dial = new Intent[1];
        TestApp.waitFor(() -> (dial[0] = shadowOf(call).getNextStartedActivity()) != null);
        // ACTION_DIAL with a tel: uri hands the number to the dialer without placing the call.
        assertEquals(Intent.ACTION_DIAL, dial[0].getAction());
        assertEquals("tel:+15550104911", dial[0].getDataString());
        assertTrue(call.isFinishing());
    }

    @Test
    public void aDeviceWithoutAPhoneIsToldSo() {
        // With the feature off, the toast and the finishing screen are the whole outcome checked.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        ActivityDirectCall call = Modules.open("Call Campus Police");
        assertEquals("No call feature available in device", ShadowToast.getTextOfLatestToast());
        assertTrue(call.isFinishing());
    }
}
