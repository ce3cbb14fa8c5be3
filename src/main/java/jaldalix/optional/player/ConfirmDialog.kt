/*
 * Shows a two-button confirmation dialog with no title and a transparent window background, and
 * reports the user's choice through a ConfirmListener: one button reports false, the other true.
 */
package jaldalix.optional.player

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import android.widget.Button
import com.bytedance.ttgame.tob.framework.dynamic_r.DynamicR

class ConfirmDialog(activity: Activity) : Dialog(activity) {
    interface ConfirmListener {
        fun onConfirm(confirmed: Boolean)
    }

    /**
     * Must be set through setListener before either button is clicked, since both click handlers
     * read it.
     */
    private lateinit var listener: ConfirmListener

    /**
     * A null argument is ignored, and any listener set earlier stays in place.
     */
    fun setListener(listener: ConfirmListener?) {
        listener?.let {
            this.listener = it
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called before setContentView, because Android accepts window features only before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(
            DynamicR.getResId(
                "union_player_layout_confirm_delete",
                "layout"
            )
        )
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        (findViewById<Button>(
            DynamicR.getResId(
                "btn_still_cancel",
                "id"
            )
        )).setOnClickListener {
            cancel()
            listener.onConfirm(false)
        }

        findViewById<Button>(DynamicR.getResId("btn_confirm", "id")).setOnClickListener{
            cancel()
            listener.onConfirm(true)
        }
    }
}
