/*
 * Shows an overlay over the player when it reports the error state, with a button that hides the
 * overlay and calls the listener with false. The view is clickable, so taps on its background stop
 * here. dispatchTouchEvent stops the parent from intercepting a touch until the finger moves past
 * the touch slop. Unlike the completion overlay, it hides only on the idle state or a button tap,
 * and leaves its visibility unchanged for other states.
 */
package jaldalix.optional.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.ttgame.tob.framework.dynamic_r.DynamicR;
import com.bytedance.ttgame.tob.optional.player.impl.adapter.player.VideoView;

/**
 * 视频加载错误的Error View
 */

public class ErrorPlayerView extends LinearLayout implements PlayerOverlay {

    private PlayerOverlayListener listener;
    /**
     * Position of the last ACTION_DOWN, used as the reference point for the slop check in
     * dispatchTouchEvent.
     */
    private float lastTouchX;
    private float lastTouchY;

    public ErrorPlayerView(Context context) {
        // Delegates to the two-argument constructor, which does the inflation and wiring for views
        // created in code.
        this(context, null);
    }

    public ErrorPlayerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
        LayoutInflater.from(getContext()).inflate(DynamicR.getResId("union_player_layout_error_view", "layout"), this, true);
        findViewById(DynamicR.getResId("status_btn", "id")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides right away on tap because onStateChanged only hides on STATE_IDLE.
                setVisibility(GONE);
                listener.onPlayAction(false);
            }
        });
        // Makes the container consume taps that miss the button, so they do not reach the views
        // underneath.
        setClickable(true);
    }

    public ErrorPlayerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setVisibility(GONE);
        LayoutInflater.from(getContext()).inflate(DynamicR.getResId("union_player_layout_error_view", "layout"), this, true);
        findViewById(DynamicR.getResId("status_btn", "id")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
                listener.onPlayAction(false);
            }
        });
        setClickable(true);
    }

    @Override
    public void setListener(@NonNull PlayerOverlayListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStateChanged(int state) {
        // -1: 播放出错, 0: 空闲
        if (state == VideoView.STATE_ERROR) {
            bringToFront();
            setVisibility(VISIBLE);
            return;
        } else if (state == VideoView.STATE_IDLE) {
            // Any other state leaves visibility as it is, so the overlay stays up until the player
            // goes idle or the button is tapped.
            setVisibility(GONE);
        }

    }

    @Override
    public void onProgressChanged(int duration, int position) {

    }

    @Override
    public void onLockStateChanged(boolean locked) {

    }

    @Override
    public void onVisibilityAnimated(boolean visible, Animation animation) {

    }

    @Override
    public void onOrientationChanged(int playerState) {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = ev.getX();
                lastTouchY = ev.getY();
                // Claims the gesture at touch-down so an ancestor, such as a scrolling container,
                // does not intercept taps meant for the button.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = Math.abs(ev.getX() - lastTouchX);
                float deltaY = Math.abs(ev.getY() - lastTouchY);
                // If the scaled slop were 16 px, moving 20 px on either axis would hand
                // interception back to the parent, while a 10 px jitter keeps the touch here.
                if (deltaX > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                        || deltaY > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
        }
        // Always continues the normal dispatch, so children, including the button, still receive
        // every event.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public View getView() {
        return this;
    }
}
