// Stand-in for the Facebook SDK: the SDK set-up. LoginManager refuses to work before it ran.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static boolean initialized;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context applicationContext) {
        initialized = true;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }
}
