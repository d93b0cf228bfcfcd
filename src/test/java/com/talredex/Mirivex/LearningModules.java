package com.talredex.Mirivex;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


/** Opens modules as a person does, from the main screen, and finds what they show. */
public final class LearningModules {
    private LearningModules() {
    }

    /** Waits until the activity shows that text. */
    public static void waitForText(Activity activity, String text) {
        TestApp.waitFor(() -> TestApp.texts(activity).contains(text));
    }

    /** The visible view showing exactly that text (list rows included as laid out). */
    public static TextView text(Activity activity, String text) {
        TextView found = find(activity.getWindow().getDecorView(), text);
        if (found == null) {
            throw new AssertionError("no view shows \"" + text + "\"");
        }
        return found;
    }

    private static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
