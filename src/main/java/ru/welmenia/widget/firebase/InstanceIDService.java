/*
 * Overrides onTokenRefresh only to log the string read through FirebaseInstanceId.a().d(); nothing
 * else is done with that value.
 */
package ru.welmenia.widget.firebase;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class InstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.a().d();
        Log.d("### InstanceIDService-onTokenRefresh", "Refreshed token: " + refreshedToken);
    }
}
