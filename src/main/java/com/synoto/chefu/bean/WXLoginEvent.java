/*
 * Carries the access token and openid from a WeChat authorisation. Both are set once in the
 * constructor and have no setters.
 */
package com.synoto.chefu.bean;

/**
 * 微信授权结果，由 EventBus 交给 LoginActivity。
 */
public class WXLoginEvent {

    private String accessToken;
    private String openid;

    public WXLoginEvent(String accessToken, String openid) {
        this.accessToken = accessToken;
        this.openid = openid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenid() {
        return openid;
    }
}
