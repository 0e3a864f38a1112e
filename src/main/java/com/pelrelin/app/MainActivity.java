package com.pelrelin.app;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.pelrelin.app.profile.OrderlistFragment;

public class MainActivity extends BaseActivity {

    private RadioGroup rg_tab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        rg_tab = findViewById(R.id.rg_tab);
        if (savedInstanceState == null) {
            // 打开订单列表，放入返回栈，返回时移除
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_content, new OrderlistFragment())
                    .addToBackStack(null).commit();
        }
    }

    //隐藏底部导航
    public void hideTab() {
        rg_tab.setVisibility(View.GONE);
    }

    //显示底部导航
    public void showTab() {
        rg_tab.setVisibility(View.VISIBLE);
    }
}
