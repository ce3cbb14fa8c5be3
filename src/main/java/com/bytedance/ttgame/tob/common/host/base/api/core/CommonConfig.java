/*
 * Plain holder of the host's base settings, filled field by field by ConfigJsonParser. pointUrl
 * lets every SDK request be redirected to one configured server.
 */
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
    /** Where the SDK's servers are reached, e.g. "http://127.0.0.1:8999"; empty: as named. */
    public String serverUrl = "";

    public String getAppId() {
        return appId;
    }

    /**
     * The url with its scheme, host and port replaced by serverUrl, when that is set.
     */
    public String pointUrl(String url) {
        if (serverUrl == null || serverUrl.isEmpty()) {
            return url;
        }
        int hostEnd = url.indexOf('/', url.indexOf("://") + 3);
        return serverUrl + (hostEnd < 0 ? "/" : url.substring(hostEnd));
    }
}
