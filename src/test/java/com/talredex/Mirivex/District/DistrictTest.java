/*
 * Tests the app's district mode, switched on by a flag on the test feed server. launchDistrict
 * sets that flag, starts the servers and builds the launcher. open and fromInfo walk from the
 * launcher to a module or to a row of the Info page, and savedSchools and names read back what the
 * screens stored. Three static flags would otherwise carry over between tests, so the @After
 * method returns them to the standard app. Some tests insert rows into the app database before
 * opening a screen, so that screen starts from saved categories or schools.
 */
package com.talredex.Mirivex.District;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.CampusScreens;
import com.talredex.Mirivex.Config.Model.Module;
import com.talredex.Mirivex.District.Activity.DistrictCategoryActivity;
import com.talredex.Mirivex.District.Activity.SchoolCategoryListActivity;
import com.talredex.Mirivex.District.Activity.SchoolDataReader;
import com.talredex.Mirivex.District.Activity.SchoolLanding;
import com.talredex.Mirivex.District.Model.DistrictCategory;
import com.talredex.Mirivex.District.Model.School;
import com.talredex.Mirivex.Info.Activity.Info;
import com.talredex.Mirivex.Mirivex;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.TestApp;
import com.talredex.Mirivex.UI.UIActivity;
import com.talredex.Mirivex.Utils.DatabaseHelper;
import com.talredex.Mirivex.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.CommunityFeeds;

@RunWith(RobolectricTestRunner.class)
public class DistrictTest {

    @After
    public void standardApp() {
        // These are static, so without this reset a later test would still run as a district app
        // or with schools marked as saved.
        CommunityFeeds.district = false;
        ApplicationController.isDistrictApp = false;
        ApplicationController.isSchoolsSaved = false;
    }

    /** Launches a district app; its first run opens the category picker over the main screen. */
    static Activity launchDistrict() {
        // The flag is set before the servers start and before the launcher is built.
        CommunityFeeds.district = true;
        TestApp.startServers();
        return Robolectric.buildActivity(Mirivex.class).setup().get();
    }

    /** Opens a module from the main screen that the launcher started under its category picker. */
    static <T extends Activity> T open(Activity launcher, int moduleId) {
        // The order matters: this first call uses up the picker entry, so the second call returns
        // the main screen.
        TestApp.next(launcher); // the category picker, over the main screen
        UIActivity main = TestApp.next(launcher);
        for (Module module : main.getSortedModules()) {
            if (module.getId() == moduleId) {
                main.onItemClick(module);
            }
        }
        // The result is cast to the caller's type when it is assigned, so the wrong screen fails
        // there with a ClassCastException.
        return TestApp.next(main);
    }

    /** Opens the Info page (the district app's settings) and taps its row with this title. */
    static <T extends Activity> T fromInfo(Activity launcher, String row) {
        Info info = open(launcher, 28);
        TestApp.waitFor(() -> TestApp.texts(info).contains(row));
        // The rows are the children of the list layout's first child. Each row is matched on its
        // entry text, and there is no break, so a duplicate title would be clicked twice.
        ViewGroup rows = (ViewGroup) ((ViewGroup) info.findViewById(R.id.info_main_listlayout)).getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i).findViewById(R.id.info_row_Entry)).getText().toString().equals(row)) {
                rows.getChildAt(i).performClick();
            }
        }
        return TestApp.next(info);
    }

    static void tapRow(ListView list, int position) {
        // The adapter builds the row view that performItemClick needs, and the position doubles as
        // the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    static List<String> names(List<DistrictCategory> categories) {
        List<String> out = new ArrayList<>();
        for (DistrictCategory category : categories) {
            out.add(category.getCatName());
        }
        return out;
    }

    /** The schools saved as the user's (the push registration reads them on its own thread, so not through SchoolDataReader). */
    static List<String> savedSchools(Context context) {
        List<String> out = new ArrayList<>();
        // Only active rows are read, ordered by _id, so callers can compare the result against an
        // ordered list.
        try (Cursor rows = new DatabaseHelper(context).getReadableDatabase()
                .rawQuery("SELECT displayName FROM school_campus WHERE active=1 ORDER BY _id", null)) {
            while (rows.moveToNext()) {
                out.add(rows.getString(0));
            }
        }
        return out;
    }

    @Test
    public void theFirstRunAsksForCategoriesAndSavesTheChosenOnes() {
        Activity launcher = launchDistrict();
        DistrictCategoryActivity picker = TestApp.next(launcher);
        assertTrue(ApplicationController.isDistrictApp);
        ListView list = picker.findViewById(R.id.school_Category_listview);
        TestApp.waitFor(() -> list.getAdapter() != null);
        TextView done = picker.findViewById(R.id.school_Category_submit);
        // With nothing chosen the button reads Skip. Selecting a row turns it into Continue.
        assertEquals("Skip", done.getText().toString());
        assertEquals("Athletics", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.ui_curvedlist_title)).getText().toString());

        tapRow(list, 2);
        assertEquals("Continue", done.getText().toString());
        done.performClick();
        // Submitting finishes the picker, saves only the tapped category and sets showCategory to
        // false.
        assertTrue(picker.isFinishing());
        assertEquals(List.of("Athletics"), names(SchoolDataReader.getDistrictCategory(picker)));
        assertFalse(picker.getSharedPreferences("u360prefs", Context.MODE_PRIVATE).getBoolean("showCategory", true));

        // chosen once: the next launch goes straight to the main screen
        assertTrue(TestApp.next(Robolectric.buildActivity(Mirivex.class).setup().get()) instanceof UIActivity);
    }

    @Test
    public void categoriesAreEditedLaterFromTheSettings() {
        Activity launcher = launchDistrict();
        // An active Athletics category with id 3 is written to the categories table, so the edit
        // screen opens with it already selected.
        SQLiteDatabase db = new DatabaseHelper(launcher).getWritableDatabase();
        ContentValues saved = new ContentValues();
        saved.put("categoryId", 3);
        saved.put("categoryName", "Athletics");
        saved.put("active", 1);
        db.insert("categories", null, saved);
        db.close();

        DistrictCategoryActivity edit = fromInfo(launcher, "Categories");
        ListView list = edit.findViewById(R.id.school_Category_listview);
        TestApp.waitFor(() -> list.getAdapter() != null);
        // A drawn icon on row 2 shows that the saved category is marked. The button already reads
        // Continue because a category is chosen.
        assertTrue(((ImageView) list.getAdapter().getView(2, null, list).findViewById(R.id.ui_curvedlist_icon)).getDrawable() != null);
        assertEquals("Continue", ((TextView) edit.findViewById(R.id.school_Category_submit)).getText().toString());

        // Tapping row 2 clears Athletics and tapping row 0 picks Academics, so after submitting
        // only Academics is saved.
        tapRow(list, 2);
        tapRow(list, 0);
        edit.findViewById(R.id.school_Category_submit).performClick();
        assertTrue(edit.isFinishing());
        assertEquals(List.of("Academics"), names(SchoolDataReader.getDistrictCategory(edit)));
    }

    @Test
    public void mySchoolsSearchesTheDistrictAndSavesTheChosenSchools() {
        SchoolLanding mine = fromInfo(launchDistrict(), "My School");
        // Opened from Info, the school screen gets showAll set to false and starts with no rows.
        assertFalse(mine.getIntent().getBooleanExtra("showAll", true));
        ListView list = mine.findViewById(R.id.school_landing_listview);
        TestApp.waitFor(() -> list.getAdapter() != null);
        assertEquals(0, list.getAdapter().getCount());
        ((EditText) mine.findViewById(R.id.school_landing_searchtext)).setText("south");
        TestApp.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Straxis South High School", ((School) list.getAdapter().getItem(0)).getDisplayName());

        // The add button opens a second school screen that lists all three district schools.
        mine.findViewById(R.id.school_landing_addschool).performClick();
        SchoolLanding all = TestApp.next(mine);
        ListView allList = all.findViewById(R.id.school_landing_listview);
        TestApp.waitFor(() -> allList.getAdapter() != null && allList.getAdapter().getCount() == 3);
        // The right top-bar button saves the tapped school and starts Info. The saved list then
        // holds All Schools followed by the tapped school.
        tapRow(allList, 1);
        all.findViewById(R.id.common_topbar_righttext).performClick();
        assertEquals(Info.class.getName(), shadowOf(all).getNextStartedActivity().getComponent().getClassName());
        assertEquals(List.of("All Schools", "Straxis North High School"), savedSchools(all));
        assertTrue(ApplicationController.isSchoolsSaved);
    }

    @Test
    public void aModuleFollowsOnlyTheSchoolsPickedForIt() {
        Activity launcher = launchDistrict();
        SQLiteDatabase db = new DatabaseHelper(launcher).getWritableDatabase();
        // Three active schools are inserted, with id 0 for All Schools. Utils.isSchoolConfigured
        // then runs on the launcher before the module is opened.
        for (Object[] school : new Object[][]{{0, "All Schools"}, {11, "Straxis North High School"}, {12, "Straxis South High School"}}) {
            ContentValues row = new ContentValues();
            row.put("schoolId", (Integer) school[0]);
            row.put("displayName", (String) school[1]);
            row.put("shortName", (String) school[1]);
            row.put("active", 1);
            db.insert("school_campus", null, row);
        }
        db.close();
        Utils.isSchoolConfigured(launcher);

        Activity links = open(launcher, 16);
        TestApp.waitFor(() -> TestApp.texts(links).contains("PKard Student Account")); // South High's link
        TextView schools = links.findViewById(R.id.common_topbar_righttext);
        // With schools configured, the module's top bar shows the Schools button that opens the
        // filter.
        assertEquals("Schools", schools.getText().toString());
        schools.performClick();
        SchoolCategoryListActivity filter = TestApp.next(links);
        ListView list = filter.findViewById(R.id.common_baseretreivelistactivity_list);
        TestApp.waitFor(() -> list.getAdapter() != null);
        // The parameters for the id string "16", the same id the module was opened with, list the
        // three inserted ids in order, separated by commas.
        assertEquals("schools=0,11,12", SchoolDataReader.getSchoolFeedParms(filter, "16").toString());
        String shown = TestApp.texts(filter);
        // Header rows count as positions: 0 My Schools, 1 to 3 the saved schools, 4 Add More
        // Schools, 5 the first unsaved school. So row 3 is the third saved school and row 5 is the
        // school to add.
        assertTrue(shown, shown.contains("My Schools\nAll Schools\nStraxis North High School\nStraxis South High School\n"
                + "Add More Schools\nLakeside Middle School"));

        tapRow(list, 3);
        tapRow(list, 5);
        // The latest dialog confirms the school was added.
        assertEquals("Has been added to My Schools.", ((TextView) ShadowAlertDialog.getLatestAlertDialog()
                .findViewById(android.R.id.message)).getText().toString());
        // The back arrow finishes the filter. The parameters then read 0,11,13: id 12 was dropped
        // by the tap on row 3, and 13 was added by the tap on row 5.
        filter.findViewById(R.id.common_topbar_leftarrow).performClick();
        assertTrue(filter.isFinishing());
        assertEquals("schools=0,11,13", SchoolDataReader.getSchoolFeedParms(links, "16").toString());
        // The filter's intent is handed back to the module. The wait passes once the removed
        // school's link is gone, and a link from the remaining schools is then expected.
        CampusScreens.back(links, filter.getIntent(), filter);
        TestApp.waitFor(() -> !TestApp.texts(links).contains("PKard Student Account"));
        assertTrue(TestApp.texts(links).contains("Straxis University Library"));
    }
}
