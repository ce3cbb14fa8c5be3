/*
 * Writes two ALogger lines per call: method and URL before proceeding, then status, URL and body
 * afterwards. The response is returned unchanged, so the chain sees no difference.
 */
package com.bytedance.ttgame.tob.common.host.main.debug

import com.bytedance.retrofit2.SsResponse
import com.bytedance.retrofit2.intercept.Interceptor
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger

/**
 * In debug mode, logs each request of the SDK's retrofit clients and its answer.
 */
class DebugInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): SsResponse<String> {
        val request = chain.request()
        ALogger.d(TAG, "--> ${request.method()} ${request.url()}")
        val response = chain.proceed(request)
        ALogger.d(TAG, "<-- ${response.code()} ${request.url()} ${response.body()}")
        return response
    }

    companion object {
        private const val TAG = "DebugInterceptor"
    }
}
