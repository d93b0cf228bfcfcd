/*
 * Faults are collected into a list instead of failing at the first one, so a single run reports
 * every screen. follow taps a view with real touch events, records in opened whether anything
 * appeared, and checks the screen or dialog that appeared. check and walk visit every visible,
 * enabled control and test its size, its position, and, through reachable, whether a press really
 * lands on it. Views inside lists and scrolling containers are not walked.
 */
package com.talredex.Mirivex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.talredex.Mirivex.Config.Model.Module;
import com.talredex.Mirivex.UI.UIActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Walks the app on a phone of 360 by 740 dp by touch from its main screen: each module row, and on each module's screen
 * its first list row. Every control a screen shows must have a size, lie on the screen and take a touch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class ScreenWalkTest {
    /**
     * Each entry names the screen and the control; the test fails at the end if any exist.
     */
    private final List<String> faults = new ArrayList<>();
    /** Whether the last tap opened a screen, a dialog or another app. */
    private boolean opened;

    @Test
    public void everyControlWithinReachHasASizeAPlaceAndTakesATouch() {
        UIActivity main = (UIActivity) TestApp.launch();
        check(main, "main screen");
        ListView list = main.findViewById(R.id.ui_list);
        List<Module> modules = main.getSortedListModules();
        for (int i = 0; i < modules.size(); i++) {
            // Selecting a row scrolls it into view. A ListView holds children only for visible
            // rows, so the child index is offset by the first visible position: with row 12
            // selected and row 9 first visible, child 3 is tapped.
            list.setSelection(i);
            TestApp.idle();
            Activity screen = follow(main, list.getChildAt(i - list.getFirstVisiblePosition()), modules.get(i).getDisplayName());
            // follow sets opened for each tap, so here it refers to this row only.
            if (!opened) {
                faults.add(modules.get(i).getDisplayName() + ": its row takes no touch");
            }
            if (screen == null) {
                continue;
            }
            AbsListView rows = firstList(screen.getWindow().getDecorView());
            if (rows != null && rows.getChildCount() > 0) {
                // Only the first row of the first visible list is followed, and the screen it
                // opens is closed before the module's own screen.
                close(follow(screen, rows.getChildAt(0), modules.get(i).getDisplayName() + " > first row"));
            }
            close(screen);
        }
        // Bottom bar and menu icons are tapped from the main screen; here only the screens or
        // dialogs they open are checked, not whether the tap opened anything.
        for (int id : new int[] {R.id.bottombar_chant_icon, R.id.bottombar_videos_icon, R.id.bottombar_mainapp_icon,
                R.id.bottombar_pics_icon, R.id.bottombar_share_icon, R.id.list_menu_sun_icon, R.id.list_menu_menuscreenback}) {
            close(follow(main, main.findViewById(id), main.getResources().getResourceEntryName(id)));
        }
        assertTrue(String.join("\n", faults), faults.isEmpty());
    }

    /** Taps the view and checks the screen or dialog the tap opens; returns the screen, or null. */
    private Activity follow(Activity from, View target, String name) {
        while (shadowOf(from).getNextStartedActivity() != null) {
            // what earlier screens started on their own is not this tap's
        }
        // Clears recorded dialogs so one left from earlier cannot pass for this tap's.
        ShadowDialog.reset();
        tap(from, target);
        Intent next = shadowOf(from).getNextStartedActivity();
        opened = next != null;
        if (next == null) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                opened = true;
                // The dialog is checked and then dismissed so it cannot cover the next tap.
                check(dialog.getWindow().getDecorView(), name + " dialog");
                dialog.dismiss();
            }
            return null;
        }
        if (next.getComponent() == null) {
            return null; // another app's screen (dialler, mail)
        }
        // Robolectric only records a started intent, so the activity is started here and settle
        // lets its loading finish before the check.
        Activity screen = TestApp.start(next);
        settle();
        check(screen, name);
        return screen;
    }

    private static void close(Activity screen) {
        if (screen != null) {
            // Finishing and idling ends the screen before the next row is tapped.
            screen.finish();
            TestApp.idle();
        }
    }

    private static void settle() {
        // Runs the main looper 40 times with 10 ms sleeps, about 400 ms of real time, so work from
        // background threads reaches the main thread; an interrupt ends the wait early.
        for (int i = 0; i < 40; i++) {
            TestApp.idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** A person's tap at the centre of the view, through the window as Android delivers it. */
    private static void tap(Activity activity, View view) {
        float[] at = centre(view);
        long now = SystemClock.uptimeMillis();
        View window = activity.getWindow().getDecorView();
        // A down followed by an up 50 ms later at the same point makes a click; idling 400 ms of
        // looper time runs the click and anything it posts with a delay.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0], at[1], 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private static float[] centre(View view) {
        // Window coordinates of the centre: a view at 100,200 that is 80 by 40 gives 140,220.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new float[] {at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
    }

    private void check(Activity activity, String screen) {
        // Idles first so layout has finished before sizes are read.
        TestApp.idle();
        check(activity.getWindow().getDecorView(), screen);
    }

    private void check(View root, String screen) {
        // The window bounds come from the root view's own size, with its top-left corner at 0,0.
        Rect window = new Rect(0, 0, root.getWidth(), root.getHeight());
        walk(root, root, window, screen);
    }

    private void walk(View root, View view, Rect window, String screen) {
        // Hidden and gone views, and everything under them, are skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A control is an enabled view that is clickable, or any enabled text field.
        boolean control = view.isEnabled() && (view.isClickable() || view instanceof EditText);
        if (control) {
            String name = screen + ": " + describe(view);
            float[] at = centre(view);
            // The checks stop at a control's first fault, in order: zero size, centre off the
            // window, then covered. Adapter views are exempt from the cover check.
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                faults.add(name + " is 0 px");
            } else if (!window.contains((int) at[0], (int) at[1])) {
                faults.add(name + " is off the screen at " + (int) at[0] + "," + (int) at[1]);
            } else if (!(view instanceof AdapterView) && !reachable(root, view)) {
                faults.add(name + " takes no touch: something covers it");
            }
        }
        // Children of scrolling containers are not walked, so views off the visible part of a list
        // are never reported.
        if (view instanceof ViewGroup && !scrolls(view)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                walk(root, ((ViewGroup) view).getChildAt(i), window, screen);
            }
        }
    }

    /** Lists, pagers and scrolling views: what they hold is brought on screen by scrolling. */
    private static boolean scrolls(View view) {
        return view instanceof AdapterView || view instanceof ScrollView || view instanceof HorizontalScrollView
                || view instanceof RecyclerView || view instanceof ViewPager;
    }

    /** Whether a press at its centre, or else at some other point of a 5 by 5 grid over it, lands on it. */
    private static boolean reachable(View root, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        if (reaches(root, view, centre(view))) {
            return true;
        }
        // i and j take 1, 3, 5, 7 and 9, so the points lie at 10% to 90% of the width and height;
        // for a view 100 px wide at x 0, x is 10, 30, 50, 70, 90. Points below the root's bottom
        // are skipped.
        for (int i = 1; i < 10; i += 2) {
            for (int j = 1; j < 10; j += 2) {
                float x = at[0] + view.getWidth() * i / 10f, y = at[1] + view.getHeight() * j / 10f;
                if (y < root.getHeight() && reaches(root, view, new float[] {x, y})) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Presses the point and tells whether the press lands on the view (or a control inside it). */
    private static boolean reaches(View root, View view, float[] at) {
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        // The press is held for 150 ms of looper time because Android delays the pressed state
        // inside scrolling parents.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        boolean pressed = pressedWithin(view);
        // Cancelling instead of lifting clears the press without firing a click.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_CANCEL, at[0], at[1], 0));
        TestApp.idle();
        return pressed;
    }

    private static boolean pressedWithin(View view) {
        // A press on the view or on any view inside it counts, since the touch often lands on an
        // inner child.
        if (view.isPressed()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (pressedWithin(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String describe(View view) {
        String id = "";
        // Adds the resource entry name; if the id is not a resource, the numeric id is used
        // instead.
        if (view.getId() != View.NO_ID) {
            try {
                id = " " + view.getResources().getResourceEntryName(view.getId());
            } catch (android.content.res.Resources.NotFoundException e) {
                id = " #" + view.getId();
            }
        }
        return view.getClass().getSimpleName() + id;
    }

    private static AbsListView firstList(View view) {
        // Searches depth first, in child order, for the first visible list (a grid counts too) and
        // returns null if there is none.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof AbsListView) {
            return (AbsListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AbsListView found = firstList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
