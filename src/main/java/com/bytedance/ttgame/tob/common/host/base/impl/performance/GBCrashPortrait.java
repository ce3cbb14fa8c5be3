package com.bytedance.ttgame.tob.common.host.base.impl.performance;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of performance_config.portraits: a crash signature and what to do about it.
 */
public class GBCrashPortrait {
    @SerializedName("crash_type")
    public String crashType;
    @SerializedName("keyword")
    public String keyword;
    @SerializedName("action")
    public String action;
}
