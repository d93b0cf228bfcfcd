// Stand-in for Firebase Instance ID: FirebaseInstanceId. The token is made here, one per run of the app.
package com.google.firebase.iid;

import java.util.UUID;

public final class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Never null here; the real getToken gives null before a token exists.
     */
    public String getToken() {
        return token;
    }
}
