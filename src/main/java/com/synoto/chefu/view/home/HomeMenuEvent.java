/*
 * Carries a menu code from HomeMenuFragment's buttons to EventBus subscribers; both codes default
 * to 0, and the menu never sets eventtype.
 */
package com.synoto.chefu.view.home;

/**
 * 菜单栏事件
 */
public class HomeMenuEvent
{
    int eventCode =0;
    int eventtype =0;

    public int getEventCode()
    {
        return eventCode;
    }

    public void setEventCode(int eventCode)
    {
        this.eventCode = eventCode;
    }

    public int getEventtype()
    {
        return eventtype;
    }

    public void setEventtype(int eventtype)
    {
        this.eventtype = eventtype;
    }
}
