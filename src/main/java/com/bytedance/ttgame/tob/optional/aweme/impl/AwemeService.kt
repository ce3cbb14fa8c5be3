/*
 * Optional service that prepares AwemeAuthManager when the module is prepared and forwards
 * authorization requests to it. Forwarding is gated by the awemeAuthSwitch flag from
 * ICoreDataService. onPrepare is the only place here that calls init on the manager. authorize's
 * return value only says whether the request was forwarded; the outcome of authorization goes to
 * the AwemeAuthCallback.
 */
package com.bytedance.ttgame.tob.optional.aweme.impl

import android.app.Activity
import android.content.Context
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.common.host.base.api.service.AbsOptionalService
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import com.bytedance.ttgame.tob.optional.aweme.api.IAwemeService
import com.bytedance.ttgame.tob.optional.aweme.api.callback.AwemeAuthCallback
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

class AwemeService : AbsOptionalService(), IAwemeService {
    override fun onPrepare(context: Context) {
        if (PatchProxy.proxy(
                arrayOf<Any?>(
                    context
                ), this, changeQuickRedirect, false, "a064a7e4a54895477be09f8b0f935002"
            ) != null
        ) {
            return
        }
        // Base preparation runs first, and only then is the auth manager initialized.
        super.onPrepare(context)
        AwemeAuthManager.getInstance().init()
    }

    override fun authorize(activity: Activity, scope: String, awemeAuthCallback: AwemeAuthCallback): Int {
        val patch = PatchProxy.proxy(
            arrayOf<Any?>(
                activity,
                scope,
                awemeAuthCallback
            ), this, changeQuickRedirect, false, "652f8845e7d991eeba6a89d9045c1a02"
        )
        // A patched call returns the hook's result cast to Int instead of running the body.
        if (patch != null) {
            return patch.result as Int
        }
        ALogger.i(TAG, "authorize $activity $scope $awemeAuthCallback")
        val dataService: ICoreDataService = ServiceManager.getService(ICoreDataService::class.java)
        // Returns 1 when the switch is off, without reaching the manager or the callback;
        // returning 0 means the request was handed to AwemeAuthManager.
        if (!dataService.awemeAuthSwitch) {
            return 1
        }
        AwemeAuthManager.getInstance().authorize(activity, scope, awemeAuthCallback)
        return 0
    }

    override fun getVersionName(): String {
        return "2.1.0.2"
    }

    override fun getVersionCode(): Int {
        return 21002
    }

    override fun getMinHostVersionCode(): Int {
        return 21002
    }

    companion object {
        private const val TAG = "AwemeService"

        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
