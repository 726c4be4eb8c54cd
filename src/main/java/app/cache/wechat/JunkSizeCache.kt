/*
 * Holds the results of the latest junk scan, which JunkSizeScanner fills group by group, and sums
 * the byte sizes of each category on request. Each getter walks its list or map afresh on every
 * call, so it reflects whatever the fields hold at that moment. A category that is still null or
 * empty counts as 0.
 */
package app.cache.wechat

import app.cache.entity.DocItem
import app.cache.entity.FileItem
import app.cache.entity.MediaItem
import app.cache.entity.PathSize
import app.cache.entity.ScanItem

/**
 * 微信垃圾大小缓存类
 */
object JunkSizeCache {

    var cacheFiles: MutableList<PathSize>? = null
    var residualFiles: MutableList<FileItem>? = null

    /**
     * Keyed by source as JunkSizeScanner fills it: 0 for the scanned media directories, 1 for
     * files named with the wx_camera_ prefix in the pictures directory, and 2 for the other files
     * there. videoFiles uses the same keys.
     */
    var imageFiles: HashMap<Int, MutableList<ScanItem>>? = null
    var videoFiles: HashMap<Int, MutableList<MediaItem>>? = null

    var documentFiles: MutableList<DocItem>? = null

    /**
     * 获取缓存大小
     */
    fun getCacheSize(): Long {
        var size = 0L
        if (!cacheFiles.isNullOrEmpty()) {
            cacheFiles?.forEach {
                size += it.size
            }
        }
        return size
    }

    /**
     * 获取残留大小
     */
    fun getResidualSize(): Long {
        var size = 0L
        if (!residualFiles.isNullOrEmpty()) {
            residualFiles?.forEach {
                size += it.size
            }
        }
        return size
    }

    /**
     * 获取图片数据大小
     */
    fun getImageSize(): Long {
        var size = 0L
        if (!imageFiles.isNullOrEmpty()) {
            // Sums across every key, for example lists of 3 MB, 1 MB and an empty one give 4 MB.
            imageFiles?.forEach { entry ->
                if (!entry.value.isNullOrEmpty()) {
                    entry.value.forEach {
                        size += it.size
                    }
                }
            }
        }
        return size
    }

    /**
     * 获取视频数据大小
     */
    fun getVideoSize(): Long {
        var size = 0L
        if (!videoFiles.isNullOrEmpty()) {
            videoFiles?.forEach { entry ->
                if (!entry.value.isNullOrEmpty()) {
                    entry.value.forEach {
                        size += it.size
                    }
                }
            }
        }
        return size
    }

    /**
     * 获取文档大小
     */
    fun getDocumentSize(): Long {
        var size = 0L
        if (!documentFiles.isNullOrEmpty()) {
            documentFiles?.forEach {
                size += it.size
            }
        }
        return size
    }


    /**
     * 微信扫描回调接口
     */
    interface JunkScanCallback {

        /**
         * 扫描大小更新
         */
        fun onSizeUpdated(size: Long)

        /**
         * 扫描完成
         */
        fun onScanFinished()

    }

}
