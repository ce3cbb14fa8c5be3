/*
 * Each call takes the cached response text from SettingsFetcher, reparses it with org.json to
 * reach the named block, then hands that block to a new Gson to bind into the given class.
 */
package com.bytedance.ttgame.tob.common.host.framework.cache;

import com.bytedance.ttgame.tob.common.host.base.impl.core.SettingsFetcher;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Reads one named block out of the remote settings response ({"data":{"settings":{name:{...}}}}).
 */
public class SettingsJsonParser {

    /**
     * @return the block parsed into clazz, or null when there is no response or no such block
     */
    public static <T> T parse(Class<T> clazz, String name) {
        String response = SettingsFetcher.getSettingsResponse();
        if (response == null) {
            return null;
        }
        try {
            // optJSONObject yields null for a missing or non-object value, so each level falls
            // through to the null return, e.g. "settings":{"x":5} gives null for name "x".
            JSONObject data = new JSONObject(response).optJSONObject("data");
            JSONObject settings = data == null ? null : data.optJSONObject("settings");
            JSONObject block = settings == null ? null : settings.optJSONObject(name);
            if (block == null) {
                return null;
            }
            return new Gson().fromJson(block.toString(), clazz);
        } catch (Exception e) {
            return null;
        }
    }
}
