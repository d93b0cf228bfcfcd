/*
 * Drops verbose, debug and info messages and writes every other priority to logcat, copying
 * non-assert text into the Crashlytics log. Messages of 4000 characters or more are split at each
 * newline and then into chunks no longer than 4000 characters, each logged separately.
 */
package com.mirivex.groupchat.utilities.logger;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import timber.log.Timber;

public class ReleaseLogTree extends Timber.Tree {

    private static final int MAX_LOG_LENGTH = 4000;

    @Override
    protected boolean isLoggable(String tag, int priority) {
        if (priority == Log.VERBOSE || priority == Log.DEBUG || priority == Log.INFO)
            return false;

        return true;
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        if (isLoggable(tag, priority)) {
            if (message.length() < MAX_LOG_LENGTH) {
                if (priority == Log.ASSERT) {
                    Log.wtf(tag, message);
                } else {
                    Log.println(priority, tag, message);
                    Crashlytics.log(message);
                }
                return;
            }

            // Split by line, then ensure each line can fit into Log's maximum length.
            for (int i = 0, length = message.length(); i < length; i++) {
                int newLine = message.indexOf('\n', i);
                newLine = newLine != -1 ? newLine : length;
                do {
                    // A 9000-character line followed by a newline is logged as characters 0–4000,
                    // 4000–8000 and 8000–9000. The outer i++ then steps past the newline itself,
                    // so it never appears in a part.
                    int end = Math.min(newLine, i + MAX_LOG_LENGTH);
                    String part = message.substring(i, end);
                    if (priority == Log.ASSERT) {
                        Log.wtf(tag, part);
                    } else {
                        Log.println(priority, tag, part);
                        Crashlytics.log(part);
                    }
                    i = end;
                } while (i < newLine);
            }
        }
    }
}
