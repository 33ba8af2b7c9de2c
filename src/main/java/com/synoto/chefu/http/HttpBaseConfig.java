package com.synoto.chefu.http;

/**
 * 配置
 *
 */
public class HttpBaseConfig {

    // The system property chefu.domain points the app at another backend.
    public static final String DOMAIN = System.getProperty("chefu.domain", "http://api.carservice.example");
    public static final String[] keys={"SIGN_KEY_PLACEHOLDER_0"
            ,"SIGN_KEY_PLACEHOLDER_1"
            ,"SIGN_KEY_PLACEHOLDER_2"
            ,"SIGN_KEY_PLACEHOLDER_3"};
}
