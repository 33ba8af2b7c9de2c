/*
 * Abstract callback for an order list that checks both the HTTP status and the body's "code"
 * field. Status 200 with code 1 decodes "data" through DesUtil.decrypt, reads its "rdata" array
 * and passes the List of OrderInfo that Gson builds to onSuccess. A code other than 1 passes the
 * body's "msg" to onError. Every other path ends in onError with a fixed message.
 */
package com.synoto.chefu.http.callback;

import com.dortafen.util.CLog;
import com.dortafen.util.net.NetUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.synoto.chefu.bean.OrderInfo;
import com.synoto.chefu.http.DesUtil;

import java.util.List;

import org.json.JSONObject;

public abstract class GetOrderListListener implements NetUtil.HttpCallback{
    @Override
    public void onHttpResult(int code, String result) {
        if(code==200){
            try {
                CLog.d("请求结果:"+result);
                JSONObject oldData=new JSONObject(result);
                // getInt and getString throw when "code" or "msg" is missing. Such a body lands in
                // the catch block and then in the fixed-message onError below.
                if(oldData.getInt("code")!=1){
                    onError(oldData.getString("msg"));
                    return;
                }else {
                    String data= DesUtil.decrypt(oldData.getString("data"));
                    JSONObject dataJson=new JSONObject(data);
                    Gson gson=new Gson();
                    List<OrderInfo> orders=gson.fromJson(dataJson.getString("rdata"), new TypeToken<List<OrderInfo>>(){}.getType());
                    onSuccess(orders);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                CLog.d("网络请求错误:"+code);
            }
        }else {
            CLog.d("网络请求错误:"+code);
        }
        // Reached on a non-200 status or after any exception, including one thrown inside
        // onSuccess.
        onError("请求失败");
    }
    public abstract void onSuccess(List<OrderInfo> orderInfo);
    public abstract void onError(String msg);
}
