// Stand-in for the Google Cloud Messaging client library: GCMRegistrar. No receiver is registered here.
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {

    private GCMRegistrar() {
    }

    public static void onDestroy(Context context) {
    }
}
