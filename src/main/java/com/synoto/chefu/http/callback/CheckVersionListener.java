/*
 * HTTP callback that only writes the response body to the Android log at error level. The status
 * code is ignored and nothing else happens.
 */
package com.synoto.chefu.http.callback;

import android.util.Log;

import com.dortafen.util.net.NetUtil;

public class CheckVersionListener implements NetUtil.HttpCallback {
    @Override
    public void onHttpResult(int code, String result) {
        Log.e("csl_test","http结果:"+result);
    }
}
