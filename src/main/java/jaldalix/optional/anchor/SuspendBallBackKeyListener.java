/*
 * Bridges the root layout's back-key callback to the ball, so a back press reported by that layout
 * dismisses the ball.
 */
package jaldalix.optional.anchor;

import com.bytedance.game.share.video.sdk.anchor.view.suspendball.BaseSuspendBallRootFrameLayout;

/**
 * 点击back按钮事件
 *
 */
public class SuspendBallBackKeyListener implements BaseSuspendBallRootFrameLayout.OnBackKeyClickListener {

    public final BaseSuspendBall ball;

    public SuspendBallBackKeyListener(BaseSuspendBall ball) {
        this.ball = ball;
    }

    @Override
    public void onBackKeyClick() {
        ball.dismiss();
    }
}
