/*
 * Wraps one shared Gson instance for typed parsing and serialization, and turns JSON text into
 * plain Java maps and lists through org.json. The typed fromJson methods log and return null on a
 * parse error instead of throwing. The static fromJson walks the JSONObject recursively through
 * toMap and plain.
 */
package com.pritatix.sdk.util;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JsonUtil {
    private static final JsonUtil INSTANCE = new JsonUtil();
    private final Gson mGson = new Gson();

    public static JsonUtil getInstance() {
        return INSTANCE;
    }

    /** Null when the text is not JSON of that type. */
    public <T> T fromJson(String json, Class<T> clazz) {
        try {
            // Gson also returns null for null or empty input without throwing, so a null answer
            // does not always mean bad JSON.
            return mGson.fromJson(json, clazz);
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "bad json: " + json);
            return null;
        }
    }

    public <T> T fromJson(String json, Type type) {
        try {
            return mGson.fromJson(json, type);
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "bad json: " + json);
            return null;
        }
    }

    public String toJson(Object o) {
        return mGson.toJson(o);
    }

    /**
     * A JSON object as a map whose values keep their JSON types: strings stay strings and whole
     * numbers stay Integer or Long. Null when the text is not a JSON object.
     */
    public static Map<String, Object> fromJson(String json) {
        try {
            // Only a top-level object is accepted. An array or non-JSON text throws inside and
            // becomes null.
            return toMap(new JSONObject(json));
        } catch (Exception e) {
            return null;
        }
    }

    private static Map<String, Object> toMap(JSONObject o) {
        // A HashMap, so the key order of the JSON text is not kept.
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = o.keys();
        while (keys.hasNext()) {
            String k = keys.next();
            map.put(k, plain(o.opt(k)));
        }
        return map;
    }

    /**
     * Nested objects become maps and arrays become lists, each element converted again, and
     * JSONObject.NULL becomes Java null. For example, {"a":null,"b":[1,{"c":2}]} maps to a=null
     * and b=[1, {c=2}].
     */
    private static Object plain(Object v) {
        if (v instanceof JSONObject) {
            return toMap((JSONObject) v);
        }
        if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) {
                list.add(plain(a.opt(i)));
            }
            return list;
        }
        return v == JSONObject.NULL ? null : v;
    }
}
