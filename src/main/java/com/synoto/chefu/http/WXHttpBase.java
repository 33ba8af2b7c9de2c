/*
 * Logs the URL that model.doGetUrl() returns in beforeRequest, then returns the same model object,
 * so the request parameters pass through unchanged.
 */
package com.synoto.chefu.http;

import com.dortafen.util.CLog;
import com.dortafen.util.net.model.HttpRequestModel;
import com.dortafen.util.net.typer.callback.ParamHandlerCallback;
import com.dortafen.util.net.typer.tag.Request;

public class WXHttpBase implements ParamHandlerCallback {
    @Override
    public HttpRequestModel beforeRequest(Request request, HttpRequestModel model) {
        CLog.d("请求url:"+model.doGetUrl());
        return model;
    }
}
