/*
 * Holds one request: its URL, its method (GET unless set), and three parameter maps. Both outputs
 * read the maps in the same order, noSign, then sign, then extend. For POST they are merged into
 * one map, so a key in a later map overrides an earlier one; for GET all three are appended to the
 * query string, so a repeated key appears more than once.
 */
package com.dortafen.util.net.model;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpRequestModel{
    private HttpType requestType = HttpType.HTTP_GET;

    public enum HttpType {
        HTTP_GET, HTTP_POST
    }

    private String url;
    /**
     * Each map starts empty and non-null, and the getters return the live map, so callers can add
     * entries to it directly.
     */
    private Map<String, Object> noSignParams = new HashMap<>();
    private Map<String, Object> signParams = new HashMap<>();
    private Map<String, Object> extendParams = new HashMap<>();

    public HttpType getRequestType() {
        return requestType;
    }

    public void setRequestType(HttpType requestType) {
        this.requestType = requestType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, Object> getNoSignParams() {
        return noSignParams;
    }

    public void setNoSignParams(Map<String, Object> noSignParams) {
        this.noSignParams = noSignParams;
    }

    public Map<String, Object> getSignParams() {
        return signParams;
    }

    public void setSignParams(Map<String, Object> signParams) {
        this.signParams = signParams;
    }

    public Map<String, Object> getExtendParams() {
        return extendParams;
    }

    public void setExtendParams(Map<String, Object> extendParams) {
        this.extendParams = extendParams;
    }

    /**
     * A new map on each call; for example noSign {a=1} and extend {a=2} yield a=2.
     */
    public HashMap<String, Object> getPostParams(){
        HashMap<String, Object> params = new HashMap<>();
        params.putAll(noSignParams);
        params.putAll(signParams);
        params.putAll(extendParams);
        return params;
    }

    public String doGetUrl(){
        StringBuilder getUrl = new StringBuilder();
        getUrl.append(url);
        // "?" is appended only when at least one map has entries; otherwise the URL is returned
        // unchanged.
        if(signParams.size() > 0 || noSignParams.size() > 0 || extendParams.size() > 0){
            getUrl.append("?");
        }
        for (String k : noSignParams.keySet()) {
            // Only values pass through the one-argument URLEncoder.encode; keys are appended as
            // they are.
            getUrl.append(k + "=" + URLEncoder.encode(noSignParams.get(k) + "") + "&");
        }
        for (String k : signParams.keySet()) {
            getUrl.append(k + "=" + URLEncoder.encode(signParams.get(k) + "") + "&");
        }
        for (String k : extendParams.keySet()) {
            getUrl.append(k + "=" + URLEncoder.encode(extendParams.get(k) + "") + "&");
        }
        // Drops the trailing "&" left by the loops, e.g. "base?a=1&b=2&" becomes "base?a=1&b=2".
        if (getUrl.lastIndexOf("&") == getUrl.length() - 1){
            getUrl.deleteCharAt(getUrl.length() - 1);
        }
        return getUrl.toString();
    }




}
