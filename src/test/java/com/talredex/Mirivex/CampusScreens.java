package com.talredex.Mirivex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Utils.DatabaseHelper;
import com.talredex.Mirivex.Utils.Utils;

import java.util.ArrayList;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubserver.CommunityFeeds;

/** What a person does on the campus modules' screens: open a module from the main screen, tap, come back; a district school saved before. */
public final class CampusScreens {
    private CampusScreens() {
    }

    /** A tap on the shown text (or the image so described): the nearest view around it that takes taps. */
    public static void tap(View root, String text) {
        // Only the first view showing the text counts; with none, get(0) throws
        // IndexOutOfBoundsException.
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        View view = found.get(0);
        // A text view rarely takes taps itself, so climb to the row or button that holds it. If
        // nothing up to the top takes taps, the climb runs off the view tree and fails.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Let the work the click posted run before the caller looks at the screen.
        TestApp.idle();
    }

    public static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /** A tap on the first row of a list that shows the text. */
    public static void tap(Activity activity, int listId, String text) {
        ListView list = activity.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (TestApp.find(list.getAdapter().getView(i, null, list), text, true) != null) {
                tap(activity, listId, i);
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** A tap on the row of a list. */
    public static void tap(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        // A ListView holds child views only for rows on screen, so the child index is counted from
        // the first visible row: position 7 with row 5 at the top is child 2.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null) { // scrolled out of sight
            // A fresh row from the adapter, so the click still reaches the list's item listener.
            row = list.getAdapter().getView(position, null, list);
        }
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        TestApp.idle();
    }

    /** A tap on the row of a recycler list. */
    public static void tap(RecyclerView list, int position) {
        // The child index equals the position only while the list is scrolled to the top;
        // otherwise this picks another row or gets null.
        View row = list.getChildAt(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        // A down and an up at the row's centre, 50 ms apart and at the same point, so the list
        // reads a tap rather than a drag.
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        TestApp.idle();
    }

    /**
     * Back to the caller with what the called screen set as result, as Android does: the caller was paused while
     * the other screen showed, gets the result, then resumes.
     */
    public static void back(Activity caller, Intent request, Activity called) {
        // performPause and performResume are not public, so they are reached by reflection.
        ReflectionHelpers.callInstanceMethod(Activity.class, caller, "performPause");
        shadowOf(caller).receiveResult(request, shadowOf(called).getResultCode(), shadowOf(called).getResultIntent());
        ReflectionHelpers.callInstanceMethod(Activity.class, caller, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "back"));
        TestApp.idle();
    }

    /** A district app on whose device North High is already saved, past the first-run categories. */
    public static void districtWithNorthHigh() {
        // A static flag on the stub server: it stays set for later tests in the same run unless
        // something resets it.
        CommunityFeeds.district = true;
        ContentValues northHigh = new ContentValues();
        northHigh.put("schoolId", 11);
        northHigh.put("displayName", "Straxis North High School");
        northHigh.put("shortName", "North High");
        northHigh.put("active", 1);
        new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("school_campus", null, northHigh);
        // Runs after the insert, so the saved school row is already in the table when it is
        // called.
        Utils.isSchoolConfigured(RuntimeEnvironment.getApplication());
        ApplicationController.getPrefs().edit().putBoolean("showCategory", false).apply();
    }

}
