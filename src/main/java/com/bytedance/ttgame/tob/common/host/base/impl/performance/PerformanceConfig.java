/*
 * Holds launch-crash, thread-size and crash-portrait settings. load prefers the object from
 * SettingsFetcher, then cached settings parsed under performance_config, and then a new object
 * with field defaults. It never returns null, though the two list fields can be null because
 * nothing here fills them.
 */
package com.bytedance.ttgame.tob.common.host.base.impl.performance;

import com.bytedance.ttgame.tob.common.host.base.impl.core.SettingsFetcher;
import com.bytedance.ttgame.tob.common.host.framework.cache.SettingsJsonParser;
import com.google.gson.annotations.SerializedName;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.List;

public class PerformanceConfig {
    public static final String SETTINGS_NAME = "performance_config";

    public static ChangeQuickRedirect changeQuickRedirect;

    @SerializedName("launch_crash_limit")
    public int launchCrashLimit;

    @SerializedName("launch_crash_timeout")
    public long launchCrashTimeout;

    @SerializedName("launch_strategy")
    public List<LaunchStrategy> launchStrategies;

    @SerializedName("shrink_vm_switch")
    public boolean shrinkVmSwitch = false;

    @SerializedName("godzilla_switch")
    public boolean godzillaSwitch = false;

    /**
     * 512 applies whenever load falls back to a new object; the two switches then stay false.
     */
    @SerializedName("thread_size")
    public int threadSize = 512;

    @SerializedName("portraits")
    public List<GBCrashPortrait> crashPortraits;

    public static PerformanceConfig load() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, "5bb26ed1fdfc053d0983567cb3170840");
        if (proxy != null) {
            return (PerformanceConfig) proxy.result;
        }

        // The cached parse is tried only when the fetcher gives null, and a plain new object only
        // when both give null.
        PerformanceConfig config = SettingsFetcher.getPerformanceConfig();
        if (config == null) {
            config = SettingsJsonParser.parse(PerformanceConfig.class, SETTINGS_NAME);
            if (config == null) {
                config = new PerformanceConfig();
            }
        }
        return config;
    }
}
