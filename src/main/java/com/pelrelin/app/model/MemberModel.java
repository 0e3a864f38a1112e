/*
 * Reads and clears the login state kept in the application's shared preferences under the keys
 * loginname, userid and key. Each getter returns an empty string when its value was never stored.
 */
package com.pelrelin.app.model;

import com.pelrelin.app.MyApplication;

public class MemberModel {

    public MemberModel() {
    }

    //判断是否登录
    public static boolean isLogin() {
        String loginname = MyApplication.getPreferences().getString(
                "loginname", "");
        String userid = MyApplication.getPreferences()
                .getString("userid", "");
        String key = MyApplication.getPreferences().getString("key", "");
        // Login counts only when all three values are non-empty; one missing or empty value means
        // logged out.
        if (!loginname.isEmpty() && !userid.isEmpty() && !key.isEmpty()) {
            return true;
        }
        return false;
    }

    //获取登录名
    public static String getLoginName() {
        return MyApplication.getPreferences().getString("loginname",
                "");
    }

    //获取用户id
    public static String getUserId() {
        return MyApplication.getPreferences().getString("userid", "");
    }

    //获取用户key
    public static String getKey() {
        return MyApplication.getPreferences().getString("key", "");
    }

    public static void logout() {
        // The editor is cleared and then committed, so the wipe targets every stored preference,
        // not only the three login values.
        MyApplication.getEditor().clear();
        MyApplication.getEditor().commit();
    }
}
