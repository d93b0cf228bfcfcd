/*
 * Launches the app with different main screen style codes, served by the feed server as PRIMARY
 * and SECONDARY. It checks that each code opens its screen class, that the screen lists the
 * configured modules, and that tapping a row, tile, cover or wheel item starts the module's
 * activity with the picker's extras. Helpers find and tap rows in lists and recycler grids, select
 * a position in a Gallery, and draw frames so a drawer slides open. The server codes and the
 * accessibility flag are static, so reset puts them back after each test.
 */
package com.talredex.Mirivex.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.Admissions.Activity.AdmissionsLanding;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Bulletins.Activity.Bulletins;
import com.talredex.Mirivex.Calendar.Activity.Calendar;
import com.talredex.Mirivex.CampusTour.Activity.CampusTour;
import com.talredex.Mirivex.Checklist.Activity.ChecklistCategories;
import com.talredex.Mirivex.Config.Model.Module;
import com.talredex.Mirivex.Info.Activity.Info;
import com.talredex.Mirivex.Library.Activity.LibraryLanding;
import com.talredex.Mirivex.Links.Activity.Links;
import com.talredex.Mirivex.XMultimedia.Activity.Multimedia;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Radio.Activity.RadioActivity;
import com.talredex.Mirivex.SubModuleConfig.Activity.SubModuleGeneric;
import com.talredex.Mirivex.TestApp;
import com.talredex.Mirivex.UI.CoverFlow.CoverFlow.CoverflowMainScreen;
import com.talredex.Mirivex.UI.CoverFlow.CoverflowSlide.CoverflowSlideMainScreen;
import com.talredex.Mirivex.UI.CurveSlide.Curve.CurveUiMainScreen;
import com.talredex.Mirivex.UI.CurveSlide.CurveSlide.CurveSlideUiMainScreen;
import com.talredex.Mirivex.UI.ListMode.ListMode;
import com.talredex.Mirivex.UI.ListMode2.ListMode2;
import com.talredex.Mirivex.UI.ListUI.ActivityListLayout;
import com.talredex.Mirivex.UI.VerticalCurve.VerticalCurve.VerticalCurveActivity;
import com.talredex.Mirivex.UI.grid2.GridUIActivity;
import com.talredex.Mirivex.Weather.Activity.Weather;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {

    @After
    public void reset() {
        // Puts back codes 2 and 3, which open ListMode as the list1 test expects, and turns
        // accessibility off again.
        FeedServer.primary = "2";
        FeedServer.secondary = "3";
        ApplicationController.isAccessible = false;
    }

    /** The main screen the launcher opens for a config with these PRIMARY / SECONDARY codes. */
    private static UIActivity open(String primary, String secondary, Class<?> screen) {
        // The codes must be set before launch, as the launcher picks the main screen from the
        // served config.
        FeedServer.primary = primary;
        FeedServer.secondary = secondary;
        Activity main = TestApp.launch();
        // Fails with a clear message if the launcher picked another class, before the cast below
        // could throw.
        assertEquals(screen, main.getClass());
        return (UIActivity) main;
    }

    /** Every enabled module of the config is listed with its title. */
    private static void assertListsModules(UIActivity main) {
        String shown = TestApp.texts(main);
        // The two fixed titles are checked as well as each sorted module, so an empty module list
        // cannot pass the loop with nothing to check.
        assertTrue(shown, shown.contains("Calendar") && shown.contains("Text Help Desk"));
        for (Module module : main.getSortedModules()) {
            assertTrue(module.getDisplayName(), shown.contains(module.getDisplayName()));
        }
    }

    /** The screen started the module's activity with the extras the picker gives it. */
    private static void assertOpened(Activity main, Class<?> module, int id, String title) {
        // Idles first so that a start posted to the looper is queued by the time the intent is
        // read.
        TestApp.idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(module.getName(), intent.getComponent().getClassName());
        // A module opened from a main screen gets its id as both ModuleID and BaseModuleID; the
        // default of -1 makes a missing extra fail.
        assertEquals(id, intent.getIntExtra("ModuleID", -1));
        assertEquals(id, intent.getIntExtra("BaseModuleID", -1));
        assertEquals(title, intent.getStringExtra("Title"));
    }

    private static void assertInfoOpens(Activity main, int infoButton) {
        main.findViewById(infoButton).performClick();
        // Info is opened with the picker's INFO id and no title, so the Title extra is expected to
        // be null.
        assertOpened(main, Info.class, ActivityPicker.INFO, null);
    }

    /** Taps the row showing the title in a list (screen or drawer) or a grid of the screen. */
    private static void tap(Activity main, String title) {
        // Fails with the title as its message when no visible list row or grid item shows that
        // text.
        assertTrue(title, tapIn(main.getWindow().getDecorView(), title));
        TestApp.idle();
    }

    private static boolean tapIn(View view, String title) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        // ListView rows are built from the adapter, so rows scrolled out of view are found too.
        // The tap goes through performItemClick with the row's position and id.
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            Adapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                View row = adapter.getView(i, null, list);
                if (title.equals(text(row))) {
                    return list.performItemClick(row, i, adapter.getItemId(i));
                }
            }
        } else if (view instanceof RecyclerView) {
            // A RecyclerView is searched only among its attached children, so the item must
            // already be laid out on screen.
            RecyclerView grid = (RecyclerView) view;
            for (int i = 0; i < grid.getChildCount(); i++) {
                View item = grid.getChildAt(i);
                if (title.equals(text(item))) {
                    // An item with its own click listener is clicked. Otherwise a down and an up
                    // at the item's centre are dispatched to the grid, for a grid that detects
                    // taps from touch events rather than from item listeners.
                    if (item.hasOnClickListeners()) {
                        item.performClick();
                    } else {
                        touch(grid, item, MotionEvent.ACTION_DOWN);
                        touch(grid, item, MotionEvent.ACTION_UP);
                    }
                    return true;
                }
            }
        } else if (view instanceof ViewGroup) {
            // Other groups are searched depth first and the search stops at the first tap made; a
            // ListView or RecyclerView is not searched any deeper.
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (tapIn(group.getChildAt(i), title)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void touch(RecyclerView grid, View item, int action) {
        long now = SystemClock.uptimeMillis();
        // The point is the item's centre in the grid's coordinates; for example, left 0 and width
        // 200 give x 100. Down time and event time are both the current uptime.
        MotionEvent event = MotionEvent.obtain(now, now, action, item.getLeft() + item.getWidth() / 2f,
                item.getTop() + item.getHeight() / 2f, 0);
        grid.dispatchTouchEvent(event);
        // Returns the event to MotionEvent's pool once it has been dispatched.
        event.recycle();
    }

    private static String text(View view) {
        // Returns the first non-empty trimmed text found depth first, so a row's label is its
        // first text view that has text; returns null when there is none.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().trim();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = text(((ViewGroup) view).getChildAt(i));
                if (text != null && !text.isEmpty()) {
                    return text;
                }
            }
        }
        return null;
    }

    /** The module at that position of the flow, as a swipe of the wheel or cover flow brings it to the middle. */
    private static void swipeTo(UIActivity main, String title) {
        Gallery flow = findFlow(main.getWindow().getDecorView());
        // The flow must hold one item per sorted module, so a position found in the sorted list is
        // the same position in the flow.
        assertEquals(main.getSortedModules().size(), flow.getAdapter().getCount());
        // Selects the position without a fling; idling then lets the screen update its name label
        // for the new selection.
        flow.setSelection(position(main, title));
        TestApp.idle();
    }

    private static int position(UIActivity main, String title) {
        int position = 0;
        // Walks the sorted modules up to the title's index; a title that is not there runs past
        // the end and throws IndexOutOfBoundsException.
        while (!main.getSortedModules().get(position).getDisplayName().equals(title)) {
            position++;
        }
        return position;
    }

    /**
     * Returns the first Gallery found depth first, or null.
     */
    private static Gallery findFlow(View view) {
        if (view instanceof Gallery) {
            return (Gallery) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Gallery found = findFlow(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Draws frames, as the screen does while the drawer slides open, until the drawer shows the title. */
    private static void slideOpen(Activity main, String title) {
        View screen = main.getWindow().getDecorView();
        // Drawing the decor view onto an offscreen bitmap of its size runs a draw pass for each
        // frame; waitFor repeats this until the title shows or 30 seconds pass.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        TestApp.waitFor(() -> {
            screen.draw(canvas);
            return TestApp.texts(main).contains(title);
        });
    }

    private static String label(Activity main, int id) {
        // The view with that id must be a TextView, or the cast fails.
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void coverflowShowsTheModulesOneByOneAndGoOpensTheOneInFront() {
        // Codes 1 and 3 give the cover flow; News starts in front, and bringing Calendar to the
        // middle changes the bottom name.
        UIActivity main = open("1", "3", CoverflowMainScreen.class);
        assertEquals("News", label(main, R.id.coverflow_bottom_name));
        swipeTo(main, "Calendar");
        assertEquals("Calendar", label(main, R.id.coverflow_bottom_name));

        main.findViewById(R.id.coverflow_bottom_gobutton).performClick();
        assertOpened(main, Calendar.class, 3, "Calendar");
        assertInfoOpens(main, R.id.coverflow_bottom_infoimage);
    }

    @Test
    public void aTapOnACoverBesideTheFrontOneOpensThatModule() {
        UIActivity main = open("1", "3", CoverflowMainScreen.class);
        Gallery flow = findFlow(main.getWindow().getDecorView());
        int calendar = position(main, "Calendar");
        // Clicks the Calendar cover by its position with no view, without bringing it to the front
        // first.
        flow.performItemClick(null, calendar, flow.getItemIdAtPosition(calendar));
        assertOpened(main, Calendar.class, 3, "Calendar");
    }

    @Test
    public void list1ListsTheModulesAndATapOpensOne() {
        UIActivity main = open("2", "3", ListMode.class);
        assertListsModules(main);

        tap(main, "Campus Tour");
        assertOpened(main, CampusTour.class, 19, "Campus Tour");
    }

    @Test
    public void gridShowsTheModuleTilesAndATapOpensOne() {
        // Codes 3 and 2 give the grid; the same class also serves code 10 further down.
        UIActivity main = open("3", "2", GridUIActivity.class);
        assertListsModules(main);

        tap(main, "Bulletins");
        assertOpened(main, Bulletins.class, 12, "Bulletins");
        assertInfoOpens(main, R.id.grid_ui_infoView);
    }

    @Test
    public void curveWithoutASecondaryStyleOpensTheWheel() {
        // An empty secondary code still opens the wheel screen itself.
        UIActivity main = open("4", "", CurveUiMainScreen.class);
        assertEquals("News", label(main, R.id.curve_ui_curvename));
        // Two presses of the right arrow move from News to Calendar, so Calendar sits two places
        // after News in the sorted order.
        main.findViewById(R.id.curve_ui_rightarrowcurve).performClick();
        main.findViewById(R.id.curve_ui_rightarrowcurve).performClick();
        TestApp.idle();
        assertEquals("Calendar", label(main, R.id.curve_ui_curvename));

        Gallery wheel = findFlow(main.getWindow().getDecorView());
        // Clicks the wheel's selected item with its own view and position; the id passed is 0.
        wheel.performItemClick(wheel.getSelectedView(), wheel.getSelectedItemPosition(), 0);
        assertOpened(main, Calendar.class, 3, "Calendar");
        assertInfoOpens(main, R.id.curve_ui_infocurve);
    }

    @Test
    public void list2WithoutASecondaryStyleListsTheModules() {
        // An empty secondary code with primary 5 gives ListMode2.
        UIActivity main = open("5", "", ListMode2.class);
        assertListsModules(main);

        tap(main, "Radio");
        assertOpened(main, RadioActivity.class, 21, "Radio");
        assertInfoOpens(main, R.id.list2_menu_infowheel);
    }

    @Test
    public void verticalCurveListsTheModulesUnderItsHeader() {
        UIActivity main = open("6", "3", VerticalCurveActivity.class);
        assertListsModules(main);

        tap(main, "Multimedia");
        assertOpened(main, Multimedia.class, 10, "Multimedia");
        assertInfoOpens(main, R.id.vertical_curve_infoButton);
    }

    @Test
    public void slideOpensTheDrawerOfModulesOverTheCoverFlow() {
        UIActivity main = open("8", "3", CoverflowSlideMainScreen.class);
        // The drawer starts closed, so Weather is not yet among the texts shown.
        assertFalse(TestApp.texts(main).contains("Weather"));
        main.findViewById(R.id.coverflow_top_listmode).performClick();
        slideOpen(main, "Weather");
        assertListsModules(main);

        tap(main, "Weather");
        assertOpened(main, Weather.class, 14, "Weather");
        // A module opened from the slide drawer leaves the app flagged as being in the slide UI.
        assertTrue(ApplicationController.isInSlideUI());
    }

    @Test
    public void listUiListsTheModulesAndATapOpensOne() {
        UIActivity main = open("9", "3", ActivityListLayout.class);
        assertListsModules(main);

        tap(main, "Links");
        assertOpened(main, Links.class, 16, "Links");
        assertInfoOpens(main, R.id.list_ui_info_view);
    }

    @Test
    public void grid2ShowsTheModuleTilesAndATapOpensOne() {
        // Code 10 also opens GridUIActivity, so the screen class alone does not tell the two grid
        // styles apart.
        UIActivity main = open("10", "3", GridUIActivity.class);
        assertListsModules(main);

        tap(main, "Checklist");
        assertOpened(main, ChecklistCategories.class, 6, "Checklist");
    }

    @Test
    public void curveWithTheSlideDrawerListsTheModulesBesideTheWheel() {
        // Codes 4 and 8 give the wheel with a slide drawer, which its list button slides open.
        UIActivity main = open("4", "8", CurveSlideUiMainScreen.class);
        main.findViewById(R.id.curve_ui_listmodecurve).performClick();
        slideOpen(main, "Library");
        assertListsModules(main);

        tap(main, "Library");
        assertOpened(main, LibraryLanding.class, 23, "Library");
        assertInfoOpens(main, R.id.curve_ui_infocurve);
    }

    /**
     * Turns on system accessibility and sets the app's ignore_accessibility preference in
     * u360prefs to false, then runs the controller's check before launch so its state matches a
     * start with these settings.
     */
    public static void useSystemAccessibility() {
        Context app = RuntimeEnvironment.getApplication();
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        app.getSharedPreferences("u360prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("ignore_accessibility", false).commit();
        // as the application reads it when it starts
        ApplicationController.isAccessibilityEnabled();
    }

    @Test
    public void withAccessibilityOnTheCurveOpensAsAnAccessibleList() {
        useSystemAccessibility();
        // With accessibility on, codes 4 and 3 open ListMode2 instead of the wheel, and this list
        // does not show Discussion Board.
        UIActivity main = open("4", "3", ListMode2.class);
        assertListsModules(main);
        assertFalse(TestApp.texts(main).contains("Discussion Board"));

        tap(main, "Admissions");
        assertOpened(main, AdmissionsLanding.class, 22, "Admissions");
    }

    @Test
    public void withAccessibilityOnTheVerticalCurveOpensAsAListUnderAHeader() {
        useSystemAccessibility();
        UIActivity main = open("6", "3",
                com.talredex.Mirivex.UI.VerticalCurve.AccessibilityListMode.ListMode2.class);
        assertListsModules(main);

        tap(main, "Calendar");
        assertOpened(main, Calendar.class, 3, "Calendar");
        assertInfoOpens(main, R.id.list2_menu_infowheel);
    }

    @Test
    public void theToggleSwitchesToTheSecondaryStyleAndBack() {
        // The toggle finishes the wheel screen and starts the screen for secondary code 2,
        // ListMode. Its back button then returns to the wheel and sets the primary flag again.
        UIActivity main = open("4", "2", CurveUiMainScreen.class);
        main.findViewById(R.id.curve_ui_listmodecurve).performClick();
        assertTrue(main.isFinishing());
        assertFalse(ApplicationController.isInPrimaryUI());

        UIActivity list = TestApp.next(main);
        assertEquals(ListMode.class, list.getClass());
        assertListsModules(list);
        list.findViewById(R.id.list_menu_menuscreenback).performClick();
        assertEquals(CurveUiMainScreen.class, TestApp.next(list).getClass());
        assertTrue(ApplicationController.isInPrimaryUI());
    }

    @Test
    public void phoneAndSmsModulesDialAndTextTheirNumberAndUnknownIdsOpenTheGenericModule() {
        UIActivity main = open("2", "3", ListMode.class);
        tap(main, "Call Admissions");
        // A phone module starts a dial intent with a tel: URI of its number rather than one of the
        // app's activities.
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550100200", dial.getDataString());

        tap(main, "Text Help Desk");
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms:5550100300", sms.getDataString());

        // Id 4242 matches no known module, so the picker falls back to the generic sub-module
        // screen and passes the id and title through.
        Intent generic = ActivityPicker.pickActivity(main, 4242, 4242, null, "Campus Jobs", null);
        assertEquals(SubModuleGeneric.class.getName(), generic.getComponent().getClassName());
        assertEquals(4242, generic.getIntExtra("ModuleID", -1));
        assertEquals("Campus Jobs", generic.getStringExtra("Title"));
    }
}
