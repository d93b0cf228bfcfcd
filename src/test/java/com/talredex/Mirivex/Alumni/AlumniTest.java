/*
 * Drives the alumni landing screen under Robolectric: it waits for the feed-filled page, checks
 * its entries and social bar, then taps three kinds of entry and reads the intent each one starts.
 * A web page entry goes to URLWebView with its address in the "Url" extra. The phone entry opens
 * ActivityDirectCall, which in turn dials. A social icon opens its own link.
 */
package com.talredex.Mirivex.Alumni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.talredex.Mirivex.CampusScreens;
import com.talredex.Mirivex.Call.ActivityDirectCall;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.TestApp;
import com.talredex.Mirivex.WebView.Activity.URLWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlumniTest {

    @Test
    public void landingListsItsPagesWithASocialBarAndOpensThem() {
        Activity landing = TestApp.open(20);
        TestApp.waitFor(() -> TestApp.texts(landing).contains("Reunion Weekend"));
        String shown = TestApp.texts(landing);
        assertTrue(shown, shown.contains("Alumni News") && shown.contains("Call the Alumni Office"));
        assertEquals(View.VISIBLE, landing.findViewById(R.id.alumni_landing_main_socialLayout).getVisibility());

        CampusScreens.tap(landing, "Reunion Weekend");
        Intent page = shadowOf(landing).getNextStartedActivity();
        assertEquals(URLWebView.class.getName(), page.getComponent().getClassName());
        assertEquals("https://alumni.straxis.example/reunion", page.getStringExtra("Url"));

        // Without the telephony feature the call screen shows a toast instead of dialing, so the
        // feature is switched on before the tap.
        shadowOf(landing.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        CampusScreens.tap(landing, "Call the Alumni Office");
        ActivityDirectCall call = TestApp.next(landing);
        // A one-slot array lets the lambda below store the intent it polls for, since a lambda
        // cannot assign a local variable.
        Intent[] dial = new Intent[1];
        TestApp.waitFor(() -> (dial[0] = shadowOf(call).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_DIAL, dial[0].getAction());
        assertEquals("tel:+15552013400", dial[0].getDataString());

        // Searching only inside the social bar keeps the tap on that bar's YouTube icon.
        CampusScreens.tap(landing.findViewById(R.id.alumni_landing_main_socialLayout), "YouTube");
        assertEquals("https://www.youtube.com/straxis_example", shadowOf(landing).getNextStartedActivity().getStringExtra("Url"));
    }
}
