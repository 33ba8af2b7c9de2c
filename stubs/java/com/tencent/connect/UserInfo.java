// Stand-in for the QQ SDK's UserInfo (com.tencent.connect), written for this app: no registry
// serves the SDK here. Without the QQ service there is no profile to read: getUserInfo answers
// onError. Only the members LoginActivity calls.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        listener.onError(new UiError(-1, "QQ登录服务不可用", "没有可用的QQ用户信息服务"));
    }
}
