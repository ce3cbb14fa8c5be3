/*
 * Forwards a click to the wrapped listener unless under a second of uptime has passed since the
 * last forwarded click.
 */
package com.pritatix.sdk.view;

import android.os.SystemClock;
import android.view.View;

/**
 * Drops a click that follows the previous one within a second.
 */
public class ClickProxy implements View.OnClickListener {
    private static final long INTERVAL_MS = 1000;
    private final View.OnClickListener mOrigin;
    private long mLastClick;

    public ClickProxy(View.OnClickListener origin) {
        mOrigin = origin;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        // Zero means no click yet. Dropped clicks don't move the mark, so clicks at 5000, 5600 and
        // 6000 ms forward the first and the third.
        if (mLastClick != 0 && now - mLastClick < INTERVAL_MS) {
            return;
        }
        mLastClick = now;
        mOrigin.onClick(v);
    }
}
