/*
 * Holds one invited friend's name, mobile number and integral points, each read through a getter
 * only.
 */
package com.synoto.chefu.bean;

/**
 * 邀请的好友及其带来的积分。
 */
public class ShareInfo {

    private String username;
    private String mobile;
    private long integral;

    public String getUsername() {
        return username;
    }

    public String getMobile() {
        return mobile;
    }

    public long getIntegral() {
        return integral;
    }
}
