/*
 * Runs a request asynchronously with the given transport and reports its outcome to the callback.
 */
package com.dortafen.util.net;

import com.dortafen.util.net.model.HttpRequestModel;

public interface TaskCallback {
    void doTask(HttpRequestModel model, NetFrameCallback frame, NetUtil.HttpCallback callback);
}
