// Stand-in for the CCB pay SDK's CcbMorePay (com.ccb.ccbnetpay), written for this app: no registry
// serves the SDK here. Its pay goes through the CcbPayPlatform stand-in, so it answers unpaid too.
package com.ccb.ccbnetpay;

import android.app.Activity;

import com.ccb.ccbnetpay.message.CcbPayResultListener;
import com.ccb.ccbnetpay.platform.CcbPayPlatform;
import com.ccb.ccbnetpay.platform.Platform;

public class CcbMorePay {
    private static final CcbMorePay INSTANCE = new CcbMorePay();

    private CcbMorePay() {
    }

    public static CcbMorePay getInstance() {
        return INSTANCE;
    }

    public void pay(Activity activity, String params, CcbPayResultListener listener) {
        new CcbPayPlatform.Builder()
                .setActivity(activity)
                .setListener(listener)
                .setParams(params)
                .setPayStyle(Platform.PayStyle.APP_OR_H5_PAY)
                .build()
                .pay();
    }
}
