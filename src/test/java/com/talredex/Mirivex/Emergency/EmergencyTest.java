/*
 * Robolectric tests of the emergency module: the rows it shows and the intent each row starts for
 * texting, dialling, the number directory and the links list. landing opens the module from the
 * main screen and waits for its content. tap finds a row by its entry text. started waits for an
 * activity that is started after an asynchronous step. Tests read started intents from the
 * activity's shadow and consume them in order, so each check sees the intent from the tap just
 * before it.
 */
package com.talredex.Mirivex.Emergency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talredex.Mirivex.Call.ActivityDirectCall;
import com.talredex.Mirivex.Config.Model.Module;
import com.talredex.Mirivex.Emergency.Activity.EmergencyDirectory;
import com.talredex.Mirivex.Emergency.Activity.EmergencyLanding;
import com.talredex.Mirivex.Emergency.Activity.EmergencyLinks;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.TestApp;
import com.talredex.Mirivex.UI.UIActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmergencyTest {

    /**
     * Launches the app, clicks each sorted module whose id is 26, and returns the next screen once
     * its shelter text shows, which marks the landing as loaded.
     */
    static EmergencyLanding landing() {
        UIActivity main = (UIActivity) TestApp.launch();
        for (Module module : main.getSortedModules()) {
            if (module.getId() == 26) {
                main.onItemClick(module);
            }
        }
        EmergencyLanding landing = TestApp.next(main);
        TestApp.waitFor(() -> TestApp.texts(landing).contains("Shelter Locations"));
        return landing;
    }

    /** Taps the row of a list that shows this title. */
    static void tap(Activity activity, int list, String title) {
        // Only the list's attached children are scanned, so a row scrolled out of view is not
        // found. Rows without the normal-row entry text are skipped, the first match is clicked,
        // and the test fails when none match.
        ViewGroup rows = activity.findViewById(list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            TextView text = row.findViewById(R.id.common_normalrow_Entry);
            if (text != null && text.getText().toString().equals(title)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void theLandingShowsTheCallRowsTheListAndTheInlineLinks() {
        EmergencyLanding landing = landing();
        String shown = TestApp.texts(landing);
        // Passing the collected text as the message puts the whole screen into a failure report.
        assertTrue(shown, shown.contains("Call Campus Police"));
        assertTrue(shown, shown.contains("Emergency Numbers") && shown.contains("Text Campus Safety")
                && shown.contains("Safety Resources") && shown.contains("Evacuation Map"));
        // Evacuation never appears as a line of its own, only inside Evacuation Map.
        assertFalse(shown, shown.contains("Evacuation\n"));
    }

    @Test
    public void eachRowStartsItsAction() {
        EmergencyLanding landing = landing();
        tap(landing, R.id.rv_emergency_list, "Text Campus Safety");
        // Texting starts an sms intent whose body is already filled in.
        Intent sms = shadowOf(landing).getNextStartedActivity();
        assertEquals("sms:5550100911", sms.getDataString());
        assertEquals("Straxis alert: ", sms.getStringExtra("sms_body"));

        tap(landing, R.id.rv_emergency_list, "Safety Resources");
        Intent links = shadowOf(landing).getNextStartedActivity();
        assertEquals(EmergencyLinks.class.getName(), links.getComponent().getClassName());
        // The links screen is started with these module and sub-module ids as extras.
        assertEquals(33, links.getIntExtra("ModuleID", 0));
        assertEquals(2604, links.getIntExtra("smid", 0));

        // The telephony feature is declared before the call row is tapped. The call then goes
        // through ActivityDirectCall, whose dial intent is awaited with started.
        shadowOf(landing.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        tap(landing, R.id.rv_emergency_header, "Call Campus Police");
        ActivityDirectCall call = TestApp.next(landing);
        Intent dial = started(call);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550100199", dial.getDataString());
    }

    @Test
    public void emergencyNumbersListTheContactsAndDialWithTheCountryCode() {
        EmergencyLanding landing = landing();
        tap(landing, R.id.rv_emergency_list, "Emergency Numbers");
        EmergencyDirectory numbers = TestApp.next(landing);
        // The directory is started with stype 5.
        assertEquals(5, numbers.getIntent().getIntExtra("stype", 0));
        TestApp.waitFor(() -> TestApp.texts(numbers).contains("Health Center"));
        String shown = TestApp.texts(numbers);
        assertTrue(shown, shown.contains("EMERGENCY NUMBERS") && shown.contains("Campus Police\n24-hour dispatch - 555-010-0199")
                && shown.contains("Health Center\n555-010-0150 12"));

        ViewGroup rows = numbers.findViewById(R.id.rv_emergency_list);
        // Child 1 is the Health Center row, whose number is the one dialled below.
        rows.getChildAt(1).performClick();
        Intent dial = shadowOf(numbers).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // the number has fewer than 11 digits: the config's country code (ISD) goes before it
        assertEquals("tel:+15550100150", dial.getDataString());
    }

    @Test
    public void safetyResourcesListTheLinksAndOpenOne() throws Exception {
        EmergencyLanding landing = landing();
        tap(landing, R.id.rv_emergency_list, "Safety Resources");
        EmergencyLinks links = TestApp.next(landing);
        TestApp.waitFor(() -> TestApp.texts(links).contains("Severe Weather Guide"));
        assertTrue(TestApp.texts(links).contains("Campus Safety Plan"));
        tap(links, R.id.rv_emergency_list, "Severe Weather Guide");
        Intent page = shadowOf(links).getNextStartedActivity();
        // In-app pages are handed over by address in the Url extra.
        assertEquals("http://localhost:8765/files/severe-weather.html", page.getStringExtra("Url"));

        tap(links, R.id.rv_emergency_list, "Campus Safety Plan");
        // The PDF link starts a view intent, and the file is then found under external storage in
        // a folder named after the package.
        assertEquals(Intent.ACTION_VIEW, started(links).getAction());
        File plan = new File(Environment.getExternalStorageDirectory(), links.getPackageName() + "/safety-plan.pdf");
        assertTrue(new String(Files.readAllBytes(plan.toPath())).contains("Straxis Campus Safety Plan"));
    }

    /** Waits for the next activity the given one starts. */
    static Intent started(Activity from) {
        // A one-element array lets the lambda keep the intent it polls for, since a lambda cannot
        // assign a local variable. Each poll consumes one started intent, so the intent returned
        // is the first one seen.
        Intent[] next = new Intent[1];
        TestApp.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }
}
