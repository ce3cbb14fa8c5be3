/*
 * The object holds a single ConfigManager, so every caller of getConfigManager reads and sets the
 * same volatile debug flag.
 */
package jaldalix.common.host

/**
 * Settings of the crash capture that are shared by every MonitorClient.
 */
object Npth {
    class ConfigManager {
        @Volatile
        var isDebugMode = false
            private set

        fun setDebugMode(debug: Boolean) {
            isDebugMode = debug
        }
    }

    private val configManager = ConfigManager()

    @JvmStatic
    fun getConfigManager(): ConfigManager = configManager
}
