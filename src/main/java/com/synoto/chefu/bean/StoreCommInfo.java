/*
 * Holds one review: reviewer name and avatar, time, text, grade, reply text and time, and image
 * URLs, all read-only through getters.
 */
package com.synoto.chefu.bean;

import java.util.List;

/**
 * 门店或商品的一条评价，可带商家回复和图片。
 */
public class StoreCommInfo {

    private String username;
    private String headimg;
    private String time;
    private String content;
    /**
     * A double, so a grade such as 4.5 keeps its fraction.
     */
    private double grade;
    private String replycontent;
    private String replytime;
    private List<String> imgs;

    public String getUsername() {
        return username;
    }

    public String getHeadimg() {
        return headimg;
    }

    public String getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }

    public double getGrade() {
        return grade;
    }

    public String getReplycontent() {
        return replycontent;
    }

    public String getReplytime() {
        return replytime;
    }

    public List<String> getImgs() {
        return imgs;
    }
}
