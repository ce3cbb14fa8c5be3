/*
 * Manages the debug UI over one Activity: a floating ball that, when tapped, opens a dialog
 * listing an AnchorInfo. initView chooses between showing the ball and tearing everything down,
 * based on LogConfig.enabled. close dismisses whatever is open and clears both references, so a
 * later initView starts fresh.
 */
package jaldalix.optional.anchor;

import android.app.Activity;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class AnchorViewHolder {

    public static ChangeQuickRedirect changeQuickRedirect;
    public Activity activity;
    public DebugSuspendBall suspendBall;

    public DebugInfoDialog panel;

    public AnchorViewHolder(Activity activity) {
        this.activity = activity;
    }

    public void initView(AnchorInfo info) {
        if (PatchProxy.proxy(new Object[]{info}, this, changeQuickRedirect, false,
                "8d3202ba895bfa12bb9e6615b6e4c248") != null) {
            return;
        }
        LogUtil.logDebug("AnchorViewHolder", "initView() called");
        if (LogConfig.enabled) {
            showSuspendBall(info);
        } else {
            close();
        }
    }

    public void showSuspendBall(AnchorInfo info) {
        if (PatchProxy.proxy(new Object[]{info}, this, changeQuickRedirect, false,
                "0c87a9fce86375cd7973d65880874050") != null) {
            return;
        }
        LogUtil.logDebug("AnchorViewHolder", "showSuspendDebugBall() called");
        DebugSuspendBall debugSuspendBall = this.suspendBall;
        // A ball that is still showing is kept. Its listener keeps the info captured when it was
        // made, so a newer info is ignored.
        if (debugSuspendBall == null || !debugSuspendBall.showing) {
            this.suspendBall = new DebugSuspendBall(this.activity);
            this.suspendBall.listener = new BaseSuspendBall.SuspendBallListener() {
                @Override
                public void onClickSuspend() {
                    // Each tap builds a new dialog and replaces panel, so close reaches only the
                    // most recent one.
                    panel = new DebugInfoDialog(activity);
                    panel.showDebugInfo(info);
                }
            };
            this.suspendBall.showAt(400, 500);
        }
    }

    public void close() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "d0c11fb50d0dda9b8c60c42c37ffa2ee")
                != null) {
            return;
        }
        LogUtil.logDebug("AnchorViewHolder", "closeSuspendDebugBall() called");
        DebugSuspendBall debugSuspendBall = this.suspendBall;
        if (debugSuspendBall != null && debugSuspendBall.showing) {
            this.suspendBall.dismiss();
        }
        DebugInfoDialog debugInfoDialog = this.panel;
        if (debugInfoDialog != null) {
            if (debugInfoDialog.dialog != null) {
                this.panel.dialog.dismiss();
            }
            // Cleared even when the dialog was already null, so repeated close calls find nothing
            // more to dismiss.
            this.panel.dialog = null;
        }
        this.suspendBall = null;
        this.panel = null;
    }
}
