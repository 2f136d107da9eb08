/*
 * Settings screen whose one extra row opens the password screen to change the login password.
 */
package com.quavonex.im;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * 设置：修改登录密码
 */
public class SettingTab extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setTitleContent(R.drawable.back_btn, 0, R.string.my_setting);
        mLeftBtn.setOnClickListener(this);
        findViewById(R.id.modify_login_pwd_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // No "key" extra is passed; the pay-password path passes key "1", and this path does not.
        if (v.getId() == R.id.modify_login_pwd_btn) {// 不带key，修改登录密码
            startActivity(new Intent(mContext, ModifyPayPwdActivity.class));
        }
    }
}
