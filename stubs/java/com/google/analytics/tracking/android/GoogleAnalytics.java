// Stand-in for Google Analytics SDK v2 for Android: com.google.analytics.tracking.android.GoogleAnalytics.
package com.google.analytics.tracking.android;

import android.content.Context;

public final class GoogleAnalytics {

    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

    private Tracker defaultTracker;

    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public Tracker getTracker(String trackingId) {
        // New Tracker every call; the real SDK reuses the tracker for an ID.
        return new Tracker();
    }

    public void setDebug(boolean debug) {
    }

    public void closeTracker(Tracker tracker) {
        if (tracker == defaultTracker) defaultTracker = null;
    }

    public Tracker getDefaultTracker() { return defaultTracker; }

    public void setDefaultTracker(Tracker tracker) { defaultTracker = tracker; }
}
