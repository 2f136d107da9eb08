/*
 * User record returned by the login request and kept in the login prefs by IMCommon.
 */
package com.quavonex.im.Entity;

import org.json.JSONObject;

/**
 * 登录返回的用户信息
 */
public class Login {
    public String uid;
    public String phone;
    public String nickname;
    public String sign;
    public String headsmall;// 小头像地址

    public Login() {
    }

    /**
     * optString gives "" for a missing key, so absent fields become empty strings, never null.
     */
    public Login(JSONObject obj) {
        uid = obj.optString("uid");
        phone = obj.optString("phone");
        nickname = obj.optString("nickname");
        sign = obj.optString("sign");
        headsmall = obj.optString("headsmall");
    }
}
