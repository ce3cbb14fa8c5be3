package com.bytedance.ttgame.replay

/**
 * The client side of SRService: a local binder that receives the prepare result, the recorder
 * state and the time stamps of a finished recording.
 */
abstract class RecorderCallback : IScreenRecorderClient.ClientStub()
