/*
 * Walks the app the way a user who taps nothing would: it opens the launch activity, prints every
 * visible text, then opens each activity that the previous one started, until one starts nothing.
 * With no stored login this goes from MainActivity to LoginActivity and stops there.
 */
package com.quavonex.im;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The start (README; its name keeps it out of the test run): prints each screen it opens. */
public class AppStart extends AppTest {
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // getNextStartedActivity returns null once no further start is queued, which ends the
        // loop.
        while (intent != null) {
            // The class comes from the intent's component name and is built with the same intent,
            // so extras reach it as on a device; setup runs create, start and resume.
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            System.out.println("== " + activity.getLocalClassName());
            print(activity.getWindow().getDecorView());
            // Taking the next started intent also removes it from the shadow's queue, so each
            // start is followed once.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    static void print(View view) {
        // isShown skips views that are hidden or inside a hidden parent, such as title buttons set
        // to GONE.
        if (view instanceof TextView && view.isShown()) {
            TextView textView = (TextView) view;
            // An empty field prints its hint in brackets, so a blank phone field shows as "[hint]"
            // rather than a blank line.
            CharSequence text = textView.length() > 0 ? textView.getText() : textView.getHint();
            if (text != null) {
                System.out.println("  " + (textView.length() > 0 ? text : "[" + text + "]"));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
