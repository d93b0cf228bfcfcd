// Stand-in for Google Analytics SDK v2 for Android: Tracker. Hits are dropped.
package com.google.analytics.tracking.android;

public class Tracker {

    public void setSampleRate(double sampleRate) {
    }

    public void sendEvent(String category, String action, String label, Long value) {
    }

    public void sendView(String appScreen) {
    }
}
