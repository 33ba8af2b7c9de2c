/*
 * Describes one service a store offers: its name, tags, attribute names and a list of Goods. Only
 * Goods.name has a setter; every other field is read-only through this class.
 */
package com.synoto.chefu.bean;

import java.util.List;

/**
 * 门店的一个服务项目及其下可购买的商品。attrs 是可切换的规格名称。
 */
public class CarStoreServerItem {

    private String name;
    private String tags;
    private List<String> attrs;
    private List<Goods> goods;

    public String getName() {
        return name;
    }

    public String getTags() {
        return tags;
    }

    public List<String> getAttrs() {
        return attrs;
    }

    public List<Goods> getGoods() {
        return goods;
    }

    /**
     * 服务项目下的商品，也用于轮胎、机油的品牌、型号和规格。
     */
    public static class Goods {

        private long id;
        private String name;
        private String imgurl;
        private String remark;
        private String tags;
        private double price;
        /**
         * price and oprice are separate doubles, so sums built from them carry floating-point
         * rounding.
         */
        private double oprice;

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getImgurl() {
            return imgurl;
        }

        public String getRemark() {
            return remark;
        }

        public String getTags() {
            return tags;
        }

        public double getPrice() {
            return price;
        }

        public double getOprice() {
            return oprice;
        }

        /**
         * The choice dialog shows each row by its toString.
         */
        @Override
        public String toString() {
            // Returns the name as it is, so a Goods with no name gives null. setName is the only
            // way this class offers to change what a list shows.
            return name;
        }
    }
}
