// Stand-in for Google Play services: PendingResult. Stand-in calls finish at once, so the result is already there.
package com.google.android.gms.common.api;

public class PendingResult<R> {

    protected final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
