/*
 * Application class that keeps itself in a static field so code without a Context, such as
 * IMCommon.getNetWorkState, can reach system services.
 */
package com.quavonex.im.map;

import android.app.Application;

/**
 * 应用入口，提供全局的Context
 */
public class BMapApiApp extends Application {
    private static BMapApiApp sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set once at process start, before any activity is created.
        sInstance = this;
    }

    public static BMapApiApp getInstance() {
        return sInstance;
    }
}
