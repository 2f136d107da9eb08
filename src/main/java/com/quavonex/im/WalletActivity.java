/*
 * Wallet screen with a title bar and a button that opens the withdrawal screen.
 */
package com.quavonex.im;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * 我的钱包：进入提现
 */
public class WalletActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        setTitleContent(R.drawable.back_btn, 0, R.string.my_wallet);
        mLeftBtn.setOnClickListener(this);
        findViewById(R.id.put_forward_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.put_forward_btn) {
            // The withdrawal screen is started without extras.
            startActivity(new Intent(mContext, PutForwardActivity.class));
        }
    }
}
