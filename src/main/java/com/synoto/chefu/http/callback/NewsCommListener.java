/*
 * Loads the comments on an article. On HTTP 200 the body's data field is decrypted into a second
 * JSON object. Its rdata field holds the comment array, which Gson turns into NewsCommInfo items
 * for onGetSuccess. Non-200 statuses and any exception along this chain call onGetFail.
 */
package com.synoto.chefu.http.callback;

import android.content.Context;

import com.dortafen.util.CLog;
import com.dortafen.util.net.NetUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.synoto.chefu.bean.NewsCommInfo;
import com.synoto.chefu.http.DesUtil;

import java.util.List;

import org.json.JSONObject;

public abstract class NewsCommListener implements NetUtil.HttpCallback {
    Context context;

    public NewsCommListener(Context context) {
        this.context = context;
    }

    @Override
    public void onHttpResult(int responseCode, String result) {


        if (responseCode == 200) {
            try {
                JSONObject json = new JSONObject(result);
                String dataJson = json.getString("data");
                dataJson = DesUtil.decrypt(dataJson);

                // The decrypted text must be a JSON object, not the array itself; a missing rdata
                // field throws and ends in onGetFail.
                JSONObject rdata = new JSONObject(dataJson);
                CLog.d("请求文章评论结果:" + dataJson);
                Gson gson = new Gson();
                List<NewsCommInfo> data = gson.fromJson(rdata.getString("rdata"), new TypeToken<List<NewsCommInfo>>() {
                }.getType());
                onGetSuccess(data);
            } catch (Exception e) {
                e.printStackTrace();
                onGetFail();
            }
        } else {
            CLog.d("网络请求错误:" + responseCode);
            onGetFail();
        }
    }

    public abstract void onGetSuccess(List<NewsCommInfo> datas);

    /**
     * 获取失败
     */
    public abstract void onGetFail();
}
