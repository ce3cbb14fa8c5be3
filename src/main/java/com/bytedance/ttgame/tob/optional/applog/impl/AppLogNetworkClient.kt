package com.bytedance.ttgame.tob.optional.applog.impl

import com.bytedance.applog.network.INetworkClient
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

/**
 * AppLog's HTTP client, on OkHttp.
 */
class AppLogNetworkClient : INetworkClient {
    override fun get(url: String, headers: Map<String, String>?): String? {
        val builder = Request.Builder().url(url).get()
        headers?.forEach { (k, v) -> builder.header(k, v) }
        return execute(builder.build())
    }

    override fun post(url: String, data: ByteArray, headers: Map<String, String>?): String? {
        val builder = Request.Builder().url(url)
            .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data))
        headers?.forEach { (k, v) -> builder.header(k, v) }
        return execute(builder.build())
    }

    private fun execute(request: Request): String? {
        client.newCall(request).execute().use { return it.body()?.string() }
    }

    companion object {
        private val client = OkHttpClient()
    }
}
