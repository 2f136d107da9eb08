/*
 * Tests the shared helpers. FileTool is checked on renaming, the external storage path, free space
 * against a 40 MiB limit, mount state and string order. ImageLoader is checked on download
 * progress, local decoding, default images and a cache held per loader. Remote images come from
 * AVATAR served by ImServer, whose bytes are compared with stubs/server/avatar.png.
 */
package com.quavonex.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import com.quavonex.im.global.FileTool;
import com.quavonex.im.global.ImageLoader;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

public class GlobalToolsTest extends AppTest {
    static final String AVATAR = "http://im-server.example/avatar.png";

    @Test
    public void fileToolCalls() throws Exception {
        // A fresh temp directory, so the rename cannot clash with an existing file.
        File old = new File(Files.createTempDirectory("filetool").toFile(), "a.txt");
        assertTrue(old.createNewFile());
        assertTrue(FileTool.reNameFile(old, "b.txt"));
        assertTrue(new File(old.getParentFile(), "b.txt").exists());

        String sd = Environment.getExternalStorageDirectory().getAbsolutePath();
        assertEquals(sd, FileTool.getExternalDirectory());
        // 40 MiB as a count of shadow blocks; registerStats takes block counts, not bytes.
        int fortyMb = 40 * 1024 * 1024 / ShadowStatFs.BLOCK_SIZE;
        ShadowStatFs.registerStats(sd, 2 * fortyMb, fortyMb, fortyMb);
        // SDCardAvailable reports available blocks times block size, here exactly 40 MiB.
        assertEquals(40L * 1024 * 1024, FileTool.SDCardAvailable());
        // Exactly 40 MiB is not enough; the next line adds one block and then it is, so the limit
        // is strictly more than 40 MiB.
        assertFalse(FileTool.isSDCardAvailable());
        ShadowStatFs.registerStats(sd, 2 * fortyMb, fortyMb + 1, fortyMb + 1);
        assertTrue(FileTool.isSDCardAvailable());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(FileTool.isMounted());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFalse(FileTool.isMounted());

        assertTrue(FileTool.isSort("a", "b"));
        // Equal strings count as sorted, so the order is not strict.
        assertTrue(FileTool.isSort("a", "a"));
        assertFalse(FileTool.isSort("aa", "b"));// first alphabetically, not by hash
    }

    @Test
    public void downloadTellsProgressAndShowsBitmap() throws Exception {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // Counts completions instead of storing a flag, so a second complete call would fail the
        // check.
        long[] last = new long[3];// curSize, totalSize, times complete
        new ImageLoader().getBitmap(view.getContext(), view, (cur, total, complete) -> {
            last[0] = cur;
            last[1] = total;
            last[2] += complete ? 1 : 0;
        }, AVATAR, 0, false, false);
        // Download and display are asynchronous, so the looper is pumped until the posted display
        // runs.
        waitFor(() -> view.getDrawable() instanceof BitmapDrawable);
        long size = Files.size(Paths.get("stubs/server/avatar.png"));
        // The final call must report the whole file, with total equal to the body size and exactly
        // one complete call.
        assertArrayEquals(new long[]{size, size, 1}, last);
    }

    @Test
    public void localCachedAndDefaultImages() throws Exception {
        ImageLoader loader = new ImageLoader();
        ImageView local = new ImageView(RuntimeEnvironment.getApplication());
        // A local path is decoded synchronously, so the drawable is checked without waiting.
        loader.getBitmap(local.getContext(), local, null, "stubs/server/avatar.png", 0, true, false);
        assertTrue(local.getDrawable() instanceof BitmapDrawable);

        ImageView first = new ImageView(local.getContext());
        loader.getBitmap(first.getContext(), first, null, AVATAR, R.drawable.back_btn, false, true);
        // The default resource is set before the download starts, so it is visible immediately.
        assertEquals(R.drawable.back_btn, shadowOf(first.getDrawable()).getCreatedFromResId());
        // A drawable no longer made from back_btn means the downloaded bitmap replaced the
        // default.
        waitFor(() -> shadowOf(first.getDrawable()).getCreatedFromResId() != R.drawable.back_btn);
        ImageView second = new ImageView(local.getContext());
        loader.getBitmap(second.getContext(), second, null, AVATAR, 0, false, true);// no request
        // The same Bitmap instance, not just an equal one, shows the second view was served from
        // the first load's cache.
        assertSame(((BitmapDrawable) first.getDrawable()).getBitmap(), ((BitmapDrawable) second.getDrawable()).getBitmap());

        ImageView other = new ImageView(local.getContext());
        new ImageLoader().getBitmap(other.getContext(), other, null, AVATAR, 0, false, true);
        // Checked right after the call: the download is still running and no default was given.
        assertNull(other.getDrawable());// a new loader has no cache
        waitFor(() -> other.getDrawable() != null);
    }
}
