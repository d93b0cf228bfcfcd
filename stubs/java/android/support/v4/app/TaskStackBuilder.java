// Stands in for the Android support library (android.support.v4.app.TaskStackBuilder), backed by the framework builder.
package android.support.v4.app;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public final class TaskStackBuilder {
    private final android.app.TaskStackBuilder stack;

    private TaskStackBuilder(Context context) {
        stack = android.app.TaskStackBuilder.create(context);
    }

    public static TaskStackBuilder create(Context context) {
        return new TaskStackBuilder(context);
    }

    public TaskStackBuilder addNextIntent(Intent intent) {
        stack.addNextIntent(intent);
        return this;
    }

    /** Adds the manifest parent chain of the activity; an activity unknown to the package manager adds nothing. */
    public TaskStackBuilder addParentStack(Class<?> sourceActivityClass) {
        // The support library lets this IllegalArgumentException propagate instead.
        try {
            stack.addParentStack(sourceActivityClass);
        } catch (IllegalArgumentException e) {
            // not declared in the manifest: no parents to add
        }
        return this;
    }

    public PendingIntent getPendingIntent(int requestCode, int flags) {
        return stack.getPendingIntent(requestCode, flags);
    }
}
