package com.bytedance.ttgame.tob.common.host.base.impl.performance;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of performance_config.launch_strategy.
 */
public class LaunchStrategy {
    @SerializedName("name")
    public String name;
    @SerializedName("enable")
    public boolean enable;
}
