/*
 * Posts the same logging Runnable to the main thread in two ways: runOnUiThread, which runs it at
 * once when already on the UI thread, or queueing it on a main-looper Handler.
 */
package com.synoto.chefu;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class TestContext {

    public void runonUI(Activity activity){
        activity.runOnUiThread(data);
    }

    public void handle(Activity activity){
        Handler handler=new Handler(Looper.getMainLooper());
        handler.post(data);
    }

    Runnable data=new Runnable() {
        @Override
        public void run() {
            Log.e("csl","test");
        }
    };
}
