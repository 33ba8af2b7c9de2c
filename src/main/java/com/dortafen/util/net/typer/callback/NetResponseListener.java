package com.dortafen.util.net.typer.callback;

/**
 * 网络请求回调监听
 */

public interface NetResponseListener<T> {
    /**
     * 请求返回成功
     *
     * @param data   返回的数据
     * @param logMsg 日志信息
     */
    void onSuccess(String logMsg, T data);

    /**
     * 发送请求失败
     *
     * @param httpCode http请求返回的状态码
     * @param errMsg   错误信息
     */
    void onFail(int httpCode, String errMsg);

}
