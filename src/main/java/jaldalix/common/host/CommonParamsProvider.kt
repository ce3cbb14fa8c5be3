/*
 * MonitorClient asks implementations for params with CrashType.JAVA when it builds an error
 * report.
 */
package jaldalix.common.host

/**
 * Gives the params added to every crash report of a kind.
 */
interface CommonParamsProvider {
    fun collectParams(crashType: CrashType?): Map<out String, String>
}
