package com.pelrelin.app.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    //显示提示
    public static void showToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
