// Stand-in for Firebase's instance id (not served by any registry here): one random token for
// this install, made on first use.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId a() {
        return instance;
    }

    public synchronized String d() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }
}
