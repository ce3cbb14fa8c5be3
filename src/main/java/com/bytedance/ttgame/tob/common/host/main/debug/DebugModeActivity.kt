/*
 * Builds its whole UI in code. Each row of the ListView is the record's Date text, a newline, then
 * the full stack trace. The records are read once in onCreate, in the order getCrashRecords
 * returns them, so a crash written later appears only after the activity is created again.
 */
package com.bytedance.ttgame.tob.common.host.main.debug

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.widget.ArrayAdapter
import android.widget.ListView
import java.util.Date

/**
 * Lists the recorded crashes, newest first: time and stack trace of each.
 */
class DebugModeActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val records = DebugModeManager.getInstance().getCrashRecords()
        val listView = ListView(this)
        listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1,
            records.map { Date(it.time).toString() + "\n" + Log.getStackTraceString(it.throwable) })
        setContentView(listView)
    }
}
