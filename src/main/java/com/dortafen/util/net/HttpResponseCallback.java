/*
 * Receives one request's outcome: the body on success, or a code and message on failure.
 */
package com.dortafen.util.net;

public interface HttpResponseCallback {
    void onSuccess(String result);
    void onFail(int code, String errMsg);
}
