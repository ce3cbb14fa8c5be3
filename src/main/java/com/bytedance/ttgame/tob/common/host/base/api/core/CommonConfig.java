package com.bytedance.ttgame.tob.common.host.base.api.core;

import org.json.JSONObject;

/**
 * The host's base config, read from assets/config.json.
 */
public class CommonConfig {
    public String appId = "";
    public String screenOrientation = "";
    public int unionMode;
    public boolean debugMode;
    public JSONObject clientKey;
}
