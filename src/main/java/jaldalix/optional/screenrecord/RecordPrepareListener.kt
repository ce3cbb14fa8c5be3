package jaldalix.optional.screenrecord

/**
 * Both callbacks are abstract; every implementer must define both.
 */
interface RecordPrepareListener {

    /**
     * Prepare for video recording.
     *
     * @param result prepare status, true -> ready for recording, false -> prepare failed.
     * @param error error code
     */
    fun onPrepareResult(result: Boolean, error: Int)

    /**
     * Prepare for video recording.
     *
     * @param result prepare result.
     */
    fun onResult(result: ReplayResult)
}
