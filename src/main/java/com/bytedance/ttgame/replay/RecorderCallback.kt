package com.bytedance.ttgame.replay

/**
 * The client side of SRService: a local binder that receives the prepare result, the recorder
 * state and the time stamps of a finished recording.
 */
abstract class RecorderCallback : IScreenRecorderClient.ClientStub() {
    abstract override fun onPrepareResult(opened: Boolean, ret: Int)

    abstract override fun onStateChanged(state: Int)

    abstract override fun onDataReceived(videoInfo: Map<Any?, Any?>)
}
