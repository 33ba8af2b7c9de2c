/*
 * Runs one request as an AsyncTask. doInBackground calls the transport's blocking doRequest off
 * the main thread, and onPostExecute reports the body or a failure to the HttpResponseCallback on
 * the main thread. A failure sets doneWithError and stores the HttpRequestException code in
 * requestCode, which stays -1 for other exceptions. A cancelled task reports code -1 through
 * onCancelled instead.
 */
package com.dortafen.util.net.pool;

import android.os.AsyncTask;

import com.dortafen.util.net.HttpRequestException;
import com.dortafen.util.net.HttpResponseCallback;
import com.dortafen.util.net.NetFrameCallback;
import com.dortafen.util.net.model.HttpRequestModel;

public class NetTask extends AsyncTask<String, String, String> {
    HttpRequestModel request = null;
    HttpResponseCallback responseCallback = null;
    NetFrameCallback frame = null;
    int requestCode = -1;
    boolean doneWithError = false;

    public NetTask(NetFrameCallback frame, HttpRequestModel request, HttpResponseCallback httpResponse) {
        this.request = request;
        this.responseCallback = httpResponse;
        this.frame = frame;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            if (frame != null) {
                // Success returns here; every path that reaches the lines below, including a null
                // frame, counts as an error.
                return frame.doRequest(request);
            }
        } catch (HttpRequestException e) {
            requestCode = e.getCode();
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
        doneWithError = true;
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        if(doneWithError){
            // The failure message is always empty; only the code carries information.
            responseCallback.onFail(requestCode, "");
        }else if(responseCallback != null){
            // A null body from the transport is reported as a failure.
            if (s != null) {
                responseCallback.onSuccess(s);
            } else {
                responseCallback.onFail(requestCode, "");
            }
        }
    }

    @Override
    protected void onCancelled() {
        // onPostExecute is not called for a cancelled AsyncTask, so this is the only report that
        // task gets.
        super.onCancelled();
        if (responseCallback != null) {
            responseCallback.onFail(-1, "");
        }
    }

}
