/*
 * Reduces a response to a yes-or-no result. isSuccess is true only when the status is 200, the
 * body parses, its data field is present and decrypts, and code equals 1. Every path ends in a
 * single onResult call after the branches.
 */
package com.synoto.chefu.http.callback;

import com.dortafen.util.CLog;
import com.dortafen.util.net.NetUtil;
import com.synoto.chefu.http.DesUtil;

import org.json.JSONObject;

public abstract class PraiseListener implements NetUtil.HttpCallback {
    @Override
    public void onHttpResult(int responseCode, String result) {
        boolean isSuccess = false;
        if (responseCode == 200) {
            try {
                CLog.d("请求结果:" + result);
                JSONObject json = new JSONObject(result);
                String data = json.getString("data");
                data = DesUtil.decrypt(data);
                // Read after the decrypt, so a decrypt exception leaves isSuccess false whatever
                // the code is.
                isSuccess = json.getInt("code") == 1;
            } catch (Exception e) {
                e.printStackTrace();
                CLog.d("网络请求错误:" + responseCode);
            }
        } else {
            CLog.d("网络请求错误:" + responseCode);
        }
        onResult(isSuccess);
    }

    public abstract void onResult(boolean isSuccess);

}
