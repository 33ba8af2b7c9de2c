// Stand-in for the CCB pay SDK's CcbPayResultListener (com.ccb.ccbnetpay.message), written for
// this app: no registry serves the SDK here. The two callbacks the app implements.
package com.ccb.ccbnetpay.message;

import java.util.Map;

public interface CcbPayResultListener {
    void onSuccess(Map<String, String> result);

    void onFailed(String msg);
}
