/*
 * Keeps the channel and extra strings through CachedDataUtils, so they live in the application's
 * preferences from one launch to the next.
 */
package com.bytedance.ttgame.tob.common.host.base.impl.applog;

import com.bytedance.ttgame.tob.common.host.framework.cache.CachedDataUtils;

/**
 * The channel and extra last read from the APK, kept across launches.
 */
public class ApkChannelCache {
    /**
     * Both keys share the gsdk_cached_data file with other SDK values, so they must stay distinct
     * from every other CachedDataUtils key.
     */
    private static final String KEY_CHANNEL = "apk_channel_cache_channel";
    private static final String KEY_EXTRA = "apk_channel_cache_extra";

    public static void saveChannel(String channel) {
        CachedDataUtils.putString(KEY_CHANNEL, channel);
    }

    public static String getChannel() {
        // Null until a channel has been saved.
        return CachedDataUtils.getString(KEY_CHANNEL);
    }

    public static void saveExtra(String extra) {
        CachedDataUtils.putString(KEY_EXTRA, extra);
    }

    public static String getExtra() {
        return CachedDataUtils.getString(KEY_EXTRA);
    }
}
