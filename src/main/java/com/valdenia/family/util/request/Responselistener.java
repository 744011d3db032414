/*
 * Joins Volley's success and error listeners into one generic callback type.
 */
package com.valdenia.family.util.request;

import com.android.volley.Response;

public interface Responselistener<T> extends Response.ErrorListener, Response.Listener<T> {
}
