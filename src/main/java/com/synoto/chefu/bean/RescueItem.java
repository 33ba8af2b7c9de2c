/*
 * Holds a rescue store's image URL and phone, read through getters only.
 */
package com.synoto.chefu.bean;

/**
 * 救援门店条目。
 */
public class RescueItem {

    private String imgurl;
    private String tel;

    public String getImgurl() {
        return imgurl;
    }

    public String getTel() {
        return tel;
    }
}
