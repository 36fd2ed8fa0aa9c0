// Stand-in for Play services' measurement (not served by any registry here): records events and
// user properties to the log, only while measurement is on.
package com.google.android.gms.measurement;

import android.os.Bundle;
import android.util.Log;

public class AppMeasurement {

    private volatile boolean enabled;

    public AppMeasurement(boolean enabled) {
        this.enabled = enabled;
    }

    public void a(boolean enabled) {
        this.enabled = enabled;
        Log.i("AppMeasurement", "measurement " + (enabled ? "on" : "off"));
    }

    public void logEventInternal(String origin, String name, Bundle params) {
        if (enabled) {
            Log.i("AppMeasurement", "event " + origin + " " + name + " " + params);
        }
    }

    public void a(String origin, String name, Object value) {
        if (enabled) {
            Log.i("AppMeasurement", "user property " + origin + " " + name + "=" + value);
        }
    }
}
