/*
 * Holds a login request: eventType, one of LOGIN_QQ, LOGIN_WX or LOGIN_PHONE, plus phone and pwd.
 */
package com.synoto.chefu.view.login;

public class LoginEvent {
    public static final int LOGIN_QQ=0;
    public static final int LOGIN_WX=1;
    public static final int LOGIN_PHONE=2;

    public int eventType;
    public String phone;
    public String pwd;
}
