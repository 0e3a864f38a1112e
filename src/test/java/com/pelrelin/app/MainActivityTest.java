package com.pelrelin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.pelrelin.app.profile.OrderdetailFragment;
import com.pelrelin.app.profile.OrderlistFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String SITE = "https://www.shop.example/appweb/android/index/";

    //和注册成功时一样保存登录
    private static void login() {
        MyApplication.getEditor().putString("loginname", "小明");
        MyApplication.getEditor().putString("userid", "7");
        MyApplication.getEditor().putString("key", "k7");
        MyApplication.getEditor().commit();
    }

    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static WebView listWebView(OrderlistFragment list) {
        return ((PullToRefreshWebView) list.getView().findViewById(R.id.webView)).getRefreshableView();
    }

    private static void clickBack(View page) {
        page.findViewById(R.id.titlebar_tv_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void orderListOpensDetailAndBackReturns() {
        login();
        MainActivity activity = start();
        FragmentManager fm = activity.getSupportFragmentManager();
        OrderlistFragment list = (OrderlistFragment) fm.findFragmentById(R.id.fl_content);
        WebView webView = listWebView(list);
        assertEquals(SITE + "orderlist.html?user_id=7&user_key=k7", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals("我的订单", ((TextView) list.getView().findViewById(R.id.titlebar_tv)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.rg_tab).getVisibility());

        // 页面里的 JavaScript 调用 androidObj.orderDetail
        ((OrderlistFragment) shadowOf(webView).getJavascriptInterface("androidObj")).orderDetail("A100");
        shadowOf(Looper.getMainLooper()).idle();
        OrderdetailFragment detail = (OrderdetailFragment) fm.findFragmentById(R.id.fl_content);
        WebView detailView = detail.getView().findViewById(R.id.webView);
        assertEquals(SITE + "orderdetail.html?order_no=A100&user_id=7&user_key=k7",
                shadowOf(detailView).getLastLoadedUrl());
        assertTrue(detailView.getSettings().getJavaScriptEnabled());
        assertEquals("订单详情", ((TextView) detail.getView().findViewById(R.id.titlebar_tv)).getText().toString());

        clickBack(detail.getView());
        assertSame(list, fm.findFragmentById(R.id.fl_content));
        clickBack(list.getView());
        assertNull(fm.findFragmentById(R.id.fl_content));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rg_tab).getVisibility());
    }

    @Test
    public void orderListWithoutLoginLeaves() {
        MainActivity activity = start();
        assertEquals("请先登录!", ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.fl_content));
    }

    @Test
    public void pageErrorBlanksPageAndToasts() {
        login();
        MainActivity activity = start();
        WebView webView = listWebView((OrderlistFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fl_content));
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "host", SITE);
        assertEquals("", shadowOf(webView).getLastLoadData().data);
        assertEquals(activity.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
    }
}
