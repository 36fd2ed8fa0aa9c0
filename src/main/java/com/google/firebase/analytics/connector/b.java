/*
 * Lazily builds one shared instance that wraps an AppMeasurement object, using double-checked
 * locking on the class monitor. Later calls return that same object. Once built, it registers at
 * most one listener per origin and passes events and property values to the measurement object.
 * Each event or property first goes through a chain of checks in the internal b class, and any
 * check that returns false drops it.
 */
package com.google.firebase.analytics.connector;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.internal.o;
import com.google.android.gms.measurement.AppMeasurement;
import com.google.android.gms.measurement.a.av;
import com.google.android.gms.measurement.a.l;
import com.google.firebase.FirebaseApp;
import com.google.firebase.a.d;
import com.google.firebase.analytics.connector.internal.c;
import com.google.firebase.analytics.connector.internal.e;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds one shared instance. Map listeners keeps at most one listener per origin.
 */
public class b implements a_2 {

    /**
     * volatile so a thread that reads instance outside the lock sees a fully built instance.
     */
    private static volatile a_2 instance;
    /**
     * Built once in the constructor from the bundle assembled in the factory, and used by every
     * forwarding method and by the handler registered there.
     */
    private final AppMeasurement measurement;
    final Map<String, Object> listeners;

    private b(AppMeasurement measurement) {
        o.a(measurement);
        this.measurement = measurement;
        // ConcurrentHashMap accepts no null keys or values, and the put below runs only after
        // listener has been checked for null.
        this.listeners = new ConcurrentHashMap<>();
    }

    public static a_2 a(FirebaseApp firebaseApp, Context context, d publisher) {
        o.a(firebaseApp);
        o.a(context);
        o.a(publisher);
        o.a(context.getApplicationContext());
        if (instance == null) {
            synchronized (b.class) {
                if (instance == null) {
                    // Capacity one, because at most one flag is ever put in it. It reaches the
                    // measurement setup empty when firebaseApp.d() is false.
                    Bundle bundle = new Bundle(1);
                    if (firebaseApp.d()) {
                        publisher.a(com.google.firebase.a_2.class, Runnable::run, event -> {
                            boolean enabled = ((com.google.firebase.a_2) event.b()).a;
                            // Same monitor as creation, so a handler that is blocked here during
                            // construction runs only after instance is assigned.
                            synchronized (b.class) {
                                ((com.google.firebase.analytics.connector.b) instance).measurement.a(enabled);
                            }
                        });
                        bundle.putBoolean("dataCollectionDefaultEnabled", firebaseApp.isDataCollectionDefaultEnabled());
                    }
                    // Assigning the volatile field last means other threads see null until the
                    // constructor has finished.
                    instance = new com.google.firebase.analytics.connector.b(av.a(context, l.a(bundle)).i());
                }
            }
        }
        // A caller that lost the race, or any later call, gets the first instance, and its own
        // app, context and publisher build nothing.
        return instance;
    }

    /**
     * True only for a non-empty origin that already has a stored listener. An empty origin always
     * reads as free.
     */
    private final boolean a(String origin) {
        return !origin.isEmpty() && listeners.containsKey(origin) && listeners.get(origin) != null;
    }

    @Override
    public a_2.a_3 a(String origin, a_2.b analyticsConnectorListener) {
        o.a(analyticsConnectorListener);
        if (!com.google.firebase.analytics.connector.internal.b.a(origin)) {
            return null;
        }
        // An origin that already holds a listener gets null, and its stored listener is not
        // replaced.
        if (a(origin)) {
            return null;
        }
        Object listener;
        // Only two origins get a listener: "fiam" gets a c, "crash" gets an e. Any other origin
        // that passes the first check gets null, and nothing is stored for it.
        if ("fiam".equals(origin)) {
            listener = new c(this.measurement, analyticsConnectorListener);
        } else {
            listener = "crash".equals(origin) ? new e(this.measurement, analyticsConnectorListener) : null;
        }
        if (listener == null) {
            return null;
        }
        this.listeners.put(origin, listener);
        // The handle is an anonymous a_3 with no members, so it keeps no reference to the stored
        // listener.
        return new a_2.a_3() {
        };
    }

    @Override
    public void a(String origin, String name, Bundle bundle) {
        // A missing bundle becomes an empty one, so the checks and logEventInternal always get a
        // non-null bundle.
        if (bundle == null) {
            bundle = new Bundle();
        }
        // The three checks run in order: origin, then name with bundle, then all three together.
        // The first one that returns false drops the event without logging it.
        if (!com.google.firebase.analytics.connector.internal.b.a(origin)) {
            return;
        }
        if (!com.google.firebase.analytics.connector.internal.b.a(name, bundle)) {
            return;
        }
        if (!com.google.firebase.analytics.connector.internal.b.a(origin, name, bundle)) {
            return;
        }
        this.measurement.logEventInternal(origin, name, bundle);
    }

    @Override
    public void a(String origin, String name, Object value) {
        // Same pattern as event logging: the origin check comes first, then the origin-and-name
        // check. The value is passed on unchanged.
        if (!com.google.firebase.analytics.connector.internal.b.a(origin)) {
            return;
        }
        if (!com.google.firebase.analytics.connector.internal.b.a(origin, name)) {
            return;
        }
        this.measurement.a(origin, name, value);
    }

}
