/*
 * Turns paths on disk into JunkFile entries and adds their size and file count to a JunkItem's
 * totals. Each path start and each added size is reported to an optional callback. collectFile
 * records a file or directory under a type the caller chooses. collectPath sends a directory to
 * either the leaved-ads item or the cache item by its junkName, and records a plain file as cache.
 */
package app.junk.scan

import app.junk.JunkCallback
import app.clean.model2.JunkFile
import app.clean.model2.JunkItem
import app.clean.util.DirUtils
import java.io.File

object JunkFileCollector {

    /**
     * Records the whole file or directory as a single entry, but only when DirUtils reports at
     * least one file. A missing path returns before onPathStarted fires.
     */
    fun collectFile(junkItem: JunkItem, file: File, junkType: String, callback: JunkCallback?) {
        if (!file.exists()) return
        callback?.onPathStarted(file.absolutePath)
        val (count, size) = DirUtils.sumFileSizes(file)
        if (count > 0) {
            val junkFile = JunkFile()
            junkFile.junkName = file.name
            junkFile.junkPath = file.absolutePath
            junkFile.junkSize = size
            junkFile.junkType = junkType
            junkItem.junkTotalSize += size
            junkItem.junkTotalCount += count
            junkItem.junkPathList.add(junkFile)
            callback?.onTypeProgress(junkType, size)
        }
    }

    /**
     * A missing path returns before any callback. A directory in which DirUtils counts no files
     * adds nothing, though onPathStarted has already fired.
     */
    fun collectPath(junkItem: JunkItem, leavedItem: JunkItem, path: String, junkName: String, callback: JunkCallback?) {
        val file = File(path)
        if (!file.exists()) return
        callback?.onPathStarted(file.absolutePath)
        if (file.isDirectory) {
            val (count, size) = DirUtils.sumFileSizes(file)
            if (count > 0) {
                // Only these two exact junkName strings send a directory to leavedItem with type
                // leaved_ads; every other name goes to junkItem as cache_files.
                val isLeaved = junkName == "ad广告文件夹" || junkName == "splash媒体文件夹"
                val junkFile = JunkFile()
                junkFile.junkName = junkName
                junkFile.junkPath = file.absolutePath
                junkFile.junkSize = size
                junkFile.junkType = if (isLeaved) "leaved_ads" else "cache_files"
                if (isLeaved) {
                    leavedItem.junkTotalSize += size
                    leavedItem.junkTotalCount += count
                    leavedItem.junkPathList.add(junkFile)
                    callback?.onTypeProgress("leaved_ads", size)
                } else {
                    junkItem.junkTotalSize += size
                    junkItem.junkTotalCount += count
                    junkItem.junkPathList.add(junkFile)
                    callback?.onTypeProgress("cache_files", size)
                }
            }
        } else if (file.isFile) {
            val junkFile = JunkFile()
            junkFile.junkName = junkName
            junkFile.junkPath = file.absolutePath
            junkFile.junkSize = file.length()
            junkFile.junkType = "cache_files"
            // For example, a 4096-byte file adds 4096 to junkTotalSize and 1 to junkTotalCount.
            junkItem.junkTotalSize += file.length()
            junkItem.junkTotalCount += 1
            junkItem.junkPathList.add(junkFile)
            callback?.onTypeProgress("cache_files", file.length())
        }
    }
}
