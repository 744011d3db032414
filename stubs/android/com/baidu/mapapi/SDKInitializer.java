// Stand-in replacing the Baidu map SDK's SDKInitializer: checks the context it is given; loads no
// native code and makes no network calls.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private SDKInitializer() {
    }

    public static void initialize(Context context) {
        if (context == null) throw new IllegalArgumentException("context must not be null");
    }
}
