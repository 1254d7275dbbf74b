/*
 * Server config that fastjson fills from the first info entry of the "config" answer.
 */
package com.mellelor.common.bean;

public class ConfigBean {

    public String videoQiNiuHost;

    public String getVideoQiNiuHost() {
        return videoQiNiuHost;
    }
}
