/*
 * Serializes a map to JSON with a new Gson instance on each call.
 */
package com.pritatix.sdk.util;

import com.google.gson.Gson;

import java.util.Map;

public class ObjectUtil {
    public static String toJson(Map<?, ?> map) {
        return new Gson().toJson(map);
    }
}
