// Stand-in for the CCB pay SDK's Platform (com.ccb.ccbnetpay.platform), written for this app: no
// registry serves the SDK here. The type CcbPayPlatform.Builder builds; only what the app uses.
package com.ccb.ccbnetpay.platform;

public abstract class Platform {
    public abstract void pay();

    public enum PayStyle {
        APP_OR_H5_PAY
    }
}
