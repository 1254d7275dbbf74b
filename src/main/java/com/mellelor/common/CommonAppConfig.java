/*
 * Host, city and user are read afresh from preferences on every call, so a change applies at once,
 * while the server config is fetched through HttpUtil once and then served from memory.
 */
package com.mellelor.common;

import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.mellelor.common.bean.ConfigBean;
import com.mellelor.common.bean.UserBean;
import com.mellelor.common.http.HttpCallback;
import com.mellelor.common.http.HttpUtil;
import com.mellelor.common.interfaces.CommonCallback;

// Reads the SharedPreferences "common" (see README); keeps the config once loaded.
public class CommonAppConfig {

    private static CommonAppConfig sInstance;
    private ConfigBean mConfig;

    public static CommonAppConfig getInstance() {
        if (sInstance == null) {
            sInstance = new CommonAppConfig();
        }
        return sInstance;
    }

    private SharedPreferences prefs() {
        return CommonAppContext.sInstance.getSharedPreferences("common", 0);
    }

    public String getHost() {
        // HttpUtil appends the action name straight to this value, so it must end with a slash.
        return prefs().getString("host", "http://127.0.0.1:18080/");
    }

    public String getCity() {
        return prefs().getString("city", "");
    }

    public UserBean getUserBean() {
        return JSON.parseObject(prefs().getString("userBean", null), UserBean.class);
    }

    public void getConfig(CommonCallback<ConfigBean> callback) {
        // A cached config is handed back synchronously, before getConfig itself returns.
        if (mConfig != null) {
            callback.callback(mConfig);
            return;
        }
        HttpUtil.post("config", new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                // Any other answer, or a network error (onError is not overridden), leaves mConfig
                // null and never calls back, so the next call asks the server again.
                if (code == 0 && info.length > 0) {
                    mConfig = JSON.parseObject(info[0], ConfigBean.class);
                    callback.callback(mConfig);
                }
            }
        });
    }
}
