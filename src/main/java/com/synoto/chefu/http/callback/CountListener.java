/*
 * Abstract callback that reads a count from a response. On status 200 it parses the body as JSON,
 * passes its "data" string through DesUtil.decrypt, parses the result as JSON and hands its
 * "count" value to onSuccess. A non-200 status, a decoded object without "count", or any exception
 * ends in onFail.
 */
package com.synoto.chefu.http.callback;

import com.dortafen.util.CLog;
import com.dortafen.util.net.NetUtil;
import com.synoto.chefu.http.DesUtil;

import org.json.JSONObject;

public abstract class CountListener implements NetUtil.HttpCallback{

    @Override
    public void onHttpResult(int code, String result) {
        if(code==200){
            try {
                CLog.d("请求结果:"+result);
                JSONObject oldData=new JSONObject(result);
                JSONObject data=new JSONObject(DesUtil.decrypt(oldData.getString("data")));
                if(data.has("count")){
                    onSuccess(data.getLong("count"));
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                CLog.d("网络请求错误:"+code);
            }
        }else {
            CLog.d("网络请求错误:"+code);
        }
        // Reached by every path that did not return early. An exception thrown inside onSuccess is
        // also caught above, so onFail then runs after onSuccess.
        onFail();
    }

    public abstract void onSuccess(long count);
    public abstract void onFail();

}
