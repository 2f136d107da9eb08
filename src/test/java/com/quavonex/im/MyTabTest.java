/*
 * Tests the "my" page after login: the avatar download appears, each row opens its screen with the
 * right title and the back button closes it, and a saved profile edit appears both after pause and
 * resume and in a newly created MainActivity.
 */
package com.quavonex.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MyTabTest extends AppTest {
    @Test
    public void showsDownloadedAvatar() throws Exception {
        ImageView icon = logIn("13800000001", "abc123").findViewById(R.id.user_icon);
        // The avatar is loaded asynchronously, so the test waits until a bitmap drawable replaces
        // whatever was there.
        waitFor(() -> icon.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void rowsOpenTheirScreens() throws Exception {
        MainActivity main = logIn("13800000001", "abc123");
        // Each row holds the view id to click, the activity class it must start, and the title
        // string that screen must show.
        Object[][] rows = {
                {R.id.my_profile, EditProfileActivity.class, R.string.edit_profile},
                {R.id.my_wallet, WalletActivity.class, R.string.my_wallet},
                {R.id.my_photo, MyAlbumActivity.class, R.string.my_album},
                {R.id.my_collection, MyFavoriteActivity.class, R.string.my_collection},
                {R.id.my_feedback, FeedBackActivity.class, R.string.my_feedback},
                {R.id.my_setting, SettingTab.class, R.string.my_setting}};
        for (Object[] row : rows) {
            main.findViewById((Integer) row[0]).performClick();
            // Unchecked cast from the Object table; next also checks the started class matches.
            Activity screen = next(main, (Class<? extends Activity>) row[1]).get();
            assertEquals(main.getString((Integer) row[2]), text(screen, R.id.title));
            // The left title button reaches BaseActivity.onClick, which finishes the screen.
            screen.findViewById(R.id.left_btn).performClick();
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void editedProfileShowsOnResumeAndAfterRestart() throws Exception {
        logIn("13800000001", "abc123");
        // A second MainActivity built after login goes straight to MyFragment because the uid is
        // already stored.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.my_profile).performClick();
        EditProfileActivity edit = next(main.get(), EditProfileActivity.class).get();
        type(edit, R.id.nickname, "Alicia");
        type(edit, R.id.sign, "New sign");
        edit.findViewById(R.id.save_btn).performClick();
        assertTrue(edit.isFinishing());
        // Pause and resume without recreating, so the new values must come from the fragment
        // reading the prefs again on resume.
        main.pause().resume();
        assertEquals("Alicia", text(main.get(), R.id.user_name));
        assertEquals("New sign", text(main.get(), R.id.user_sign));
        // A brand-new activity reads only the prefs, which proves the edit was stored and not only
        // kept in memory.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("New sign", text(again, R.id.user_sign));
    }
}
