/*
 * Robolectric tests of the admissions counselor search: listing counselors, searching by ZIP,
 * searching by GPS location and refining by state and high school, browsing by region, and
 * searches that find nothing. Every test starts from the counselors helper, which opens the
 * admissions menu and its counselor screen. Screens are followed with TestApp.next, and results
 * are checked through the shown text or through the intents and toasts that Robolectric records.
 */
package com.talredex.Mirivex.Admissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.talredex.Mirivex.Admissions.Counselor.Activity.CounselorCustomSearch;
import com.talredex.Mirivex.Admissions.Counselor.Activity.CounselorDetails;
import com.talredex.Mirivex.Admissions.Counselor.Activity.CounselorSearchList;
import com.talredex.Mirivex.Admissions.Counselor.Activity.CustomListCounselor;
import com.talredex.Mirivex.CampusScreens;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Unchecked warnings are suppressed for the cast of the state spinner's adapter to
 * ArrayAdapter<CharSequence>.
 */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class AdmissionsTest {

    /** The admissions menu, and the counselor screen its row opens (with its counselors shown). */
    private static Activity counselors(String row) {
        Activity menu = TestApp.open(22);
        TestApp.waitFor(() -> TestApp.texts(menu).contains(row));
        // Taps the first menu row for Find a Counselor and the second row for any other label.
        CampusScreens.tap(menu.findViewById(R.id.admission_recyclerview), row.equals("Find a Counselor") ? 0 : 1);
        Activity find = TestApp.next(menu);
        // Both menu rows open the same counselor list screen.
        assertEquals(CustomListCounselor.class, find.getClass());
        return find;
    }

    private static void searchZip(Activity find, String zip) {
        ((EditText) find.findViewById(R.id.admissions_findcounselor_main_searchtext)).setText(zip);
        // Sets the ZIP and clicks the search icon; what follows depends on the match.
        find.findViewById(R.id.admissions_findcounselor_main_searchicon).performClick();
    }

    @Test
    public void counselorsListedThenSearchedByZipOpenTheCounselorToCall() {
        Activity find = counselors("Find a Counselor");
        TestApp.waitFor(() -> TestApp.texts(find).contains("Tomas Herrera"));
        assertTrue(TestApp.texts(find).contains("Maya Lindqvist"));

        searchZip(find, "10001");
        // A ZIP with a match opens that counselor's details directly, without a list in between.
        Activity details = TestApp.next(find);
        assertEquals(CounselorDetails.class, details.getClass());
        String shown = TestApp.texts(details);
        assertTrue(shown, shown.contains("Maya Lindqvist") && shown.contains("Senior Admissions Counselor"));

        // Clicking the phone field starts a dial intent and does not place a call.
        details.findViewById(R.id.admissions_counselordetails_main_bioPhone).performClick();
        Intent dial = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5552013301", dial.getDataString());
    }

    @Test
    public void gpsSearchListsNearbyCounselorsAndRefineNarrowsByStateAndHighSchool() {
        // Location permission is granted before the screen opens, so the GPS search can ask for a
        // fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity find = counselors("Find a Counselor");
        TestApp.waitFor(() -> TestApp.texts(find).contains("Tomas Herrera"));
        find.findViewById(R.id.admissions_findcounselor_main_searchGps).performClick();
        Location newYork = new Location(LocationManager.GPS_PROVIDER);
        newYork.setLatitude(40.75);
        newYork.setLongitude(-73.99);
        // The fix is stamped with the current time before it is sent to the location manager.
        newYork.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) find.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(newYork);

        Activity near = TestApp.next(find);
        assertEquals(CounselorSearchList.class, near.getClass());
        String shown = TestApp.texts(near);
        assertTrue(shown, shown.contains("Maya Lindqvist") && shown.contains("Daniel Okafor"));
        // Only counselors near the simulated position are listed; one known counselor is left out.
        assertFalse(shown, shown.contains("Priya Raman"));

        near.findViewById(R.id.admissions_counselorsearch_main_refineButton).performClick();
        Activity refine = TestApp.next(near);
        Spinner state = refine.findViewById(R.id.admissions_refinesearch_main_spinnerState);
        // getPosition finds the index of MA in the state list, and that index is selected.
        state.setSelection(((ArrayAdapter<CharSequence>) state.getAdapter()).getPosition("MA"));
        Spinner school = refine.findViewById(R.id.admissions_refinesearch_main_spinnerHS);
        // Picking a state loads its high schools. Two entries are expected, the school itself at
        // index 1.
        TestApp.waitFor(() -> school.getAdapter().getCount() == 2);
        assertEquals("Harbor Point High School", school.getAdapter().getItem(1).toString());
        school.setSelection(1);
        // Lets the school selection be handled before the search is clicked.
        TestApp.idle();
        refine.findViewById(R.id.admissions_refinesearch_main_buttonSearch).performClick();

        Activity details = TestApp.next(refine);
        assertTrue(TestApp.texts(details).contains("Daniel Okafor"));
    }

    @Test
    public void regionSearchListsTheRegionsCounselors() {
        Activity find = counselors("Counselors by Region");
        // The region screen follows the counselor screen without any click.
        Activity regions = TestApp.next(find);
        assertEquals(CounselorCustomSearch.class, regions.getClass());
        String shown = TestApp.texts(regions);
        assertTrue(shown, shown.contains("Northeast") && shown.contains("West and International"));

        CampusScreens.tap(regions, "Northeast");
        Activity list = TestApp.next(regions);
        shown = TestApp.texts(list);
        assertTrue(shown, shown.contains("Maya Lindqvist") && shown.contains("Daniel Okafor"));
        // The chosen region lists only its own counselors.
        assertFalse(shown, shown.contains("Tomas Herrera"));
    }

    @Test
    public void searchesWithoutMatchOrInputFindNoCounselor() {
        Activity find = counselors("Find a Counselor");
        TestApp.waitFor(() -> TestApp.texts(find).contains("Tomas Herrera"));
        searchZip(find, "99950");
        // A ZIP with no match raises a toast and leaves the screen in place.
        TestApp.waitFor(() -> "No counselors found".equals(ShadowToast.getTextOfLatestToast()));
        // A blank search starts no screen; idle runs pending work before the check.
        searchZip(find, " ");
        TestApp.idle();
        assertNull(shadowOf(find).getNextStartedActivity());

        find.findViewById(R.id.admissions_findcounselor_main_advancedButton).performClick();
        Activity refine = TestApp.next(find);
        // An empty refine search keeps the button enabled and opens nothing.
        refine.findViewById(R.id.admissions_refinesearch_main_buttonSearch).performClick();
        assertTrue(refine.findViewById(R.id.admissions_refinesearch_main_buttonSearch).isEnabled());
        assertNull(shadowOf(refine).getNextStartedActivity());
    }
}
