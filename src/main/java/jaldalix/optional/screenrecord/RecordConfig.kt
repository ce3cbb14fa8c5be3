/*
 * Holds one recording's settings: quality, video and audio engine, folder cleanup, save path, auto
 * stop and free-form extras, with defaults for each.
 */
package jaldalix.optional.screenrecord

data class RecordConfig constructor(
        var quality: RecordQuality = RecordQuality.HIGH,
        var videoEngineType: RecordMode = RecordMode.DEFAULT,
        var audioEngineType: AudioEngineType = AudioEngineType.DEFAULT,

        var isAutoCleanDir: Boolean = true,
        var videoSaveDirPath: String? = null,
        var isAutoStopRecord: Boolean = true,

        var extraParam: Map<String, Any>? = null
) {
    /**
     * Labels the output Config instead of RecordConfig and replaces the text the data class would
     * otherwise generate.
     */
    override fun toString(): String {
        return "Config(quality=$quality, videoEngineType=$videoEngineType, audioEngineType=$audioEngineType, " +
                "isAutoCleanDir=$isAutoCleanDir, videoSaveDirPath=$videoSaveDirPath, " +
                "isAutoStopRecord=$isAutoStopRecord, extraParam=$extraParam)"
    }
}
