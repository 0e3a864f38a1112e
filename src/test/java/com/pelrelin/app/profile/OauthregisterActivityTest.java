package com.pelrelin.app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pelrelin.app.MyApplication;
import com.pelrelin.app.R;
import com.pelrelin.app.model.MemberModel;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import shop.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class OauthregisterActivityTest {

    private static HttpServer shop;

    @BeforeClass
    public static void startShop() throws Exception {
        shop = ShopServer.start(0);
    }

    @AfterClass
    public static void stopShop() {
        shop.stop(0);
    }

    @Before
    public void useShop() {
        useProxy(shop.getAddress().getPort());
    }

    //App 的网址不变，由 JVM 的代理设置指向本机
    private static void useProxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    //像第三方登录后那样带着 extras 启动
    private static OauthregisterActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OauthregisterActivity.class)
                .putExtra("type", "qq").putExtra("openid", "o1")
                .putExtra("unionid", "u1").putExtra("headerurl", "http://img.example/a.jpg?s=100&v=2");
        return Robolectric.buildActivity(OauthregisterActivity.class, intent).setup().get();
    }

    //填写并点注册，等到有应答（注册按钮重新可用）
    private static void register(OauthregisterActivity activity, String name, String email) throws Exception {
        ((EditText) activity.findViewById(R.id.username)).setText(name);
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        Button register = activity.findViewById(R.id.register);
        register.performClick();
        for (int i = 0; i < 200 && !register.isEnabled(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registrationSavesLoginAndLogoutClearsIt() throws Exception {
        OauthregisterActivity activity = start();
        register(activity, "小 明", "xm@example.com");
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertTrue(MemberModel.isLogin());
        assertEquals("小明", MemberModel.getLoginName());
        assertFalse(MemberModel.getUserId().isEmpty());
        assertFalse(MemberModel.getKey().isEmpty());

        MemberModel.logout();
        assertFalse(MemberModel.isLogin());
        assertEquals("", MemberModel.getLoginName());
    }

    @Test
    public void alreadyLoggedInCloses() {
        MyApplication.getEditor().putString("loginname", "小明");
        MyApplication.getEditor().putString("userid", "7");
        MyApplication.getEditor().putString("key", "k7");
        MyApplication.getEditor().commit();
        OauthregisterActivity activity = start();
        assertEquals("您已经登录过了", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void clearButtonsAndEmptyFields() throws Exception {
        OauthregisterActivity activity = start();
        EditText et_name = activity.findViewById(R.id.username);
        View bt_username_clear = activity.findViewById(R.id.bt_username_clear);
        et_name.setText("小明");
        assertEquals(View.VISIBLE, bt_username_clear.getVisibility());
        bt_username_clear.performClick();
        assertEquals("", et_name.getText().toString());
        assertEquals(View.INVISIBLE, bt_username_clear.getVisibility());

        register(activity, " ", "xm@example.com");
        assertEquals("请填写用户名", ShadowToast.getTextOfLatestToast());
        register(activity, "小明", "");
        assertEquals("请填写电子邮件", ShadowToast.getTextOfLatestToast());
        // 没有发出请求，也就没有替身的拒绝对话框
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void takenNameShowsReasonInDialog() throws Exception {
        register(start(), "老王", "lw@example.com");
        MemberModel.logout();
        OauthregisterActivity activity = start();
        register(activity, "老王", "lw2@example.com");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示", shadowOf(dialog).getTitle().toString());
        assertEquals("用户名已存在", shadowOf(dialog).getMessage().toString());
        assertFalse(MemberModel.isLogin());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void thirdPartyValuesAreSentWhole() throws Exception {
        final String[] query = new String[1];
        HttpServer capture = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        capture.createContext("/", exchange -> {
            query[0] = exchange.getRequestURI().getRawQuery();
            exchange.sendResponseHeaders(200, 0);
            exchange.close();
        });
        capture.start();
        useProxy(capture.getAddress().getPort());
        OauthregisterActivity activity = start();
        register(activity, "小明", "xm@example.com");
        // 再点一次，第三方的值也不能被编码两次
        register(activity, "小明", "xm@example.com");
        capture.stop(0);
        assertEquals("username=%E5%B0%8F%E6%98%8E&type=qq&openid=o1&email=xm%40example.com&unionid=u1"
                + "&headerurl=http%3A%2F%2Fimg.example%2Fa.jpg%3Fs%3D100%26v%3D2", query[0]);
    }

    @Test
    public void badOrNoAnswerIsToasted() throws Exception {
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        broken.createContext("/", exchange -> {
            byte[] body = "{}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        broken.start();
        useProxy(broken.getAddress().getPort());
        register(start(), "小明", "xm@example.com");
        assertEquals("注册失败", ShadowToast.getTextOfLatestToast());
        broken.stop(0);

        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        useProxy(closedPort);
        register(start(), "小明", "xm@example.com");
        assertEquals("对不起，网络有问题", ShadowToast.getTextOfLatestToast());
        assertFalse(MemberModel.isLogin());
    }
}
