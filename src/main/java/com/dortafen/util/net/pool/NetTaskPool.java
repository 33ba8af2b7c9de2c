/*
 * Wraps each request in its own NetTask and adapts the task's success and failure callbacks to the
 * caller's single NetUtil.HttpCallback. Success is reported as code 200 with the body, and failure
 * passes on the task's code with its empty message. Exceptions thrown by the caller's callback are
 * caught and printed, so they do not propagate out of the AsyncTask's main-thread callbacks.
 */
package com.dortafen.util.net.pool;

import android.os.AsyncTask;
import android.os.Build;

import com.dortafen.util.net.HttpResponseCallback;
import com.dortafen.util.net.NetFrameCallback;
import com.dortafen.util.net.NetUtil;
import com.dortafen.util.net.TaskCallback;
import com.dortafen.util.net.model.HttpRequestModel;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class NetTaskPool implements TaskCallback {
    private static Executor threadPool = Executors.newFixedThreadPool(5);

    @Override
    public void doTask(final HttpRequestModel model, final NetFrameCallback frame, final NetUtil.HttpCallback callback) {
        NetTask task = new NetTask(frame, model, new HttpResponseCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    if (callback != null) {
                        // The frame returns a body only for status 200, so the fixed 200 matches
                        // the real status.
                        callback.onHttpResult(200, result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int code, String errMsg) {
                try {
                    if (callback != null) {
                        callback.onHttpResult(code, errMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        try{
            // From API 11, plain execute() runs tasks one at a time, so the shared parallel
            // executor is requested explicitly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            }else{
                task.execute(new String[0]);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
