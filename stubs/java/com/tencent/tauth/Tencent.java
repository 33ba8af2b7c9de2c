// Stand-in for the QQ SDK's Tencent (com.tencent.tauth), written for this app: no registry serves
// the SDK here. QQ sign-in is a service this app cannot reach, so this plain stand-in never signs
// anyone in: login answers onError. Only the members LoginActivity calls.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

public class Tencent {
    private final QQToken qqToken = new QQToken();

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** Opens no QQ screen: the listener hears at once that the service is unavailable. */
    public void login(Activity activity, String scope, IUiListener listener, boolean qrcode) {
        listener.onError(new UiError(-1, "QQ登录服务不可用", "没有可用的QQ登录服务"));
    }

    /** No QQ screen was opened, so no result carries a sign-in: the listener hears a cancel. */
    public static void onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        listener.onCancel();
    }

    /** Accepted for the caller's sake: nothing signs in, so no call ever uses the token. */
    public void setAccessToken(String accessToken, String expiresIn) {
    }

    /** Accepted for the caller's sake: nothing signs in, so no call ever uses the open id. */
    public void setOpenId(String openId) {
    }

    public QQToken getQQToken() {
        return qqToken;
    }
}
