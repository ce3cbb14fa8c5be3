/*
 * Static, volatile holder of one Context for framework code such as CachedDataUtils. It is set
 * explicitly or found lazily by reflection.
 */
package com.bytedance.ttgame.tob.common.host.framework.util;

import android.content.Context;

/**
 * The application context the framework classes work with. GBCommonSDK sets it as early as the
 * application's attachBaseContext; before that the running application is asked for.
 */
public class AppContextHolder {
    private static volatile Context sContext;

    public static void set(Context context) {
        // Prefers the application context so that no Activity is kept for the life of the process,
        // and falls back to the given context when that is null.
        Context app = context.getApplicationContext();
        sContext = app != null ? app : context;
    }

    public static Context get() {
        if (sContext == null) {
            // Reflective call of ActivityThread.currentApplication. Any failure is swallowed, and
            // get then returns null.
            try {
                Object app = Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                if (app != null) {
                    sContext = (Context) app;
                }
            } catch (Exception ignore) {
            }
        }
        return sContext;
    }
}
