/*
 * Runs one request synchronously and returns its body, reporting failures as HttpRequestException.
 */
package com.dortafen.util.net;

import com.dortafen.util.net.model.HttpRequestModel;

public interface NetFrameCallback {
    // 断网等异常直接抛出异常;
    // 抛出的异常会在线程中被处理;
    String doRequest(HttpRequestModel model) throws HttpRequestException;
}
