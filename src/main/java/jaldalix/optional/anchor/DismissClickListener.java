/*
 * Click handler that dismisses the panel's dialog if one exists. It leaves panel.dialog set, so
 * clearing the reference falls to AnchorViewHolder.close.
 */
package jaldalix.optional.anchor;

import android.app.Dialog;
import android.view.View;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class DismissClickListener implements View.OnClickListener {
    public static ChangeQuickRedirect changeQuickRedirect;
    public final DebugInfoDialog panel;

    public DismissClickListener(DebugInfoDialog panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, "04011136e6cdbdbde874c05ecb7e3f68")
                != null) {
            return;
        }
        Dialog dialog = this.panel.dialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
