/*
 * Base screen for the app: it fills a shared title bar from layout ids, finishes the screen when
 * the left title button is tapped, and toasts the two common failure messages that any thread can
 * post to mBaseHandler. Subclasses call setContentView, then setTitleContent, then register
 * listeners, because mLeftBtn is only set inside setTitleContent.
 */
package com.quavonex.im;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 所有界面的基类：标题栏与通用消息
 */
public class BaseActivity extends Activity implements View.OnClickListener {
    /**
     * The activity itself, used by subclasses as the Context for toasts, intents and the login
     * prefs.
     */
    protected Context mContext = this;
    /**
     * Null until setTitleContent runs; a subclass that calls setOnClickListener on it before then
     * would throw.
     */
    protected Button mLeftBtn;// 标题栏左边的按钮

    /**
     * Built while the activity is constructed on the main thread, so background threads can send
     * codes 11114 or 69907 here and the toast still shows on the UI thread.
     */
    protected Handler mBaseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 11114:// 没有网络
                    Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_LONG).show();
                    break;
                case 69907:// 请求失败
                    Toast.makeText(mContext, R.string.request_failed, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 设置标题栏：左右按钮的背景与标题，按钮为0时不显示
     */
    protected void setTitleContent(int leftRes, int rightRes, int titleRes) {
        // findViewById only finds these ids after setContentView has loaded a layout that contains
        // them.
        mLeftBtn = findViewById(R.id.left_btn);
        showTitleButton(mLeftBtn, leftRes);
        showTitleButton(findViewById(R.id.right_btn), rightRes);
        ((TextView) findViewById(R.id.title)).setText(titleRes);
    }

    private void showTitleButton(Button button, int res) {
        // A resource of 0 means the screen has no button on that side, so it is hidden and takes
        // no space.
        if (res == 0) {
            button.setVisibility(View.GONE);
        } else {
            button.setBackgroundResource(res);
            button.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the left button is handled here; subclasses call super first and then check their
        // own ids.
        if (v.getId() == R.id.left_btn) {// 返回
            finish();
        }
    }
}
