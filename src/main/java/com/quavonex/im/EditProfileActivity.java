/*
 * Edits the logged-in user's nickname and signature: the fields are filled from the stored login,
 * and Save writes the changed record back to the same prefs before closing. Screens that show the
 * profile pick up the change by reading the prefs again.
 */
package com.quavonex.im;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.quavonex.im.Entity.Login;
import com.quavonex.im.global.IMCommon;

/**
 * 编辑个人资料：昵称与签名
 */
public class EditProfileActivity extends BaseActivity {
    private EditText mNicknameEdit;
    private EditText mSignEdit;
    private Login mLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        setTitleContent(R.drawable.back_btn, 0, R.string.edit_profile);
        // The listener is this activity, whose onClick delegates to BaseActivity for the back
        // button.
        mLeftBtn.setOnClickListener(this);
        findViewById(R.id.save_btn).setOnClickListener(this);
        mNicknameEdit = findViewById(R.id.nickname);
        mSignEdit = findViewById(R.id.sign);
        // Fields left unedited (uid, phone, headsmall) are kept in this object, so saving it
        // rewrites them unchanged.
        mLogin = IMCommon.getLoginResult(mContext);
        mNicknameEdit.setText(mLogin.nickname);
        mSignEdit.setText(mLogin.sign);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.save_btn) {
            // Both values are trimmed, so "  Alicia " is stored as "Alicia".
            mLogin.nickname = mNicknameEdit.getText().toString().trim();
            mLogin.sign = mSignEdit.getText().toString().trim();
            IMCommon.saveLoginResult(mContext, mLogin);
            finish();
        }
    }
}
