/*
 * Holds one code-list entry: a display name, a code value and a sort number. The sort number has a
 * setter but no getter.
 */
package com.synoto.chefu.bean;

/**
 * 类型代码表中的一项（门店标签、文章类型），作为 Tab 的标签。
 */
public class TabTypeInfo {

    /**
     * These field names start with capitals, unlike the other beans, and the accessors keep that
     * spelling.
     */
    private String CodeName;
    private String CodeValue;
    private long OrderNum;

    public String getCodeName() {
        return CodeName;
    }

    public void setCodeName(String CodeName) {
        this.CodeName = CodeName;
    }

    public String getCodeValue() {
        return CodeValue;
    }

    public void setCodeValue(String CodeValue) {
        this.CodeValue = CodeValue;
    }

    public void setOrderNum(long OrderNum) {
        this.OrderNum = OrderNum;
    }
}
