/*
 * Feedback screen that shows only the title bar with a back button.
 */
package com.quavonex.im;

import android.os.Bundle;

/**
 * 反馈与帮助
 */
public class FeedBackActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.title_bar);
        setTitleContent(R.drawable.back_btn, 0, R.string.my_feedback);
        mLeftBtn.setOnClickListener(this);
    }
}
