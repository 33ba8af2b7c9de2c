/*
 * Persists the current location in a private SharedPreferences file through a lazily created
 * singleton. setLocation serializes a BaseLocation to JSON with Gson and commits it under the key
 * location, and getLocation parses that string back into a new object.
 */
package com.synoto.chefu.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.synoto.chefu.bean.BaseLocation;

public class BaseConfig {

    public static final String SettingFile = "ChefuBaseConfig";

    private static BaseConfig mInstance = null;
    private static BaseConfig INSTANCE = null;

    protected SharedPreferences mSettings;
    protected SharedPreferences.Editor mEditor;

    private BaseConfig(Context context) {
        mSettings = context.getSharedPreferences(SettingFile, Context.MODE_PRIVATE);
        mEditor = mSettings.edit();
    }

    /**
     * Only the Context from the first call is used to open the preferences; later Context
     * arguments are ignored and the same instance is returned.
     */
    public static BaseConfig getConfig(Context context) {
        if (INSTANCE == null) {
            synchronized (BaseConfig.class) {
                INSTANCE = new BaseConfig(context);
            }
        }
        return INSTANCE;
    }

    /**
     * 设置当前的地理信息
     */
    public void setLocation(BaseLocation baseLocation) {
        String data = new Gson().toJson(baseLocation);
        synchronized (SettingFile) {
            mEditor.putString("location", data);
            // commit writes synchronously, so this call blocks until the file is written.
            mEditor.commit();
        }
    }

    /**
     * 获取当前的地理位置信息
     */
    public BaseLocation getLocation() {
        synchronized (SettingFile) {
            // When nothing was saved the default {} parses to a BaseLocation with default field
            // values, so callers get an object rather than null.
            String data = mSettings.getString("location", "{}");
            return new Gson().fromJson(data, BaseLocation.class);
        }
    }
}
