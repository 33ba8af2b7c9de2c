/*
 * An immutable event value: the code is fixed at construction and only read afterwards.
 */
package com.synoto.chefu.view.news;

/**
 * 资讯页面事件：code 1 打开评论页，code 2 关闭评论页。
 */
public class NewsNotify {

    private int code;

    public NewsNotify(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
