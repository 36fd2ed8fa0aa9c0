// Stand-in for the connector's "crash" listener holder (not served by any registry here).
package com.google.firebase.analytics.connector.internal;

import com.google.android.gms.measurement.AppMeasurement;
import com.google.firebase.analytics.connector.a_2;

public class e extends c {

    public e(AppMeasurement measurement, a_2.b listener) {
        super(measurement, listener);
    }
}
