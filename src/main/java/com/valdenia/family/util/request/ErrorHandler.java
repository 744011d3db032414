/*
 * Callback that receives the VolleyError of a failed request.
 */
package com.valdenia.family.util.request;

import com.android.volley.VolleyError;

public interface ErrorHandler {
    public void handler(VolleyError error);
}
