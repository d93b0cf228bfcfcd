/*
 * Sends Timber logs to the debug output, raising verbose, debug and info messages to error
 * priority on devices whose manufacturer is exactly "HUAWEI" or "samsung"; other cases pass
 * unchanged.
 */
package com.mirivex.groupchat.utilities.logger;

import android.os.Build;
import android.util.Log;

import timber.log.Timber;

public class DebugLogTree extends Timber.DebugTree {
    @Override
    protected void log(int priority, String tag, String message, Throwable t) {

        if (Build.MANUFACTURER.equals("HUAWEI") || Build.MANUFACTURER.equals("samsung")) {
            if (priority == Log.VERBOSE || priority == Log.DEBUG || priority == Log.INFO) {
                super.log(Log.ERROR, tag, message, t);
            } else {
                super.log(priority, tag, message, t);
            }
        } else {
            super.log(priority, tag, message, t);
        }
    }

    @Override
    protected String createStackElementTag(StackTraceElement element) {
        return super.createStackElementTag(element) + " - " + element.getLineNumber();
    }
}
