/*
 * Parses a response that carries user data in the same form as a successful login. On HTTP 200 the
 * data field is decrypted and parsed into a UserInfo, kept in a static field, and its token is
 * saved through LoginConfig before onLoginSuccess. The body's code is not inspected. An exception
 * or a non-200 status shows a toast and calls onLoginFail.
 */
package com.synoto.chefu.http.callback;

import android.content.Context;

import com.dortafen.util.CLog;
import com.dortafen.util.net.NetUtil;
import com.google.gson.Gson;
import com.synoto.chefu.NotifyUtil;
import com.synoto.chefu.bean.UserInfo;
import com.synoto.chefu.config.LoginConfig;
import com.synoto.chefu.http.DesUtil;

import org.json.JSONObject;

public abstract class ReplyResultListener implements NetUtil.HttpCallback {
    /**
     * Shared by all ReplyResultListener instances and separate from LoginListener's field of the
     * same name; it stays null until a response parses.
     */
    private static UserInfo userinfo = null;

    public static UserInfo getUserinfo() {
        return userinfo;
    }

    public static void setUserinfo(UserInfo userinfo) {
        ReplyResultListener.userinfo = userinfo;
    }

    Context context;

    public ReplyResultListener(Context context) {
        this.context = context;
    }

    @Override
    public void onHttpResult(int responseCode, String result) {

        if (responseCode == 200) {
            String userJson;
            try {
                JSONObject json = new JSONObject(result);
                userJson = json.getString("data");
                userJson = DesUtil.decrypt(userJson);
                Gson gson = new Gson();
                UserInfo user = gson.fromJson(userJson, UserInfo.class);
                // Stored before the token is read, so a null user from Gson is kept and then
                // throws on getToken, which ends in onLoginFail.
                setUserinfo(user);
                LoginConfig.getLoginParams(context).setLoginToken(user.getToken());
                CLog.d("登录成功");
                onLoginSuccess();
            } catch (Exception e) {
                e.printStackTrace();
                NotifyUtil.toast(context, "登录失败");
                onLoginFail();
            }
        } else {
            CLog.d("网络请求错误:" + responseCode);
            NotifyUtil.toast(context, "请求错误:" + responseCode);
            onLoginFail();
        }
    }

    /**
     * 登录成功
     */
    public abstract void onLoginSuccess();

    /**
     * 登录失败
     */
    public abstract void onLoginFail();

}
