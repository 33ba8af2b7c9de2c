/*
 * Holds the logged-in user's profile: token, nickname, avatar, birthday, sex, phone, integral
 * points, balance, ratiocny, invite count and points, and shopcartcount. Only token and nickname
 * have setters, so those are the two fields callers can change in place.
 */
package com.synoto.chefu.bean;

/**
 * 登录用户信息。userinfo 接口返回的 JSON 按字段名解析，token 随后的每个请求都会带上。
 */
public class UserInfo {

    private String token;
    private String nickname;
    private String headimg;
    private String birthday;
    private int sex;
    private String mobilephone;
    /**
     * Numeric fields default to 0, so a user whose numbers were never filled shows zero points and
     * a zero balance.
     */
    private long integral;
    private double balance;
    private int ratiocny;
    private int invitecount;
    private double inviteintegral;
    private int shopcartcount;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadimg() {
        return headimg;
    }

    public String getBirthday() {
        return birthday;
    }

    public int getSex() {
        return sex;
    }

    public String getMobilephone() {
        return mobilephone;
    }

    public long getIntegral() {
        return integral;
    }

    public double getBalance() {
        return balance;
    }

    public int getRatiocny() {
        return ratiocny;
    }

    public int getInvitecount() {
        return invitecount;
    }

    public double getInviteintegral() {
        return inviteintegral;
    }

    public int getShopcartcount() {
        return shopcartcount;
    }
}
