/*
 * Eagerly built singleton that holds three executors for the whole process. Callers pick the one
 * that fits the kind of work.
 */
package com.bytedance.ttgame.tob.common.host.framework.network;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The SDK's shared executors: disk work in order on one thread, network work on a small pool,
 * and the main thread.
 */
public class AppExecutors {
    private static final AppExecutors sInstance = new AppExecutors();

    /**
     * A single thread runs disk tasks one at a time in submission order, so two tasks never
     * overlap.
     */
    private final Executor diskIO = Executors.newSingleThreadExecutor();
    /**
     * Up to three network tasks run at once. Further tasks wait in the pool's unbounded queue.
     */
    private final Executor networkIO = Executors.newFixedThreadPool(3);
    private final Executor mainThread = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            // Always posts, even when already on the main thread, so the command runs later and
            // never inline.
            handler.post(command);
        }
    };

    public static AppExecutors getInstance() {
        return sInstance;
    }

    public Executor diskIO() {
        return diskIO;
    }

    public Executor networkIO() {
        return networkIO;
    }

    public Executor mainThread() {
        return mainThread;
    }
}
