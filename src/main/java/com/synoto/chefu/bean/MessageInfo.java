/*
 * Carries one message as a mutable bean of seven fields with plain getters and setters. It has no
 * toString override, so printing it gives the default class name and hash.
 */
package com.synoto.chefu.bean;

/**
 * <p>描述：消息</p>
 */

public class MessageInfo {

    private long ID;
    private String Title;
    private String Msg;
    private int MsgType;
    /**
     * Parm is typed Object, so callers must cast it to whatever type was stored.
     */
    private Object Parm;
    private String MsgTime;
    private long UserID;

    public long getUserID() {
        return UserID;
    }

    /**
     * The parameter differs from the field only in case, so the bare assignment reaches the field
     * without this.
     */
    public void setUserID(long userID) {
        UserID = userID;
    }

    public long getID() {
        return ID;
    }

    public void setID(long ID) {
        this.ID = ID;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String Msg) {
        this.Msg = Msg;
    }

    public int getMsgType() {
        return MsgType;
    }

    public void setMsgType(int MsgType) {
        this.MsgType = MsgType;
    }

    public Object getParm() {
        return Parm;
    }

    public void setParm(Object Parm) {
        this.Parm = Parm;
    }

    public String getMsgTime() {
        return MsgTime;
    }

    public void setMsgTime(String MsgTime) {
        this.MsgTime = MsgTime;
    }
}
