/*
 * Shared static helpers: the logged-in user is stored field by field in one private prefs file,
 * and the presence of a non-empty uid is the only test for being logged in. The network check
 * reads connectivity through the application singleton, so it works without a Context argument.
 */
package com.quavonex.im.global;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.quavonex.im.Entity.Login;
import com.quavonex.im.map.BMapApiApp;

/**
 * 全局公共方法：登录信息的保存与读取、网络状态、手机号校验
 */
public class IMCommon {
    /**
     * Every login field is kept as a string under its own key in this one file.
     */
    private static final String LOGIN_PREFS = "im_login";// 保存登录信息的文件

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE);
    }

    /** 当前登录用户的id，未登录时为"" */
    public static String getUserId(Context context) {
        // An empty default lets callers use TextUtils.isEmpty as the logged-out test.
        return getPrefs(context).getString("uid", "");
    }

    /** 保存的登录信息，未登录时为null */
    public static Login getLoginResult(Context context) {
        String uid = getUserId(context);
        // Even if other keys exist, an empty uid means no user.
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        SharedPreferences prefs = getPrefs(context);
        Login login = new Login();
        login.uid = uid;
        // Fields never saved read as "", so callers get empty strings, not null.
        login.phone = prefs.getString("phone", "");
        login.nickname = prefs.getString("nickname", "");
        login.sign = prefs.getString("sign", "");
        login.headsmall = prefs.getString("headsmall", "");
        return login;
    }

    /**
     * apply updates the in-memory prefs at once and writes to disk in the background, so a
     * getLoginResult call right after already sees the new values.
     */
    public static void saveLoginResult(Context context, Login login) {
        getPrefs(context).edit()
                .putString("uid", login.uid)
                .putString("phone", login.phone)
                .putString("nickname", login.nickname)
                .putString("sign", login.sign)
                .putString("headsmall", login.headsmall)
                .apply();
    }

    /** 是否有可用的网络 */
    public static boolean getNetWorkState() {
        // Depends on BMapApiApp.onCreate having run, because getInstance returns null before then.
        ConnectivityManager manager = (ConnectivityManager) BMapApiApp.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, or one that is not connected, counts as offline.
        return info != null && info.isConnected();
    }

    /** 是否为11位的大陆手机号 */
    public static boolean isMobileNum(String phone) {
        // Exactly 11 digits, starting with 1 and then 3 to 9: "13800000001" matches, while "12345"
        // and "12800000001" do not.
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }
}
