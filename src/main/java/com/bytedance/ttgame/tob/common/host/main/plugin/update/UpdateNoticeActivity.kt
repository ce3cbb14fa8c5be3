/*
 * Shows a blocking notice that the app must be updated, and ends the whole process when the user
 * taps exit or the screen stops. onCreate inflates a layout looked up by name through DynamicR,
 * then initView fills the two hint views and wires the exit button. bindHints starts from default
 * string resources, lets the update config override them, and logs the text actually shown. Back
 * is ignored, so the only ways out both kill the process.
 */
package com.bytedance.ttgame.tob.common.host.main.plugin.update

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData
import com.bytedance.ttgame.tob.framework.dynamic_r.DynamicR
import jaldalix.common.host.UpdateConfig
import org.json.JSONException
import org.json.JSONObject

class UpdateNoticeActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(
                DynamicR.getResId("union_update_activity_update_notice", "layout")
        )
        initView()
    }

    private fun initView() {
        bindHints()
        findViewById<Button>(DynamicR.getResId("btn_exit", "id"))!!
                .setOnClickListener {
                    exitApp()
                }
    }

    private fun bindHints() {
        val context = CommonCoreData.getInstance().appContext
        var hintOne: String = context.getString(DynamicR.getResId("union_update_update_text_one", "string"))
        var hintTwo: String = context.getString(DynamicR.getResId("union_update_update_text_two", "string"))
        val config: UpdateConfig? = UpdateConfig.getInstance()
        if (config != null) {
            val allHints: String = config.hintText
            // Comma-separated hint text; entries 1 and 2 replace the default hints
            val splitHints = allHints.split(",")
            // Index 0 is skipped, so at least three entries are needed; for example "x,a,b" shows
            // "a" and "b", while "a,b" keeps both default hints.
            if (splitHints.size >= 3) {
                hintOne = splitHints[1]
                hintTwo = splitHints[2]
            }
        }
        val hintOneView: TextView = findViewById<TextView>(DynamicR.getResId("tv_update_hints_one", "id"))!!
        hintOneView.text = hintOne
        val hintTwoView: TextView = findViewById<TextView>(DynamicR.getResId("tv_update_hints_two", "id"))!!
        hintTwoView.text = hintTwo
        // Both hints go into one log field, joined by a comma.
        logNoticeShown("$hintOne,$hintTwo")
    }

    override fun onBackPressed() {
        // Back is disabled so the notice cannot be dismissed
    }

    private fun exitApp() {
        android.os.Process.killProcess(android.os.Process.myPid())
    }

    /**
     * Leaving the screen, for example by pressing home, also kills the process, so moving the app
     * to the background cannot get past the notice.
     */
    override fun onStop() {
        super.onStop()
        exitApp()
    }

    private fun logNoticeShown(content: String) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("notice_content", content)
            CommonCoreData.getInstance().sendLog("enforce_update_window_show", jsonObject)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
