/*
 * Closes the given activity. When an event type is supplied, it first reloads the primary-UI flag
 * from the "u360prefs" preferences, defaulting to true, and opens the matching main screen.
 */
package com.talredex.Mirivex.Common.Listeners;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.Utils.Utils;

public class BackButtonListener {

    public void finish(ApplicationController controller, Activity activity, String eventType) {

        if (eventType != null) {

            SharedPreferences pref = activity.getSharedPreferences("u360prefs",
                    Activity.MODE_PRIVATE);
            controller.setInPrimaryUI(pref.getBoolean("isPrimaryUI", true));
            Intent intent = Utils.switchMainScreen(controller, activity, controller.isInPrimaryUI());
            // CLEAR_TOP reuses an existing main-screen instance and removes the activities stacked
            // above it, so back navigation does not return here.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            activity.finish();
        } else {
            activity.finish();
        }

    }

}
