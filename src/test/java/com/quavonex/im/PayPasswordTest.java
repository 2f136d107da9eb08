/*
 * Tests the password screen ModifyPayPwdActivity. It is reached in three ways: with key "1" after
 * a refused withdrawal, from settings without a key, and from the login screen. The tests cover
 * the SMS-code countdown on the code button, the order of the input checks with their toasts, and
 * that a changed password takes effect. ImServer.codes supplies the code sent for a phone, and
 * ImServer.queries records the requests the server received.
 */
package com.quavonex.im;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.ImServer;

public class PayPasswordTest extends AppTest {
    /** Gets an SMS code from the stand-in and sets the password with it. */
    static void changePassword(ModifyPayPwdActivity activity, String phone, String password) throws Exception {
        type(activity, R.id.phone_number, phone);
        Button codeBtn = activity.findViewById(R.id.get_valid_code_btn);
        codeBtn.performClick();
        // The button turning disabled is the sign that the code request succeeded and the
        // countdown started.
        waitFor(() -> !codeBtn.isEnabled());
        // The code the server stored for this phone, so the test never needs to know how codes are
        // made.
        type(activity, R.id.valid_code, ImServer.codes.get(phone));
        type(activity, R.id.new_pwd, password);
        type(activity, R.id.confirm_pwd, password);
        activity.findViewById(R.id.ok).performClick();
        waitForToast("修改成功");
        // The new password must not appear anywhere in the recorded requests.
        assertFalse(ImServer.queries.toString().contains(password));
    }

    @Test
    public void notSetAnswerOpensPayPasswordThenWithdrawalIsAccepted() throws Exception {
        PutForwardActivity putForward = PutForwardTest.openPutForward(logIn("13800000005", "abc123"));
        PutForwardTest.saveAccount(putForward, "Eve", "ICBC", "6222020000000005");
        // The first withdrawal is expected to be refused with a toast and to open the password
        // screen.
        PutForwardTest.withdraw(putForward, "50", "111111");
        waitForToast("\u672a\u8bbe\u7f6e\u4ea4\u6613\u5bc6\u7801");
        ModifyPayPwdActivity activity = next(putForward, ModifyPayPwdActivity.class).get();
        // The pay-password path passes key "1"; the settings and login paths pass none.
        assertEquals("1", activity.getIntent().getStringExtra("key"));
        type(activity, R.id.confirm_pwd, "1111119");
        // The confirm field keeps only 6 characters, so "1111119" is cut to "111111".
        assertEquals("111111", text(activity, R.id.confirm_pwd));

        changePassword(activity, "13800000005", "111111");
        Button codeBtn = activity.findViewById(R.id.get_valid_code_btn);
        // Just after the code request the button shows the countdown prefix and 60 on a gray
        // background.
        assertEquals(activity.getString(R.string.Countdown) + "60)", codeBtn.getText().toString());
        assertEquals(R.drawable.gray_btn, shadowOf(codeBtn.getBackground()).getCreatedFromResId());
        // After 58 seconds the countdown is still running; after 3 more, 61 in total, the button
        // is enabled again with its normal text and background.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(58));
        assertFalse(codeBtn.isEnabled());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(codeBtn.isEnabled());
        assertEquals(activity.getString(R.string.get_valid_code), codeBtn.getText().toString());
        assertEquals(R.drawable.login_btn, shadowOf(codeBtn.getBackground()).getCreatedFromResId());

        // The same withdrawal on the still-open screen now succeeds, since a pay password has been
        // set.
        PutForwardTest.withdraw(putForward, "50", "111111");
        waitForToast("withdrawal submitted");
    }

    @Test
    public void loginPasswordFromSettings() throws Exception {
        MainActivity main = logIn("13800000002", "abc123");
        main.findViewById(R.id.my_setting).performClick();
        SettingTab setting = next(main, SettingTab.class).get();
        setting.findViewById(R.id.modify_login_pwd_btn).performClick();
        ModifyPayPwdActivity activity = next(setting, ModifyPayPwdActivity.class).get();
        assertNull(activity.getIntent().getStringExtra("key"));
        changePassword(activity, "13800000002", "bob-new");
        // After the change the old login password must be refused and the new one accepted.
        tryLogIn("13800000002", "abc123");
        waitForToast("wrong phone or password");
        logIn("13800000002", "bob-new");
    }

    @Test
    public void loginPasswordForgotten() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forget_pwd).performClick();
        changePassword(next(login, ModifyPayPwdActivity.class).get(), "13800000004", "dave-new");
        logIn("13800000004", "dave-new");
    }

    @Test
    public void checksGiveTheirToasts() throws Exception {
        Context app = logIn("13800000001", "abc123").getApplicationContext();
        // Opened with key "1" while user 13800000001 is logged in, so the phone-match check
        // compares against that number.
        ModifyPayPwdActivity activity = Robolectric.buildActivity(ModifyPayPwdActivity.class,
                new Intent().putExtra("key", "1")).setup().get();
        View codeBtn = activity.findViewById(R.id.get_valid_code_btn);
        View ok = activity.findViewById(R.id.ok);
        codeBtn.performClick();
        // The code button checks for an empty phone first, then rejects "12345" as not a valid
        // mobile number.
        waitForToast(app.getString(R.string.please_input_phone_number));
        type(activity, R.id.phone_number, "12345");
        codeBtn.performClick();
        waitForToast(app.getString(R.string.check_phone_number_hint));
        // On OK the password checks come first: empty passwords, then a mismatch, before any phone
        // check.
        ok.performClick();
        waitForToast("密码不能为空！");
        type(activity, R.id.new_pwd, "111111");
        type(activity, R.id.confirm_pwd, "222222");
        ok.performClick();
        waitForToast(app.getString(R.string.check_pwd_hint));
        type(activity, R.id.confirm_pwd, "111111");
        type(activity, R.id.phone_number, "");
        ok.performClick();
        waitForToast("手机号码不能为空！");
        // A well-formed number that is not the logged-in user's number is refused.
        type(activity, R.id.phone_number, "13800000002");
        ok.performClick();
        waitForToast("手机号码与注册时号码不一致！");
        type(activity, R.id.phone_number, "13800000001");
        ok.performClick();
        // A valid form is still refused until a code has been requested.
        waitForToast("请先获取验证码！");
        type(activity, R.id.valid_code, "000000");
        ok.performClick();
        // A wrong code passes the local checks and is refused by the server with its own message.
        waitForToast("wrong verification code");
        // With no active network, IMCommon.getNetWorkState returns false and the code request
        // gives the network toast without sending anything.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        codeBtn.performClick();
        waitForToast(app.getString(R.string.network_error));
    }
}
