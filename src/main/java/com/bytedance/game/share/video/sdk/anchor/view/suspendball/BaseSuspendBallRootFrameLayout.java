/*
 * A FrameLayout that takes over the back key once a listener is set. Every back event is consumed,
 * both down and up, and the listener runs once per press, on the up event. Without a listener,
 * back and all other keys go through the normal FrameLayout dispatch.
 */
package com.bytedance.game.share.video.sdk.anchor.view.suspendball;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

/**
 * Root of the suspend ball's window: hands the back key to its listener.
 */
public class BaseSuspendBallRootFrameLayout extends FrameLayout {

    private OnBackKeyClickListener onBackKeyClickListener;

    public BaseSuspendBallRootFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBackKeyClickListener(OnBackKeyClickListener listener) {
        this.onBackKeyClickListener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && onBackKeyClickListener != null) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                onBackKeyClickListener.onBackKeyClick();
            }
            // Returning true for the down event as well keeps the back press from reaching any
            // other handler.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public interface OnBackKeyClickListener {
        void onBackKeyClick();
    }
}
