/*
 * Runs one delayed kick-out at a time on the main thread and shows the notice that goes with it.
 * kickOut cancels the timer held in mPending, if there is one, and posts a new one to a
 * main-looper Handler. When the timer fires, it clears mPending and calls the callable with null.
 * showKickDialog works on its own and only builds and shows a dialog from string resources.
 */
package com.pritatix.sdk.business.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.CustomAlertDialog;

/**
 * Anti-addiction timer: when the usable play time runs out, the callable ends the session.
 */
public class KickOutHelper {
    private static final KickOutHelper INSTANCE = new KickOutHelper();
    /**
     * Bound to the main looper, so the callable always runs on the main thread, whichever thread
     * calls kickOut.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mPending;

    public static KickOutHelper getInstance() {
        return INSTANCE;
    }

    /** Replaces any running timer; usableSeconds from now the callable gets null. */
    public void kickOut(Activity activity, Long usableSeconds, final Callable callable) {
        if (mPending != null) {
            mHandler.removeCallbacks(mPending);
        }
        mPending = new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                // Cleared before the call, so a kickOut made from inside the callable starts a
                // fresh timer instead of trying to remove this finished one.
                mPending = null;
                callable.call(null);
            }
        };
        // Seconds become milliseconds, so 300 gives 300000. A null usableSeconds throws
        // NullPointerException on unboxing, and zero or a negative value fires on the next pass of
        // the main loop.
        mHandler.postDelayed(mPending, usableSeconds * 1000);
    }

    public void showKickDialog(Activity activity) {
        new CustomAlertDialog(activity)
                .setTitle(ResUtil.getString(activity, "lt_remind_text"))
                .setMessage(ResUtil.getString(activity, "lt_kick_out_msg"))
                .setCancelable(false)
                .setPositiveButton(ResUtil.getString(activity, "lt_confirm_text"), null)
                .create().show();
    }
}
