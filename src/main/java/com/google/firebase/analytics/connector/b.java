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
 * Holds one shared instance in b_3. Map a keeps at most one listener per origin.
 */
public class b implements a_2 {

    /**
     * volatile so a thread that reads b_3 outside the lock sees a fully built instance.
     */
    private static volatile a_2 b_3;
    private final AppMeasurement c;
    /**
     * Keyed by origin. A concurrent map lets lookups and puts run without holding a lock.
     */
    final Map<String, Object> a;

    private b(AppMeasurement measurement) {
        o.a(measurement);
        this.c = measurement;
        this.a = new ConcurrentHashMap<>();
    }

    public static a_2 a(FirebaseApp firebaseApp, Context context, d publisher) {
        o.a(firebaseApp);
        o.a(context);
        o.a(publisher);
        o.a(context.getApplicationContext());
        // Double-checked: the outer test skips locking once created, and the inner test stops two
        // racing threads from both creating.
        if (b_3 == null) {
            synchronized (b.class) {
                if (b_3 == null) {
                    Bundle bundle = new Bundle(1);
                    if (firebaseApp.d()) {
                        publisher.a(com.google.firebase.a_2.class, Runnable::run, event -> {
                            boolean enabled = ((com.google.firebase.a_2) event.b()).a;
                            // Same monitor as creation, so a handler that is blocked here during
                            // construction runs only after b_3 is assigned.
                            synchronized (b.class) {
                                ((com.google.firebase.analytics.connector.b) b_3).c.a(enabled);
                            }
                        });
                        // The key is set only when firebaseApp.d() is true; otherwise the bundle
                        // stays empty.
                        bundle.putBoolean("dataCollectionDefaultEnabled", firebaseApp.isDataCollectionDefaultEnabled());
                    }
                    b_3 = new com.google.firebase.analytics.connector.b(av.a(context, l.a(bundle)).i());
                }
            }
        }
        return b_3;
    }

    private final boolean a(String origin) {
        return !origin.isEmpty() && a.containsKey(origin) && a.get(origin) != null;
    }

    @Override
    public a_2.a_3 a(String str, a_2.b analyticsConnectorListener) {
        o.a(analyticsConnectorListener);
        if (!com.google.firebase.analytics.connector.internal.b.a(str)) {
            return null;
        }
        // An origin that already has a listener gets null, so the first registration wins.
        if (a(str)) {
            return null;
        }
        Object listener;
        AppMeasurement appMeasurement = this.c;
        if ("fiam".equals(str)) {
            listener = new c(appMeasurement, analyticsConnectorListener);
        } else {
            // Only "fiam" and "crash" get a listener; any other origin returns null and nothing is
            // stored.
            listener = "crash".equals(str) ? new e(appMeasurement, analyticsConnectorListener) : null;
        }
        if (listener == null) {
            return null;
        }
        this.a.put(str, listener);
        return new a_2.a_3() {
        };
    }

    @Override
    public void a(String str, String str2, Bundle bundle) {
        // A null bundle becomes an empty one so the checks below always get a non-null bundle.
        if (bundle == null) {
            bundle = new Bundle();
        }
        if (!com.google.firebase.analytics.connector.internal.b.a(str)) {
            return;
        }
        if (!com.google.firebase.analytics.connector.internal.b.a(str2, bundle)) {
            return;
        }
        if (!com.google.firebase.analytics.connector.internal.b.a(str, str2, bundle)) {
            return;
        }
        this.c.logEventInternal(str, str2, bundle);
    }

    @Override
    public void a(String str, String str2, Object obj) {
        if (!com.google.firebase.analytics.connector.internal.b.a(str)) {
            return;
        }
        if (!com.google.firebase.analytics.connector.internal.b.a(str, str2)) {
            return;
        }
        this.c.a(str, str2, obj);
    }

}
