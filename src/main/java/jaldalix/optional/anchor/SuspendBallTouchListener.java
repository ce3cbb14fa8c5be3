/*
 * Turns raw touch events on the ball's view into drags and taps. Each move shifts the window by
 * the screen-space delta since the previous event, once the accumulated travel exceeds the ball's
 * touch slop. A release whose accumulated travel stays below the slop counts as a tap and calls
 * the ball's listener. Raw screen coordinates are used because the view itself moves under the
 * finger.
 */
package jaldalix.optional.anchor;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

/**
 * 悬浮球 滑动监听器
 *
 */
public class SuspendBallTouchListener implements View.OnTouchListener {

    public final DebugSuspendBall ball;

    public SuspendBallTouchListener(DebugSuspendBall ball) {
        this.ball = ball;
    }

    /**
     * State for one gesture: down* hold the last raw position seen, and total* hold the summed
     * absolute movement since ACTION_DOWN.
     */
    public float downX, downY, rawX, rawY, totalDx, totalDy;
    public int dx, dy;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final int action = event.getAction();
        rawX = event.getRawX();
        rawY = event.getRawY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = rawX;
                downY = rawY;
                totalDx = 0;
                totalDy = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                dx = (int) (rawX - downX);
                dy = (int) (rawY - downY);
                // Travel is summed as absolute steps on each axis, so moving 10 px right and then
                // 10 px back gives 20, not 0, and does not count as a tap.
                totalDx += Math.abs(dx);
                totalDy += Math.abs(dy);
                downX = rawX;
                downY = rawY;

                // 只有超过阈值之后才开始移动
                if(totalDx > ball.touchSlop || totalDy > ball.touchSlop){
                    ball.moveBy(dx, dy);
                }
                break;
            case MotionEvent.ACTION_UP:
                dx = (int) (rawX - downX);
                dy = (int) (rawY - downY);
                // 只有超过阈值之后才开始移动
                if(totalDx > ball.touchSlop || totalDy > ball.touchSlop){
                    ball.moveBy(dx, dy);
                }
                // Added after the move check, so the final step counts only toward the tap
                // decision.
                totalDx += Math.abs(dx);
                totalDy += Math.abs(dy);
                // 如果滑动距离小于阈值，当做点击事件
                if (totalDx < ball.touchSlop && totalDy < ball.touchSlop && ball.listener != null) {
                    // The view's context is cast to an Activity, and the tap is dropped if that
                    // activity is finishing or destroyed.
                    Activity activity = (Activity) v.getContext();
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        ball.listener.onClickSuspend();
                    }
                }
                break;
        }
        // Consumes every event so that the rest of the gesture keeps arriving here.
        return true;
    }

}
