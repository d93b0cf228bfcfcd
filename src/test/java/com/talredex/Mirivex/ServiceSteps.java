package com.talredex.Mirivex;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;


/** What a person does on the service modules' screens: open a module from the main screen, tap a row or a text. */
public final class ServiceSteps {
    private ServiceSteps() {
    }

    /** Taps the first list row that shows the label. */
    public static void tapRow(ListView list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (TestApp.find(row, label, true) != null) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    /** Taps what shows the text: the text itself or the row around it that takes the tap. */
    public static void tap(Activity activity, String text) {
        View view = TestApp.find(activity.getWindow().getDecorView(), text, true);
        if (view == null) {
            throw new AssertionError("no " + text + " in " + TestApp.texts(activity));
        }
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        TestApp.idle();
    }

}
