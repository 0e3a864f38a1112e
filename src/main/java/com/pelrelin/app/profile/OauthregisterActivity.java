/*
 * Lets a user finish a third-party sign-up. onCreate reads type, openid, unionid and headerurl
 * from the launching intent's extras, and the form collects a user name and an email. Tapping
 * register hides the keyboard, register strips spaces and checks both fields, and doregister sends
 * everything as URL-encoded query parameters in a Volley GET. On status success, the returned
 * loginname, userid and key are saved to preferences, which is what MemberModel.isLogin reads, and
 * the screen closes. Any other status shows the server's info text in a dialog.
 */
package com.pelrelin.app.profile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.pelrelin.app.BaseActivity;
import com.pelrelin.app.MyApplication;
import com.pelrelin.app.R;
import com.pelrelin.app.model.MemberModel;
import com.pelrelin.app.utils.TitleBuilder;
import com.pelrelin.app.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class OauthregisterActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_name, et_email;
    private Button bt_username_clear;
    private Button bt_email_clear;
    private TextWatcher email_watcher;
    private TextWatcher username_watcher;
    /**
     * These values are filled from the intent extras; doregister overwrites type with its encoded
     * form, while the other three are encoded into locals.
     */
    private String type, openid, unionid, headerurl;
    private Button mRegisterButton;//注册按钮
    /**
     * The queue is created in onCreate and stopped in onDestroy, and every registration request
     * goes through it.
     */
    private RequestQueue requestQueue;

    /**
     * Builds two watchers that show each clear button only while its field holds text; onCreate
     * must call this before attaching them.
     */
    private void initWatcher() {
        username_watcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any character, a space included, makes the clear button visible, even though
                // register later removes spaces.
                if (s.toString().length() > 0) {
                    bt_username_clear.setVisibility(View.VISIBLE);
                } else {
                    bt_username_clear.setVisibility(View.INVISIBLE);
                }
            }
        };
        email_watcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    bt_email_clear.setVisibility(View.VISIBLE);
                } else {
                    bt_email_clear.setVisibility(View.INVISIBLE);
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oauthregister);
        // A user who already has stored login values gets a toast and the activity is asked to
        // finish; finish() does not return, so the rest of onCreate still runs.
        if (MemberModel.isLogin()) {
            ToastUtils.showToast(this, "您已经登录过了", Toast.LENGTH_SHORT);
            finish();
        }
        new TitleBuilder(this).setTitleText("第三方注册").setLeftText("关闭")
                .setLeftOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();

                    }
                });
        // getExtras() returns null when the intent carries no extras, so this screen expects a
        // bundle with these four strings; an absent key gives null.
        Bundle bundle = getIntent().getExtras();
        type = bundle.getString("type");
        openid = bundle.getString("openid");
        unionid = bundle.getString("unionid");
        headerurl = bundle.getString("headerurl");
        et_name = findViewById(R.id.username);
        et_email = findViewById(R.id.email);
        bt_username_clear = findViewById(R.id.bt_username_clear);
        bt_email_clear = findViewById(R.id.bt_email_clear);
        bt_username_clear.setOnClickListener(this);
        bt_email_clear.setOnClickListener(this);
        // The watchers are created only after the clear buttons are found, because their callbacks
        // use those buttons.
        initWatcher();
        et_name.addTextChangedListener(username_watcher);
        et_email.addTextChangedListener(email_watcher);
        mRegisterButton = findViewById(R.id.register);
        mRegisterButton.setOnClickListener(this);
        // The queue is built on the application context rather than on this activity.
        requestQueue = Volley.newRequestQueue(MyApplication.getAppContext());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers so queued requests are no longer sent after the screen is
        // destroyed.
        requestQueue.stop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_username_clear:
                et_name.setText("");
                break;
            case R.id.register:
                // Uses the tapped button's window token to hide the soft keyboard before the input
                // is checked and sent.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                register(et_name.getText().toString(),
                        et_email.getText().toString());
                break;
            case R.id.bt_email_clear:
                et_email.setText("");
                break;
            // A click on any other view is only logged.
            default:
                Log.e("tag", "v.getId()=" + v.getId());
                break;
        }
    }

    //注册
    private void register(String name, String email) {
        // Every space is removed, not only the outer ones; for example, " jo hn " becomes "john",
        // and a field holding only spaces becomes empty and fails the check below.
        name = name.replace(" ", "");
        email = email.replace(" ", "");
        // The name is checked first, so when both fields are empty only the user name prompt
        // appears.
        if (name.isEmpty()) {
            ToastUtils.showToast(this, "请填写用户名", Toast.LENGTH_SHORT);
        } else if (email.isEmpty()) {
            ToastUtils.showToast(this, "请填写电子邮件", Toast.LENGTH_SHORT);
        } else {
            doregister(name, email);
        }

    }

    //发送请求
    private void doregister(String name, String email) {
        String JSONDataUrl = "http://www.shop.example/appapi/memberOauthRegister";
        // The button is disabled here and enabled again at the start of both the response and
        // error listeners, so only one request is pending per tap.
        mRegisterButton.setEnabled(false);
        try {
            // With utf-8, URLEncoder turns a space into "+" and escapes reserved characters, so an
            // "&" in a value becomes %26 instead of starting a new parameter; the catch only
            // prints, because utf-8 is always supported.
            type = URLEncoder.encode(type, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            name = URLEncoder.encode(name, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            email = URLEncoder.encode(email, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // openid、unionid、headerurl 编码到局部变量，再点注册时不会编码两次
        String openid = this.openid, unionid = this.unionid, headerurl = this.headerurl;
        try {
            // All three values share one try, so an exception here would leave the later ones
            // unencoded.
            openid = URLEncoder.encode(openid, "utf-8");
            unionid = URLEncoder.encode(unionid, "utf-8");
            headerurl = URLEncoder.encode(headerurl, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        JSONDataUrl = JSONDataUrl + "?username=" + name + "&type=" + type
                + "&openid=" + openid + "&email=" + email + "&unionid="
                + unionid + "&headerurl=" + headerurl;
        // Prints the full URL, every parameter included, to standard output.
        System.out.println(JSONDataUrl);
        // A GET with a null JSON body sends no request body, and Volley calls both listeners below
        // on the main thread.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET, JSONDataUrl, (JSONObject) null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        // The button is enabled again before parsing, so the user can retry
                        // whatever the reply holds.
                        mRegisterButton.setEnabled(true);
                        String status = null;
                        // A response without a status key throws here, shows the failure toast and
                        // returns, so status is non-null at the check below.
                        try {
                            System.out.println("status="
                                    + response.getString("status"));
                            status = response.getString("status");
                        } catch (Exception e) {
                            System.out.println("错误=" + e);
                            ToastUtils.showToast(OauthregisterActivity.this, "注册失败", Toast.LENGTH_SHORT);
                            return;
                        }
                        // Only the exact string success counts as success; any other status goes
                        // to the dialog branch.
                        if (status.equals("success")) {
                            try {
                                // The info object must hold loginname, userid and key, the three
                                // values that MemberModel.isLogin requires to be non-empty.
                                JSONObject infoData = response
                                        .getJSONObject("info");
                                MyApplication.getEditor().putString("loginname",
                                        infoData.getString("loginname"));
                                MyApplication.getEditor().putString("userid",
                                        infoData.getString("userid"));
                                MyApplication.getEditor().putString("key",
                                        infoData.getString("key"));
                                // commit() writes synchronously, so the login state is stored
                                // before the activity finishes.
                                MyApplication.getEditor().commit();
                                Log.e("tag", "注册成功");
                                ToastUtils.showToast(OauthregisterActivity.this, "注册成功", Toast.LENGTH_SHORT);
                                finish();
                            } catch (Exception e) {
                                Log.e("tag", "注册成功后失败");
                                ToastUtils.showToast(OauthregisterActivity.this, "注册失败", Toast.LENGTH_SHORT);
                            }
                        } else {
                            try {
                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                        OauthregisterActivity.this);
                                builder.setTitle("提示");
                                // For a non-success status, info is read as the message text; if
                                // it is absent, the catch shows a toast instead of the dialog.
                                builder.setMessage(response.getString("info"));
                                builder.setIcon(R.mipmap.ic_launcher);
                                builder.setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                // The button only dismisses the dialog, which leaves
                                                // the form filled for another try.
                                                dialog.dismiss();
                                            }
                                        });
                                AlertDialog alert = builder
                                        .create();
                                alert.show();
                            } catch (Exception e) {
                                ToastUtils.showToast(OauthregisterActivity.this, "注册失败", Toast.LENGTH_SHORT);
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network errors, HTTP errors and replies Volley cannot parse as JSON all arrive
                // here, and the button is enabled again so the user can retry.
                mRegisterButton.setEnabled(true);
                System.out.println("对不起，有问题");
                ToastUtils.showToast(OauthregisterActivity.this, "对不起，网络有问题", Toast.LENGTH_SHORT);
            }
        });

        // 加入请求队列中
        requestQueue.add(jsonObjectRequest);
    }
}
