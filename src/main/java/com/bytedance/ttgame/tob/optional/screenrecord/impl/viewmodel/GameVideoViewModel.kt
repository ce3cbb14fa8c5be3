/*
 * Loads the saved screen-recording videos for display. scanVideos reads one of two directories,
 * builds a VideoItem for each file whose duration and record time can be read, and sorts the items
 * newest first by the number in the file name. refreshVideos and refreshVideosLater run that scan
 * on the disk executor, then publish the list to the videos LiveData from the main thread. The
 * constructor starts one scan of type 0, so observers get a list without any call. Every method
 * first asks PatchProxy, and when it returns a non-null result that result is used instead of the
 * method's own body.
 */
package com.bytedance.ttgame.tob.optional.screenrecord.impl.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.common.host.framework.network.AppExecutors
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import jaldalix.optional.screenrecord.RecordPaths
import jaldalix.optional.screenrecord.RecordFileUtils
import jaldalix.optional.screenrecord.VideoItem

class GameVideoViewModel(app: Application) : AndroidViewModel(app) {
    /**
     * Holds the last scanned list. It stays null until the first background scan finishes, and an
     * empty or missing directory gives an empty list rather than null.
     */
    val videos = MutableLiveData<List<VideoItem>>()

    init {
        refreshVideos(0)
    }

    private fun refreshVideos(type: Int) {
        if (PatchProxy.proxy(arrayOf<Any?>(type), this, changeQuickRedirect, false, "7bc71c4a136591a0b1125f5eb8392fec") != null) return
        // The scan reads files and their metadata, so it runs on the disk executor. Only the
        // assignment moves to the main thread, where setting value directly is allowed.
        AppExecutors.getInstance().diskIO().execute {
            val loaded = scanVideos(type)
            AppExecutors.getInstance().mainThread().execute {
                videos.value = loaded
            }
        }

    }

    fun refreshVideosLater(type: Int) {
        if (PatchProxy.proxy(arrayOf<Any?>(type), this, changeQuickRedirect, false, "6943308f27a7856105aa0b4b30c44da1") != null) return
        // This runs the same scan as refreshVideos; the only difference is that the result is
        // posted rather than set.
        AppExecutors.getInstance().diskIO().execute {
            val loaded = scanVideos(type)
            AppExecutors.getInstance().mainThread().execute {
                videos.postValue(loaded)
            }
        }

    }

    @Suppress("UNCHECKED_CAST")
    private fun scanVideos(type: Int): List<VideoItem> {
        val proxyResult = PatchProxy.proxy(arrayOf<Any?>(type), this, changeQuickRedirect, false, "ea84404873d1758185426a0108897497")
        if (proxyResult != null) {
            return proxyResult.result as List<VideoItem>
        }
        val result = ArrayList<VideoItem>()
        val coreDataService = ServiceManager.getService(ICoreDataService::class.java)
        val appCtx = coreDataService.getAppContext()
        // Type 0 lists the recorded videos, any other type the edited ones.
        val list =
            if (type == 0) {
                RecordFileUtils.listVideoFiles(RecordPaths.getRecordDir(appCtx))
            } else {
                RecordFileUtils.listVideoFiles(RecordPaths.getEditorDir(appCtx))
            }
        if (list.isNullOrEmpty()) {
            return result
        }

        // The loop walks the files from last to first, so before sorting the result is in reverse
        // listing order. That order is what remains if sorting fails.
        for (i in list.size - 1 downTo 0) {
            val file = list[i]
            val duration = RecordFileUtils.getVideoDuration(file, appCtx)
            val createTime = RecordFileUtils.getRecordTime(file, appCtx)
            val path = file.absolutePath
            // Files whose duration or record time can't be read are dropped rather than listed
            // with blank fields.
            if (duration.isNullOrBlank() || createTime.isNullOrBlank()) {
                continue
            }
            // The record time fills two of the item's fields.
            result.add(
                VideoItem(
                    createTime,
                    duration,
                    path,
                    createTime,
                    file.name
                )
            )
        }

        // compareTimestamps throws when a name has no '.' or the cut-out part isn't a number. The
        // exception is only printed, and the list is returned as it stands.
        try {
            result.sortWith(FileNameComparator)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    // Orders newest first by the timestamp between the last '_' and the first '.' of the file name.
    private object FileNameComparator : Comparator<VideoItem> {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        override fun compare(o1: VideoItem, o2: VideoItem): Int {
            val proxyResult = PatchProxy.proxy(arrayOf<Any?>(o1, o2), this, changeQuickRedirect, false, "ff27707f90fbb8a2348493c14468f815")
            if (proxyResult != null) {
                return proxyResult.result as Int
            }
            return compareTimestamps(o1, o2)
        }

        /**
         * For "clip_123.mp4", lastIndexOf('_') + 1 points just past the underscore and
         * indexOf('.') points at the dot, giving 123. A name without '_' is read from index 0.
         * Comparing o2 against o1 reverses the natural order, so 456 sorts before 123.
         */
        fun compareTimestamps(o1: VideoItem, o2: VideoItem): Int {
            val proxyResult = PatchProxy.proxy(arrayOf<Any?>(o1, o2), this, changeQuickRedirect, false, "29f5b630c6e73a28a1145c5c75940dcf")
            if (proxyResult != null) {
                return proxyResult.result as Int
            }
            val o1FileName = o1.fileName
            val o2FileName = o2.fileName
            val o1Timestamp =
                o1FileName.substring(o1FileName.lastIndexOf("_") + 1, o1FileName.indexOf(".")).toLong()
            val o2Timestamp =
                o2FileName.substring(o2FileName.lastIndexOf("_") + 1, o2FileName.indexOf(".")).toLong()
            return o2Timestamp.compareTo(o1Timestamp)
        }

    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

}
