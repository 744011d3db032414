// Stand-in replacing the Baidu map SDK's SDKInitializer: remembers the application context
// (used to decode marker icons); loads no native code and makes no network calls.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static volatile Context appContext;

    private SDKInitializer() {
    }

    public static void initialize(Context context) {
        if (context == null) throw new IllegalArgumentException("context must not be null");
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
    }

    /** The context given to initialize, or null. */
    public static Context getContext() {
        return appContext;
    }
}
