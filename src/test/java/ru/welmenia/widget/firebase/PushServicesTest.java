/*
 * Starts the messaging and token services under Robolectric and checks, in order, every message
 * each one logs under its tag; logged gathers those ShadowLog texts.
 */
package ru.welmenia.widget.firebase;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushServicesTest {

    /**
     * Keeps only the texts, in logging order, so assertEquals can compare whole lists.
     */
    private static List<String> logged(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void incomingMessageLogsSenderDataAndNotificationBody() {
        Intent message = new Intent().putExtra(RemoteMessage.FROM, "/topics/dynamics")
                .putExtra("city", "Moscow").putExtra(RemoteMessage.NOTIFICATION_BODY, "Frost tonight");
        // The stub service turns these extras into the RemoteMessage; "from" and the notification
        // body are left out of the data, so only city remains.
        Robolectric.buildService(MessagingService.class, message).create().startCommand(0, 1);

        assertEquals(List.of("From: /topics/dynamics", "Message data payload: {city=Moscow}",
                "Message Notification Body: Frost tonight"), logged("MessagingService-onMsgReceived"));
    }

    @Test
    public void messageWithoutDataOrNotificationLogsOnlyItsSender() {
        // With no other extras, the data map is empty and the notification is null, and neither
        // adds a line.
        Robolectric.buildService(MessagingService.class, new Intent().putExtra(RemoteMessage.FROM, "/topics/manual"))
                .create().startCommand(0, 1);

        assertEquals(List.of("From: /topics/manual"), logged("MessagingService-onMsgReceived"));
    }

    @Test
    public void tokenRefreshLogsTheInstallsToken() {
        Robolectric.buildService(InstanceIDService.class).create().startCommand(0, 1);

        // d() keeps the first random UUID it makes, so repeated calls here give the same token.
        assertEquals(List.of("Refreshed token: " + FirebaseInstanceId.a().d()), logged("### InstanceIDService-onTokenRefresh"));
    }
}
