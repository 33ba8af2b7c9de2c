/*
 * Holds one sign-in's time text and the points it earned, read through getters only.
 */
package com.synoto.chefu.bean;

/**
 * 一条签到记录：签到时间和获得的积分。
 */
public class SignInfo {

    private String signtime;
    private long integral;

    public String getSigntime() {
        return signtime;
    }

    public long getIntegral() {
        return integral;
    }
}
