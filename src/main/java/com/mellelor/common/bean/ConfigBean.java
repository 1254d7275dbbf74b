package com.mellelor.common.bean;

public class ConfigBean {

    private String videoQiNiuHost;

    public String getVideoQiNiuHost() {
        return videoQiNiuHost;
    }

    public void setVideoQiNiuHost(String videoQiNiuHost) {
        this.videoQiNiuHost = videoQiNiuHost;
    }
}
