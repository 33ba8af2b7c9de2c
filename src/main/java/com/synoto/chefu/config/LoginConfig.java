/*
 * Stores the login token as one string in a private SharedPreferences file, reached through a
 * lazily created singleton that setLoginToken and getLoginToken share.
 */
package com.synoto.chefu.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 系统登陆相关配置文件
 */
public class LoginConfig {

    public static final String SettingFile = "ChefuLoginConfig";

    private static LoginConfig mInstance = null;
    private static LoginConfig INSTANCE = null;

    protected SharedPreferences mSettings;
    protected SharedPreferences.Editor mEditor;

    private LoginConfig(Context context) {
        mSettings = context.getSharedPreferences(SettingFile, Context.MODE_PRIVATE);
        mEditor = mSettings.edit();
    }

    /**
     * Only the Context from the first call opens the preferences; later calls return that same
     * instance.
     */
    public static LoginConfig getLoginParams(Context context) {
        if (INSTANCE == null) {
            synchronized (LoginConfig.class) {
                INSTANCE = new LoginConfig(context);
            }
        }
        return INSTANCE;
    }

    /**
     * 设置登陆之后用户的主体验证信息
     */
    public void setLoginToken(String param) {
        synchronized (SettingFile) {
            mEditor.putString("loginToken", param);
            // commit blocks until the value is saved, so the token is persisted by the time this
            // returns.
            mEditor.commit();
        }
    }

    /**
     * 获取主体信息
     */
    public String getLoginToken() {
        synchronized (SettingFile) {
            // Returns an empty string when no token has been saved, so callers test for emptiness
            // rather than null.
            return mSettings.getString("loginToken", "");
        }
    }
}
