// Stand-in for Play services' measurement service (not served by any registry here): one
// measurement for the application, made by the first call.
package com.google.android.gms.measurement.a;

import android.content.Context;

import com.google.android.gms.measurement.AppMeasurement;

public final class av {

    private static av instance;
    private final AppMeasurement measurement;

    private av(l params) {
        measurement = new AppMeasurement(params.dataCollectionDefaultEnabled);
    }

    public static synchronized av a(Context context, l params) {
        if (instance == null) {
            instance = new av(params);
        }
        return instance;
    }

    public AppMeasurement i() {
        return measurement;
    }
}
