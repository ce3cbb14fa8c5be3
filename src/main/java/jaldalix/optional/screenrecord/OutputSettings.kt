package jaldalix.optional.screenrecord

/**
 * Where the muxer writes: the folder and the file name in it.
 */
class OutputSettings {
    var screenRecordFile: String? = null
    var fileName: String? = null
}
