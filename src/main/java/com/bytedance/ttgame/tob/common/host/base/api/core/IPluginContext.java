/*
 * Service interface through which callers ask for the channel plugin's version. PluginContext
 * answers with the host's version pair.
 */
package com.bytedance.ttgame.tob.common.host.base.api.core;

import android.util.Pair;

import com.bytedance.ttgame.tob.framework.service.annotation.IService;

public interface IPluginContext extends IService {
    /**
     * The version name and code of the channel plugin the host runs with.
     */
    Pair<String, Integer> getChannelVersion();
}
