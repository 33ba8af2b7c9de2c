package com.synoto.chefu.bean;

/**
 * 订单列表信息
 */
public class OrderListInfo {
}
