/*
 * Drives the PFT calculator screen under Robolectric and checks its scores against the shared
 * scoring tables. fillIn opens the calculator through open(77), picks the second gender entry,
 * sets age 25 and four event values, then idles so the scores are computed before any assertion.
 * The tests read the score and composite views, save a result and reopen it from the history list,
 * and set an exemption or the altitude option on an event screen. Each event screen's result is
 * handed back to the calculator by hand. The last test queries CalculatorDB directly, with no
 * screen, for table, altitude and walk-time values.
 */
package com.talredex.Mirivex.calculator;

import static com.talredex.Mirivex.TestApp.open;
import static com.talredex.Mirivex.MainScreenModules.tap;
import static com.talredex.Mirivex.MainScreenModules.tapThrough;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.talredex.Mirivex.R;
import com.talredex.Mirivex.TestApp;
import com.talredex.Mirivex.calculator.activity.PFT_Calculator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PftCalculatorTest {

    /**
     * Replaces the field text in one setText call, so any text listener on the field sees a single
     * change.
     */
    private static void enter(Activity calculator, int field, String value) {
        ((EditText) calculator.findViewById(field)).setText(value);
    }

    /**
     * Every GUI test starts here, so all their expected scores assume the male, age-25 tables.
     * Only the four event values vary, and each is given as the text a user would type, with the
     * run as mm:ss.
     */
    private static PFT_Calculator fillIn(String bodyComp, String run, String pushUps, String sitUps) {
        PFT_Calculator calculator = open(77);
        ((Spinner) calculator.findViewById(R.id.pft_gender)).setSelection(1); // Male
        enter(calculator, R.id.pft_age, "25");
        enter(calculator, R.id.pft_bodycomp_value, bodyComp);
        enter(calculator, R.id.pft_runtime_value, run);
        enter(calculator, R.id.pft_pushups_value, pushUps);
        enter(calculator, R.id.pft_situps_value, sitUps);
        // Runs queued main-thread work so the computed scores are on screen before the caller
        // reads them. Without it, the score views may still hold their old text.
        TestApp.idle();
        return calculator;
    }

    private static String shown(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aScoreIsComputedSavedAndOpenedFromTheHistory() {
        // With 33, 9:30, 62 and 50, the run scores 57.3 and the composite is a passing 92.4. The
        // saved history row must repeat that composite.
        PFT_Calculator calculator = fillIn("33", "9:30", "62", "50");
        assertEquals("57.3", shown(calculator, R.id.pft_runtime_score));
        assertEquals("Composite score: 92.4  Pass", shown(calculator, R.id.pft_total));

        tap(calculator, "Save");
        assertEquals("Score saved", ShadowToast.getTextOfLatestToast());

        Activity history = tapThrough(calculator, "History");
        RecyclerView rows = history.findViewById(R.id.calc_list);
        // The history list fills asynchronously. Waiting for exactly one row also checks that Save
        // added a single entry.
        TestApp.waitFor(() -> rows.getChildCount() == 1);
        assertEquals("92.4", shown(history, R.id.tv_calc_item_points));
        // Clicking a row opens a new calculator loaded from the saved entry, so the run time and
        // composite are read back from storage rather than from the first screen.
        history.findViewById(R.id.tv_calc_item_composition).performClick();
        PFT_Calculator saved = TestApp.next(history);
        assertEquals("9:30", shown(saved, R.id.pft_runtime_value));
        assertEquals("Composite score: 92.4  Pass", shown(saved, R.id.pft_total));
        // Backing out of a reopened entry must report RESULT_OK to the history screen.
        saved.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(saved).getResultCode());
    }

    @Test
    public void theEventTableExemptsAnEventAndCorrectsTheRunForAltitude() {
        // With 45 push-ups the composite is 80.9 and fails. Exempting push-ups lifts it to 89.9,
        // and the altitude option then lifts the run from 54.8 to 57.3 and the composite to 92.7.
        PFT_Calculator calculator = fillIn("33", "9:40", "45", "50");
        assertEquals("Composite score: 80.9  Fail", shown(calculator, R.id.pft_total)); // 45 push-ups score nothing

        Activity pushUps = tapThrough(calculator, "Push-ups");
        // Waits until the push-ups table is listed, as a range row followed by its points, before
        // ticking the exemption.
        TestApp.waitFor(() -> TestApp.texts(pushUps).contains("67.0 - 999.0\n10.0"));
        ((CheckBox) pushUps.findViewById(R.id.checkbox_pft_exception)).setChecked(true);
        pushUps.onBackPressed();
        // Robolectric does not pass a finished activity's result back on its own. The test
        // therefore hands the child's result code and intent to the calculator itself.
        shadowOf(calculator).receiveResult(pushUps.getIntent(), shadowOf(pushUps).getResultCode(), shadowOf(pushUps).getResultIntent());
        assertEquals("EX", shown(calculator, R.id.pft_pushups_score));
        assertEquals("Composite score: 89.9  Pass", shown(calculator, R.id.pft_total));

        Activity run = tapThrough(calculator, "Run Time (mm:ss)");
        ((CheckBox) run.findViewById(R.id.checkbox_tv_altitude)).setChecked(true);
        run.findViewById(R.id.option1).performClick();
        run.onBackPressed();
        shadowOf(calculator).receiveResult(run.getIntent(), shadowOf(run).getResultCode(), shadowOf(run).getResultIntent());
        // The corrected 9:40 reaches the same 57.3 that 9:30 earns uncorrected in the first test.
        assertEquals("57.3", shown(calculator, R.id.pft_runtime_score));
        assertEquals("Composite score: 92.7  Pass", shown(calculator, R.id.pft_total));
    }

    @Test
    public void scoresComeFromTheTablesAndTheAltitudeCorrection() {
        // Reads the score tables without any screen, using the Robolectric application as context.
        CalculatorDB db = new CalculatorDB(RuntimeEnvironment.getApplication());
        assertEquals(17.6, db.getEventScore("Male", "25", "Body Comp", "33").get(0).getScore(), 0);
        assertEquals(0.0, db.getEventScore("Male", "25", "Body Comp", "40").get(0).getScore(), 0);
        assertEquals(10.0, db.getEventScore("Male", "25", "Push-ups", "1200").get(0).getScore(), 0); // past the table
        // A gender of Select gives null instead of a list, so a caller must check for null before
        // get(0).
        assertNull(db.getEventScore("Select", "25", "Push-ups", "50"));
        assertEquals(17.6, db.getEventScore("Male", "41", "Body Comp", "35").get(0).getScore(), 0); // each age has a table
        assertEquals(8.0, db.getEventScore("Male", "68", "Sit-ups", "32").get(0).getScore(), 0);

        // Without correction, 9:40 scores 54.8. With the altitude argument 1, the same time scores
        // 57.3, and 9:20 scores 60.0.
        assertEquals(54.8, db.getEventScore("Male", "25", "Run Time", "9:40").get(0).getScore(), 0);
        assertEquals(57.3, db.getRunTimeScoreWithAltitude("Male", "25", "Run Time", "9:40", 1), 0); // 15 s off
        assertEquals(60.0, db.getRunTimeScoreWithAltitude("Male", "25", "Run Time", "9:20", 1), 0);

        // The walk limit for a 25-year-old male is 16:36, so 16:30 passes and 16:40 fails.
        // getMaxWalkTime takes the event name first, ahead of gender and age.
        assertTrue(db.isWalkTimePassed("Male", "25", "Walk Time", "16:30", 0));
        assertFalse(db.isWalkTimePassed("Male", "25", "Walk Time", "16:40", 0));
        assertEquals("16:36", db.getMaxWalkTime("Walk Time", "Male", "25", 0));
    }
}
