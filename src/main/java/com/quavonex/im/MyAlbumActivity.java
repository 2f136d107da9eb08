/*
 * Album screen that shows only the title bar with a back button.
 */
package com.quavonex.im;

import android.os.Bundle;

/**
 * 我的相册
 */
public class MyAlbumActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.title_bar);
        setTitleContent(R.drawable.back_btn, 0, R.string.my_album);
        mLeftBtn.setOnClickListener(this);
    }
}
