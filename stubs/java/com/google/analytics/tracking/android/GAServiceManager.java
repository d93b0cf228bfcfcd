// Stand-in for Google Analytics SDK v2 for Android: GAServiceManager. There is nothing to dispatch.
package com.google.analytics.tracking.android;

public final class GAServiceManager {

    private static final GAServiceManager INSTANCE = new GAServiceManager();

    public static GAServiceManager getInstance() {
        return INSTANCE;
    }

    public void setDispatchPeriod(int dispatchPeriodInSeconds) {
    }

    public void dispatch() {
    }
}
