// Stand-in for Fabric's kit type (not served by any registry here).
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {
    protected abstract void onStart(Context context);
}
