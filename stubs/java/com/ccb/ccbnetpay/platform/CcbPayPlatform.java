// Stand-in for the CCB pay SDK's CcbPayPlatform (com.ccb.ccbnetpay.platform), written for this
// app: no registry serves the SDK here. Billing through CCB is a service this app cannot reach, so
// every payment answers unpaid: the listener's onFailed, on the main thread. Only the members the
// app calls.
package com.ccb.ccbnetpay.platform;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ccb.ccbnetpay.message.CcbPayResultListener;

public class CcbPayPlatform extends Platform {
    private final CcbPayResultListener listener;

    private CcbPayPlatform(CcbPayResultListener listener) {
        this.listener = listener;
    }

    /** May be called off the main thread, as PayChoseDialog does; the answer arrives on it. */
    @Override
    public void pay() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFailed("未支付：建行支付服务不可用");
            }
        });
    }

    public static class Builder {
        private CcbPayResultListener listener;

        /** Accepted for the caller's sake: the stand-in opens no pay screen. */
        public Builder setActivity(Activity activity) {
            return this;
        }

        public Builder setListener(CcbPayResultListener listener) {
            this.listener = listener;
            return this;
        }

        /** Accepted for the caller's sake: no order is sent anywhere. */
        public Builder setParams(String params) {
            return this;
        }

        /** Accepted for the caller's sake: there is only the one style. */
        public Builder setPayStyle(Platform.PayStyle payStyle) {
            return this;
        }

        public Platform build() {
            return new CcbPayPlatform(listener);
        }
    }
}
