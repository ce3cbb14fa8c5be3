/*
 * Typed read access to JSON config values by key: object and array getters, plus opt methods that
 * each take a fallback value.
 */
package com.bytedance.ttgame.library.luffy.core

import org.json.JSONArray
import org.json.JSONObject

interface JsonConfigReader {

    fun getJsonObject(key: String): JSONObject

    fun getJsonArray(key: String): JSONArray

    fun optBoolean(key: String, fallback: Boolean): Boolean

    fun optDouble(key: String, fallback: Double): Double

    fun optInt(key: String, fallback: Int): Int

    fun optLong(key: String, fallback: Long): Long

    fun optString(key: String, fallback: String): String

}
