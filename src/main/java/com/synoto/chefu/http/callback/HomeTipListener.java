/*
 * Handles a news tip list response. On HTTP 200 the body's data field is decrypted with DesUtil,
 * parsed by Gson into NewsItemInfo items and handed to onGetSuccess. A non-200 status is only
 * logged. An exception only prints its stack trace, so the subclass hears nothing on failure.
 */
package com.synoto.chefu.http.callback;

import android.content.Context;

import com.dortafen.util.CLog;
import com.dortafen.util.net.NetUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.synoto.chefu.bean.NewsItemInfo;
import com.synoto.chefu.http.DesUtil;

import java.util.List;

import org.json.JSONObject;

public abstract class HomeTipListener implements NetUtil.HttpCallback {
    Context context;

    public HomeTipListener(Context context) {
        this.context = context;
    }

    @Override
    public void onHttpResult(int responseCode, String result) {
        if (responseCode == 200) {
            List<NewsItemInfo> data;
            try {
                JSONObject json = new JSONObject(result);
                String dataJson = json.getString("data");
                dataJson = DesUtil.decrypt(dataJson);
                Gson gson = new Gson();
                // Gson needs the TypeToken to know the list holds NewsItemInfo; the decrypted text
                // must be a JSON array, or the catch below is reached.
                data = gson.fromJson(dataJson, new TypeToken<List<NewsItemInfo>>() {
                }.getType());
                onGetSuccess(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            CLog.d("网络请求错误:" + responseCode);
        }
    }

    public abstract void onGetSuccess(List<NewsItemInfo> arrayList);

}
