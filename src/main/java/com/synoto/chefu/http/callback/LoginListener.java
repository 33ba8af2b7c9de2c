/*
 * Interprets a login response and routes it to one of three subclass callbacks. On HTTP 200 the
 * body's code picks the path: 301 passes the still-encrypted data text to onNeedRegist, and 0
 * shows the server message in a toast and calls onLoginFail. Any other code decrypts data into a
 * UserInfo, keeps it in a static field, saves its token through LoginConfig and then calls
 * onLoginSuccess. Non-200 statuses and any exception show a toast and call onLoginFail.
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

public abstract class LoginListener implements NetUtil.HttpCallback {
    /**
     * Shared by every LoginListener in the process; it holds the last user parsed from a login and
     * stays null until one succeeds.
     */
    private static UserInfo userinfo = null;

    public static UserInfo getUserinfo() {
        return userinfo;
    }

    public static void setUserinfo(UserInfo userinfo) {
        LoginListener.userinfo = userinfo;
    }

    Context context;

    public LoginListener(Context context) {
        this.context = context;
    }

    @Override
    public void onHttpResult(int responseCode, String result) {
        if (responseCode == 200) {
            String userJson;
            try {
                CLog.e("login", "登录成功原始数据:" + result);
                JSONObject loginJson = new JSONObject(result);
                // Read before the code, so a body without a data field throws and ends in
                // onLoginFail even for codes 301 and 0.
                userJson = loginJson.getString("data");
                int loginCode = loginJson.getInt("code");
                if (loginCode == 301) {
                    //转到注册
                    onNeedRegist(userJson);
                } else if (loginCode == 0) {
                    //弹出错误提示
                    NotifyUtil.toast(context, loginJson.optString("msg", "登录失败"));
                    onLoginFail();
                } else {
                    // Only this branch decrypts, so onNeedRegist receives data exactly as sent.
                    userJson = DesUtil.decrypt(userJson);
                    Gson gson = new Gson();
                    UserInfo user = gson.fromJson(userJson, UserInfo.class);
                    // The user is stored before its token is read, so a null user from Gson is
                    // still stored, then throws on getToken and ends in onLoginFail.
                    setUserinfo(user);
                    LoginConfig.getLoginParams(context).setLoginToken(user.getToken());
                    CLog.d("登录成功");
                    CLog.d("登录bean, 结果:" + user);
                    onLoginSuccess();
                }

            } catch (Exception e) {
                e.printStackTrace();
                NotifyUtil.toast(context, "登录失败, 请核对用户名密码");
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

    /**
     * 需要跳转注册界面
     */
    public abstract void onNeedRegist(String userJson);
}
