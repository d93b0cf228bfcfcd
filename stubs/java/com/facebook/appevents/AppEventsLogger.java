// Stand-in for the Facebook SDK: AppEventsLogger. Nothing is logged.
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {

    public static void activateApp(Application application) {
    }
}
