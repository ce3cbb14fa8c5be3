/*
 * Popup entry that PopupManager triggers to open the update notice activity from the application
 * context.
 */
package com.bytedance.ttgame.tob.common.host.main.plugin.update

import android.content.Context
import android.content.Intent
import com.bytedance.common.utility.Logger
import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData
import com.bytedance.ttgame.tob.common.host.framework.popup.PopupManager

class UpdateNoticePopup : PopupManager.IPopupWindow {
    override fun onShow(priority: Int) {
        Logger.d("UpdateNoticeManager", "show update notice activity")
        val context: Context = CommonCoreData.getInstance().appContext
        val intent = Intent(context, UpdateNoticeActivity::class.java)
        // Starting an activity from a non-activity context requires the new-task flag.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }
}
