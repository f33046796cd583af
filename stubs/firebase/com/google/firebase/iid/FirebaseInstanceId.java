/*
 * Stand-in for Firebase (com.google.firebase) for running the app here:
 * FirebaseInstanceId gives this install's push token. The token is made once per
 * process from a random UUID; nothing is asked of Google's servers.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private final String token = "stub-token-" + UUID.randomUUID();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        return token;
    }
}
