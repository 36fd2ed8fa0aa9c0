// Stand-in for the analytics connector interface (not served by any registry here).
package com.google.firebase.analytics.connector;

import android.os.Bundle;

public interface a_2 {

    a_3 a(String origin, b listener);

    void a(String origin, String name, Bundle params);

    void a(String origin, String name, Object value);

    /** The handle of a registered listener. */
    interface a_3 {
    }

    /** A listener that an SDK registers for its origin. */
    interface b {
    }
}
