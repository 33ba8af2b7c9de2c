/*
 * Holds one advert record as a mutable bean. It has eleven private fields, and each has a getter
 * and a setter that store and return the value unchanged, with no checks. A toString builds a text
 * form for logging.
 */
package com.synoto.chefu.bean;

/**
 * <p>描述：广告好介绍</p>
 */

public class AdvertInfo {

    private int ID;
    private String Title;
    /**
     * AdType, Status, IsLinkOut and Sort are ints that start at 0 until set, so a 0 cannot tell an
     * unset value from a real zero.
     */
    private int AdType;
    private int Status;
    private int IsLinkOut;
    private String LinkUrl;
    private int Sort;
    /**
     * Remark is typed Object, so any value may be stored; toString prints it through its own
     * toString, and a null prints as the text null.
     */
    private Object Remark;
    private String UploadImg;
    private String ClickType;
    private String ClickParm;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public int getAdType() {
        return AdType;
    }

    public void setAdType(int AdType) {
        this.AdType = AdType;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int Status) {
        this.Status = Status;
    }

    public int getIsLinkOut() {
        return IsLinkOut;
    }

    public void setIsLinkOut(int IsLinkOut) {
        this.IsLinkOut = IsLinkOut;
    }

    public String getLinkUrl() {
        return LinkUrl;
    }

    public void setLinkUrl(String LinkUrl) {
        this.LinkUrl = LinkUrl;
    }

    public int getSort() {
        return Sort;
    }

    public void setSort(int Sort) {
        this.Sort = Sort;
    }

    public Object getRemark() {
        return Remark;
    }

    public void setRemark(Object Remark) {
        this.Remark = Remark;
    }

    public String getUploadImg() {
        return UploadImg;
    }

    public void setUploadImg(String UploadImg) {
        this.UploadImg = UploadImg;
    }

    public String getClickType() {
        return ClickType;
    }

    public void setClickType(String ClickType) {
        this.ClickType = ClickType;
    }

    public String getClickParm() {
        return ClickParm;
    }

    public void setClickParm(String ClickParm) {
        this.ClickParm = ClickParm;
    }

    @Override
    public String toString() {
        // Concatenation turns null strings into the literal text null, so an unset Title shows as
        // Title='null'. The output is labelled AdvertHome, not AdvertInfo, which matters when
        // searching logs for these records.
        return "AdvertHome{" +
                "ID=" + ID +
                ", Title='" + Title + '\'' +
                ", AdType=" + AdType +
                ", Status=" + Status +
                ", IsLinkOut=" + IsLinkOut +
                ", LinkUrl='" + LinkUrl + '\'' +
                ", Sort=" + Sort +
                ", Remark=" + Remark +
                ", UploadImg='" + UploadImg + '\'' +
                ", ClickType='" + ClickType + '\'' +
                ", ClickParm='" + ClickParm + '\'' +
                '}';
    }
}
