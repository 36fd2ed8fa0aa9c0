// Stand-in for Firebase's event handler type (not served by any registry here).
package com.google.firebase.a;

public interface b {
    void a(a event);
}
