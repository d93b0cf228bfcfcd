package com.talredex.Mirivex;

import android.app.Activity;
import android.widget.TextView;


/** Opens modules as a person does, from the main screen, and finds what they show. */
public final class LearningModules {
    private LearningModules() {
    }

    /** Waits until the activity shows that text. */
    public static void waitForText(Activity activity, String text) {
        // A substring match: the text may be part of a longer line.
        TestApp.waitFor(() -> TestApp.texts(activity).contains(text));
    }

    /** The visible view showing exactly that text (list rows included as laid out). */
    public static TextView text(Activity activity, String text) {
        // Searches the whole window and fails with the text named instead of returning null.
        TextView found = TestApp.find(activity.getWindow().getDecorView(), text, false);
        if (found == null) {
            throw new AssertionError("no view shows \"" + text + "\"");
        }
        return found;
    }

}
