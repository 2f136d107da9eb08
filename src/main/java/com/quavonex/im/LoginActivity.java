/*
 * Log-in screen. It checks input and the network on the UI thread, posts the phone and password on
 * a worker thread, and hands the parsed reply back through handlers. On success it stores the user
 * through IMCommon and moves to MainActivity. A server refusal toasts the server's message, and
 * any exception falls back to BaseActivity's generic failure toast.
 */
package com.quavonex.im;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.quavonex.im.Entity.Login;
import com.quavonex.im.global.IMCommon;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 登录：手机号与密码
 */
public class LoginActivity extends BaseActivity {
    private EditText mPhoneEdit;
    private EditText mPwdEdit;

    /**
     * Runs on the main thread: what 0 carries a Login built from the reply, and what 1 carries the
     * server's error text.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:// 登录成功，保存用户信息并进入主界面
                    // Saving must happen before MainActivity starts, because MainActivity sends
                    // the user back here if no uid is stored.
                    IMCommon.saveLoginResult(mContext, (Login) msg.obj);
                    startActivity(new Intent(mContext, MainActivity.class));
                    finish();
                    break;
                case 1:
                    Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Both title buttons are hidden, so there is no back button and mLeftBtn gets no listener.
        setTitleContent(0, 0, R.string.login);
        mPhoneEdit = findViewById(R.id.phone_number);
        mPwdEdit = findViewById(R.id.password);
        findViewById(R.id.login).setOnClickListener(this);
        findViewById(R.id.forget_pwd).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.login:
                login();
                break;
            case R.id.forget_pwd:// 未登录时修改登录密码
                // Started without a key extra, the same screen the settings row opens for changing
                // the login password.
                startActivity(new Intent(mContext, ModifyPayPwdActivity.class));
                break;
            default:
                break;
        }
    }

    private void login() {
        // The phone is trimmed but the password is not, so spaces in a password are sent as typed.
        final String phone = mPhoneEdit.getText().toString().trim();
        final String password = mPwdEdit.getText().toString();
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
            Toast.makeText(mContext, R.string.login_empty_hint, Toast.LENGTH_LONG).show();
        } else if (!IMCommon.getNetWorkState()) {
            mBaseHandler.sendEmptyMessage(11114);
        } else {
            // Network I/O stays off the main thread; results come back only through mHandler or
            // mBaseHandler.
            new Thread() {
                public void run() {
                    try {
                        HttpPost httpPost = new HttpPost("http://im-server.example/User/Api/login");
                        // A form body; Uri.encode percent-escapes each value, so a password "a&b"
                        // is sent as "a%26b" and cannot split into another field.
                        httpPost.setEntity(new StringEntity("phone=" + Uri.encode(phone) + "&password="
                                + Uri.encode(password), ContentType.APPLICATION_FORM_URLENCODED));
                        HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
                        JSONObject obj = new JSONObject(EntityUtils.toString(httpResponse.getEntity(), "utf-8"));
                        // The reply is expected as {"state":{"code","msg"},"data":{...}}; if a key
                        // is missing, getJSONObject throws and the catch below handles it.
                        JSONObject state = obj.getJSONObject("state");
                        // Only code 0 counts as success; any other code shows state.msg.
                        if (state.getInt("code") == 0) {
                            mHandler.obtainMessage(0, new Login(obj.getJSONObject("data"))).sendToTarget();
                        } else {
                            mHandler.obtainMessage(1, state.getString("msg")).sendToTarget();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // IO, HTTP or JSON failures all end in the same "request failed" toast;
                        // the screen stays open.
                        mBaseHandler.sendEmptyMessage(69907);
                    }
                }
            }.start();
        }
    }
}
