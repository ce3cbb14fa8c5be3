/*
 * MonitorClient's error reports pass JAVA to the params provider.
 */
package jaldalix.common.host

/**
 * The kinds of crash a report is made for.
 */
enum class CrashType {
    JAVA,
    LAUNCH,
    NATIVE
}
