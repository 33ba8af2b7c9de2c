/*
 * A mutable pair of a switch code and a goods item, filled through setters after construction;
 * until set, the code is 0 and goods is null.
 */
package com.synoto.chefu.view.mall;

import com.synoto.chefu.bean.CoinItemInfo;

/**
 * 积分商城页面切换事件：type 1 显示 goods 的详情，type 0 回到首页。
 */
public class MallEvent {

    private int type;
    private CoinItemInfo goods;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public CoinItemInfo getGoods() {
        return goods;
    }

    public void setGoods(CoinItemInfo goods) {
        this.goods = goods;
    }
}
