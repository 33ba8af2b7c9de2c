/*
 * Groups cart goods under one store. The store's id, name and icon have setters, and getGoods
 * creates the goods list on demand.
 */
package com.synoto.chefu.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车中按门店分组的一组商品。由界面自己组装，不来自接口。
 */
public class TrolleyStoreInfo {

    private long id;
    private String name;
    private String icon;
    private List<TrolleyGoodsInfo> goods;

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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Created on first use, so callers can add goods to a new store right away.
     */
    public List<TrolleyGoodsInfo> getGoods() {
        // After the first call the same list comes back each time, so goods added through it stay
        // in this object.
        if (goods == null) {
            goods = new ArrayList<>();
        }
        return goods;
    }
}
