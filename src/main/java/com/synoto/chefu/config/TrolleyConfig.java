/*
 * Keeps a cart of CoinItemInfo entries in a private SharedPreferences file. The list itself is
 * stored as one JSON string under trolleys, while each entry's quantity is kept apart as an int
 * under goodscount_ followed by its id. Each change reads the whole list with getTrolleys, edits
 * that copy and writes it back with resetTrolleys. addGoods and subGoodsCount adjust the per-id
 * count, and removeGoods drops both the list entry and its count key.
 */
package com.synoto.chefu.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.synoto.chefu.bean.CoinItemInfo;

import java.util.List;

/**
 * 购物车参数配置
 */
public class TrolleyConfig {

    public static final String SettingFile = "CheFuTrolley";

    private static TrolleyConfig mInstance = null;
    private static TrolleyConfig INSTANCE = null;

    protected SharedPreferences mSettings;
    protected SharedPreferences.Editor mEditor;

    private TrolleyConfig(Context context) {
        mSettings = context.getSharedPreferences(SettingFile, Context.MODE_PRIVATE);
        mEditor = mSettings.edit();
    }

    public static TrolleyConfig getTrolley(Context context) {
        if (INSTANCE == null) {
            synchronized (TrolleyConfig.class) {
                INSTANCE = new TrolleyConfig(context);
            }
        }
        return INSTANCE;
    }

    /**
     * 向购物车添加一个物品，已存在时数量加一
     */
    public void addGoods(CoinItemInfo goods) {
        // If an entry with the same id exists, only its stored count rises, e.g. from the default
        // 1 to 2, and the list is left unchanged.
        List<CoinItemInfo> datas = getTrolleys();
        for (CoinItemInfo i : datas) {
            if (i.getId() == goods.getId()) {
                addGoodsCount(goods);
                return;
            }
        }
        // A new entry is appended without writing a count key, so getGoodsCount reports 1 for it.
        datas.add(goods);
        resetTrolleys(datas);
    }

    /**
     * 从购物车移除与该物品id相同的第一个物品
     */
    public void removeGoods(CoinItemInfo goods) {
        List<CoinItemInfo> trolleys = getTrolleys();
        for (int i = 0; i < trolleys.size(); i++) {
            if (trolleys.get(i).getId() == goods.getId()) {
                trolleys.remove(i);
                // The count key is removed through the shared editor and gets committed by
                // resetTrolleys on the next line, which calls commit on that same editor.
                mEditor.remove("goodscount_" + goods.getId());
                resetTrolleys(trolleys);
                break;
            }
        }
    }

    /**
     * 更新购物车内所有的数量的集合
     */
    public void updateTrolleys(List<CoinItemInfo> goods) {
        // Only amount is copied, from each incoming item onto every stored entry with the same id;
        // incoming ids not in the cart are ignored and nothing is added or removed.
        List<CoinItemInfo> old = getTrolleys();
        for (CoinItemInfo i : goods) {
            for (CoinItemInfo m : old) {
                if (i.getId() == m.getId()) {
                    m.setAmount(i.getAmount());
                }
            }
        }
        resetTrolleys(old);
    }

    /**
     * 获取购物车信息集合
     */
    public List<CoinItemInfo> getTrolleys() {
        synchronized (SettingFile) {
            // Each call parses a fresh list from JSON, defaulting to an empty one, so edits to the
            // returned list have no effect until it is passed to resetTrolleys.
            String trolleys = mSettings.getString("trolleys", "[]");
            Gson gson = new Gson();
            return gson.fromJson(trolleys, new TypeToken<List<CoinItemInfo>>() {
            }.getType());
        }
    }

    /**
     * 设置购物车集合
     */
    public void resetTrolleys(List<CoinItemInfo> data) {
        String trolley = new Gson().toJson(data);
        synchronized (SettingFile) {
            mEditor.putString("trolleys", trolley);
            mEditor.commit();
        }
    }

    /**
     * 获取购物车中某一个物品的数量，默认为1
     */
    public int getGoodsCount(long id) {
        synchronized (SettingFile) {
            // Returns 1 when no count was saved, which is how a newly added item starts.
            return mSettings.getInt("goodscount_" + id, 1);
        }
    }

    /**
     * 设置购物车中某一个物品的数量
     */
    public void setGoodsCount(long id, int count) {
        synchronized (SettingFile) {
            mEditor.putInt("goodscount_" + id, count);
            mEditor.commit();
        }
    }

    /**
     * 购物车某一个物品的数量加一
     */
    public void addGoodsCount(CoinItemInfo goods) {
        setGoodsCount(goods.getId(), getGoodsCount(goods.getId()) + 1);
    }

    /**
     * 减去购物车中某一个物品的数量，返回true表明物品被移除了购物车，否则返回false
     */
    public boolean subGoodsCount(CoinItemInfo goods) {
        int goodsCount = getGoodsCount(goods.getId());
        // At count 1 the item leaves the cart instead of dropping to 0; e.g. 3 becomes 2, but 1
        // removes the entry and its count key.
        if (goodsCount == 1) {
            removeGoods(goods);
            return true;
        }
        setGoodsCount(goods.getId(), goodsCount - 1);
        return false;
    }
}
