/*
 * Prepares requests for the bound API before they are sent: beforeRequest prefixes the backend
 * domain to the annotated url, setBaseData adds device, random and login-token fields to the
 * signed parameters, and signParam replaces those fields with one encrypted data string and an
 * uppercase MD5 sign. The random index r is stored first because signParam reads it to choose the
 * key.
 */
package com.synoto.chefu.http;

import com.dortafen.util.CLog;
import com.dortafen.util.MD5Util;
import com.dortafen.util.net.model.HttpRequestModel;
import com.dortafen.util.net.typer.callback.ParamHandlerCallback;
import com.dortafen.util.net.typer.tag.Request;
import com.synoto.chefu.config.CheFuBaseConfig;
import com.synoto.chefu.http.callback.LoginListener;

import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONObject;

/**
 * http
 *
 */
public class HttpBase implements ParamHandlerCallback {

    @Override
    public HttpRequestModel beforeRequest(Request request, HttpRequestModel requestModel) {
        requestModel.setUrl(HttpBaseConfig.DOMAIN + request.url());
        HttpRequestModel model = setBaseData(requestModel);
        CLog.d("请求url:" + model.doGetUrl());
        return model;
    }


    public static final int PARAM_SIGN = 0;
    public static final int PARAM_NOSIGN = 1;

    public static final int URL_FULL = 0;//全url
    public static final int URL_KEY = 1;
    public static final int URL_NODOMAIN = 2;//非主域名

    public static HttpRequestModel setBaseData(HttpRequestModel base) {
        // r is an int from 0 to keys.length - 1, kept unsigned; signParam casts it back and
        // indexes keys with it.
        base.getNoSignParams().put("r", getRandomInt());
        base.getSignParams().put("random", "" + UUID.randomUUID().toString());
        base.getSignParams().put("devicetype", 1);
        base.getSignParams().put("imei",  CheFuBaseConfig.IMEI);
        base.getSignParams().put("devicename", CheFuBaseConfig.DEVICE_NAME);
        base.getSignParams().put("jarver",  "1.5");
        // The token field is added only when a user is logged in.
        if(LoginListener.getUserinfo()!=null){
            base.getSignParams().put("token",LoginListener.getUserinfo().getToken());
        }
        return signParam(base);
    }

    //根据model来添加sign等数据
    public static HttpRequestModel signParam(HttpRequestModel model) {
        int r = ((int) (model.getNoSignParams().get("r")));
        Map signMap = model.getSignParams();
        JSONObject jo = new JSONObject(signMap);
        String data = "";
        try {
            data = DesUtil.encrypt(jo.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // For r = 2 the MD5 input is the encrypted data, then "2", then keys[2].
        String sign = MD5Util.MD5(data + r + HttpBaseConfig.keys[r]);
        sign = sign.toUpperCase();
        // Clearing the signed map leaves only the unsigned fields, now r, data and sign, to be
        // sent.
        model.getSignParams().clear();
        model.getNoSignParams().put("data", "" + data);
        model.getNoSignParams().put("sign", "" + sign);
        return model;
    }

    private static int getRandomInt() {
        Random random = new Random();
        return random.nextInt(HttpBaseConfig.keys.length);
    }
}
