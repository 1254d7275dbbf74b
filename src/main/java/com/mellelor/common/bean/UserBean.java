/*
 * Signed-in user, parsed by fastjson from the "userBean" preference JSON.
 */
package com.mellelor.common.bean;

public class UserBean {

    public String avatar;
    public String userNiceName;

    public String getAvatar() {
        return avatar;
    }

    public String getUserNiceName() {
        return userNiceName;
    }
}
