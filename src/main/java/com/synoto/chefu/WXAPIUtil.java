/*
 * Holds one WeChat IWXAPI, created and registered with the app ID in the private constructor. Only
 * the first context passed to getWXAPIUtil is used, and getApi returns the static API object.
 */
package com.synoto.chefu;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXAPIUtil {
    private static WXAPIUtil INSTANCE;
    private static IWXAPI wxApi=null;

    private WXAPIUtil(Context context) {
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    public static WXAPIUtil getWXAPIUtil(Context context) {
        if (INSTANCE == null) {
            synchronized (WXAPIUtil.class) {
                INSTANCE = new WXAPIUtil(context);
            }
        }
        return INSTANCE;
    }


    public IWXAPI getApi(){
        return wxApi;
    }
}
