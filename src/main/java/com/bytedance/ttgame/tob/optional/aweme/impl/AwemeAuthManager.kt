/*
 * A process-wide singleton around the open SDK. init registers a DouYinOpenConfig built from the
 * key read through ICoreDataService's config, so it belongs before authorize. authorize builds one
 * request per call from the scope and a time-based state. It then maps the SDK's response to
 * AwemeAuthCallback: success goes to onSuccess, anything else to onFailed with the response's code
 * and message.
 */
package com.bytedance.ttgame.tob.optional.aweme.impl

import android.app.Activity
import com.bytedance.sdk.open.douyin.Authorization
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.bytedance.sdk.open.douyin.DouYinOpenConfig
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import com.bytedance.ttgame.tob.optional.aweme.api.callback.AwemeAuthCallback

/**
 * Douyin authorization through the Douyin open SDK, with the client key "douyin_key" of
 * config.json's clientKey.
 */
class AwemeAuthManager private constructor() {

    fun init() {
        // When the config has no clientKey object, the key handed to DouYinOpenConfig is null.
        val clientKey = ServiceManager.getService(ICoreDataService::class.java)
            .config.clientKey?.optString("douyin_key")
        val ok = DouYinOpenApiFactory.init(DouYinOpenConfig(clientKey))
        // The result is only logged, so authorize can still be called after a failed init.
        ALogger.i(TAG, "Douyin open SDK init: $ok")
    }

    fun authorize(activity: Activity, scope: String, callback: AwemeAuthCallback) {
        val request = Authorization.Request()
        request.scope = scope
        // state is the current time in milliseconds as text, so requests made at different times
        // carry different states.
        request.state = System.currentTimeMillis().toString()
        // A new API object is created from the given activity on every call. The lambda runs when
        // the SDK delivers the response.
        DouYinOpenApiFactory.create(activity).authorize(request) { response ->
            if (response.isSuccess) {
                callback.onSuccess(response.authCode, response.grantedPermissions)
            } else {
                callback.onFailed(response.errorCode, response.errorMsg)
            }
        }
    }

    companion object {
        private const val TAG = "AwemeAuthManager"
        private val instance = AwemeAuthManager()

        @JvmStatic
        fun getInstance(): AwemeAuthManager = instance
    }
}
