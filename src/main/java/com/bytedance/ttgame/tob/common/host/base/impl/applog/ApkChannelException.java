/*
 * Checked exception that carries a numeric status code alongside its message, so a channel-parsing
 * failure can report both.
 */
package com.bytedance.ttgame.tob.common.host.base.impl.applog;

import com.meituan.robust.ChangeQuickRedirect;

public class ApkChannelException extends Exception {
    public static ChangeQuickRedirect changeQuickRedirect;
    private int errorCode = 0;

    public int getErrorCode() {
        return this.errorCode;
    }

    public ApkChannelException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
