/*
 * Describes one coin-mall item: id, name, image, amount, count, remark and a list of adimgs. Only
 * amount has a setter, so it is the one field callers can change in place.
 */
package com.synoto.chefu.bean;

import java.util.List;

/**
 * 积分商城商品，也是本地购物车保存的条目。
 */
public class CoinItemInfo {

    private long id;
    private String name;
    private String imgurl;
    private double amount;
    private long count;
    private String remark;
    private List<String> adimgs;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImgurl() {
        return imgurl;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public long getCount() {
        return count;
    }

    public String getRemark() {
        return remark;
    }

    public List<String> getAdimgs() {
        return adimgs;
    }
}
