/*
 * Receives a method's @Request annotation and built model, and returns the model TyperProxy sends.
 */
package com.dortafen.util.net.typer.callback;

import com.dortafen.util.net.model.HttpRequestModel;
import com.dortafen.util.net.typer.tag.Request;

/**
 * 参数处理回调接口
 */

public interface ParamHandlerCallback {
    HttpRequestModel beforeRequest(Request request, HttpRequestModel model);

}
