/*
 * Stand-in for the Firebase client's FirebaseInstanceId. No version holding it is served, and real
 * tokens come from Google's servers, which no machine here reaches. This one makes a random token
 * for the install itself and keeps it for the life of the process.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null)
            instance = new FirebaseInstanceId();
        return instance;
    }

    public String getToken() {
        return token;
    }
}
