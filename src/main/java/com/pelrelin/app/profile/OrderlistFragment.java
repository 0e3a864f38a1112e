/*
 * Shows the logged-in member's order list as a web page inside a pull-to-refresh WebView, passing
 * the stored user id and key as URL parameters. The host activity's tab bar is hidden in
 * onCreateView and onResume and shown again in onPause, and the page reloads on every resume. Page
 * script can call orderDetail through the androidObj bridge, which pushes an order detail fragment
 * onto the back stack. Progress reports from the WebChromeClient drive a progress bar and end the
 * pull-to-refresh state.
 */
package com.pelrelin.app.profile;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.pelrelin.app.R;
import com.pelrelin.app.common.BaseFragment;
import com.pelrelin.app.model.MemberModel;
import com.pelrelin.app.utils.TitleBuilder;
import com.pelrelin.app.utils.ToastUtils;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

public class OrderlistFragment extends BaseFragment {

    private View view;
    private PullToRefreshWebView mPullRefreshWebView;
    /**
     * This is the inner WebView of the pull-to-refresh wrapper; onCreateView sets it before
     * onResume reloads it.
     */
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // activity comes from BaseFragment.
        activity.hideTab();
        view = inflater.inflate(R.layout.fragment_orderlist, container, false);

        // popBackStack is asynchronous, so this method still builds and returns the view; without
        // a login, the id and key in the URL are empty strings.
        if (!MemberModel.isLogin()) {
            ToastUtils.showToast(activity, "请先登录!", Toast.LENGTH_SHORT);
            getFragmentManager().popBackStack();
        }
        new TitleBuilder(view).setTitleText("我的订单").setLeftText("返回")
                .setLeftOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getFragmentManager().popBackStack();
                    }
                });
        // 获取控件
        mPullRefreshWebView = view.findViewById(R.id.webView);
        // Settings, clients and the bridge go on this inner view, not on the wrapper.
        webView = mPullRefreshWebView.getRefreshableView();
        // 开启JavaScript
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // For example, user id 42 and key abc give orderlist.html?user_id=42&user_key=abc, with
        // the values inserted as stored.
        String url = "https://www.shop.example/appweb/android/index/orderlist.html?user_id="
                + MemberModel.getUserId() + "&user_key=" + MemberModel.getKey();
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 调用当前的WebView加载界面
                view.loadUrl(url);
                // Returning true marks the navigation as handled, and loading it into the same
                // view keeps every followed link inside this fragment.
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The failed page is replaced with an empty document before the network error
                // toast appears.
                view.loadData("", "text/html", "UTF-8");
                Toast.makeText(activity, R.string.network_error,
                        Toast.LENGTH_SHORT).show();
            }

        });
        // 设置该页面能够接收Javascript的调用
        webView.addJavascriptInterface(this, "androidObj");
        // The variable is final because the anonymous WebChromeClient below uses it.
        final ProgressBar bar = view.findViewById(R.id.myProgressBar);

        // 加载监听
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the refresh spinner ends and the bar hides. Any lower value makes the bar
                // visible again and sets it; for example, 40 sets the progress to 40.
                if (newProgress == 100) {
                    mPullRefreshWebView.onRefreshComplete();
                    bar.setVisibility(View.INVISIBLE);
                } else {
                    if (View.INVISIBLE == bar.getVisibility()) {
                        bar.setVisibility(View.VISIBLE);
                    }
                    bar.setProgress(newProgress);
                }

                super.onProgressChanged(view, newProgress);
            }

        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.hideTab();
        // Reloading on every resume shows order changes made elsewhere once the user comes back.
        webView.reload();
    }

    /**
     * Page script reaches this as androidObj.orderDetail(orderNo), through the annotation and the
     * interface registered in onCreateView.
     */
    @JavascriptInterface
    public void orderDetail(final String orderNo) {
        // 页面的调用不在主线程，回到主线程切换界面
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // orderNo is set directly as a field, and the bundle passed as arguments stays
                // empty.
                OrderdetailFragment fr = new OrderdetailFragment();
                fr.orderNo = orderNo;
                fr.setArguments(bundle);
                // The detail fragment is added on top of this one rather than replacing it, and
                // the back stack entry makes Back return to the list.
                ft.addToBackStack(null);
                ft.add(R.id.fl_content, fr);
                ft.commit();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Shows the tab bar that onCreateView and onResume hid.
        activity.showTab();
    }
}
