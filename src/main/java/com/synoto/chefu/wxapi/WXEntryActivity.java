/*
 * Receives the result of a WeChat sign-in through the SDK's handleIntent, which calls back onReq
 * or onResp here. For a successful authorisation, the one-time code is exchanged over HTTP, with
 * the app id and secret, for an access token. The token and openid are then posted on the default
 * EventBus. The activity finishes right after dispatching, so the HTTP answer arrives after it has
 * closed.
 */
package com.synoto.chefu.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dortafen.util.CLog;
import com.dortafen.util.net.NetUtil;
import com.synoto.chefu.WXAPIUtil;
import com.synoto.chefu.bean.WXLoginEvent;
import com.synoto.chefu.config.CheFuBaseConfig;
import com.synoto.chefu.http.CFHttp;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信回调界面：微信授权登录的结果由此换成 access token 与 openid，以 WXLoginEvent 交给 LoginActivity。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIUtil.getWXAPIUtil(this).getApi().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest result when this activity is reused.
        setIntent(intent);
        WXAPIUtil.getWXAPIUtil(this).getApi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are not acted on; the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only an authorised sign-in goes on; a refusal or a cancel posts nothing.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            CFHttp.getWXApi().getAccessToken(CheFuBaseConfig.WEIXIN_APPID, CheFuBaseConfig.WEIXIN_SECRET,
                    ((SendAuth.Resp) resp).code, "authorization_code", new NetUtil.HttpCallback() {
                        @Override
                        public void onHttpResult(int code, String result) {
                            CLog.d("微信获取access_token:" + result);
                            // A non-200 answer, or JSON missing either field, posts nothing,
                            // because getString then throws, so the listening screen gets no
                            // event.
                            if (code == 200) {
                                try {
                                    JSONObject json = new JSONObject(result);
                                    EventBus.getDefault().post(new WXLoginEvent(json.getString("access_token"), json.getString("openid")));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        }
        // Runs for every response, so the activity closes even while the token request is still in
        // flight.
        finish();
    }
}
