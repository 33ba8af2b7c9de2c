/*
 * Abstract callback that loads a List of StoreListInfo. On status 200 it decodes the body's "data"
 * string with DesUtil.decrypt, reads the "rdata" array from that JSON object and has Gson build
 * the list for onGetSuccess. Nothing is logged on success. Failures go to onGetFail, which is
 * empty unless overridden.
 */
package com.synoto.chefu.http.callback;

import android.content.Context;

import com.dortafen.util.CLog;
import com.dortafen.util.net.NetUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.synoto.chefu.bean.StoreListInfo;
import com.synoto.chefu.http.DesUtil;

import java.util.List;

import org.json.JSONObject;

public abstract class GetStoreListener implements NetUtil.HttpCallback{
    Context context;
    public GetStoreListener(Context context) {
        this.context=context;
    }

    @Override
    public void onHttpResult(int code, String result) {
        // A non-200 code or any exception is logged and reported to onGetFail.
        if(code==200){
            try {
                String dataStr = DesUtil.decrypt(new JSONObject(result).getString("data"));
                // getString throws when "rdata" is missing, which sends control to the catch block
                // and onGetFail.
                String storeJson=new JSONObject(dataStr).getString("rdata");
                Gson gson=new Gson();
                List<StoreListInfo> data=gson.fromJson(storeJson,new TypeToken<List<StoreListInfo>>(){}.getType());
                onGetSuccess(data);
            }catch (Exception e){
                e.printStackTrace();
                // An exception thrown by onGetSuccess is caught here as well, so onGetFail can
                // follow a call to onGetSuccess.
                onGetFail();
            }
        }else {
            CLog.d("网络请求错误:"+code);
            onGetFail();
        }

    }

    public abstract void onGetSuccess(List<StoreListInfo> data);

    /**
     * The list did not arrive; does nothing unless overridden.
     */
    public void onGetFail() {
    }
}
