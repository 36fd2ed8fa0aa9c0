// Stand-in for Play services' measurement start parameters (not served by any registry here):
// "dataCollectionDefaultEnabled" says whether measurement starts on; without it, it does.
package com.google.android.gms.measurement.a;

import android.os.Bundle;

public final class l {

    final boolean dataCollectionDefaultEnabled;

    private l(boolean dataCollectionDefaultEnabled) {
        this.dataCollectionDefaultEnabled = dataCollectionDefaultEnabled;
    }

    public static l a(Bundle bundle) {
        return new l(bundle.getBoolean("dataCollectionDefaultEnabled", true));
    }
}
