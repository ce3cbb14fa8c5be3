/*
 * Lists the three quality levels a recording can request, lowest first.
 */
package jaldalix.optional.screenrecord

enum class RecordQuality {
    LOW,
    MEDIUM,
    HIGH
}
