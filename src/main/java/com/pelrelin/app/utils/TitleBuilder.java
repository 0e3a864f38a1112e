package com.pelrelin.app.utils;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.pelrelin.app.R;

//标题栏构建器，用于 include_titlebar
public class TitleBuilder {

    private TextView titlebar_tv;
    private TextView titlebar_tv_left;

    public TitleBuilder(Activity activity) {
        this(activity.findViewById(R.id.rl_titlebar));
    }

    public TitleBuilder(View view) {
        View rl_titlebar = view.findViewById(R.id.rl_titlebar);
        titlebar_tv = rl_titlebar.findViewById(R.id.titlebar_tv);
        titlebar_tv_left = rl_titlebar.findViewById(R.id.titlebar_tv_left);
    }

    //标题文字
    public TitleBuilder setTitleText(String text) {
        titlebar_tv.setText(text);
        return this;
    }

    //左边按钮文字
    public TitleBuilder setLeftText(String text) {
        titlebar_tv_left.setText(text);
        return this;
    }

    //左边按钮点击
    public TitleBuilder setLeftOnClickListener(View.OnClickListener listener) {
        titlebar_tv_left.setOnClickListener(listener);
        return this;
    }
}
