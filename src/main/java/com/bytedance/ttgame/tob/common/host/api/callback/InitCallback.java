/*
 * Callback through which init reports either success or a failure code with a message.
 */
package com.bytedance.ttgame.tob.common.host.api.callback;

/**
 * The outcome of GBCommonSDK.init.
 */
public interface InitCallback {
    void onSuccess();

    void onFailed(int code, String msg);
}
