/*
 * Turns a mall advert response into two lists for the subclass. The body's data field is decrypted
 * with DesUtil and parsed by Gson into AdvertInfo items, which are split by ad type and passed to
 * onGetSuccess. The HTTP response code is not checked. Every exception, including a missing data
 * field, leads to onGetFail.
 */
package com.synoto.chefu.http.callback;

import android.app.Activity;

import com.dortafen.util.CLog;
import com.dortafen.util.net.NetUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.synoto.chefu.bean.AdvertInfo;
import com.synoto.chefu.http.DesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class MallAdvertListener implements NetUtil.HttpCallback {
    private Activity context;

    public MallAdvertListener(Activity context) {
        this.context = context;
    }

    @Override
    public void onHttpResult(int responseCode, String result) {
        List<AdvertInfo> data;
        try {
            JSONObject json = new JSONObject(result);
            String dataJson = json.getString("data");
            dataJson = DesUtil.decrypt(dataJson);
            CLog.d("广告获取成功:" + dataJson);
            Gson gson = new Gson();
            data = gson.fromJson(dataJson, new TypeToken<List<AdvertInfo>>() {
            }.getType());
            List<AdvertInfo> homes = new ArrayList<AdvertInfo>();
            List<AdvertInfo> mallTops = new ArrayList<AdvertInfo>();
            // Type 4 goes to homes and type 5 to mallTops; for types 4, 5, 1, 4 the lists get two
            // and one items, and the type 1 item is dropped.
            for (AdvertInfo item : data) {
                if (item.getAdType() == 4) {
                    homes.add(item);
                } else if (item.getAdType() == 5) {
                    mallTops.add(item);
                }
            }
            onGetSuccess(homes, mallTops);
        } catch (Exception e) {
            e.printStackTrace();
            onGetFail();
        }
    }

    public abstract void onGetSuccess(List<AdvertInfo> homes, List<AdvertInfo> mallTops);

    public abstract void onGetFail();

}
