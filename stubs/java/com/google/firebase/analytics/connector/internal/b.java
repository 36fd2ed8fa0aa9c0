// Stand-in for the analytics connector's checks (not served by any registry here), after the
// documented analytics naming rules: a name is letters, digits and underscores, starts with a
// letter, is bounded in length and takes no reserved prefix.
package com.google.firebase.analytics.connector.internal;

import android.os.Bundle;

public final class b {

    private static final int MAX_EVENT_NAME = 40;
    private static final int MAX_PARAM_NAME = 40;
    private static final int MAX_PARAMS = 25;
    private static final int MAX_PARAM_TEXT = 100;
    private static final int MAX_USER_PROPERTY_NAME = 24;
    private static final String[] RESERVED_PREFIXES = {"firebase_", "google_", "ga_"};
    /** Crash reports arrive as this event, and only the "crash" origin logs it. */
    private static final String CRASH_EVENT = "app_exception";

    static boolean isName(String name, int maxLength) {
        if (name == null || name.isEmpty() || name.length() > maxLength || !Character.isLetter(name.charAt(0))) {
            return false;
        }
        for (String prefix : RESERVED_PREFIXES) {
            if (name.startsWith(prefix)) {
                return false;
            }
        }
        return name.matches("[A-Za-z0-9_]+");
    }

    /** An origin names the SDK that speaks; "app" is the app itself and never comes this way. */
    public static boolean a(String origin) {
        return isName(origin, MAX_EVENT_NAME) && !origin.equals("app");
    }

    /** An event name and its parameters: valid names, at most 25 of them, texts of at most 100. */
    public static boolean a(String name, Bundle params) {
        if (!isName(name, MAX_EVENT_NAME) || params.size() > MAX_PARAMS) {
            return false;
        }
        for (String key : params.keySet()) {
            Object value = params.get(key);
            if (!isName(key, MAX_PARAM_NAME)
                    || (value instanceof String && ((String) value).length() > MAX_PARAM_TEXT)) {
                return false;
            }
        }
        return true;
    }

    /** The crash event comes from the "crash" origin, and that origin logs nothing else. */
    public static boolean a(String origin, String name, Bundle params) {
        return origin.equals("crash") == CRASH_EVENT.equals(name);
    }

    /** A user property name of at most 24 characters; the "crash" origin sets none. */
    public static boolean a(String origin, String userPropertyName) {
        return !origin.equals("crash") && isName(userPropertyName, MAX_USER_PROPERTY_NAME);
    }
}
