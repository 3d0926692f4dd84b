/*
 * Stand-in for Firebase Instance ID (no registry serves a version that still has
 * FirebaseInstanceIdService). Only the members the app calls. The token is made once, at random,
 * and kept for the life of the process, as Firebase keeps an instance's token until it is reset.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        return token;
    }
}
