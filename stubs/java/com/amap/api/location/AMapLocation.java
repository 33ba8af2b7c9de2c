// Stand-in for the AMap location SDK's AMapLocation (com.amap.api.location), written for this
// app: no registry serves the SDK here. One report of the location device; only the getters
// LocationUtil calls, and toString for its log.
package com.amap.api.location;

public class AMapLocation {
    private final int errorCode;
    private final String errorInfo;
    double latitude;
    double longitude;
    String city = "";
    String address = "";
    String cityCode = "";

    AMapLocation(int errorCode, String errorInfo) {
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    /** 0 for a fix, anything else for a failed report. */
    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** "" when the address was not looked up or the lookup failed. */
    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    @Override
    public String toString() {
        return "latitude=" + latitude + "#longitude=" + longitude + "#city=" + city
                + "#address=" + address + "#cityCode=" + cityCode
                + "#errorCode=" + errorCode + "#errorInfo=" + errorInfo;
    }
}
