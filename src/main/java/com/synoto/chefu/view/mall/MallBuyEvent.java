/*
 * Carries a purchase selection as two maps keyed by TrolleyGoodsInfo: one maps each item to a
 * quantity, the other to an attribute string. Lookups depend on how TrolleyGoodsInfo defines
 * equality and hashing.
 */
package com.synoto.chefu.view.mall;

import com.synoto.chefu.bean.TrolleyGoodsInfo;

import java.util.Map;

public class MallBuyEvent {
    private Map<TrolleyGoodsInfo, Integer> buyItem;
    private Map<TrolleyGoodsInfo, String> goodsAttr;

    public Map<TrolleyGoodsInfo, String> getGoodsAttr() {
        return goodsAttr;
    }

    public void setGoodsAttr(Map<TrolleyGoodsInfo, String> goodsAttr) {
        this.goodsAttr = goodsAttr;
    }

    public Map<TrolleyGoodsInfo, Integer> getBuyItem() {
        return buyItem;
    }

    public void setBuyItem(Map<TrolleyGoodsInfo, Integer> buyItem) {
        this.buyItem = buyItem;
    }

    @Override
    public String toString() {
        return "MallBuyEvent{" +
                "buyItem=" + buyItem +
                ", goodsAttr=" + goodsAttr +
                '}';
    }
}
