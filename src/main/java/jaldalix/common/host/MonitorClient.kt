/*
 * create makes the client, while setParamsProvider and Config().setChannel fill shared state and
 * addTag adds to a tag map. reportError builds one JSON object from all of these. The file grows
 * by one line per report, and the debug log follows the flag shared through Npth.
 */
package jaldalix.common.host

import android.content.Context
import android.util.Log
import org.json.JSONObject
import java.io.File

/**
 * Crash and error reports of one SDK (aid): each report, with the provider's params, the tags and
 * the channel, is appended as one JSON line to files/monitor/<aid>.log, and logged in debug mode.
 */
class MonitorClient private constructor(
    private val context: Context,
    private val aid: String,
    private val versionCode: Long,
    private val versionName: String,
    private val packageNames: Array<String>
) {
    /**
     * Writes straight to the outer client's channel, so every ClientConfig from Config() changes
     * the same field.
     */
    inner class ClientConfig {
        fun setChannel(channel: String): ClientConfig {
            this@MonitorClient.channel = channel
            return this
        }
    }

    private var paramsProvider: CommonParamsProvider? = null
    private var channel = ""
    private val tags = HashMap<String, String>()

    fun setParamsProvider(provider: CommonParamsProvider): MonitorClient {
        paramsProvider = provider
        return this
    }

    fun Config(): ClientConfig = ClientConfig()

    /**
     * A null value is stored as an empty string, and a repeated key overwrites the earlier value.
     */
    fun addTag(key: String, value: String?) {
        tags[key] = value ?: ""
    }

    fun reportError(message: String, body: String, throwable: Throwable) {
        val report = JSONObject()
        report.put("aid", aid)
        report.put("version_code", versionCode)
        report.put("version_name", versionName)
        report.put("channel", channel)
        report.put("message", message)
        report.put("body", body)
        report.put("stack", Log.getStackTraceString(throwable))
        // The error counts as ours when its stack passes through one of our packages.
        report.put("is_sdk", throwable.stackTrace.any { e -> packageNames.any { e.className.startsWith(it) } })
        report.put("tags", JSONObject(tags as Map<*, *>))
        // Params appear only when a provider is set and returns a map.
        paramsProvider?.collectParams(CrashType.JAVA)?.let { report.put("params", JSONObject(it as Map<*, *>)) }
        if (Npth.getConfigManager().isDebugMode) {
            Log.e(TAG, report.toString())
        }
        val dir = File(context.filesDir, "monitor")
        dir.mkdirs()
        // appendText creates the file when it is missing and throws on a failed write, to the
        // caller of reportError.
        File(dir, "$aid.log").appendText(report.toString() + "\n")
    }

    companion object {
        private const val TAG = "MonitorClient"

        @JvmStatic
        fun create(
            context: Context, aid: String, versionCode: Long, versionName: String,
            packageNames: Array<String>, soList: Array<String>
        ): MonitorClient = MonitorClient(context, aid, versionCode, versionName, packageNames)
    }
}
