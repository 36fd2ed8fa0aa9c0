/*
 * Logs what message.a(), message.b() and message.c() return for each received message; nothing
 * else is done with the message.
 */
package ru.welmenia.widget.firebase;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MessagingService extends FirebaseMessagingService {


    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.d("MessagingService-onMsgReceived", "From: " + message.a());

        // The second log runs only when b() has entries, the third only when c() is not null.
        if (message.b().size() > 0) {
            Log.d("MessagingService-onMsgReceived", "Message data payload: " + message.b());
        }

        if (message.c() != null) {
            Log.d("MessagingService-onMsgReceived", "Message Notification Body: " + message.c().a());
        }

    }
}
