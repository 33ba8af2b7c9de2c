/*
 * Describes a mall product: its own id and its store's id, name, image, amount, courier fee,
 * remark, adimgs, and AttrsBean variants, each with its own id, name, image and amount. Every
 * field is read through a getter only.
 */
package com.synoto.chefu.bean;

import java.util.List;

/**
 * 商城商品。attrs 是可选的规格，每个规格有自己的价格和图片。
 */
public class MallGoodsInfo {

    private long id;
    private long storesid;
    private String name;
    private String imgurl;
    private double amount;
    private double courierfees;
    private String remark;
    private List<String> adimgs;
    /**
     * Null until filled, like the other lists here, so check for null and for an empty list before
     * indexing.
     */
    private List<AttrsBean> attrs;

    public long getId() {
        return id;
    }

    public long getStoresid() {
        return storesid;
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

    public double getCourierfees() {
        return courierfees;
    }

    public String getRemark() {
        return remark;
    }

    public List<String> getAdimgs() {
        return adimgs;
    }

    public List<AttrsBean> getAttrs() {
        return attrs;
    }

    /**
     * 商品规格
     */
    public static class AttrsBean {

        private long id;
        private String name;
        private String imgurl;
        private double amount;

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
    }
}
