/*
 * Holds one shared TypeUtil whose bind call wraps an annotated interface in a proxy built by
 * TyperProxy, which getApi then hands out to callers.
 */
package com.dortafen.util.net.typer;

import com.dortafen.util.net.typer.callback.ParamHandlerCallback;

/**
 * 网络请求工具类
 */

public class TypeUtil<T> {
    public static ParamHandlerCallback translatorCallback = null;
    private static TypeUtil INSTANCE = null;
    private T customAPI = null;

    private TypeUtil() {
    }

    public static TypeUtil getTypeUtil() {
        if (INSTANCE == null) {
            synchronized (TypeUtil.class) {
                INSTANCE = new TypeUtil();
            }
        }
        return INSTANCE;
    }

    /**
     * 绑定接口api
     *
     * @param api
     */
    public void bind(Class<T> api, ParamHandlerCallback translator) {
        // Each call replaces the stored proxy, and getApi returns null until bind has run.
        customAPI = new TyperProxy<T>(translator).bind(api);
    }

    /**
     * 获得api
     *
     * @return
     */
    public T getApi() {
        return customAPI;
    }


}
