package com.synoto.chefu.bean;

/**
 * 保存在购物车当中的单个物品的信息
 */
public class TrolleyItemInfo {
}
