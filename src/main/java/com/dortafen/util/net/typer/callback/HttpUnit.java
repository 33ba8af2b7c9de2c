/*
 * Declares GET and POST operations that take a URL, return a String and may throw.
 */
package com.dortafen.util.net.typer.callback;

import java.util.Map;

/**
 * 网络请求执行，可在自定义类去实现
 */
public interface HttpUnit {
    /**
     * get 请求
     */
    String doGet(String url) throws Exception;


    String doPost(String url, Map<String, String> postParams) throws Exception;

}
