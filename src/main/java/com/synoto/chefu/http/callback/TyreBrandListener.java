/*
 * Decodes a reply whose JSON body carries a "code" field. On code 1 it decrypts "data", reads that
 * object's "rdata" member as a list of CarStoreServerItem.Goods and passes the list to
 * onGetSuccess; otherwise it calls onGetFail.
 */
package com.synoto.chefu.http.callback;

import android.app.Activity;

import com.dortafen.util.net.NetUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.synoto.chefu.bean.CarStoreServerItem;
import com.synoto.chefu.http.DesUtil;

import java.util.List;

import org.json.JSONObject;

public abstract class TyreBrandListener implements NetUtil.HttpCallback{

    private Activity context;

    @Override
    public void onHttpResult(int code, String result) {

        // The HTTP status argument is never consulted, so success depends only on the body. Any
        // parse or decrypt exception also ends in onGetFail.
        try {
            JSONObject json=new JSONObject(result);
            if(json.getInt("code") == 1){
                JSONObject dataResult = new JSONObject(DesUtil.decrypt(json.getString("data")));
                Gson gson=new Gson();
                List<CarStoreServerItem.Goods> data=gson.fromJson(dataResult.getString("rdata"), new TypeToken<List<CarStoreServerItem.Goods>>() {}.getType());

                onGetSuccess(data);
            }else{
                onGetFail();
            }

        } catch (Exception e) {
            e.printStackTrace();
            onGetFail();
        }
    }

    abstract  public void onGetSuccess(List<CarStoreServerItem.Goods> data);

    abstract  public void onGetFail();

}
