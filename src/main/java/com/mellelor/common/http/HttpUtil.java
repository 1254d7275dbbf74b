/*
 * Turns an action name into a form POST to the stored host, and the JSON reply's code, msg and
 * info into a callback; each info element is passed on as JSON text for callers to parse.
 */
package com.mellelor.common.http;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mellelor.common.CommonAppConfig;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

// Posts the non-null key/value pairs off the main thread; answers on the main thread.
public class HttpUtil {

    public static void post(String action, HttpCallback callback, String... keyValues) {
        // The host is read when post is called, so a changed preference affects only later
        // requests.
        String url = CommonAppConfig.getInstance().getHost() + action;
        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            JSONObject answer;
            try {
                StringBuilder body = new StringBuilder();
                // Arguments alternate key and value: ("content", "hi", "city", null) gives the
                // body "content=hi&". A pair with a null value is skipped, and a trailing & is
                // left in.
                for (int i = 0; i < keyValues.length; i += 2) {
                    if (keyValues[i + 1] != null) {
                        body.append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8")).append('&');
                    }
                }
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setDoOutput(true);
                conn.getOutputStream().write(body.toString().getBytes("UTF-8"));
                // The \A delimiter makes Scanner return the whole reply as one token; an error
                // status or a failed connection throws here and becomes onError.
                answer = JSON.parseObject(new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next());
            } catch (Exception e) {
                handler.post(callback::onError);
                return;
            }
            String[] info = answer.getJSONArray("info").stream().map(JSON::toJSONString).toArray(String[]::new);
            // Called for every parsed reply, whether code is 0 or not, so callers must check code
            // themselves.
            handler.post(() -> callback.onSuccess(answer.getIntValue("code"), answer.getString("msg"), info));
        }).start();
    }
}
