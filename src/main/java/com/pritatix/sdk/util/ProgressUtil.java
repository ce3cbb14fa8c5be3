/*
 * Keeps at most one login tip and one pay tip, each an indeterminate ProgressDialog held in a
 * static field. Showing a tip first dismisses the previous one of the same kind, and the dismiss
 * methods also clear the field.
 */
package com.pritatix.sdk.util;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The waiting tips of login and of pay.
 */
public class ProgressUtil {
    private static ProgressDialog sTip;
    private static ProgressDialog sPayTip;

    public static void showTip(Activity activity, String msg) {
        dismiss();
        // Not cancelable: the back key cannot close it, so every show needs a matching dismiss.
        sTip = ProgressDialog.show(activity, null, msg, true, false);
    }

    public static void showPayTip(Activity activity, String msg) {
        dismissPayTip();
        sPayTip = ProgressDialog.show(activity, null, msg, true, false);
    }

    public static void dismiss() {
        if (sTip != null && sTip.isShowing()) {
            sTip.dismiss();
        }
        // Cleared even when the dialog was no longer showing, so the next show starts fresh.
        sTip = null;
    }

    public static void dismissPayTip() {
        if (sPayTip != null && sPayTip.isShowing()) {
            sPayTip.dismiss();
        }
        sPayTip = null;
    }

    public static boolean isDestroyed(Activity activity) {
        // True for a null activity too, so one call covers a missing, finishing or destroyed
        // activity.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
