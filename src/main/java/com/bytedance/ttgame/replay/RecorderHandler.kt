/*
 * Runs a SessionRecorder's state changes on the given looper. A recording message resets the
 * current state and then applies a new recording state built from the recorder's config. A
 * stopping message reapplies the current state, releases the recorder and ends the loop.
 */
package com.bytedance.ttgame.replay

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

internal class RecorderHandler(
    looper: Looper,
    val mRecorder: SessionRecorder) : Handler(looper) {
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun handleMessage(msg: Message) {
        if (PatchProxy.proxy(arrayOf<Any>(msg),
                this,
                changeQuickRedirect,
                false,
                "f4e110fd9bf246fbb6bbbd53247255c9") != null) {
            return
        }
        // Any other message code falls through and is ignored.
        when (msg.what) {
            RecorderState.STATUS_RECORDING -> {
                mRecorder.getCurrentState().reset()
                mRecorder.applyState(RecorderState.create(mRecorder.getConfig(), RecorderState.STATUS_RECORDING))
            }
            RecorderState.STATUS_STOPPING -> {
                ReplayReporter.logger.logDebug("Handling msg_stop")
                mRecorder.applyState(mRecorder.getCurrentState())
                mRecorder.release()
                // quitSafely still delivers messages that were already due and drops later ones,
                // so nothing reaches the released recorder afterwards.
                looper.quitSafely()
            }
        }
    }
}
