/*
 * Checks the analytics connector that b.a builds, running under Robolectric. Before each test, the
 * static instance fields of b and av are cleared by reflection, so every test gets a fresh
 * connector. Each test drives the connector through a_2 calls, and some also use handlers captured
 * from a publisher lambda. The publisher lambda stores every handler it receives, so a test can
 * later pass a data-collection event to the first one. Results are judged by the messages logged
 * under the AppMeasurement tag.
 */
package com.google.firebase.analytics.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.measurement.a.av;
import com.google.firebase.FirebaseApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConnectorTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Each test starts from an application without a connector or a measurement. */
    @Before
    public void forgetTheSharedInstances() throws Exception {
        // Both fields are static, so set(null, null) needs no target object. Without this reset, a
        // connector or measurement made in an earlier test could be returned again and break the
        // handler counts.
        for (java.lang.reflect.Field field : new java.lang.reflect.Field[]{b.class.getDeclaredField("instance"), av.class.getDeclaredField("instance")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /**
     * Keeps only the message texts, in log order, so an assertion can compare the whole sequence
     * with List.of.
     */
    private static List<String> measured() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppMeasurement")) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void callerRegistersLogsAndSwitchesDataCollectionOn() {
        List<com.google.firebase.a.b> handlers = new ArrayList<>();
        com.google.firebase.a.d publisher = (type, executor, handler) -> handlers.add(handler);
        a_2 connector = b.a(new FirebaseApp(true, false), context, publisher);
        a_2.a_3 handle = connector.a("fiam", new a_2.b() { });
        // Passes a data-collection event wrapping a_2(true) to the handler captured when the
        // connector was built. The expected log lists "measurement on" before the event and the
        // user property.
        handlers.get(0).a(new com.google.firebase.a.a(new com.google.firebase.a_2(true)));
        Bundle params = new Bundle();
        params.putString("campaign", "winter");
        connector.a("fiam", "campaign_shown", params);
        connector.a("fiam", "favourite_city", "Moscow");

        assertNotNull(handle);
        assertEquals(List.of("measurement on", "event fiam campaign_shown Bundle[{campaign=winter}]",
                "user property fiam favourite_city=Moscow"), measured());
    }

    @Test
    public void oneInstanceFirstListenerWinsAndCollectionStartsAsTheAppSays() {
        List<com.google.firebase.a.b> handlers = new ArrayList<>();
        com.google.firebase.a.d publisher = (type, executor, handler) -> handlers.add(handler);
        a_2 connector = b.a(new FirebaseApp(true, false), context, publisher);
        // A second call with different FirebaseApp arguments must return the same object and add
        // no second handler, so only the first call's arguments take effect.
        assertSame(connector, b.a(new FirebaseApp(true, true), context, publisher));
        assertEquals(1, handlers.size());

        assertNotNull(connector.a("fiam", new a_2.b() { }));
        // A second registration for the same origin is expected to return null. The origin "crash"
        // still gets a handle, but "fcm" does not, even though nothing was registered under it.
        assertNull(connector.a("fiam", new a_2.b() { }));
        assertNotNull(connector.a("crash", new a_2.b() { }));
        assertNull(connector.a("fcm", new a_2.b() { }));

        // With these app arguments, this event leaves no log line. The later false event is
        // expected to log only "measurement off".
        connector.a("fiam", "campaign_shown", new Bundle());
        handlers.get(0).a(new com.google.firebase.a.a(new com.google.firebase.a_2(false)));
        assertEquals(List.of("measurement off"), measured());
    }

    @Test
    public void eventsAndPropertiesThatBreakTheRulesNeverReachTheMeasurement() {
        // The publisher throws if it is called, so this test also checks that building a connector
        // for this FirebaseApp never subscribes to data-collection changes.
        a_2 connector = b.a(new FirebaseApp(false, true), context, (type, executor, handler) -> {
            throw new AssertionError("only the default app follows data-collection changes");
        });
        Bundle tooLong = new Bundle();
        tooLong.putString("text", "x".repeat(101));
        Bundle badKey = new Bundle();
        badKey.putInt("1st", 1);

        // Each call up to the assertion breaks one rule. The cases are: origin "app", the
        // "firebase_" prefix, a hyphen in the name, a 101-character value, a key starting with a
        // digit, app_exception sent from fiam, any event from crash, a 27-character property name,
        // and a property set from crash.
        connector.a("app", "shown", (Bundle) null);
        connector.a("fiam", "firebase_shown", (Bundle) null);
        connector.a("fiam", "shown-now", (Bundle) null);
        connector.a("fiam", "shown", tooLong);
        connector.a("fiam", "shown", badKey);
        connector.a("fiam", "app_exception", (Bundle) null);
        connector.a("crash", "shown", (Bundle) null);
        connector.a("fiam", "a_name_longer_than_24_chars", "x");
        connector.a("crash", "city", "x");
        assertEquals(List.of(), measured());

        // The same names pass once the origins swap, so the rules depend on the origin:
        // app_exception is accepted from crash, and city from fiam.
        connector.a("crash", "app_exception", (Bundle) null);
        connector.a("fiam", "city", "x");
        assertEquals(List.of("event crash app_exception Bundle[{}]", "user property fiam city=x"), measured());
    }
}
