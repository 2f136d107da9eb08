/*
 * Tests the login flow end to end: the launch intent leads to the login screen when no user is
 * stored; a good login stores the user and shows the profile on MyFragment; an empty field or a
 * server refusal leaves the screen open with no user stored.
 */
package com.quavonex.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.quavonex.im.global.IMCommon;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AppTest {
    @Test
    public void startWithoutLoginOpensLoginScreen() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher entry must be MainActivity, since it alone decides between login and the
        // profile.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // With no stored uid, MainActivity finishes itself during setup and queues LoginActivity.
        assertTrue(main.isFinishing());
        assertEquals(app.getString(R.string.login), text(next(main, LoginActivity.class).get(), R.id.title));
    }

    @Test
    public void logInStoresUserAndShowsMyTab() throws Exception {
        MainActivity main = logIn("13800000001", "abc123");
        // The uid and phone come from the server's data object through Login and
        // IMCommon.saveLoginResult.
        assertEquals("10001", IMCommon.getUserId(main));
        assertEquals("13800000001", IMCommon.getLoginResult(main).phone);
        // The test expects MyFragment's name and sign views to show the nickname and sign the
        // server returned for this phone.
        assertEquals("Alice", text(main, R.id.user_name));
        assertEquals("Hello from Alice", text(main, R.id.user_sign));
    }

    @Test
    public void logInRefusals() throws Exception {
        // An empty password is refused locally, before any request.
        LoginActivity login = tryLogIn("13800000001", "");
        waitForToast(login.getString(R.string.login_empty_hint));
        login = tryLogIn("13800000001", "wrong");
        // This toast carries the server's state.msg, delivered through LoginActivity's what 1
        // message.
        waitForToast("wrong phone or password");
        assertFalse(login.isFinishing());
        // A refused login must store nothing, so getLoginResult stays null.
        assertNull(IMCommon.getLoginResult(login));
    }
}
