/*
 * Holds the debug panel switch parsed from cached settings under debug_panel_config;
 * DebugInfoActivity checks it before showing anything. load never returns null: when the parser
 * returns null it builds a fresh object whose flag is false, so the panel stays hidden.
 */
package com.bytedance.ttgame.tob.common.host.base.impl.debug;

import com.bytedance.ttgame.tob.common.host.framework.cache.SettingsJsonParser;
import com.google.gson.annotations.SerializedName;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class DebugPanelConfig {
    public static final String SETTINGS_NAME = "debug_panel_config";

    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * 是否开启debug面板
     */
    @SerializedName("dp_enabled")
    public boolean enabled;

    public static DebugPanelConfig load() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, "27c5acfe37ec53fe0b7274232d86fd96");
        if (proxy != null) {
            return (DebugPanelConfig) proxy.result;
        }

        DebugPanelConfig config = SettingsJsonParser.parse(DebugPanelConfig.class, SETTINGS_NAME);
        if (config == null) {
            config = new DebugPanelConfig();
        }

        return config;
    }
}
