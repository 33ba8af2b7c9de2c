/*
 * Lazily creates one shared holder that binds CheFuApi through HttpBase and WXApi through
 * WXHttpBase via NetUtil, then returns either proxy from static getters.
 */
package com.synoto.chefu.http;

import com.dortafen.util.net.NetUtil;

/**
 * 车夫api实例
 *
 */
public class CFHttp {

    private static CFHttp INSTANCE = null;

    CheFuApi mApi = null;
    WXApi mWXApi = null;


    private CFHttp() {
        mApi = NetUtil.bindAPI(CheFuApi.class, new HttpBase());
        mWXApi = NetUtil.bindAPI(WXApi.class, new WXHttpBase());
    }

    /**
     * 获取api
     */
    public static CheFuApi getApi() {
        if (INSTANCE == null) {
            synchronized (CFHttp.class) {
                // Both getters build the same holder, so whichever runs first creates both
                // proxies.
                INSTANCE = new CFHttp();
            }
        }
        return INSTANCE.mApi;
    }


    /**
     * 获取微信api
     */
    public static WXApi getWXApi() {
        if (INSTANCE == null) {
            synchronized (CFHttp.class) {
                INSTANCE = new CFHttp();
            }
        }
        return INSTANCE.mWXApi;
    }
}
