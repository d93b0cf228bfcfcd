/*
 * Test helpers that find a view by its shown text or content description under an activity's or a
 * dialog's decor view and tap it as a user would, idling the main looper so the tap's effects run.
 * The private tap walks the view tree depth-first and stops at the first match. It searches
 * adapter views through their adapters' rows, recycler views through their laid-out children, and
 * other views by their text. tapThrough and tapItem retry until the target exists, then hand over
 * to TestApp.next for the activity that was started.
 */
package com.talredex.Mirivex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;


import java.time.Duration;

import org.robolectric.shadows.ShadowDialog;

/** Opens a module the way a person does (a tap on its row of the main screen) and taps what a screen shows. */
public final class MainScreenModules {
    private MainScreenModules() {
    }

    /** Waits until the screen shows the text. */
    public static void waitForText(Activity activity, String text) {
        TestApp.waitFor(() -> TestApp.texts(activity).contains(text));
    }

    /** Taps the row or the view that shows the text. */
    public static void tap(Activity activity, String text) {
        // Idling before the search lets pending layout and posts finish so the text is there;
        // idling after runs what the click posted.
        TestApp.idle();
        if (!tap(activity.getWindow().getDecorView(), text)) {
            throw new AssertionError("nothing shows \"" + text + "\" in\n" + TestApp.texts(activity));
        }
        TestApp.idle();
    }

    /** Taps what the dialog on top shows. */
    public static void tapInDialog(String text) {
        TestApp.idle();
        if (!tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text)) {
            throw new AssertionError("the dialog shows no \"" + text + "\"");
        }
        TestApp.idle();
    }

    /** Waits for the text, taps it and starts the activity the tap opens. */
    public static <T extends Activity> T tapThrough(Activity activity, String text) {
        // The tap itself is retried, so a false from a tree that is not yet filled keeps waiting
        // instead of failing.
        TestApp.waitFor(() -> tap(activity.getWindow().getDecorView(), text));
        return TestApp.next(activity);
    }

    /** Waits for a list or grid to hold the item, taps it and starts the activity the tap opens. */
    public static <T extends Activity> T tapItem(Activity activity, int position) {
        // A one-slot array lets the lambda hand the found view out, since a local captured by a
        // lambda must be effectively final.
        AdapterView<?>[] list = new AdapterView<?>[1];
        TestApp.waitFor(() -> (list[0] = adapterView(activity.getWindow().getDecorView(), position)) != null);
        // A fresh row is built from the adapter because the list may not have laid out that
        // position.
        View item = list[0].getAdapter().getView(position, null, list[0]);
        list[0].performItemClick(item, position, list[0].getAdapter().getItemId(position));
        return TestApp.next(activity);
    }

    private static AdapterView<?> adapterView(View view, int position) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            // The adapter must hold more items than position (position 2 needs a count of at least
            // 3); an adapter view that fails this returns null without its children being
            // searched.
            return adapter != null && adapter.getCount() > position ? (AdapterView<?>) view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdapterView<?> found = adapterView(((ViewGroup) view).getChildAt(i), position);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean tap(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        // Rows are built with getView rather than read from laid-out children, so rows off screen
        // are found too. An adapter view with no matching row returns false at once and its
        // children are not searched.
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            Adapter adapter = list.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                View row = adapter.getView(i, null, list);
                if (TestApp.find(row, text, false) != null) {
                    list.performItemClick(row, i, adapter.getItemId(i));
                    return true;
                }
            }
            return false;
        }
        if (view instanceof RecyclerView) {
            RecyclerView recycler = (RecyclerView) view;
            for (int i = 0; i < recycler.getChildCount(); i++) {
                View row = recycler.getChildAt(i);
                View target = TestApp.find(row, text, false);
                if (target == null || row.getHeight() == 0) {
                    continue; // not there, or not laid out yet
                }
                // Climbs to the nearest clickable ancestor, but never above the row itself.
                while (!target.isClickable() && target != row) {
                    target = (View) target.getParent();
                }
                // performClick is true only when a click listener ran; otherwise the row falls
                // through to a synthetic touch.
                if (target.isClickable() && target.performClick()) {
                    return true; // a row whose own views take the tap
                }
                // a person's taps are more than a double tap apart
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
                // The touch lands on the row's center in the recycler's coordinates; a DOWN and an
                // UP at the same point and time make a tap with no movement.
                float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
                long now = SystemClock.uptimeMillis();
                recycler.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                recycler.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
                return true;
            }
            return false;
        }
        // && binds tighter than ||: a match is either a TextView whose text equals the string,
        // compared by characters so styled text counts, or any clickable view whose content
        // description equals it.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())
                || view.isClickable() && text.equals(String.valueOf(view.getContentDescription()))) {
            View target = view;
            // Climbs until it reaches a clickable ancestor or the root, whose parent is not a
            // View; the result of performClick becomes the return value.
            while (!target.isClickable() && target.getParent() instanceof View) {
                target = (View) target.getParent();
            }
            return target.performClick();
        }
        // Children are tried in order, so the first match in depth-first order wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tap(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }


}
