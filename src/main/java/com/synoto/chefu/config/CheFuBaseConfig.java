/*
 * Holds device values in static fields: IMEI and DEVICE_NAME keep their initial values until init
 * reads them from PhoneUtil, so init must run before any code reads them.
 */
package com.synoto.chefu.config;

import android.content.Context;

import com.dortafen.util.PhoneUtil;

public class CheFuBaseConfig {

    private static CheFuBaseConfig INSTANCE = null;

    public static String IMEI = "";
    public static String DEVICE_NAME = "DeviceName";

    // 微信的appid和秘钥
    public static final String WEIXIN_APPID = "YOUR_WEIXIN_APPID";
    public static final String WEIXIN_SECRET = "YOUR_WEIXIN_SECRET";
    private CheFuBaseConfig() {
    }

    /**
     * The returned instance carries no state of its own; every value lives in static fields.
     */
    public static CheFuBaseConfig getCheFuBaseConfig() {
        if (INSTANCE == null) {
            synchronized (CheFuBaseConfig.class) {
                INSTANCE = new CheFuBaseConfig();
            }
        }
        return INSTANCE;
    }

    public static void init(final Context context) {
        IMEI = PhoneUtil.getIMEI(context);
        DEVICE_NAME = PhoneUtil.getDeviceName();
    }
}
