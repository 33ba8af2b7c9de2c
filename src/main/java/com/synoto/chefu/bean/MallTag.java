package com.synoto.chefu.bean;

/**
 * 商城门店标签，作为 Tab 的标签。 The same code-list entry as TabTypeInfo.
 */
public class MallTag extends TabTypeInfo {
}
