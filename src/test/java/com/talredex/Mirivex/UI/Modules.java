package com.talredex.Mirivex.UI;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talredex.Mirivex.TestApp;

/** Opens a module the way a person does: the app launched, the module tapped on the main screen. */
public final class Modules {
    private Modules() {
    }

    /** Launches the app, taps the module of that title and starts the screen it opens. */
    public static <T extends Activity> T open(String title) {
        return TestApp.open(module -> title.equals(module.getDisplayName()), "module " + title);
    }

    /** Taps the row of a RecyclerView, as a finger does (down and up on it). */
    public static void tapRow(RecyclerView list, int position) {
        // getChildAt counts only the rows laid out on screen, so position indexes those children,
        // not the adapter; a row not laid out gives null.
        View row = list.getChildAt(position);
        // getX and getY are relative to the list, which is the coordinate space the list expects
        // for touches dispatched to it.
        float x = row.getX() + row.getWidth() / 2f;
        float y = row.getY() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up follows 50 ms after the down, well under the long-press timeout, so the gesture
        // reads as a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps the row of a list laid out as views, the one whose text view of that id shows the title. */
    public static void tapRow(ViewGroup rows, int titleId, String title) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            TextView text = row.findViewById(titleId);
            if (text != null && title.equals(text.getText().toString())) {
                row.performClick();
                return;
            }
        }
        // Fails the test instead of silently tapping nothing when no row carries the title.
        throw new AssertionError("no row " + title);
    }
}
