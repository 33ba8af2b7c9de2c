/*
 * Turns an HTTP reply into a list of TabTypeInfo for the subclass. A 200 status with a body that
 * decrypts and parses goes to onGetSuccess, and every other outcome goes to onGetFail. The class
 * also holds one static UserInfo shared by every caller in the process.
 */
package com.synoto.chefu.http.callback;

import android.content.Context;

import com.dortafen.util.CLog;
import com.dortafen.util.net.NetUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.synoto.chefu.bean.TabTypeInfo;
import com.synoto.chefu.bean.UserInfo;
import com.synoto.chefu.http.DesUtil;

import java.util.List;

import org.json.JSONObject;

public abstract class StoreTypeListener implements NetUtil.HttpCallback{

    /**
     * Static, so the process has one value, set and read only through the two accessors below; it
     * starts as null.
     */
    private static UserInfo userinfo = null;

    public static UserInfo getUserinfo() {
        return userinfo;
    }

    public static void setUserinfo(UserInfo userinfo) {
        StoreTypeListener.userinfo = userinfo;
    }

    Context context;

    public StoreTypeListener(Context context){
        this.context = context;
    }

    @Override
    public void onHttpResult(int code, String result) {
        // Only the HTTP status is checked here, not any code field inside the body.
        if(code == 200){
            try {
                JSONObject json = new JSONObject(result);

                // A missing "data" key, a decrypt failure or JSON that is not a list of types
                // throws into the catch, so the subclass gets onGetFail.
                String dataJson = DesUtil.decrypt(json.getString("data"));
                Gson gson=new Gson();
                List<TabTypeInfo> data=gson.fromJson(dataJson, new TypeToken<List<TabTypeInfo>>() {}.getType());

                onGetSuccess(data);

            } catch (Exception e) {
                e.printStackTrace();
                onGetFail();
            };
        }else{
            CLog.d("网络请求错误:"+code);
            onGetFail();
        }
    }

    abstract  public void onGetSuccess(List<TabTypeInfo> data);

    abstract  public void onGetFail();
}
