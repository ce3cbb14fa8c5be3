/*
 * Formats and forwards the replay module's logs and analytics. Logs go to ReplayConfig.logger with
 * a prefixed tag, and events go to ReplayConfig.logSink as category, metric and extra JSON
 * objects. Nothing happens when either target is null. The class also holds file-deletion and
 * rounding helpers. It keeps no state, so one shared instance, logger, serves every caller.
 */
package com.bytedance.ttgame.replay

import jaldalix.optional.screenrecord.RecordLogger
import org.json.JSONObject
import java.io.File

/**
 * 回放统一上送日志
 */
class ReplayReporter {

    /**
     * The three-argument overloads add the prefix: a tag of "X" is logged as
     * "screenrecord-debug_X", and a null tag as "screenrecord-debug".
     */
    fun logDebug(text:String, tag:String? = null){
        // Each two-argument form forwards to the three-argument form below and passes no
        // Throwable.
        logDebug(text,null,tag)
    }

    fun logInfo(text:String, tag:String? = null){
        logInfo(text,null,tag)
    }

    fun logWarn(text:String, tag:String? = null){
        logWarn(text,null,tag)
    }

    fun logError(text:String, tag:String? = null){
        logError(text,null,tag)
    }

    fun logInfo(text:String, ex: Throwable? = null, tag:String? = null){
        ReplayConfig.logger?.log(RecordLogger.LogLevel.INFO, prefixed(tag), text,ex)
    }

    fun logWarn(text:String, ex: Throwable? = null, tag:String? = null){
        ReplayConfig.logger?.log(RecordLogger.LogLevel.WARN, prefixed(tag), text,ex)
    }

    fun logError(text:String, ex: Throwable? = null, tag:String? = null){
        ReplayConfig.logger?.log(RecordLogger.LogLevel.ERROR, prefixed(tag), text,ex)
    }

    /**
     * 通用上报策略
     */
    fun reportEvent(event:String, status:Any, message:String? = null, extra:String? = null, code:Int = 0){
        // The status goes under the event name as its key. extra only appears in the debug line
        // and is never sent.
        val category: JSONObject = JSONObject().apply {
            put(event, status)
        }
        val extraJson = JSONObject()
        // Without a reason, extra is sent as an empty object, so the version is omitted too.
        if (message != null) {
            extraJson.apply {
                put("reason",message)
                put("bdreplay_version", ReplayConstants.VERSION)
            }
        }
        val metric = JSONObject()
        metric.apply {
            // reason_code always goes into the metric, and it is 0 when the caller gives none.
            // DefaultRecordController passes the proxy's failure code here.
            put("reason_code",code)
        }
        // Every event is sent under the name ReplayConstants.DEBUG_EVENT; the event string
        // survives only as the category key.
        ReplayConfig.logSink?.onEvent(ReplayConstants.DEBUG_EVENT, category, metric, extraJson)
        logDebug("event: $event, status: $status, reason: $message, extra: $extra, reasonCode: $code")
    }

    /**
     * 此处为sdk状态上报
     */
    fun reportServiceStatus(service:String, status:Any, extra:Map<String, Any>? = null){
        // Here the service name passed in becomes the event name, unlike in reportEvent.
        val category: JSONObject = JSONObject().apply {
            put("status", status)
        }
        val extraJson = JSONObject()
        extraJson.apply {
            // extra always carries device_id, filled from ReplayConfig.logTag, together with the
            // version, whatever the caller passes.
            put("device_id", ReplayConfig.logTag)
            put("bdreplay_version", ReplayConstants.VERSION)
        }
        val map:Map<String, Any> = extra ?: emptyMap()
        // A null extra becomes an empty JSON object, not a missing argument.
        val metric = JSONObject(map)

        ReplayConfig.logSink?.onEvent(service, category, metric, extraJson)
    }

    fun logDebug(text:String, ex: Throwable? = null, tag:String? = null){
        // Only the debug level is gated; the other levels always reach the logger when one is set.
        if (RecorderEventListener.isDebugEnabled()) {
            ReplayConfig.logger?.log(RecordLogger.LogLevel.DEBUG, prefixed(tag), text,ex)
        }
    }

    /**
     * 这里对delete逻辑进行兼容
     * 若为isFile的时候直接删除掉
     */
    fun deleteFile(file: File?) {
        // Directories are left alone here; use deleteDirectory for them.
        if (file != null && file.isFile) {
            // isFile is false for a missing path, so only existing regular files get deleted.
            if (file.exists()) file.delete()
        }
    }

    /**
     * 深度删除文件夹
     */
    fun deleteDirectory(filePath: String) {
        val dirFile = File(filePath)
        // Missing paths and plain files are ignored without any report.
        if (!dirFile.exists() || !dirFile.isDirectory) {
            return
        }
        // Children go first because deleting a non-empty directory fails.
        for (file in dirFile.listFiles()!!) {
            if (file.isDirectory) {
                deleteDirectory(file.absolutePath)
            } else {
                file.delete()
            }
        }
        // 删除文件夹
        dirFile.delete()
    }

    /**
     * 保底值策略
     */
    fun roundDownToMultiple(value: Int, multiple: Int): Int {
        // Integer division truncates toward zero: (1085, 16) gives 1072 and (-5, 4) gives -4. A
        // multiple of 0 throws ArithmeticException.
        return (value / multiple) * multiple
    }

    private fun prefixed(tag: String?): String = if (tag == null) "screenrecord-debug" else "screenrecord-debug_$tag"

    companion object {

        @JvmField
        val logger = ReplayReporter()
    }
}
