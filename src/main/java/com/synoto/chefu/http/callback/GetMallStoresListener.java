/*
 * Abstract callback for a store list that logs the status and body first. On status 200 it decodes
 * the body's "data" string with DesUtil.decrypt, reads the "rdata" array of that JSON object and
 * has Gson build a List of MallStoreInfo for onGetSuccess. There is no failure callback: a non-200
 * status is only logged, and an exception only prints its stack trace.
 */
package com.synoto.chefu.http.callback;

import android.content.Context;

import com.dortafen.util.CLog;
import com.dortafen.util.net.NetUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.synoto.chefu.bean.MallStoreInfo;
import com.synoto.chefu.http.DesUtil;

import java.util.List;

import org.json.JSONObject;

public abstract class GetMallStoresListener implements NetUtil.HttpCallback{

    Context context;
    public GetMallStoresListener(Context context) {
        this.context=context;
    }

    @Override
    public void onHttpResult(int code, String result) {
        CLog.d("网络请求结果:"+code+";"+result);
        if(code==200){
            try {
                String dataStr = DesUtil.decrypt(new JSONObject(result).getString("data"));
                JSONObject rdata=new JSONObject(dataStr);
                Gson gson=new Gson();
                // An empty "rdata" array yields an empty list, and that empty list is still passed
                // to onGetSuccess.
                List<MallStoreInfo> data=gson.fromJson(rdata.getString("rdata"),new TypeToken<List<MallStoreInfo>>(){}.getType());
                onGetSuccess(data);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else {
            CLog.d("网络请求错误:"+code);
        }

    }

    public abstract void onGetSuccess(List<MallStoreInfo> data);
}
