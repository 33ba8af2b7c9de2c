/*
 * Abstract callback for update information. Status 200 with body code 1 passes the decoded "data"
 * text to Gson, which parses it into one UpdateInfo for onSuccess. A code other than 1 passes the
 * body's "msg" to onError.
 */
package com.synoto.chefu.http.callback;

import com.dortafen.util.CLog;
import com.dortafen.util.net.NetUtil;
import com.google.gson.Gson;
import com.synoto.chefu.bean.UpdateInfo;
import com.synoto.chefu.http.DesUtil;

import org.json.JSONObject;

public abstract class GetUpdateInfoListener implements NetUtil.HttpCallback{
    @Override
    public void onHttpResult(int code, String result) {
        if(code==200){
            try {
                CLog.d("请求结果:"+result);
                JSONObject oldData=new JSONObject(result);
                // getInt and getString throw when "code" or "msg" is missing, so such a body goes
                // to the catch block and then to the fixed-message onError.
                if(oldData.getInt("code")!=1){
                    onError(oldData.getString("msg"));
                    return;
                }else {
                    String data= DesUtil.decrypt(oldData.getString("data"));
                    Gson gson=new Gson();
                    UpdateInfo updateInfo=gson.fromJson(data,UpdateInfo.class);
                    onSuccess(updateInfo);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                CLog.d("网络请求错误:"+code);
            }
        }else {
            CLog.d("网络请求错误:"+code);
        }
        // Reached on a non-200 status or after an exception, including one thrown inside
        // onSuccess, so a subclass may see onError after onSuccess.
        onError("请求失败");
    }
    public abstract void onSuccess(UpdateInfo updateInfo);
    public abstract void onError(String msg);
}
