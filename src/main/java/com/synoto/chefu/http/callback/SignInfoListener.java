/*
 * Loads a list of sign records. On HTTP 200 the body's data field is decrypted into a JSON object.
 * Its rdata field holds the record array, which Gson parses into SignInfo items for onGetSuccess.
 * A non-200 status, or an exception anywhere in that chain, calls onGetFail.
 */
package com.synoto.chefu.http.callback;

import android.content.Context;

import com.dortafen.util.CLog;
import com.dortafen.util.net.NetUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.synoto.chefu.bean.SignInfo;
import com.synoto.chefu.http.DesUtil;

import java.util.List;

import org.json.JSONObject;

public abstract class SignInfoListener implements NetUtil.HttpCallback {

    Context context;

    public SignInfoListener(Context c) {
        this.context = c;
    }

    @Override
    public void onHttpResult(int responseCode, String result) {

        if (responseCode == 200) {
            try {
                JSONObject json = new JSONObject(result);
                String temp = json.getString("data");
                temp = DesUtil.decrypt(temp);
                // A second parse is needed because the list sits inside the rdata field of the
                // decrypted object, not at its top level.
                JSONObject rdata = new JSONObject(temp);
                CLog.d("请求:" + temp);
                Gson gson = new Gson();
                List<SignInfo> datas = gson.fromJson(rdata.getString("rdata"), new TypeToken<List<SignInfo>>() {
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

    public abstract void onGetSuccess(List<SignInfo> datas);

    public abstract void onGetFail();

}
