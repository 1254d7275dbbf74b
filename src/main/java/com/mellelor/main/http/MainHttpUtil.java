/*
 * Posts a new entry to the "dynamic" action and names the media field after its kind, "images" or
 * "video". The city is read from preferences at send time only when location is true; otherwise it
 * is null, and HttpUtil leaves it out of the body.
 */
package com.mellelor.main.http;

import com.mellelor.common.CommonAppConfig;
import com.mellelor.common.http.HttpCallback;
import com.mellelor.common.http.HttpUtil;

public class MainHttpUtil {

    public static void publishImageDynamic(String content, String images, boolean location, HttpCallback callback) {
        publish("images", content, images, location, callback);
    }

    public static void publishVideoDynamic(String content, String video, boolean location, HttpCallback callback) {
        publish("video", content, video, location, callback);
    }

    private static void publish(String kind, String content, String media, boolean location, HttpCallback callback) {
        HttpUtil.post("dynamic", callback, "content", content, kind, media, "city", location ? CommonAppConfig.getInstance().getCity() : null);
    }
}
