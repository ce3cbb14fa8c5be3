/*
 * Dispatches string lifecycle events to three empty open hooks that subclasses override.
 * onLifecycle keeps the names it has already seen and routes each new known name to its hook once
 * per instance. It ignores null and repeated names. It does not enforce any order among
 * application create, prepare and init.
 */
package com.bytedance.ttgame.tob.common.host.base.api.service

import android.content.Context
import com.bytedance.ttgame.tob.framework.service.annotation.ILifecycleService
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

/**
 * Service 生命周期基类.
 */
abstract class AbsLifecycleService : ILifecycleService {
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
        @Suppress("MemberVisibilityCanBePrivate")
        const val LIFECYCLE_APPLICATION_CREATE = "application_create"
        @Suppress("MemberVisibilityCanBePrivate")
        const val LIFECYCLE_PREPARE = "prepare"
        @Suppress("MemberVisibilityCanBePrivate")
        const val LIFECYCLE_INIT = "init"
    }

    /**
     * Holds every distinct non-null name passed so far, unknown names included. It only grows and
     * is never cleared.
     */
    private val mDispatchedLifecycle = ArrayList<String>()

    override fun onLifecycle(context: Context, lifecycle: String?) {
        if (PatchProxy.proxy(arrayOf(
                context,
                lifecycle
            ), this, changeQuickRedirect, false, "4ab57402215db3700faccf11831084ec") != null) {
            return
        }
        // Lifecycle event might be triggered multiple times.
        if (lifecycle == null || mDispatchedLifecycle.contains(lifecycle)) {
            return
        }
        // The name is recorded before its hook runs. If the hook throws, a repeat of the same
        // event is still treated as a duplicate and the hook does not run again.
        mDispatchedLifecycle.add(lifecycle)
        // A name outside the three constants is recorded but triggers no hook.
        when (lifecycle) {
            LIFECYCLE_APPLICATION_CREATE -> onApplicationCreate(context)
            LIFECYCLE_INIT -> onInit(context)
            LIFECYCLE_PREPARE -> onPrepare(context)
        }
    }

    /**
     * The default hooks do nothing past the PatchProxy check, so a subclass overrides only the
     * stages it needs.
     */
    open fun onApplicationCreate(context: Context) {
        if (PatchProxy.proxy(arrayOf<Any>(context),
                this,
                changeQuickRedirect,
                false,
                "4371d9fcab0e4cebd29899f0abe7db7e") != null) {
            return
        }
    }

    open fun onPrepare(context: Context) {
        if (PatchProxy.proxy(arrayOf<Any>(context),
                this,
                changeQuickRedirect,
                false,
                "e8c054379e79f4dbf222d6b637c56d1f") != null) {
            return
        }
    }

    open fun onInit(context: Context) {
        if (PatchProxy.proxy(arrayOf<Any>(context),
                this,
                changeQuickRedirect,
                false,
                "6e681e5c309a7c24035b0e989374e38e") != null) {
            return
        }
    }
}
