// Stand-in for Google Play services: com.google.android.gms.common.api.Status.
package com.google.android.gms.common.api;

public final class Status {

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() { return statusCode; }

    public boolean isSuccess() { return statusCode <= 0; }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + "}";
    }
}
