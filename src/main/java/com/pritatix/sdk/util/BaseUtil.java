/*
 * Static helpers: logging wrappers, the official-channel check and a click debounce.
 */
package com.pritatix.sdk.util;

import android.os.SystemClock;
import android.util.Log;

import com.pritatix.sdk.SdkConfigManager;

import java.util.Arrays;

public class BaseUtil {
    private static final long FAST_CLICK_MS = 500;
    private static long sLastClick;

    public static void logDebugMsg(String tag, String msg) {
        // String.valueOf turns a null message into the text null before it reaches Log.
        Log.d(tag, String.valueOf(msg));
    }

    public static void logErrorMsg(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logErrorMsg(String tag, String msg, Throwable e) {
        Log.e(tag, String.valueOf(msg), e);
    }

    /** Official channels are those the "pritatix" channel config lists under "official". */
    public static boolean isOfficial(String channelNo) {
        Object official = SdkConfigManager.getInstance().getChannelConfig("pritatix").get("official");
        // Matches whole entries of the comma-separated list without trimming. With "10,20",
        // channel 20 is official but 2 is not, and "10, 20" would not match 20.
        return channelNo != null && official != null
                && Arrays.asList(String.valueOf(official).split(",")).contains(channelNo);
    }

    /** True when called again within 500 ms of the previous call. */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.uptimeMillis();
        // The first call is never fast, and every call moves the mark. Calls at 1000, 1300 and
        // 1700 ms are all fast after the first, while a call at 2300 after 1700 is not.
        boolean fast = sLastClick != 0 && now - sLastClick < FAST_CLICK_MS;
        sLastClick = now;
        return fast;
    }
}
