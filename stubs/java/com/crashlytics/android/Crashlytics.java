// Stand-in for Crashlytics (not served by any registry here): a crash reporting kit that logs
// what it would report.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    @Override
    protected void onStart(Context context) {
        Log.i("Crashlytics", "crash reporting started for " + context.getPackageName());
    }

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "exception reported", throwable);
    }
}
