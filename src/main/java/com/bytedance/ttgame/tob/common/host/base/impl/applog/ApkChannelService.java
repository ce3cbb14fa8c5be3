/*
 * Bound Android service that answers, through an ApkSourceDirFetcher stub binder, with the path of
 * the installed APK taken from the application info.
 */
package com.bytedance.ttgame.tob.common.host.base.impl.applog;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Tells a bound caller the source dir of the installed APK.
 */
public class ApkChannelService extends Service {
    /**
     * One binder instance serves every bind, and getSourceDir reads the path fresh on each call.
     */
    private final ApkSourceDirFetcher.ApkSourceDirFetcherStub binder =
            new ApkSourceDirFetcher.ApkSourceDirFetcherStub() {
                @Override
                public String getSourceDir() {
                    return getApplicationInfo().sourceDir;
                }
            };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
