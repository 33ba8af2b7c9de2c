/*
 * Abstract callback that loads a List of ShareInfo. On status 200 it passes the body's "data"
 * string through DesUtil.decrypt and logs the result. It then reads that object's "rdata" array,
 * and Gson builds the list for onGetSuccess. Failures go to onGetFail, which is empty unless a
 * subclass overrides it.
 */
package com.synoto.chefu.http.callback;

import android.content.Context;

import com.dortafen.util.CLog;
import com.dortafen.util.net.NetUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.synoto.chefu.bean.ShareInfo;
import com.synoto.chefu.http.DesUtil;

import java.util.List;

import org.json.JSONObject;

public abstract class GetShareListListener implements NetUtil.HttpCallback{
    Context context;
    public GetShareListListener(Context context) {
        this.context=context;
    }

    @Override
    public void onHttpResult(int code, String result) {
        // A non-200 code or any exception is logged and reported to onGetFail.
        if(code==200){
            try {
                String dataStr = DesUtil.decrypt(new JSONObject(result).getString("data"));
                CLog.d("分享列表获取结果:"+dataStr);
                // A decoded object without "rdata" throws here, so the text logged above is
                // followed by onGetFail rather than onGetSuccess.
                String listJson=new JSONObject(dataStr).getString("rdata");
                Gson gson=new Gson();
                List<ShareInfo> data=gson.fromJson(listJson,new TypeToken<List<ShareInfo>>(){}.getType());
                onGetSuccess(data);
            }catch (Exception e){
                e.printStackTrace();
                // onGetSuccess runs inside the try, so an exception it throws is caught here and
                // onGetFail follows it.
                onGetFail();
            }
        }else {
            CLog.d("网络请求错误:"+code);
            onGetFail();
        }

    }

    public abstract void onGetSuccess(List<ShareInfo> data);

    /**
     * The list did not arrive; does nothing unless overridden.
     */
    public void onGetFail() {
    }
}
