/*
 * Records the application context in a static field, first from attachBaseContext and again in
 * onCreate. onCreate then reads the GAME property once, so the properties file is touched during
 * startup.
 */
package com.pritatix.sdk;

import android.app.Application;
import android.content.Context;

import com.pritatix.sdk.util.PropertiesUtil;

/**
 * Base application of the game: keeps the application context for the SDK's files and
 * properties, and reads the properties file at start.
 */
public class PritatixApplication extends Application {
    private static Context sAppContext;

    public static Context getAppContext() {
        return sAppContext;
    }

    /**
     * Prefers the application context and falls back to the given one when that is still null. A
     * null argument leaves the stored context unchanged. PritatixSDK.initSDK also calls this.
     */
    static void setAppContext(Context context) {
        if (context != null) {
            sAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so getAppContext already returns a context for
        // code that runs between the two.
        setAppContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setAppContext(this);
        PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
    }
}
