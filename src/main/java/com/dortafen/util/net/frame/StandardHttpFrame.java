/*
 * Performs requests with HttpURLConnection. doRequest chooses by the model's type: GET sends the
 * URL with every parameter in the query string, while POST sends the bare URL and form-encodes the
 * merged parameter map as the body. doHttp returns the body decoded as UTF-8 only for status 200.
 * Any other status becomes an HttpRequestException carrying that status, and malformed URLs and
 * all other exceptions become one with code -1.
 */
package com.dortafen.util.net.frame;

import com.dortafen.util.net.HttpRequestException;
import com.dortafen.util.net.NLog;
import com.dortafen.util.net.NetFrameCallback;
import com.dortafen.util.net.model.HttpRequestModel;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class StandardHttpFrame implements NetFrameCallback {

    @Override
    public String doRequest(HttpRequestModel model) throws HttpRequestException {
        String s = null;
        switch (model.getRequestType()) {
            case HTTP_GET:
                s = doHttp(model.doGetUrl(), null);
                break;
            case HTTP_POST:
                s = doHttp(model.getUrl(), model.getPostParams());
                break;
        }
        return s;
    }

    protected String doHttp(String urlStr, Map<String, Object> params) throws HttpRequestException {
        NLog.d("开始执行网络请求: " + urlStr + "\n post参数:" + params);
        try {
            URL url = new URL(urlStr);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            // The method depends on params being null, not empty, so an empty POST map still sends
            // a POST with an empty body.
            httpURLConnection.setRequestMethod((params == null) ? "GET" : "POST");
            // Only the connect timeout is set, ten seconds; reads use the connection's default
            // timeout.
            httpURLConnection.setConnectTimeout(10000);
            httpURLConnection.setRequestProperty("Charset", "UTF-8");
            httpURLConnection.setDoInput(true);
            if(params != null){
                httpURLConnection.setDoOutput(true);
                PrintWriter printWriter = new PrintWriter(httpURLConnection.getOutputStream());
                boolean firstParam = true;
                // Pairs are joined with "&" in map iteration order, e.g. {a=1, b="x y"} gives
                // "a=1&b=x+y"; a null value is written as the text "null".
                for (String k : params.keySet()){
                    if(!firstParam){
                        printWriter.write("&");
                    }else{
                        firstParam = false;
                    }
                    printWriter.write(URLEncoder.encode(k, "UTF-8") + "=" + URLEncoder.encode(params.get(k) + "", "UTF-8"));
                }
                printWriter.flush();
                printWriter.close();
            }

            httpURLConnection.connect();

            // Any status other than 200, including other 2xx codes, is a failure, and the status
            // becomes the exception code.
            if(httpURLConnection.getResponseCode() != HttpURLConnection.HTTP_OK){
                throw new HttpRequestException(httpURLConnection.getResponseCode(), "http response = " + httpURLConnection.getResponseCode() + "\n" + httpURLConnection.getResponseMessage());
            }
            NLog.d("===http请求结果===" + httpURLConnection.getResponseCode());

            // The body is collected in 1024-byte chunks and decoded once at the end, so multi-byte
            // UTF-8 characters split across chunks decode correctly.
            BufferedInputStream bis = new BufferedInputStream(httpURLConnection.getInputStream());
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] arr = new byte[1024];
            while (true) {
                int len = bis.read(arr);
                if (len == -1) {
                    break;
                }
                bos.write(arr, 0, len);
                bos.flush();
            }
            bos.close();
            return bos.toString("utf-8");
        }catch (HttpRequestException e1) {
            throw e1;
        } catch (MalformedURLException e) {
            NLog.d("网络请求错误:" + e);
            // Thrown by new URL; reported with code -1.
            throw new HttpRequestException(-1, "url地址错误");
        } catch (Exception e) {
            NLog.d("网络请求错误:" + e);
            throw new HttpRequestException(-1, e);
        }

    }
}
