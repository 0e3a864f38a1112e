package com.pelrelin.app;

import android.support.v4.app.FragmentActivity;

//所有界面的基类，可承载 support-v4 的 Fragment
public class BaseActivity extends FragmentActivity {

}
