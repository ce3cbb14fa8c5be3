/*
 * Formats a millisecond count as a clock string, extracts regular zip entries under a destination
 * folder, and reports free bytes on the data partition. The three functions share no state and can
 * be called in any order.
 */
package com.bytedance.ttgame.replay

import android.os.Environment
import android.os.StatFs
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Enumeration
import java.util.zip.ZipEntry
import java.util.zip.ZipFile

/**
 * Example: 3723456 ms gives 3723 s, so 1 hour, 2 minutes, 3 seconds and 456 ms, printed as
 * 1:02:03.456; hours do not wrap at 24.
 */
fun formatDuration(time: Long): String {
    val totalSeconds: Long = time / 1000
    val hour: Long = totalSeconds / 3600
    val minute: Long = totalSeconds % 3600 / 60
    val second: Long = totalSeconds % 60
    val milli: Long = time % 1000
    return String.format("%d:%02d:%02d.%03d", hour, minute, second, milli)
}

@Throws(IOException::class)
fun unzip(zipFile: File, destDir: File) {
    ZipFile(zipFile).use { zf ->
        val entries: Enumeration<out ZipEntry> = zf.entries()
        while (entries.hasMoreElements()) {
            val entry: ZipEntry = entries.nextElement()
            // Directory entries are skipped because parent folders are created on demand below.
            // Any entry whose name contains MACOSX is also dropped.
            if (entry.isDirectory || entry.name.contains("MACOSX")) continue
            val target = File(destDir, entry.name)
            // skip entries that would end up outside the destination directory
            if (!target.canonicalPath.startsWith(destDir.canonicalPath + File.separator)) continue
            if (!target.parentFile.exists()) target.parentFile.mkdirs()
            zf.getInputStream(entry).use { input ->
                FileOutputStream(target).use { output ->
                    val bfr = ByteArray(2048)
                    // Copies in 2048-byte chunks until read returns -1 at end of stream. Any
                    // existing file at the target path is overwritten.
                    var count = input.read(bfr)
                    while (count != -1) {
                        output.write(bfr, 0, count)
                        count = input.read(bfr)
                    }
                    output.flush()
                }
            }
        }
    }
}

fun getAvailableStorage(): Long {
    val data = Environment.getDataDirectory()
    val stat = StatFs(data.path)
    // Free space in bytes is the block size times the number of available blocks.
    return stat.blockSizeLong * stat.availableBlocksLong
}
