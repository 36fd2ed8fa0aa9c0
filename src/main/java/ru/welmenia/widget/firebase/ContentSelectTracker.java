/*
 * Builds a Bundle with the given id, name and type under the keys item_id, item_name and
 * content_type, and hands it with the event name "select_content" to firebaseAnalytics.a.
 */
package ru.welmenia.widget.firebase;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class ContentSelectTracker {

    public static void logSelectContent(FirebaseAnalytics firebaseAnalytics, String id, String name, String type) {

        Bundle bundle = new Bundle();

        bundle.putString("item_id", id);

        bundle.putString("item_name", name);

        bundle.putString("content_type", type);

        firebaseAnalytics.a("select_content", bundle);


    }

}
