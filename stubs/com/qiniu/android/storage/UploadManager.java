// Stand-in for Qiniu's UploadManager (its SDK reaches only Qiniu's cloud): uploads to the backend stand-in.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;

import org.json.JSONObject;

public final class UploadManager {

    /**
     * Options are ignored here, unlike Qiniu's UploadManager, which applies its UploadOptions.
     */
    public void put(File file, String key, String token, UpCompletionHandler handler, Object options) {
        new Thread(() -> {
            JSONObject response = null;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("qiniu.host", "http://127.0.0.1:18080/")
                        + "upload?key=" + URLEncoder.encode(key, "UTF-8") + "&token=" + URLEncoder.encode(token, "UTF-8")).openConnection();
                conn.setDoOutput(true);
                conn.getOutputStream().write(Files.readAllBytes(file.toPath()));
                response = new JSONObject(new String(conn.getInputStream().readAllBytes(), "UTF-8"));
            } catch (Exception ignored) {
            }
            JSONObject answer = response;
            new Handler(Looper.getMainLooper()).post(() -> handler.complete(key, new ResponseInfo(answer != null), answer));
        }).start();
    }
}
