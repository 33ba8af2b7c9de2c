/*
 * Holds an update notice: version text, remark, download url and an int uptype, all read through
 * getters only.
 */
package com.synoto.chefu.bean;

/**
 * 版本更新信息。uptype 为 1 时是强制更新。
 */
public class UpdateInfo {

    private String version;
    private String remark;
    private String url;
    private int uptype;

    public String getVersion() {
        return version;
    }

    public String getRemark() {
        return remark;
    }

    public String getUrl() {
        return url;
    }

    public int getUptype() {
        return uptype;
    }
}
