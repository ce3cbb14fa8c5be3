/*
 * Receives a share's outcome; ShareService calls it from inside its share call.
 */
package com.bytedance.ttgame.tob.optional.share.api.callback;

import com.bytedance.ttgame.tob.optional.share.api.TTShareResult;

public interface TTShareEventCallback {

    void onShareResultEvent(TTShareResult result);
}
