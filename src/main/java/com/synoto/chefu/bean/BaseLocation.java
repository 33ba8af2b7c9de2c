/*
 * Holds one location: an address, latitude, longitude, city and city code, each read and written
 * through a plain getter and setter.
 */
package com.synoto.chefu.bean;

/**
 * 定位结果。city 和 cityCode 以 "" 开始，调用方用 "".equals(...) 判断是否已定位。
 */
public class BaseLocation {

    private String addr;
    /**
     * Doubles default to 0.0, so a location whose coordinates were never set reads as latitude 0,
     * longitude 0.
     */
    private double latitude;
    private double longitude;
    /**
     * Unlike addr, which reads null until it is set, these two read null only if a caller passes
     * null to the setter.
     */
    private String city = "";
    private String cityCode = "";

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }
}
