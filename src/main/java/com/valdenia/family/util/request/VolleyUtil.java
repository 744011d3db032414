/*
 * Lazily builds one request queue on the first call and returns that same queue afterwards;
 * contexts passed later are ignored.
 */
package com.valdenia.family.util.request;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 全应用共用一个请求队列。
 */
public class VolleyUtil {
    private static RequestQueue queue;

    public static synchronized RequestQueue initialize(Context context) {
        // Built from the application context, so the queue holds no activity.
        if (queue == null) queue = Volley.newRequestQueue(context.getApplicationContext());
        return queue;
    }
}
