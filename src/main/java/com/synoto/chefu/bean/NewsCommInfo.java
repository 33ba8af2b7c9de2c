/*
 * Holds one comment record together with details of the user tied to it. It is a mutable bean with
 * twenty private fields, and its getters and setters store values unchanged. toString prints all
 * twenty fields in declaration order for logging.
 */
package com.synoto.chefu.bean;

/**
 * <p>描述：APP资讯评论接口bean</p>
 */

public class NewsCommInfo {

    /**
     * All long fields start at 0 and string fields at null until their setters run.
     */
    private long ID;
    private long AID;
    private long PID;
    private String RContent;
    private String CContent;
    private long praise;
    /**
     * nickname and NickName, like headimg and HeadImg, are separate fields because Java names are
     * case-sensitive; setting one leaves the other untouched, so readers must pick the getter that
     * matches the field they mean.
     */
    private String nickname;
    private String headimg;
    private long CNum;
    private String RTime;
    private long UserID;
    private String UserName;
    private String NickName;
    private String MobilePhone;
    private String Email;
    private String HeadImg;
    private long Integral;
    /**
     * Integral and Balance are longs with no lower or upper check, so the setters accept negative
     * values as given.
     */
    private long Balance;
    private String Token;
    private String OpenID;

    public long getID() {
        return ID;
    }

    public void setID(long ID) {
        this.ID = ID;
    }

    public long getAID() {
        return AID;
    }

    public void setAID(long AID) {
        this.AID = AID;
    }

    public long getPID() {
        return PID;
    }

    public void setPID(long PID) {
        this.PID = PID;
    }

    public String getRContent() {
        return RContent;
    }

    public void setRContent(String RContent) {
        this.RContent = RContent;
    }

    public String getCContent() {
        return CContent;
    }

    public void setCContent(String CContent) {
        this.CContent = CContent;
    }

    public long getPraise() {
        return praise;
    }

    public void setPraise(long praise) {
        this.praise = praise;
    }

    /**
     * getNickname returns the lower-case field and getNickName the capitalized one; the two
     * getters differ only in the letter N.
     */
    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadimg() {
        return headimg;
    }

    public void setHeadimg(String headimg) {
        this.headimg = headimg;
    }

    public long getCNum() {
        return CNum;
    }

    public void setCNum(long CNum) {
        this.CNum = CNum;
    }

    public String getRTime() {
        return RTime;
    }

    public void setRTime(String RTime) {
        this.RTime = RTime;
    }

    public long getUserID() {
        return UserID;
    }

    /**
     * Each capitalized field's setter takes a lower-camel parameter, so the assignment needs no
     * this prefix.
     */
    public void setUserID(long userID) {
        UserID = userID;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String nickName) {
        NickName = nickName;
    }

    public String getMobilePhone() {
        return MobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        MobilePhone = mobilePhone;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    /**
     * getHeadImg reads HeadImg, not headimg; see the paired fields above.
     */
    public String getHeadImg() {
        return HeadImg;
    }

    public void setHeadImg(String headImg) {
        HeadImg = headImg;
    }

    public long getIntegral() {
        return Integral;
    }

    public void setIntegral(long integral) {
        Integral = integral;
    }

    public long getBalance() {
        return Balance;
    }

    public void setBalance(long balance) {
        Balance = balance;
    }

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        Token = token;
    }

    public String getOpenID() {
        return OpenID;
    }

    public void setOpenID(String openID) {
        OpenID = openID;
    }

    @Override
    public String toString() {
        // String fields print inside quotes, and null ones as 'null', while long fields print
        // bare; an unset long field shows as 0.
        return "NewsCommInfo{" +
                "ID=" + ID +
                ", AID=" + AID +
                ", PID=" + PID +
                ", RContent='" + RContent + '\'' +
                ", CContent='" + CContent + '\'' +
                ", praise=" + praise +
                ", nickname='" + nickname + '\'' +
                ", headimg='" + headimg + '\'' +
                ", CNum=" + CNum +
                ", RTime='" + RTime + '\'' +
                ", UserID=" + UserID +
                ", UserName='" + UserName + '\'' +
                ", NickName='" + NickName + '\'' +
                ", MobilePhone='" + MobilePhone + '\'' +
                ", Email='" + Email + '\'' +
                ", HeadImg='" + HeadImg + '\'' +
                ", Integral=" + Integral +
                ", Balance=" + Balance +
                ", Token='" + Token + '\'' +
                ", OpenID='" + OpenID + '\'' +
                '}';
    }
}
