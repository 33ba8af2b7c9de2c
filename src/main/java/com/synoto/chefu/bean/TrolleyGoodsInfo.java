/*
 * Holds one goods entry as a plain mutable bean: the store fields storesid, storesname and
 * storesimg, the item's own id, name and images, quantities, prices, courierfees and the adimgs
 * string list, each behind a getter and setter. Nothing is computed or checked here, so any
 * relation between price, amount, count and hascount is kept only by the code that fills the
 * object. It implements no interface, so unlike StoreListInfo it cannot be written to a Parcel
 * directly.
 */
package com.synoto.chefu.bean;

import java.util.List;

public class TrolleyGoodsInfo {

    private long storesid;
    private String storesname;
    private String storesimg;
    private long mid;
    /**
     * count and hascount are longs while istop and orderby are ints; the setters accept any value,
     * negatives included, so range checks belong to callers.
     */
    private long count;
    private String jointime;
    private long projectid;
    private long id;
    private String name;
    private String imgurl;
    private String remark;
    /**
     * amount, price and courierfees are doubles, so adding them carries binary rounding, e.g. 0.1
     * + 0.2 gives 0.30000000000000004, which matters when a total is shown.
     */
    private double amount;
    private double price;
    private long hascount;
    private int istop;
    private int orderby;
    private double courierfees;
    /**
     * adimgs stays null until setAdimgs is called, so callers must check it before iterating.
     */
    private List<String> adimgs;
    private String attr;
    private long attrid;

    public long getAttrid() {
        return attrid;
    }

    public void setAttrid(long attrid) {
        this.attrid = attrid;
    }

    public String getAttr() {
        return attr;
    }

    public void setAttr(String attr) {
        this.attr = attr;
    }

    public long getStoresid() {
        return storesid;
    }

    public void setStoresid(long storesid) {
        this.storesid = storesid;
    }

    public String getStoresname() {
        return storesname;
    }

    public void setStoresname(String storesname) {
        this.storesname = storesname;
    }

    public String getStoresimg() {
        return storesimg;
    }

    public void setStoresimg(String storesimg) {
        this.storesimg = storesimg;
    }

    public long getMid() {
        return mid;
    }

    public void setMid(long mid) {
        this.mid = mid;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public String getJointime() {
        return jointime;
    }

    public void setJointime(String jointime) {
        this.jointime = jointime;
    }

    public long getProjectid() {
        return projectid;
    }

    public void setProjectid(long projectid) {
        this.projectid = projectid;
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

    public int getOrderby() {
        return orderby;
    }

    public void setOrderby(int orderby) {
        this.orderby = orderby;
    }

    public double getCourierfees() {
        return courierfees;
    }

    public void setCourierfees(double courierfees) {
        this.courierfees = courierfees;
    }

    /**
     * Returns the stored list itself, so changes made through it change this object; setAdimgs
     * likewise keeps the caller's list rather than a copy.
     */
    public List<String> getAdimgs() {
        return adimgs;
    }

    public void setAdimgs(List<String> adimgs) {
        this.adimgs = adimgs;
    }

    @Override
    public String toString() {
        // Builds a debug string with quoted text fields and bare numbers; adimgs is printed
        // through List.toString, e.g. [a, b], or as null when unset.
        return "TrolleyGoodsInfo{" +
                "storesid=" + storesid +
                ", storesname='" + storesname + '\'' +
                ", storesimg='" + storesimg + '\'' +
                ", mid=" + mid +
                ", count=" + count +
                ", jointime='" + jointime + '\'' +
                ", projectid=" + projectid +
                ", id=" + id +
                ", name='" + name + '\'' +
                ", imgurl='" + imgurl + '\'' +
                ", remark='" + remark + '\'' +
                ", amount=" + amount +
                ", price=" + price +
                ", hascount=" + hascount +
                ", istop=" + istop +
                ", orderby=" + orderby +
                ", courierfees=" + courierfees +
                ", adimgs=" + adimgs +
                '}';
    }
}
