/*
 * Callback that receives a successful response body as a plain Object.
 */
package com.valdenia.family.util.request;

public interface ResponseHandler {

    void handler(Object response);
}
