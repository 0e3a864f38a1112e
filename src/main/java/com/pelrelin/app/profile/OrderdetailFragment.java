package com.pelrelin.app.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pelrelin.app.R;
import com.pelrelin.app.common.BaseFragment;
import com.pelrelin.app.model.MemberModel;
import com.pelrelin.app.utils.TitleBuilder;

public class OrderdetailFragment extends BaseFragment {

    public String orderNo;//订单号
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_orderdetail, container, false);
        new TitleBuilder(view).setTitleText("订单详情").setLeftText("返回")
                .setLeftOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getFragmentManager().popBackStack();
                    }
                });
        WebView webView = view.findViewById(R.id.webView);
        // 开启JavaScript
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("https://www.shop.example/appweb/android/index/orderdetail.html?order_no="
                + orderNo + "&user_id=" + MemberModel.getUserId() + "&user_key=" + MemberModel.getKey());
        return view;
    }
}
