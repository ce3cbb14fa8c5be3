/*
 * Process-wide singleton that counts started activities through the activity lifecycle callbacks,
 * once init has registered it. isBackground reads that count. Every access to the count is
 * synchronized on the single instance.
 */
package com.bytedance.ttgame.tob.common.host.framework.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells whether the app is in the background: no activity of it is started.
 */
public class AppLifecycleManager implements Application.ActivityLifecycleCallbacks {
    private static final AppLifecycleManager sInstance = new AppLifecycleManager();

    private int startedCount;
    private boolean registered;

    public static AppLifecycleManager getInstance() {
        return sInstance;
    }

    public synchronized void init(Application application) {
        // Registers only once, whatever Application a later call passes.
        if (!registered) {
            registered = true;
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    public synchronized boolean isBackground() {
        // Before init, or before any activity starts, the count is zero and the app reads as
        // background. The <= also covers a negative count, which stops of activities started
        // before registration can produce.
        return startedCount <= 0;
    }

    @Override
    public synchronized void onActivityStarted(Activity activity) {
        // When moving between activities the new one starts (count 2) before the old one stops
        // (count 1), so isBackground does not turn true during the switch.
        startedCount++;
    }

    @Override
    public synchronized void onActivityStopped(Activity activity) {
        startedCount--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
