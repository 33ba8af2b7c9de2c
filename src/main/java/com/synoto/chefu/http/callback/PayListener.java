/*
 * Reads the response to a payment request. A body code other than 1 passes the server's msg to
 * onError. Code 1 decrypts data into an object whose OrderID and PayData fields go to onSuccess. A
 * non-200 status, or any exception, falls through to the generic onError at the end.
 */
package com.synoto.chefu.http.callback;

import com.dortafen.util.CLog;
import com.dortafen.util.net.NetUtil;
import com.synoto.chefu.http.DesUtil;

import org.json.JSONObject;

public abstract class PayListener implements NetUtil.HttpCallback {
    @Override
    public void onHttpResult(int responCode, String result) {
        if (responCode == 200) {
            try {
                CLog.d("请求结果:" + result);
                JSONObject oldData = new JSONObject(result);
                int ret = oldData.getInt("code");
                // If the msg field is missing, getString throws and the catch leads to the generic
                // error message instead.
                if (ret != 1) {
                    onError(oldData.getString("msg"));
                    return;
                }
                String des = oldData.getString("data");
                des = DesUtil.decrypt(des);
                JSONObject payData = new JSONObject(des);
                // Missing OrderID or PayData fields become empty strings rather than errors.
                onSuccess(payData.optString("OrderID", ""), payData.optString("PayData", ""));
                return;
            } catch (Exception e) {
                e.printStackTrace();
                CLog.d("网络请求错误:" + responCode);
            }
        } else {
            CLog.d("网络请求错误:" + responCode);
        }
        onError("请求失败");
    }

    public abstract void onError(String errorMsg);

    public abstract void onSuccess(String orderId, String payData);

}
