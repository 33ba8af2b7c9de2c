// Stand-in for the AMap location SDK's AMapLocationListener (com.amap.api.location), written for
// this app: no registry serves the SDK here. Only what LocationUtil implements.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
