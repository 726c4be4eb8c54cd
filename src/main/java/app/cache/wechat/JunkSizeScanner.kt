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
     * Emits a running total after each of five stages and then completes, e.g. cache 10 then video
     * 30 gives 10, then 40.
     */
    override fun subscribe(emitter: ObservableEmitter<Long>) {
        // 初始化数据
        JunkSizeCache.cacheFiles = null
        // Clearing matters most for cacheFiles, which is reassigned only when cache dirs resolve;
        // the other buckets are always replaced below.
        JunkSizeCache.residualFiles = null

        JunkSizeCache.imageFiles = null
        JunkSizeCache.videoFiles = null

        JunkSizeCache.documentFiles = null
        // 大小初始化
        var totalSize = 0L
        // 扫描缓存垃圾
        var tempSize = 0L

        // 扫描缓存数据
        val cacheDirs = WeChatDirScanner.resolveTargets(WeChatDirScanner.cacheDirs)
        // Only existing dirs are recorded, each with its whole computed size.
        if (!cacheDirs.isNullOrEmpty()) {
            val listA = ArrayList<PathSize>()
            cacheDirs.forEach {
                if (it.exists()) {
                    val pathSize = PathSize()
                    pathSize.path = it.absolutePath
                    pathSize.size = it.computeSize()
                    listA.add(pathSize)
                }
            }
            JunkSizeCache.cacheFiles = listA
        }
        // 获取缓存数据垃圾大小
        tempSize = JunkSizeCache.getCacheSize()
        totalSize += tempSize
        // The first emission is the cache size alone.
        emitter.onNext(totalSize)

        // 获取视频文件
        val hashMapV = HashMap<Int, MutableList<MediaItem>>()
        val voiceDirs = WeChatDirScanner.resolveTargets(WeChatDirScanner.videoDirs)
        if (!voiceDirs.isNullOrEmpty()) {
            val listA = ArrayList<MediaItem>()
            voiceDirs.forEach {
                collectVideos(listA, it)
            }
            // Bucket 0 is absent when no dirs resolve.
            hashMapV[0] = listA
        }
        // 从微信媒体中获取视频文件
        val picturesDir = WeChatDirScanner.picturesDir
        // The pictures dir is listed flat, without entering subdirectories; .mp4 files in any
        // letter case are split by the camera name prefix.
        if (picturesDir.exists() && picturesDir.isDirectory) {
            val files = picturesDir.listFiles()
            if (!files.isNullOrEmpty()) {
                val list1 = ArrayList<MediaItem>()
                val list2 = ArrayList<MediaItem>()
                var name: String
                files.forEach {
                    if (it != null && it.exists() && !it.isDirectory && !it.name.isNullOrEmpty() && it.name.endsWith(".mp4", true)) {
                        name = it.name
                        val isWXCameraFile = if (name.isNullOrEmpty()) false else name.startsWith("wx_camera_")
                        val item = MediaItem()
                        item.type = if (isWXCameraFile) 1 else 2
                        item.path = it.absolutePath
                        item.name = it.name
                        item.size = it.length()
                        item.time = it.lastModified()
                        if (isWXCameraFile) {
                            list1.add(item)
                        } else {
                            list2.add(item)
                        }
                    }
                }
                // Both buckets are set, even if empty, whenever the listing returned any entry.
                hashMapV[1] = list1
                hashMapV[2] = list2
            }
        }
        // 视频数据
        JunkSizeCache.videoFiles = hashMapV
        // 获取视频文件大小
        tempSize = JunkSizeCache.getVideoSize()
        totalSize += tempSize
        // The total now covers cache plus video, e.g. 10 + 30 = 40.
        emitter.onNext(totalSize)

        // 获取图片文件
        val hashMapP = HashMap<Int, MutableList<ScanItem>>()
        val imageDirs = WeChatDirScanner.resolveTargets(WeChatDirScanner.imageDirs)
        if (!imageDirs.isNullOrEmpty()) {
            val listA = ArrayList<ScanItem>()
            imageDirs.forEach {
                collectImages(listA, it)
            }
            hashMapP[0] = listA
        }
        // 从微信媒体中获取图片文件
        if (picturesDir.exists() && picturesDir.isDirectory) {
            val files = picturesDir.listFiles()
            if (!files.isNullOrEmpty()) {
                val list1 = ArrayList<ScanItem>()
                val list2 = ArrayList<ScanItem>()
                var name: String
                files.forEach {
                    if (it != null && it.exists() && !it.isDirectory && !it.name.isNullOrEmpty() && (it.name.endsWith(".jpg", true) || it.name.endsWith(".png", true))) {
                        name = it.name
                        val isWXCameraFile = if (name.isNullOrEmpty()) false else name.startsWith("wx_camera_")
                        val item = ScanItem()
                        item.type = if (isWXCameraFile) 1 else 2
                        item.path = it.absolutePath
                        item.name = it.name
                        item.size = it.length()
                        item.time = it.lastModified()
                        if (isWXCameraFile) {
                            list1.add(item)
                        } else {
                            list2.add(item)
                        }
                    }
                }
                hashMapP[1] = list1
                hashMapP[2] = list2
            }
        }
        // 图片文件集合
        JunkSizeCache.imageFiles = hashMapP
        // 获取图片文件大小
        tempSize = JunkSizeCache.getImageSize()
        totalSize += tempSize
        emitter.onNext(totalSize)

        // 获取下载文件垃圾到残留数据中
        val residualList = ArrayList<FileItem>()
        // Download files count as residual; only direct files of each dir are taken, and
        // subdirectories are skipped.
        val downloadDirs = WeChatDirScanner.resolveTargets(WeChatDirScanner.downloadDirs)
        if (!downloadDirs.isNullOrEmpty()) {
            downloadDirs.forEach {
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
        tempSize = JunkSizeCache.getResidualSize()
        totalSize += tempSize
        emitter.onNext(totalSize)

        // 获取文档数据到缓存中
        val documentList = ArrayList<DocItem>()
        // Voice files are collected into the document bucket.
        val voicesDir = WeChatDirScanner.resolveTargets(WeChatDirScanner.voiceDirs)
        if (!voicesDir.isNullOrEmpty()) {
            voicesDir.forEach {
                collectVoices(documentList, it)
            }
        }
        // 文档数据集合
        JunkSizeCache.documentFiles = documentList
        // 获取文档数据垃圾大小
        tempSize = JunkSizeCache.getDocumentSize()
        totalSize += tempSize
        // The last emission equals the sum of all five size getters.
        emitter.onNext(totalSize)

        emitter.onComplete()
    }
}
