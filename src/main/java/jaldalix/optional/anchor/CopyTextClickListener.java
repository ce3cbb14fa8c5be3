/*
 * Copies the text of the panel's debug views to the clipboard when clicked. It walks the views
 * that panel.collectChildViews returns for panel.debugView and appends the text of each TextView
 * followed by a newline. It then puts the result on the clipboard as plain text and shows a toast.
 */
package jaldalix.optional.anchor;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class CopyTextClickListener implements View.OnClickListener {
    public static ChangeQuickRedirect changeQuickRedirect;
    public final DebugInfoDialog panel;

    public CopyTextClickListener(DebugInfoDialog panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, "d6ea652da3154c88fe38bd64e5ce1403")
                != null) {
            return;
        }
        ClipboardManager cm = (ClipboardManager) this.panel.context.getSystemService(Context.CLIPBOARD_SERVICE);
        StringBuilder sb = new StringBuilder();
        for (View childView : this.panel.collectChildViews(this.panel.debugView)) {
            // Views that are not TextViews add nothing, and every copied line, the last included,
            // ends with a newline.
            if (childView instanceof TextView) {
                sb.append(((TextView) childView).getText());
                sb.append("\n");
            }
        }
        cm.setPrimaryClip(ClipData.newPlainText("Label", sb.toString()));
        // Shown on every click, even when no text was collected.
        Toast.makeText(this.panel.context, "复制成功！", Toast.LENGTH_SHORT).show();
    }
}
