package jaldalix.optional.screenrecord

import com.google.gson.annotations.SerializedName

/**
 * 录屏历史记录视频项数据类
 */
data class VideoItem(
    @SerializedName("record_time") val recordTime: String,// 录制时间
    @SerializedName("record_duration") val recordDuration: String,// 视频时长
    @SerializedName("video_path") val videoPath: String,// 视频路径
    @SerializedName("video_name") val videoName: String,// 视频名称
    @SerializedName("file_name") val fileName: String,// 文件名
    )
