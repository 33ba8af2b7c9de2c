/*
 * Static entry point for networking. doRequest hands each request model to one shared NetTaskPool,
 * together with one shared StandardHttpFrame that does the HTTP work, and the result comes back
 * through HttpCallback. bindAPI builds an object for the given interface type through a new
 * TyperProxy that uses the supplied parameter handler.
 */
package com.dortafen.util.net;

import com.dortafen.util.net.frame.StandardHttpFrame;
import com.dortafen.util.net.model.HttpRequestModel;
import com.dortafen.util.net.pool.NetTaskPool;
import com.dortafen.util.net.typer.TyperProxy;
import com.dortafen.util.net.typer.callback.ParamHandlerCallback;

public class NetUtil {
    private static final NetFrameCallback frameCallback = new StandardHttpFrame();
    private static final TaskCallback taskCallback = new NetTaskPool();


    public static void doRequest(HttpRequestModel model, final HttpCallback callback){
        taskCallback.doTask(model, frameCallback, callback);
    }

    public static <T> T bindAPI(Class<T> apiClass, ParamHandlerCallback handlerCallback){
        TyperProxy<T> proxy = new TyperProxy<>(handlerCallback);
        return proxy.bind(apiClass);
    }

    public interface HttpCallback {
        /**
         * On success code is 200 and result is the body; on failure code comes from the failed
         * task and may be -1.
         */
        void onHttpResult(int code, String result);
    }

}
