package com.synoto.chefu.http;

import com.dortafen.util.net.NetUtil.HttpCallback;
import com.dortafen.util.net.model.HttpRequestModel.HttpType;
import com.dortafen.util.net.typer.tag.NoSignParam;
import com.dortafen.util.net.typer.tag.Request;
import com.dortafen.util.net.typer.tag.Result;

/**
 * 微信api
 *
 */
public interface WXApi {
    /**
     * 获取access-token
     *
     * @param appid
     * @param secret
     * @param code
     * @param grant_type
     * @param httpCallback
     */
    @Request(url = "https://api.weixin.qq.com/sns/oauth2/access_token", value = HttpType.HTTP_GET)
    void getAccessToken(@NoSignParam("appid") String appid, @NoSignParam("secret") String secret, @NoSignParam("code") String code, @NoSignParam("grant_type") String grant_type, @Result HttpCallback httpCallback);

    /**
     * 获取用户信息
     *
     * @param access_token
     * @param openid
     * @param httpCallback
     */
    @Request(url = "https://api.weixin.qq.com/sns/userinfo", value = HttpType.HTTP_GET)
    void getUserInfo(@NoSignParam("access_token") String access_token, @NoSignParam("openid") String openid, @Result HttpCallback httpCallback);

}
