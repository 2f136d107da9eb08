/*
 * Launch screen: if no user is stored it opens the login screen and finishes, otherwise it hosts
 * MyFragment as the whole content view.
 */
package com.quavonex.im;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.quavonex.im.fragment.MyFragment;
import com.quavonex.im.global.IMCommon;

/**
 * 启动界面：已登录时显示"我的"，否则进入登录
 */
public class MainActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLoginResult returns null when no uid is stored, so a user counts as logged in only if
        // uid is non-empty.
        if (IMCommon.getLoginResult(this) == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new MyFragment()).commit();
        }
    }
}
