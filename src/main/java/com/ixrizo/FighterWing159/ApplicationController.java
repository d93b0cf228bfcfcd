/*
 * Extends the shared application controller to change one screen choice. When the activity picker
 * resolves the checklist button, the user is sent to the checklist categories screen. Every other
 * button falls through to the parent's choice.
 */
package com.ixrizo.FighterWing159;

import android.app.Activity;
import android.content.Intent;

import com.talredex.Mirivex.ActivityPicker;
import com.talredex.Mirivex.Checklist.Activity.ChecklistCategories;

public class ApplicationController extends com.talredex.Mirivex.ApplicationController.ApplicationController {

            @Override
            public void onCreate() {
                super.onCreate();

            }

            /** This flavour's checklist opens on its categories, which hand their checklists on. */
            @Override
            public Class<? extends Activity> getCustomClasses(String uiName, int buttonId, Intent intent,
                                                              Class<? extends Activity> defaultClass) {
                // Only the CHECKLIST id is overridden; for it, uiName, intent and defaultClass are
                // not consulted.
                if (buttonId == ActivityPicker.CHECKLIST)
                    return ChecklistCategories.class;
                return super.getCustomClasses(uiName, buttonId, intent, defaultClass);
            }
}
