/*
 * Holds the SDK's single init state, lets it move only by fixed rules and tells listeners on the
 * main thread. Each state packs a stage, a result and a final flag into bits, which setState
 * checks: nothing leaves a final state, and a move to an earlier state is only allowed to the
 * failure of the current stage.
 */
package com.bytedance.ttgame.tob.common.host.main

import android.os.Handler
import android.os.Looper
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import java.util.concurrent.CopyOnWriteArraySet

object StateManager {
    private val listeners = CopyOnWriteArraySet<StateListener>()
    private const val TAG = "StateManager"

    @Volatile
    private var currentState: InitState = InitState.NIL

    /**
     * Each accepted change is posted here, so listeners run later, in order of change, and may see
     * a state older than getState returns.
     */
    private var mMainHandler = Handler(Looper.getMainLooper())

    fun getState(): InitState {
        return currentState
    }

    @Synchronized
    fun setState(state: InitState) {
        if (state == currentState) return
        // Final states are PREPARE_FAIL (0x111) and INITIALIZED (0x122); finalFlag keeps their
        // 0x100 bit.
        if (currentState.finalFlag() == FLAG_FINAL) {
            ALogger.e(
                TAG,
                "Illegal state change on final state, current is $currentState, next is $state"
            )
            return
        }
        // Going back is only allowed to a failure of the same stage
        if (state < currentState) {
            // For example INITIALIZING to INIT_FAIL passes (result 0x10, stage 0x2 on both), while
            // INIT_FAIL to PREPARE_FAIL is rejected because the stages differ.
            if (state.result() != RESULT_FAIL || state.stage() != currentState.stage()) {
                ALogger.e(TAG, "Illegal state change order, current is $currentState, next is $state")
                return
            }
        }
        currentState = state
        mMainHandler.post(StateNotifier(state))
    }

    fun addListener(listener: StateListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: StateListener) {
        listeners.remove(listener)
    }

    fun isInitializing(): Boolean {
        return currentState == InitState.INITIALIZING
    }

    fun isInitialized(): Boolean {
        return currentState == InitState.INITIALIZED
    }

    interface StateListener {
        fun onStateChanged(state: InitState)
    }

    /**
     * Constant order matters: comparisons between states use declaration order, not value.
     */
    enum class InitState(private val value: Int) {
        NIL(FLAG_NONE),

        PREPARE_FAIL(RESULT_FAIL or FLAG_FINAL or STAGE_PREPARE),

        PREPARING(STAGE_PREPARE),

        PREPARED(RESULT_SUCCESS or STAGE_PREPARE),

        INIT_FAIL(RESULT_FAIL or STAGE_INIT),

        INITIALIZING(STAGE_INIT),

        INITIALIZED(FLAG_FINAL or RESULT_SUCCESS or STAGE_INIT);


        /** Low nibble: the stage (prepare or init). */
        fun stage() = value and MASK_LOW

        /** Middle nibble: the result of the stage. */
        fun result() = value and MASK_MID

        /** High nibble: set on final states. */
        fun finalFlag() = value and MASK_HIGH

    }

    /** Notify task invoked on main thread*/
    private class StateNotifier(private val state: InitState) : Runnable {
        override fun run() {
            // The copy-on-write set lets listeners be added or removed while this loop runs.
            for (listener in listeners) {
                listener.onStateChanged(state)
            }
        }

    }

    private const val STAGE_PREPARE = 0x01
    private const val STAGE_INIT = 0x02
    private const val RESULT_SUCCESS = 0x20
    private const val RESULT_FAIL = 0x10
    private const val FLAG_FINAL = 0x100
    private const val FLAG_NONE = 0

    private const val MASK_HIGH = 0xF00
    private const val MASK_MID = 0xF0
    private const val MASK_LOW = 0xF
}
