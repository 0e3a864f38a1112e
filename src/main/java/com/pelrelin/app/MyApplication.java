package com.pelrelin.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public class MyApplication extends Application {

    private static Context context;
    private static SharedPreferences preferences;
    //同一个编辑器，多次put后一次commit
    private static SharedPreferences.Editor editor;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        preferences = getSharedPreferences("member", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    //获取全局上下文
    public static Context getAppContext() {
        return context;
    }

    //获取登录信息存储
    public static SharedPreferences getPreferences() {
        return preferences;
    }

    //获取登录信息编辑器
    public static SharedPreferences.Editor getEditor() {
        return editor;
    }
}
