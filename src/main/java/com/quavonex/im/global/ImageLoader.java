/*
 * Shows a bitmap in an ImageView from a file path or a URL. A per-loader map can keep decoded
 * bitmaps by their path or URL string. Local files are decoded on the caller's thread; remote ones
 * are downloaded on a new thread that reports progress to the optional callback and then posts
 * display and caching to the main looper. A failed download or decode leaves whatever image was
 * shown before.
 */
package com.quavonex.im.global;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片加载：本地文件或网络下载，可缓存在本加载器中
 */
public class ImageLoader {
    /**
     * Belongs to this loader instance only, so a new ImageLoader starts empty; entries are added
     * in showBitmap, never removed.
     */
    private final Map<String, Bitmap> mCache = new HashMap<>();
    /**
     * Bound to the main looper so downloaded bitmaps are shown on the UI thread whoever called
     * getBitmap.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public void getBitmap(Context context, final ImageView imageView, final EntityCallBack callBack,
                          final String url, int defaultResId, boolean isLocal, final boolean isCache) {
        // The default image shows at once and is replaced only when a real bitmap arrives.
        if (defaultResId != 0) {
            imageView.setImageResource(defaultResId);
        }
        // The cache is consulted only when isCache is true; a hit sets the bitmap synchronously
        // with no request.
        if (isCache && mCache.containsKey(url)) {
            imageView.setImageBitmap(mCache.get(url));
        } else if (isLocal) {
            // Decoded synchronously; a file that is missing or not an image decodes to null and
            // leaves the default in place.
            showBitmap(imageView, url, BitmapFactory.decodeFile(url), isCache);
        } else {
            new Thread() {
                public void run() {
                    try {
                        HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
                        HttpEntity entity = response.getEntity();
                        // HttpEntity reports a negative length when the size is unknown, and that
                        // value goes to the callback unchanged.
                        long totalSize = entity.getContentLength();
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        InputStream in = entity.getContent();
                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            // Called on the worker thread after each chunk of up to 1024 bytes: a
                            // 2500-byte body reports 1024, 2048, then 2500, all with complete
                            // false.
                            if (callBack != null) {
                                callBack.callBack(out.size(), totalSize, false);
                            }
                        }
                        in.close();
                        // A single extra call with complete true, after the stream is fully read
                        // and before decoding.
                        if (callBack != null) {
                            callBack.callBack(out.size(), totalSize, true);
                        }
                        // Decoding happens on the worker thread; only showing the result needs the
                        // main thread.
                        final Bitmap bitmap = BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
                        // Posting keeps both the view update and the cache write on the main
                        // thread.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showBitmap(imageView, url, bitmap, isCache);
                            }
                        });
                    } catch (Exception e) {
                        // On failure, nothing is shown or cached and the callback gets no complete
                        // call.
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    private void showBitmap(ImageView imageView, String url, Bitmap bitmap, boolean isCache) {
        // A null bitmap is neither cached nor shown, so a later call tries again.
        if (bitmap != null) {
            if (isCache) {
                mCache.put(url, bitmap);
            }
            imageView.setImageBitmap(bitmap);
        }
    }
}
