/*
 * Loads the service projects of a car store. The HTTP response code is not checked, and only a
 * body code of 1 continues. The data field is then decrypted into an object whose projects field
 * Gson parses into CarStoreServerItem items for onGetSuccess. Other codes and any exception call
 * onGetFail.
 */
package com.synoto.chefu.http.callback;

import android.app.Activity;

import com.dortafen.util.net.NetUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.synoto.chefu.bean.CarStoreServerItem;
import com.synoto.chefu.http.DesUtil;

import java.util.List;

import org.json.JSONObject;

public abstract class StoreServerListener implements NetUtil.HttpCallback {
    private Activity context;

    @Override
    public void onHttpResult(int responseCode, String result) {
        try {
            JSONObject storeJson = new JSONObject(result);
            int code = storeJson.getInt("code");
            if (code == 1) {
                // The decrypted text must be a JSON object with a projects field, or the following
                // getString throws and onGetFail runs.
                storeJson = new JSONObject(DesUtil.decrypt(storeJson.getString("data")));
                Gson gson = new Gson();
                List<CarStoreServerItem> data = gson.fromJson(storeJson.getString("projects"), new TypeToken<List<CarStoreServerItem>>() {
                }.getType());
                onGetSuccess(data);
            } else {
                onGetFail();
            }
        } catch (Exception e) {
            e.printStackTrace();
            onGetFail();
        }
    }

    /**
     * 获取成功
     */
    public abstract void onGetSuccess(List<CarStoreServerItem> datas);

    /**
     * 获取失败
     */
    public abstract void onGetFail();
}
