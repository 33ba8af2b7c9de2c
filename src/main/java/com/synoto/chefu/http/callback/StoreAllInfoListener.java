/*
 * Loads the full details of one store. The raw body is logged before anything else. On HTTP 200
 * the data field is decrypted and parsed by Gson into a StoreAllInfo, which goes to onGetSuccess.
 * A parse failure shows a toast and calls onGetFail, and a non-200 status shows its code in a
 * toast and calls onGetFail.
 */
package com.synoto.chefu.http.callback;

import android.content.Context;

import com.dortafen.util.CLog;
import com.dortafen.util.net.NetUtil;
import com.google.gson.Gson;
import com.synoto.chefu.NotifyUtil;
import com.synoto.chefu.bean.StoreAllInfo;
import com.synoto.chefu.http.DesUtil;

import org.json.JSONObject;

public abstract class StoreAllInfoListener implements NetUtil.HttpCallback {
    Context context;

    public StoreAllInfoListener(Context context) {
        this.context = context;
    }

    @Override
    public void onHttpResult(int responseCode, String result) {
        // Logged before the status check, so failed responses appear in the log too.
        CLog.d("获取商店信息结果:" + result);

        if (responseCode == 200) {
            try {
                JSONObject json = new JSONObject(result);
                String dataJson = json.getString("data");
                dataJson = DesUtil.decrypt(dataJson);
                Gson gson = new Gson();
                CLog.d("商店详情:" + dataJson);

                // If the decrypted text is the JSON literal null, storeInfo is null and is still
                // passed to onGetSuccess.
                StoreAllInfo storeInfo = gson.fromJson(dataJson, StoreAllInfo.class);
                CLog.d("获取商店详情结果:" + storeInfo);
                onGetSuccess(storeInfo);
            } catch (Exception e) {
                e.printStackTrace();
                NotifyUtil.toast(context, "获取商店信息失败");
                onGetFail();
            }
        } else {
            CLog.d("网络请求错误:" + responseCode);
            NotifyUtil.toast(context, "请求错误:" + responseCode);
            onGetFail();
        }
    }

    public abstract void onGetSuccess(StoreAllInfo storeInfo);

    /**
     * 获取失败
     */
    public abstract void onGetFail();
}
