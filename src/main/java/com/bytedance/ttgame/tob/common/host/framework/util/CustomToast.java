/*
 * Every overload ends in the String version, which makes a short toast on the main thread.
 */
package com.bytedance.ttgame.tob.common.host.framework.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts, shown on the main thread whatever thread asks.
 */
public class CustomToast {
    public static void showToast(Context context, int resId) {
        // The string resource is resolved on the calling thread, and the id must exist.
        showToast(context, context.getString(resId));
    }

    public static void showToast(final Context context, final String text) {
        // On the main thread the toast shows at once. Otherwise it is posted to the main looper,
        // since a Toast is built on a looper thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } else {
            // A new Handler on every call, with the context and text captured for the posted task.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * The type ("1": a success) takes no other look here: the text is shown as a plain toast.
     */
    public static void showToast(Context context, String text, String type) {
        showToast(context, text);
    }
}
