/*
 * Abstract callback for an order submission that decides by the "code" field inside the JSON body
 * and never looks at the HTTP status. Code 1 decodes "data" with DesUtil.decrypt and passes that
 * object's OrderID and CheckCode to onSuccess. Any other code passes the body's "msg" to onFail. A
 * parse or decode exception ends in onFail with a fixed message.
 */
package com.synoto.chefu.http.callback;

import com.dortafen.util.CLog;
import com.dortafen.util.net.NetUtil;
import com.synoto.chefu.http.DesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CreateOrderListener implements NetUtil.HttpCallback{

    @Override
    public void onHttpResult(int code, String result) {
        CLog.d("csl_test_维修订单结果:"+result);
            try {
                JSONObject oldData=new JSONObject(result);
                // optInt gives 0 when "code" is missing or not numeric, so such a body takes the
                // onFail(msg) branch.
                int resultCode=oldData.optInt("code");
                if(resultCode==1){
                    JSONObject orderJson=new JSONObject(DesUtil.decrypt(oldData.getString("data")));
                    // A missing OrderID or CheckCode becomes an empty string. The CheckCode value
                    // is what arrives in the sign parameter.
                    onSuccess(orderJson.optString("OrderID",""),orderJson.optString("CheckCode",""));
                    return;
                }else {
                    String msg=oldData.optString("msg");
                    onFail(msg);
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
            onFail("订单提交失败");
    }
    public abstract void onSuccess(String orderID,String sign);
    public abstract void onFail(String msg);
}
