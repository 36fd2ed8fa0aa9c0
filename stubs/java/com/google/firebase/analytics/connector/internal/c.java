// Stand-in for the connector's "fiam" listener holder (not served by any registry here).
package com.google.firebase.analytics.connector.internal;

import com.google.android.gms.measurement.AppMeasurement;
import com.google.firebase.analytics.connector.a_2;

public class c {

    final AppMeasurement measurement;
    final a_2.b listener;

    public c(AppMeasurement measurement, a_2.b listener) {
        this.measurement = measurement;
        this.listener = listener;
    }
}
