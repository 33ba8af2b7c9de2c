// Stand-in for the AMap location SDK's AMapLocationClientOption (com.amap.api.location), written
// for this app: no registry serves the SDK here. Only the members LocationUtil calls.
package com.amap.api.location;

public class AMapLocationClientOption {
    /** Time between two reports, in ms. */
    long interval = 2000;
    /** Whether a report carries city, address and city code. */
    boolean needAddress = true;

    /**
     * Accepted for the caller's sake. The device stand-in reads Android's last known fixes, so no
     * mode changes what it reports.
     */
    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
        return this;
    }

    /**
     * Accepted for the caller's sake. The stand-in makes no request of its own to time out.
     */
    public AMapLocationClientOption setHttpTimeOut(long httpTimeOut) {
        return this;
    }

    public enum AMapLocationMode {
        Battery_Saving
    }
}
