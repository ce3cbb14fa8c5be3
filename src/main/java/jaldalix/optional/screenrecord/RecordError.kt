package jaldalix.optional.screenrecord

/**
 * Video Record Status
 */
enum class RecordError {
    /**
     * Codes are ordinals; reordering entries changes them.
     */
    NO_ERROR,               // Success
    EXIT_OR_OUT_OF_MEMORY,

    RECORD_ERROR,
    NOT_PREPARE,
    USER_REJECT,
    ALREADY_RECORDING,

    DEVICE_NOT_SUPPORT,
    DISK_SPACE_NOT_ENOUGH,
    OTHER_ERROR;

    // OTHER_ERROR is reported as 999, every other status as its ordinal
    val code: Int
        get() = when (this) {
            OTHER_ERROR -> 999
            else -> ordinal
        }

    companion object {
        /**
         * Codes other than 999 that fall outside 0 to 8 throw from values() indexing.
         */
        fun fromCode(code: Int): RecordError {
            return when (code) {
                999 -> OTHER_ERROR
                else -> RecordError.values()[code]
            }
        }
    }

}
