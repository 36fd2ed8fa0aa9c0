// Stand-in for Firebase Cloud Messaging (not served by any registry here): keeps the set of
// subscribed topics and logs each change.
package com.google.firebase.messaging;

import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static final FirebaseMessaging instance = new FirebaseMessaging();
    private final Set<String> topics = new HashSet<>();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public synchronized void subscribeToTopic(String topic) {
        if (topics.add(topic)) {
            Log.i("FirebaseMessaging", "subscribed " + topic);
        }
    }

    public synchronized void unsubscribeFromTopic(String topic) {
        if (topics.remove(topic)) {
            Log.i("FirebaseMessaging", "unsubscribed " + topic);
        }
    }
}
