// Stand-in for Play services' precondition helper (not served by any registry here).
package com.google.android.gms.common.internal;

public final class o {
    public static <T> T a(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }
}
