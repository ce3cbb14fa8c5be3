/*
 * Creates the config instance by reflection, reads the whole asset file into a JSONObject, then
 * walks the public fields and copies each matching JSON value into it. The four field types it
 * fills (String, int, boolean, JSONObject) are the ones CommonConfig declares.
 */
package com.bytedance.ttgame.tob.common.host.base.api.core;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Reads assets/config.json into a config object: each public field takes the JSON value of the
 * same name; a field the file lacks keeps its default.
 */
public class ConfigJsonParser {
    public static final String CONFIG_FILE = "config.json";

    public static <T> T parse(Context context, Class<T> clazz) {
        T config;
        try {
            // The type needs a callable no-argument constructor. Failing that is the only error
            // thrown to the caller.
            config = clazz.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot create " + clazz.getName(), e);
        }
        JSONObject json;
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // The whole asset is buffered before decoding, so a multi-byte UTF-8 character split
            // across two 4 KB reads still decodes intact.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            json = new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            return config;
        }
        // getFields lists public fields only, inherited ones included. Static fields are skipped.
        for (Field field : clazz.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) || !json.has(field.getName())) {
                continue;
            }
            try {
                Class<?> type = field.getType();
                String name = field.getName();
                // Only these four types are filled, and a public field of any other type keeps its
                // default. The opt getters coerce values: a JSON string "1" becomes int 1 through
                // optInt, while a value that cannot be coerced gives 0, false, or null for a
                // JSONObject field.
                if (type == String.class) {
                    field.set(config, json.optString(name));
                } else if (type == int.class) {
                    field.setInt(config, json.optInt(name));
                } else if (type == boolean.class) {
                    field.setBoolean(config, json.optBoolean(name));
                } else if (type == JSONObject.class) {
                    field.set(config, json.optJSONObject(name));
                }
            } catch (IllegalAccessException ignore) {
            }
        }
        return config;
    }
}
