/*
 * Scans fixed groups of directories for junk in a set order: cache, videos, images, download files
 * and voice files. It stores each group's items in JunkSizeCache and emits the growing total after
 * each group. WeChatDirScanner supplies the directory lists, and the collect and computeSize
 * helpers fill the items and measure the trees. A subscriber sees five onNext values followed by
 * onComplete. Results land in the shared cache one group at a time, so code that reads
 * JunkSizeCache mid-scan finds null for groups not yet reached.
 */
package app.cache.wechat

import app.cache.entity.DocItem
import app.cache.entity.FileItem
import app.cache.entity.MediaItem
import app.cache.entity.PathSize
import app.cache.entity.ScanItem
import app.cache.wechat.scan.WeChatDirScanner
import app.cache.wechat.scan.collectImages
import app.cache.wechat.scan.collectVideos
import app.cache.wechat.scan.collectVoices
import app.cache.wechat.scan.computeSize
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * 微信垃圾扫描数据源
 *
 * 全面检测微信垃圾
 */
object JunkSizeScanner : ObservableOnSubscribe<Long> {

    /**
     * Runs synchronously on whichever thread subscribes, and returns only after every directory
     * has been walked.
     */
    override fun subscribe(emitter: ObservableEmitter<Long>) {
        // 初始化数据
        JunkSizeCache.cacheFiles = null
        // All five fields are cleared first, so a new scan never mixes in the previous scan's
        // lists. cacheFiles stays null if no cache directory resolves.
        JunkSizeCache.residualFiles = null

        JunkSizeCache.imageFiles = null
        JunkSizeCache.videoFiles = null

        JunkSizeCache.documentFiles = null
        // 大小初始化
        var totalSize = 0L
        // 扫描缓存垃圾

        // 扫描缓存数据
        val cacheDirs = WeChatDirScanner.resolveTargets(WeChatDirScanner.cacheDirs)
        if (!cacheDirs.isNullOrEmpty()) {
            val cacheEntries = ArrayList<PathSize>()
            cacheDirs.forEach {
                // Missing directories are skipped rather than recorded with size 0.
                if (it.exists()) {
                    val pathSize = PathSize()
                    pathSize.path = it.absolutePath
                    pathSize.size = it.computeSize()
                    cacheEntries.add(pathSize)
                }
            }
            JunkSizeCache.cacheFiles = cacheEntries
        }
        // 获取缓存数据垃圾大小
        totalSize += JunkSizeCache.getCacheSize()
        // Each emission is the sum so far, not the group's own size: 10 MB of cache followed by 5
        // MB of video emits 10 MB, then 15 MB.
        emitter.onNext(totalSize)

        // 获取视频文件
        val videosBySource = HashMap<Int, MutableList<MediaItem>>()
        val videoDirs = WeChatDirScanner.resolveTargets(WeChatDirScanner.videoDirs)
        if (!videoDirs.isNullOrEmpty()) {
            val mediaDirVideos = ArrayList<MediaItem>()
            videoDirs.forEach {
                collectVideos(mediaDirVideos, it)
            }
            videosBySource[0] = mediaDirVideos
        }
        // 从微信媒体中获取视频文件
        val picturesDir = WeChatDirScanner.picturesDir
        // The pictures directory is listed only one level deep, and it is listed again below for
        // images.
        if (picturesDir.exists() && picturesDir.isDirectory) {
            val files = picturesDir.listFiles()
            if (!files.isNullOrEmpty()) {
                val cameraVideos = ArrayList<MediaItem>()
                val otherVideos = ArrayList<MediaItem>()
                files.forEach {
                    // The extension test ignores case but the wx_camera_ prefix test does not, so
                    // WX_CAMERA_1.mp4 goes to key 2.
                    if (it != null && it.exists() && !it.isDirectory && !it.name.isNullOrEmpty() && it.name.endsWith(".mp4", true)) {
                        val isWXCameraFile = it.name.startsWith("wx_camera_")
                        val item = MediaItem()
                        item.type = if (isWXCameraFile) 1 else 2
                        item.path = it.absolutePath
                        item.name = it.name
                        item.size = it.length()
                        item.time = it.lastModified()
                        if (isWXCameraFile) {
                            cameraVideos.add(item)
                        } else {
                            otherVideos.add(item)
                        }
                    }
                }
                // Keys 1 and 2 are set whenever the listing is non-empty, even if no .mp4 matched,
                // which gives empty lists that add 0.
                videosBySource[1] = cameraVideos
                videosBySource[2] = otherVideos
            }
        }
        // 视频数据
        JunkSizeCache.videoFiles = videosBySource
        // 获取视频文件大小
        totalSize += JunkSizeCache.getVideoSize()
        emitter.onNext(totalSize)

        // 获取图片文件
        val imagesBySource = HashMap<Int, MutableList<ScanItem>>()
        val imageDirs = WeChatDirScanner.resolveTargets(WeChatDirScanner.imageDirs)
        if (!imageDirs.isNullOrEmpty()) {
            val mediaDirImages = ArrayList<ScanItem>()
            imageDirs.forEach {
                collectImages(mediaDirImages, it)
            }
            imagesBySource[0] = mediaDirImages
        }
        // 从微信媒体中获取图片文件
        if (picturesDir.exists() && picturesDir.isDirectory) {
            val files = picturesDir.listFiles()
            if (!files.isNullOrEmpty()) {
                val cameraImages = ArrayList<ScanItem>()
                val otherImages = ArrayList<ScanItem>()
                files.forEach {
                    // Only .jpg and .png files count here, and each item gets the same type, 1 or
                    // 2, as its map key.
                    if (it != null && it.exists() && !it.isDirectory && !it.name.isNullOrEmpty() && (it.name.endsWith(".jpg", true) || it.name.endsWith(".png", true))) {
                        val isWXCameraFile = it.name.startsWith("wx_camera_")
                        val item = ScanItem()
                        item.type = if (isWXCameraFile) 1 else 2
                        item.path = it.absolutePath
                        item.name = it.name
                        item.size = it.length()
                        item.time = it.lastModified()
                        if (isWXCameraFile) {
                            cameraImages.add(item)
                        } else {
                            otherImages.add(item)
                        }
                    }
                }
                imagesBySource[1] = cameraImages
                imagesBySource[2] = otherImages
            }
        }
        // 图片文件集合
        JunkSizeCache.imageFiles = imagesBySource
        // 获取图片文件大小
        totalSize += JunkSizeCache.getImageSize()
        emitter.onNext(totalSize)

        // 获取下载文件垃圾到残留数据中
        val residualList = ArrayList<FileItem>()
        val downloadDirs = WeChatDirScanner.resolveTargets(WeChatDirScanner.downloadDirs)
        if (!downloadDirs.isNullOrEmpty()) {
            downloadDirs.forEach {
                // Null, missing or non-directory entries are skipped. Only files directly inside
                // each download directory are collected; subdirectories are ignored.
                if (it == null || !it.exists() || !it.isDirectory) {
                    return@forEach
                }
                val files = it.listFiles()
                if (!files.isNullOrEmpty()) {
                    files.forEach {
                        if (it != null && it.exists() && !it.isDirectory) {
                            val item = FileItem()
                            item.path = it.absolutePath
                            item.size = it.length()
                            item.time = it.lastModified()
                            item.name = it.name
                            residualList.add(item)
                        }
                    }
                }
            }
        }
        // 残留文件数据
        JunkSizeCache.residualFiles = residualList
        // 获取残留文件大小
        totalSize += JunkSizeCache.getResidualSize()
        emitter.onNext(totalSize)

        // 获取文档数据到缓存中
        val documentList = ArrayList<DocItem>()
        // Voice directories feed the document list through collectVoices, so getDocumentSize
        // reports voice data.
        val voiceDirs = WeChatDirScanner.resolveTargets(WeChatDirScanner.voiceDirs)
        if (!voiceDirs.isNullOrEmpty()) {
            voiceDirs.forEach {
                collectVoices(documentList, it)
            }
        }
        // 文档数据集合
        JunkSizeCache.documentFiles = documentList
        // 获取文档数据垃圾大小
        totalSize += JunkSizeCache.getDocumentSize()
        emitter.onNext(totalSize)

        // Completion follows the fifth emission. From here residualFiles, imageFiles, videoFiles
        // and documentFiles are non-null, while cacheFiles may remain null.
        emitter.onComplete()
    }
}
