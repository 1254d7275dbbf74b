/*
 * Asks the "token" action for an upload token and sends no form fields.
 */
package com.mellelor.video.http;

import com.mellelor.common.http.HttpCallback;
import com.mellelor.common.http.HttpUtil;

public class VideoHttpUtil {

    public static void getQiNiuToken(HttpCallback callback) {
        HttpUtil.post("token", callback);
    }
}
