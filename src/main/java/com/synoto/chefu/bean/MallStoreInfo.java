/*
 * Describes a store as a mutable bean, with a nested GoodsBean type for each of its goods. Both
 * classes are plain field holders whose getters and setters store and return values unchanged. The
 * store holds a list of image strings, and each good holds its own separate image list. The outer
 * toString prints every field, and the goods list inside it prints each GoodsBean as default
 * Object text, because GoodsBean has no toString of its own.
 */
package com.synoto.chefu.bean;

import java.util.List;

/**
 * <p>描述：商城小店</p>
 */

public class MallStoreInfo {

    /**
     * Int and long fields start at 0 and object fields at null until set, so a store built with
     * the no-argument constructor has iscollect, id and ordercount all 0 and name, goods and
     * adimgs all null.
     */
    private int iscollect;
    private long id;
    private String name;
    private String tagids;
    private String tagnames;
    private String address;
    private long ordercount;
    /**
     * grade, lat and lng are doubles, so values from arithmetic carry binary rounding; for example
     * 0.1 + 0.2 gives 0.30000000000000004 rather than 0.3.
     */
    private double grade;
    private double lat;
    private double lng;
    private String logo;
    private String provinces;
    private String citys;
    private String county;
    private String tel;
    private int ischoiceness;
    private long storesattr;
    private String businesshours;
    private String license;
    private String servicetel;
    private int storestype;
    private int addtype;
    /**
     * goods is null until setGoods is called; callers that iterate it must check for null first.
     */
    private List<GoodsBean> goods;
    private List<String> adimgs;

    public int getIscollect() {
        return iscollect;
    }

    public void setIscollect(int iscollect) {
        this.iscollect = iscollect;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTagids() {
        return tagids;
    }

    public void setTagids(String tagids) {
        this.tagids = tagids;
    }

    public String getTagnames() {
        return tagnames;
    }

    public void setTagnames(String tagnames) {
        this.tagnames = tagnames;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getOrdercount() {
        return ordercount;
    }

    public void setOrdercount(long ordercount) {
        this.ordercount = ordercount;
    }

    public double getGrade() {
        return grade;
    }

    public void setGrade(double grade) {
        this.grade = grade;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getProvinces() {
        return provinces;
    }

    public void setProvinces(String provinces) {
        this.provinces = provinces;
    }

    public String getCitys() {
        return citys;
    }

    public void setCitys(String citys) {
        this.citys = citys;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public int getIschoiceness() {
        return ischoiceness;
    }

    public void setIschoiceness(int ischoiceness) {
        this.ischoiceness = ischoiceness;
    }

    public long getStoresattr() {
        return storesattr;
    }

    public void setStoresattr(long storesattr) {
        this.storesattr = storesattr;
    }

    public String getBusinesshours() {
        return businesshours;
    }

    public void setBusinesshours(String businesshours) {
        this.businesshours = businesshours;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public String getServicetel() {
        return servicetel;
    }

    public void setServicetel(String servicetel) {
        this.servicetel = servicetel;
    }

    public int getStorestype() {
        return storestype;
    }

    public void setStorestype(int storestype) {
        this.storestype = storestype;
    }

    public int getAddtype() {
        return addtype;
    }

    public void setAddtype(int addtype) {
        this.addtype = addtype;
    }

    /**
     * Returns the stored list itself, so adding or removing goods through the result changes this
     * store's list.
     */
    public List<GoodsBean> getGoods() {
        return goods;
    }

    /**
     * Keeps the caller's list by reference rather than copying it; later changes the caller makes
     * to that list show up here.
     */
    public void setGoods(List<GoodsBean> goods) {
        this.goods = goods;
    }

    public List<String> getAdimgs() {
        return adimgs;
    }

    public void setAdimgs(List<String> adimgs) {
        this.adimgs = adimgs;
    }

    @Override
    public String toString() {
        // Lists print through their own toString, so goods appears in brackets with one entry per
        // GoodsBean, each shown as class name and hash because GoodsBean does not override
        // toString; a null list prints as null.
        return "MallStoreInfo{" +
                "iscollect=" + iscollect +
                ", id=" + id +
                ", name='" + name + '\'' +
                ", tagids='" + tagids + '\'' +
                ", tagnames='" + tagnames + '\'' +
                ", address='" + address + '\'' +
                ", ordercount=" + ordercount +
                ", grade=" + grade +
                ", lat=" + lat +
                ", lng=" + lng +
                ", logo='" + logo + '\'' +
                ", provinces='" + provinces + '\'' +
                ", citys='" + citys + '\'' +
                ", county='" + county + '\'' +
                ", tel='" + tel + '\'' +
                ", ischoiceness=" + ischoiceness +
                ", storesattr=" + storesattr +
                ", businesshours='" + businesshours + '\'' +
                ", license='" + license + '\'' +
                ", servicetel='" + servicetel + '\'' +
                ", storestype=" + storestype +
                ", addtype=" + addtype +
                ", goods=" + goods +
                ", adimgs=" + adimgs +
                '}';
    }

    /**
     * Holds one good; it is static, so instances exist without an enclosing MallStoreInfo and keep
     * no reference to one.
     */
    public static class GoodsBean {

        private long id;
        private String name;
        private String imgurl;
        private String remark;
        /**
         * amount and price are separate doubles with no check tying one to the other; setting one
         * leaves the other as it was.
         */
        private double amount;
        private double price;
        private long hascount;
        /**
         * istop, like the other int fields, is 0 until set, and the setter enforces no range.
         */
        private int istop;
        private long orderby;
        private double courierfees;
        /**
         * This good's image list is separate from the store's adimgs field, though both are
         * List<String>.
         */
        private List<String> adimgs;
        /** 产品类型 */
        private int type;

        /**
         * Returns storesid, a field declared further down; field order within a Java class does
         * not affect access, so the getter works wherever the field sits.
         */
        public long getStoresid() {
            return storesid;
        }

        public void setStoresid(long storesid) {
            this.storesid = storesid;
        }

        /** 所属门店ID */
        private long  storesid;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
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

        public void setImgurl(String imgurl) {
            this.imgurl = imgurl;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public double getAmount() {
            return amount;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public long getHascount() {
            return hascount;
        }

        public void setHascount(long hascount) {
            this.hascount = hascount;
        }

        public int getIstop() {
            return istop;
        }

        public void setIstop(int istop) {
            this.istop = istop;
        }

        public long getOrderby() {
            return orderby;
        }

        public void setOrderby(long orderby) {
            this.orderby = orderby;
        }

        public double getCourierfees() {
            return courierfees;
        }

        public void setCourierfees(double courierfees) {
            this.courierfees = courierfees;
        }

        /**
         * As with the outer list accessors, the list is shared by reference in both directions.
         */
        public List<String> getAdimgs() {
            return adimgs;
        }

        public void setAdimgs(List<String> adimgs) {
            this.adimgs = adimgs;
        }
    }
}
