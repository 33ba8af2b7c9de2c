/*
 * A plain holder for one purchase: selected goods mapped to a quantity, goods mapped to an
 * attribute string, and optional car and address info that starts as null. Each setter stores the
 * given map or object by reference, and each getter returns it unchanged.
 */
package com.synoto.chefu.view.store;

import com.synoto.chefu.bean.CarAddrInfo;
import com.synoto.chefu.bean.CarStoreServerItem;

import java.util.Map;

public class StoreBuyEvent {
    private Map<CarStoreServerItem.Goods,Integer> buyItem;
    private CarAddrInfo carinfo=null;
    private  Map<CarStoreServerItem.Goods,String>  goodsAttr;

    public Map<CarStoreServerItem.Goods, String> getGoodsAttr() {
        return goodsAttr;
    }

    public void setGoodsAttr(Map<CarStoreServerItem.Goods, String> goodsAttr) {
        this.goodsAttr = goodsAttr;
    }

    public CarAddrInfo getCarinfo() {
        return carinfo;
    }

    public void setCarinfo(CarAddrInfo carinfo) {
        this.carinfo = carinfo;
    }

    public Map<CarStoreServerItem.Goods, Integer> getBuyItem() {
        return buyItem;
    }

    public void setBuyItem(Map<CarStoreServerItem.Goods, Integer> buyItem) {
        this.buyItem = buyItem;
    }
}
