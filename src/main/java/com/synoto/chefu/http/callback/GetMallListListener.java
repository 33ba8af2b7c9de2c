/*
 * Abstract callback that turns a status-200 response into a List of CoinItemInfo. It decodes the
 * body's "data" string through DesUtil.decrypt, reads the "rdata" field of the resulting JSON
 * object and parses that with Gson. Nothing is logged on success, and a non-200 status or an
 * exception reaches no callback.
 */
package com.synoto.chefu.http.callback;

import android.content.Context;

import com.dortafen.util.CLog;
import com.dortafen.util.net.NetUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.synoto.chefu.bean.CoinItemInfo;
import com.synoto.chefu.http.DesUtil;

import java.util.List;

import org.json.JSONObject;

public abstract class GetMallListListener implements NetUtil.HttpCallback{

    Context context;
    public GetMallListListener(Context context) {
        this.context=context;
    }

    @Override
    public void onHttpResult(int code, String result) {
        if(code==200){
            try {
                String dataStr = DesUtil.decrypt(new JSONObject(result).getString("data"));
                // getString throws when "rdata" is absent, so control goes to the catch block and
                // onGetSuccess is skipped.
                String listJson=new JSONObject(dataStr).getString("rdata");
                Gson gson=new Gson();
                List<CoinItemInfo> data=gson.fromJson(listJson,new TypeToken<List<CoinItemInfo>>(){}.getType());
                onGetSuccess(data);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else {
            CLog.d("网络请求错误:"+code);
        }

    }

    public abstract void onGetSuccess(List<CoinItemInfo> data);
}
