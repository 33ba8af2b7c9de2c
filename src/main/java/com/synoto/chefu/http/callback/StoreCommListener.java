/*
 * Loads the comments on a store. On HTTP 200 the body's data field is decrypted into a JSON
 * object. Its rdata field holds the comment array, which Gson parses into StoreCommInfo items for
 * onGetSuccess. Non-200 statuses and any exception call onGetFail.
 */
package com.synoto.chefu.http.callback;

import android.content.Context;

import com.dortafen.util.CLog;
import com.dortafen.util.net.NetUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.synoto.chefu.bean.StoreCommInfo;
import com.synoto.chefu.bean.UserInfo;
import com.synoto.chefu.http.DesUtil;

import java.util.List;

import org.json.JSONObject;

public abstract class StoreCommListener implements NetUtil.HttpCallback {
    private static UserInfo userinfo = null;

    Context context;

    public StoreCommListener(Context context) {
        this.context = context;
    }

    @Override
    public void onHttpResult(int responseCode, String result) {
        if (responseCode == 200) {
            try {
                JSONObject json = new JSONObject(result);
                String temp = json.getString("data");
                temp = DesUtil.decrypt(temp);
                // The comment list sits in the rdata field of the decrypted object; a missing
                // field throws and ends in onGetFail.
                JSONObject rdata = new JSONObject(temp);
                CLog.d("请求评论结果:" + temp);
                Gson gson = new Gson();
                List<StoreCommInfo> datas = gson.fromJson(rdata.getString("rdata"), new TypeToken<List<StoreCommInfo>>() {
                }.getType());
                onGetSuccess(datas);
            } catch (Exception e) {
                e.printStackTrace();
                onGetFail();
            }
        } else {
            CLog.d("网络请求错误:" + responseCode);
            onGetFail();
        }
    }

    public abstract void onGetSuccess(List<StoreCommInfo> datas);

    public abstract void onGetFail();

}
