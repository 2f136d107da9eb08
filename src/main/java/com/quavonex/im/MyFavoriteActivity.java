/*
 * Favorites screen that shows only the title bar with a back button.
 */
package com.quavonex.im;

import android.os.Bundle;

/**
 * 我的收藏
 */
public class MyFavoriteActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.title_bar);
        setTitleContent(R.drawable.back_btn, 0, R.string.my_collection);
        mLeftBtn.setOnClickListener(this);
    }
}
