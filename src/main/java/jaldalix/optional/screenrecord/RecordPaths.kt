/*
 * Gathers stateless helpers for the screen recorder. They build record, editor and temp folder
 * paths under the app's external DCIM files folder and map the Union quality and engine enums onto
 * the local types. They also convert dp to pixels and read switches from RecordAbConfig, the core
 * config service and the optional video editor service, fresh on each call.
 */
package jaldalix.optional.screenrecord

import android.content.Context
import android.os.Environment
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.common.host.base.api.service.OptionalServiceManager
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import com.bytedance.ttgame.tob.optional.screenrecord.api.model.UnionAudioEngineType
import com.bytedance.ttgame.tob.optional.screenrecord.api.model.UnionQuality
import com.bytedance.ttgame.tob.optional.screenrecord.api.model.UnionVideoEngineType
import com.bytedance.ttgame.tob.optional.videoeditor.api.IVideoEditorService

internal object RecordPaths {

    fun getRecordDir(context: Context): String {
        return context.getExternalFilesDir(Environment.DIRECTORY_DCIM)?.toString() + "/g_screen_records"
    }

    fun getEditorDir(context: Context): String {
        return context.getExternalFilesDir(Environment.DIRECTORY_DCIM)?.toString() + "/g_screen_records_editor"
    }

    fun getTempDir(context: Context): String {
        // The temp path sits inside the folder that getRecordDir returns.
        return context.getExternalFilesDir(Environment.DIRECTORY_DCIM)?.toString() + "/g_screen_records/temp"
    }

    /**
     * The when has no else branch, so a new Union constant needs its own branch here before this
     * compiles.
     */
    fun toQuality(quality: UnionQuality): RecordQuality {
        return when (quality) {
            UnionQuality.LOW -> RecordQuality.LOW
            UnionQuality.MEDIUM -> RecordQuality.MEDIUM
            UnionQuality.HIGH -> RecordQuality.HIGH
        }
    }

    fun toAudioEngineType(type: UnionAudioEngineType): AudioEngineType {
        return when (type) {
            UnionAudioEngineType.DEFAULT -> AudioEngineType.DEFAULT
            UnionAudioEngineType.UNITY -> AudioEngineType.UNITY
        }
    }

    fun toVideoEngineType(type: UnionVideoEngineType): RecordMode {
        return when (type) {
            UnionVideoEngineType.DEFAULT -> RecordMode.DEFAULT
            UnionVideoEngineType.UNITY -> RecordMode.UNITY
        }
    }

    /**
     * Adding 0.5 before the truncating toInt rounds to the nearest pixel, e.g. 10dp at density
     * 2.75 gives 27.5 + 0.5 = 28.
     */
    fun dp2px(context: Context, dpValue: Float): Int {
        val scale: Float = context.getResources().getDisplayMetrics().density
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * Reloads RecordAbConfig on each call; only page_style 1 counts, any other value is the default.
     */
    fun isAltPageStyle()= RecordAbConfig.load().pageStyle == RecordAbConfig.PAGE_STYLE_ALT

    fun isEditIconEnabled()= RecordAbConfig.load().editIconStyle == RecordAbConfig.EDIT_ICON_STYLE_ALT


    fun isPortrait(): Boolean {
        // Only the exact string sensorPortrait counts, so any other orientation value, or null,
        // gives false.
        return ("sensorPortrait" == ServiceManager.getService(ICoreDataService::class.java).getConfig().screenOrientation)
    }

    fun isVideoEditorAvailable(): Boolean {
        // The && short-circuits, so the editor service is fetched only once hasService confirms it
        // exists, and any non-zero entrance config counts as available.
        return OptionalServiceManager.hasService(VideoEditorServiceTarget)
                && ServiceManager.getService(IVideoEditorService::class.java).getVideoEntranceConfig() != 0
    }

    /**
     * Hands hasService the IVideoEditorService class to look up.
     */
    object VideoEditorServiceTarget : OptionalServiceManager.ServiceTarget<IVideoEditorService> {
        override fun get(): Class<IVideoEditorService> {
            return IVideoEditorService::class.java
        }
    }
}
