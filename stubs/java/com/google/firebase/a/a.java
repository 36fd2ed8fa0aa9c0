// Stand-in for Firebase's published event (not served by any registry here): b() is its payload.
package com.google.firebase.a;

public class a {

    private final Object payload;

    public a(Object payload) {
        this.payload = payload;
    }

    public Object b() {
        return payload;
    }
}
