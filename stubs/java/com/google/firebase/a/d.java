// Stand-in for Firebase's event publisher interface (not served by any registry here); the
// connector's caller hands in the implementation.
package com.google.firebase.a;

import java.util.concurrent.Executor;

public interface d {
    void a(Class<?> type, Executor executor, b handler);
}
