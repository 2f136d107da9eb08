/*
 * Base for the app's Robolectric tests. Before each test it starts ImServer and sets its status to
 * 200. It provides polling helpers that pump the main looper, so results posted from the app's
 * worker threads get handled, plus helpers to type into fields, read text, follow the activity
 * started last, and drive the login screen.
 */
package com.quavonex.im;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.ImServer;

/** What the app's tests share: the stand-in, waiting, a log-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Before
    public void startServer() throws Exception {
        // Runs before every test so each one starts with the server up and status 200.
        ImServer.start();
        ImServer.status = 200;
    }

    /** Runs the main looper until done holds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 20 ms, about 10 seconds; each round runs queued main-thread
        // messages so handler results from worker threads are delivered.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Fails the test if the condition still does not hold after the last round.
        assertTrue(done.getAsBoolean());
    }

    static void waitForToast(String text) throws InterruptedException {
        // Compares against the latest toast only, so an earlier toast with the same text does not
        // satisfy a later wait.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opens the screen that from started last, as Android would. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // Fails if nothing was started or if a different class was started; the intent is consumed
        // from the queue.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Returns right after the click without waiting, so callers can check refusals as well as
     * success.
     */
    static LoginActivity tryLogIn(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.phone_number, phone);
        type(login, R.id.password, password);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    static MainActivity logIn(String phone, String password) throws InterruptedException {
        LoginActivity login = tryLogIn(phone, password);
        // LoginActivity finishes only on the success path, so this waits until the reply was
        // accepted and saved.
        waitFor(login::isFinishing);
        // Opens the MainActivity that login started, which now finds the stored user and shows
        // MyFragment.
        return next(login, MainActivity.class).get();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
