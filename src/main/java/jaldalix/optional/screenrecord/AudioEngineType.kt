/*
 * Names the two audio engines a recording configuration can select.
 */
package jaldalix.optional.screenrecord

enum class AudioEngineType {
    DEFAULT,
    UNITY
}
