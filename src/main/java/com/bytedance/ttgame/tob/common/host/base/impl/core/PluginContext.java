/*
 * Implements IPluginContext by delegating to the CommonCoreData singleton, so the reported channel
 * version always equals the host version pair.
 */
package com.bytedance.ttgame.tob.common.host.base.impl.core;

import android.util.Pair;

import com.bytedance.ttgame.tob.common.host.base.api.core.IPluginContext;

/**
 * Without a channel plugin the channel is built into the host, so it has the host's version.
 */
public class PluginContext implements IPluginContext {
    @Override
    public Pair<String, Integer> getChannelVersion() {
        return CommonCoreData.getInstance().getHostVersion();
    }
}
