// Stand-in for the QQ SDK's IUiListener (com.tencent.tauth), written for this app: no registry
// serves the SDK here. The three callbacks LoginActivity implements.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
