/*
 * Manages a floating view that is added directly to the window manager. The constructor inflates
 * the layout, wires a back-key listener that dismisses the view and a touch listener that drags or
 * taps it, and prepares window params anchored at the top-left corner. showAt adds the view on its
 * first call and only repositions it on later calls, using the showing flag to tell the two apart.
 * moveBy shifts the view by a delta, and dismiss removes it. moveBy expects the view to be
 * showing, because it reads the layout params that the window attached when the view was added.
 */
package jaldalix.optional.anchor;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.bytedance.game.share.video.sdk.anchor.view.suspendball.BaseSuspendBallRootFrameLayout;
import com.bytedance.ttgame.tob.framework.dynamic_r.DynamicR;

/**
 * 悬浮球基类，showAt 显示悬浮球，dismiss 隐藏悬浮球。
 *
 */
public abstract class BaseSuspendBall {

    public Context context;

    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;

    public SuspendBallListener listener;

    public View rootView;

    /**
     * True from a showAt call until dismiss; it decides whether showAt adds the view or updates
     * it.
     */
    public boolean showing = false;

    public BaseSuspendBall(Context context) {
        this.context = context;
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);

        layoutParams = new WindowManager.LayoutParams();
        // 响应区域大小
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // With TOP|START gravity, x and y are offsets from the top-left corner, so showAt(100,
        // 200) places the view's corner 100 px right of and 200 px below that corner.
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        layoutParams.format = PixelFormat.RGBA_8888;
        // NOT_TOUCH_MODAL lets touches outside the view reach the windows beneath it, and
        // WATCH_OUTSIDE_TOUCH still reports those touches to the view as ACTION_OUTSIDE.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;

        LayoutInflater inflater = LayoutInflater.from(context);
        DebugSuspendBall debugBall = (DebugSuspendBall) this;

        // Inflated without a parent so that the view can be added to the window manager as its own
        // window.
        rootView = inflater.inflate(DynamicR.getResId("anchor_suspend_ball_layout", "layout"), null);
        // 唤起Back
        BaseSuspendBallRootFrameLayout parentLayout = rootView.findViewById(DynamicR.getResId("suspend_root_frameLayout", "id"));
        parentLayout.setOnBackKeyClickListener(new SuspendBallBackKeyListener(this));

        // 调试图标
        TextView debugIcon = debugBall.rootView.findViewById(DynamicR.getResId("iv_debug", "id"));
        // 拖动及点击悬浮球
        debugBall.rootView.setOnTouchListener(new SuspendBallTouchListener(debugBall));
    }

    /**
     * 显示悬浮球
     *
     * @param x 位于屏幕左上角的x坐标，单位像素
     * @param y 位于屏幕左上角的y坐标，单位像素
     */
    public void showAt(int x, int y) {
        LogUtil.logDebug("BaseSuspendBall", "showSuspend() called with: x = [" + x + "], y = [" + y + "]");
        layoutParams.x = x;
        layoutParams.y = y;
        // Adding a view that is already added would fail, so a showing view is only moved to the
        // new position.
        if (showing) {
            windowManager.updateViewLayout(rootView, layoutParams);
        } else {
            windowManager.addView(rootView, layoutParams);
        }
        showing = true;
    }

    /**
     * 隐藏悬浮球
     *
     */
    public void dismiss() {
        LogUtil.logDebug("BaseSuspendBall", "dismissFloatBall() called");
        if (rootView != null) {
            // Removes the view synchronously; clearing showing makes the next showAt add the view
            // again instead of updating it.
            windowManager.removeViewImmediate(rootView);
            showing = false;
        }
    }

    /**
     * 移动浮窗
     *
     * @param dx 横向距离
     * @param dy 纵向距离
     */
    public void moveBy(int dx, int dy) {
        if (rootView != null) {
            // These are the params the window manager attached when the view was added, so the
            // view must be showing; a delta of (5, -3) moves the window 5 px right and 3 px up.
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) rootView.getLayoutParams();
            layoutParams.x += dx;
            layoutParams.y += dy;
            windowManager.updateViewLayout(rootView, layoutParams);
        }
    }

    /**
     * Tap callback for the ball, fired by the touch listener when a gesture's travel stays under
     * the slop.
     */
    public interface SuspendBallListener {

        void onClickSuspend();
    }

}
